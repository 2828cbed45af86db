package standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;

/**
 * Stand-in for Google's sign-in screen and service in Play services, which this phone lacks:
 * {@link #answerSignIn} answers the sign-in intent that an activity started with the stand-in
 * {@link GoogleAccount}, whose ID token it builds for the options' server client id, or with a
 * cancel; and sign-out succeeds. Registered for every Robolectric run in robolectric.properties.
 */
@Implements(value = GoogleSignInClient.class, isInAndroidSdk = false)
public class ShadowGoogleSignInClient {

    @Implementation
    protected Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public static void answerSignIn(Activity activity, boolean signIn) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SignInConfiguration config = request.intent.getBundleExtra("config").getParcelable("config");
        GoogleSignInOptions options = config.zba();
        Intent data = new Intent();
        if (signIn) {
            // The expiry, in seconds, is so far off that the account does not expire, and dividing
            // by 1000 keeps a conversion to milliseconds within the long range.
            data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(GoogleAccount.id(),
                    GoogleAccount.idToken(options.getServerClientId()), GoogleAccount.email, null, null, null, null,
                    Long.MAX_VALUE / 1000, GoogleAccount.id(), new HashSet<>(options.getScopes())));
            data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        } else {
            data.putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        shadowOf(activity).receiveResult(request.intent, signIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }
}
