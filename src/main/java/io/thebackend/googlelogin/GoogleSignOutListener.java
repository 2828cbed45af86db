/*
 * Hears when a sign-out task completes and calls the owning GoogleLogin's unityCallback, read at
 * that moment: true with empty message and token on success, otherwise false with "GoogleSignOut
 * Failed. " plus the task exception's message and an empty token.
 */
package io.thebackend.googlelogin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The sign-out's listener: reports its outcome to the callback of that GoogleLogin.
 */
public final class GoogleSignOutListener implements OnCompleteListener<Void> {
    private final GoogleLogin googleLogin;

    public GoogleSignOutListener(GoogleLogin googleLogin) {
        this.googleLogin = googleLogin;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            googleLogin.unityCallback.OnCallback(true, "", "");
        } else {
            googleLogin.unityCallback.OnCallback(false, "GoogleSignOut Failed. " + task.getException().getMessage(), "");
        }
    }
}
