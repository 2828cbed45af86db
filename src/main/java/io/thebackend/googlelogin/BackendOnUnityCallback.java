package io.thebackend.googlelogin;

/**
 * Has no methods, so passing one gives the login code nothing to call.
 */
public interface BackendOnUnityCallback {
}
