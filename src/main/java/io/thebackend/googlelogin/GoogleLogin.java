/*
 * Holds the state the login Activities share, through one eagerly created instance returned by
 * getInstance: the client ID, the GoogleSignInClient and the game's callback. StartGoogleLogin
 * stores the client ID and callback, then starts BackendGoogleLoginProcessClass from mainActivity,
 * which must be set beforehand. GoogleSignOut signs out through the same client and passes the
 * result to a GoogleSignOutListener.
 */
package io.thebackend.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.safedk.android.utils.Logger;

public class GoogleLogin extends Activity{

    public BackendOnUnityCallback unityCallback;

    /**
     * Created with new rather than launched, so no Activity lifecycle runs for this object; only
     * its fields and methods are used.
     */
    public static GoogleLogin ourInstance = new GoogleLogin();

    public static GoogleLogin getInstance() {
        return ourInstance;
    }

    public GoogleSignInClient mGoogleSignInClient;
    /**
     * The request code BackendGoogleLoginProcessClass waits on when it launches the result
     * Activity.
     */
    public static final int GOOGLE_SIGN_IN_CALLBACK = 9009;
    public String clientID;
    public static final String LOGTAG = "BACKEND_GOOGLE_LOG";

    // Get Main Activity
    public static Activity mainActivity;

    // Constructor
    public GoogleLogin() {
    };

    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void StartGoogleLogin(String client, BackendOnUnityCallback callback){
        try {
            this.clientID = client;
            this.unityCallback = callback;
            // A null mainActivity makes the Intent constructor throw, and the catch reports it
            // through the callback just stored.
            Intent myintent = new Intent(GoogleLogin.mainActivity, BackendGoogleLoginProcessClass.class);
            safedkStartActivity(GoogleLogin.mainActivity, myintent);
        } catch (Exception e) {
            Log.e(LOGTAG, "StartGoogleLogin Failed. Exception Reason : " + e.getMessage());
            unityCallback.OnCallback(false, "StartGoogleLogin Failed. Exception Reason : " + e.getMessage(), "");
        }
    }


    public void GoogleSignOut( BackendOnUnityCallback callback) {
        // Stored before the try so both the early return and the catch can report through it.
        this.unityCallback = callback;
        try {
            // The client exists only after a login has reached
            // BackendGoogleLoginProcessClass.onCreate.
            if( mGoogleSignInClient == null){
                Log.e(LOGTAG, "GoogleSignOut Failed. Please GoogleSignIn first");
                unityCallback.OnCallback(false, "GoogleSignOut Failed. Please GoogleSignIn first", "");
                return;
            }

            mGoogleSignInClient.signOut().addOnCompleteListener(new GoogleSignOutListener(this));
        } catch (Exception e) {
            Log.e(LOGTAG, "GoogleSignOut Failed. Exception Reason : " + e.getMessage());
            unityCallback.OnCallback(false, "GoogleSignOut Failed. Exception Reason : " + e.getMessage(), "");
        }
    }

}
