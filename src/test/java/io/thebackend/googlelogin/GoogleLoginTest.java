/*
 * Tests the backend Google login, which runs from the game activity to a process activity to a
 * result activity, answers the sign-in there through ShadowGoogleSignInClient, and hands the
 * result back to the process activity, which reports to a callback recording
 * "isSuccess|errorMessage|token". setUp clears the singleton's sign-in client, because it outlives
 * each test and sign-out depends on whether a login has set it. Tests cover success, cancellation,
 * backing out of the result activity, and sign-out before and after a login.
 */
package io.thebackend.googlelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standins.GoogleAccount;
import standins.Phone;
import standins.ShadowGoogleSignInClient;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    private final List<String> results = new ArrayList<>();
    private final BackendOnUnityCallback callback = (isSuccess, errorMessage, token) ->
            results.add(isSuccess + "|" + errorMessage + "|" + token);
    private Activity game;

    @Before
    public void setUp() {
        // Without this a client left by an earlier test would let sign-out succeed before any
        // login here.
        GoogleLogin.getInstance().mGoogleSignInClient = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleLogin.mainActivity = game;
    }

    private void login(boolean signIn) throws InterruptedException {
        GoogleLogin.getInstance().StartGoogleLogin("client-2", callback);
        BackendGoogleLoginProcessClass process = Phone.launch(game, BackendGoogleLoginProcessClass.class);
        BackendGoogleLoginResultClass result = Phone.launch(process, BackendGoogleLoginResultClass.class);
        // false answers as a cancelled sign-in, which the cancellation test expects as
        // ApiException 12501.
        ShadowGoogleSignInClient.answerSignIn(result, signIn);
        Phone.runUntil(result::isFinishing);
        Phone.returnResult(process, result);
        Phone.runUntil(() -> !results.isEmpty());
        // Both activities end finishing, so neither is left open after the callback.
        assertTrue(result.isFinishing() && process.isFinishing());
    }

    @Test
    public void loginGivesTheCallbackTheTokenForTheClientId() throws Exception {
        login(true);
        assertEquals(List.of("true||" + GoogleAccount.idToken("client-2")), results);
    }

    @Test
    public void cancelledLoginGivesFailureAndMessage() throws Exception {
        login(false);
        assertEquals(List.of("false|Google Login Failed. Result onComplete ApiException : 12501: Sign-in cancelled|"), results);
    }

    @Test
    public void backOutOfTheResultActivityGivesFailureAndFinishes() {
        GoogleLogin.getInstance().StartGoogleLogin("client-2", callback);
        BackendGoogleLoginProcessClass process = Phone.launch(game, BackendGoogleLoginProcessClass.class);
        BackendGoogleLoginResultClass result = Phone.launch(process, BackendGoogleLoginResultClass.class);
        // Backing out without any sign-in answer still yields a result to hand back, which the
        // process activity reports as a failure and finishes.
        result.onBackPressed();
        Phone.returnResult(process, result);
        assertTrue(results.get(0).startsWith("false|GoogleLogin Failed. Process onActivityResult Exception"));
        assertTrue(process.isFinishing());
    }

    @Test
    public void signOutFailsBeforeLoginAndSucceedsAfter() throws Exception {
        // The failure before login is checked without waiting, so it is reported during the
        // GoogleSignOut call.
        GoogleLogin.getInstance().GoogleSignOut(callback);
        assertEquals(List.of("false|GoogleSignOut Failed. Please GoogleSignIn first|"), results);
        results.clear();
        login(true);
        results.clear();
        GoogleLogin.getInstance().GoogleSignOut(callback);
        // After a login the outcome arrives later, so the test waits for it before checking.
        Phone.runUntil(() -> !results.isEmpty());
        assertEquals(List.of("true||"), results);
    }
}
