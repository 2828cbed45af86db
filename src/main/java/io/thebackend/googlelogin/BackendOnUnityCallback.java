package io.thebackend.googlelogin;

/**
 * Implemented by the game: receives each login and sign-out result.
 */
public interface BackendOnUnityCallback {
    void OnCallback(boolean isSuccess, String errorMessage, String token);
}
