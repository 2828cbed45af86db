/*
 * Tests the Credential Manager sign-in activity, which reports to the game through strings
 * recorded in UnityPlayer.messages, while ShadowCredentialManager records each credential type
 * requested and sets the type answered. Each test starts the activity with a client ID and a
 * forceInteractive flag, waits until it finishes, then compares requests and messages. A silent
 * request for the ID-token type comes first, and when no account exists the sign-in-with-Google
 * type is tried once before failing; forceInteractive makes only the second request; a null or
 * empty client ID fails with no request; an unexpected credential type fails.
 */
package com.calnenix.googlelogin;

import static com.google.android.libraries.identity.googleid.GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL;
import static com.google.android.libraries.identity.googleid.GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standins.GoogleAccount;
import standins.Phone;
import standins.ShadowCredentialManager;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginActivityTest {

    @Before
    public void reset() {
        UnityPlayer.messages.clear();
        ShadowCredentialManager.requests.clear();
        ShadowCredentialManager.credentialType = TYPE_GOOGLE_ID_TOKEN_CREDENTIAL;
        GoogleAccount.email = "player@example.com";
    }

    /**
     * Every start must end with the activity finishing, so a sign-in that never ends fails the
     * test.
     */
    private static void start(String webClientId, boolean forceInteractive) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleLoginActivity.class)
                .putExtra("webClientId", webClientId)
                .putExtra("forceInteractive", forceInteractive);
        GoogleLoginActivity activity = Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup().get();
        Phone.runUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void silentSignInGivesUnityTheTokenForTheClientId() throws Exception {
        start("client-1", false);
        assertEquals(List.of(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL), ShadowCredentialManager.requests);
        // The expected token is computed from the same client ID, so a match shows the right ID
        // was used.
        assertEquals(List.of("GoogleLogin.GetIDToken(" + GoogleAccount.idToken("client-1") + ")"), UnityPlayer.messages);
    }

    @Test
    public void withoutAccountTheInteractiveRequestIsTriedOnceThenFails() throws Exception {
        // No email stands for a device without a Google account.
        GoogleAccount.email = null;
        start("client-1", false);
        assertEquals(List.of(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL), ShadowCredentialManager.requests);
        assertEquals(List.of("GoogleLogin.GetIDTokenFailed(No Google account on this device)"), UnityPlayer.messages);
    }

    @Test
    public void forceInteractiveMakesOnlyTheInteractiveRequest() throws Exception {
        start("client-1", true);
        assertEquals(List.of(TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL), ShadowCredentialManager.requests);
        assertEquals(List.of("GoogleLogin.GetIDToken(" + GoogleAccount.idToken("client-1") + ")"), UnityPlayer.messages);
    }

    @Test
    public void missingOrEmptyClientIdFailsWithoutRequest() throws Exception {
        start(null, false);
        // Both calls land in one test, so both messages are expected, in order.
        start("", false);
        assertEquals(List.of(), ShadowCredentialManager.requests);
        assertEquals(List.of("GoogleLogin.GetIDTokenFailed(webClientId not provided)",
                "GoogleLogin.GetIDTokenFailed(webClientId not provided)"), UnityPlayer.messages);
    }

    @Test
    public void otherCredentialTypeIsUnexpected() throws Exception {
        // A type neither Google ID type matches.
        ShadowCredentialManager.credentialType = "com.example.OTHER_CREDENTIAL";
        start("client-1", false);
        assertEquals(List.of("GoogleLogin.GetIDTokenFailed(Unexpected credential type)"), UnityPlayer.messages);
    }
}
