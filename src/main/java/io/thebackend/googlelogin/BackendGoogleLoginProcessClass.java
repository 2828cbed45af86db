/*
 * Middle Activity of the sign-in flow. It builds the shared GoogleSignInClient on first use from
 * the client ID stored in the GoogleLogin singleton. It then launches
 * BackendGoogleLoginResultClass for a result and passes the returned isSuccess, errorMessage and
 * token extras to the singleton's unityCallback. The singleton is read in the constructor, so
 * StartGoogleLogin must set clientID and unityCallback before this Activity starts. Each caught
 * exception is reported to the callback with success false and an empty token.
 */
package io.thebackend.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.safedk.android.utils.Logger;

public class BackendGoogleLoginProcessClass extends Activity {

    /**
     * This is the shared singleton, not the hosting Activity; it holds clientID, the sign-in
     * client and the callback.
     */
    GoogleLogin activity;
    /**
     * Matches the request code checked in onActivityResult.
     */
    public static final int GOOGLE_SIGN_IN_CALLBACK = GoogleLogin.GOOGLE_SIGN_IN_CALLBACK;


    public BackendGoogleLoginProcessClass() {
        // Runs when Android creates this Activity; ourInstance is a static field set at class
        // load, so it is already present.
        activity = GoogleLogin.getInstance();
    }

    /**
     * Logs the call, then launches; a null intent is ignored and no result is ever delivered.
     */
    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == GOOGLE_SIGN_IN_CALLBACK) {
                // data is null when the result activity finishes without setting a result, for
                // example after back. This call then throws into the catch below, which reports
                // the failure and finishes.
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                String errorMessage = data.getStringExtra("errorMessage");
                String token = data.getStringExtra("token");

                // The background thread only posts back to the UI thread, so the callback runs on
                // the main thread after this method returns.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BackendGoogleLoginProcessClass.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    activity.unityCallback.OnCallback(isSuccess, errorMessage, token);

                                } catch (Exception e) {
                                    Log.e("BACKEND_GOOGLE_LOG", "GoogleLogin Failed. Process runOnUiThread : " + e.getMessage());
                                    activity.unityCallback.OnCallback(false, "GoogleLogin Failed. Process runOnUiThread : " + e.getMessage(), "");
                                } finally {
                                    finish();
                                }
                            }
                        });
                    }
                }).start();


                // The posted Runnable is already queued on the main thread, so finishing here does
                // not stop the callback from running.
                finish();
            }



        } catch (Exception e) {
            Log.e("BACKEND_GOOGLE_LOG", "GoogleLogin Failed. Process onActivityResult Exception : " + e.getMessage());
            activity.unityCallback.OnCallback(false, "GoogleLogin Failed. Process onActivityResult Exception : " + e.getMessage(), "");
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The client is built once and reused by later logins and by GoogleSignOut.
            if( activity.mGoogleSignInClient == null) {
                // requestIdToken with the stored client ID is what lets getIdToken return a token
                // in the result Activity.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(activity.clientID)
                        .build();

                activity.mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            }

            Intent myintent = new Intent(this, BackendGoogleLoginResultClass.class);
            safedkStartActivityForResult(this, myintent, GOOGLE_SIGN_IN_CALLBACK);

        } catch (Exception e) {
            Log.e("BACKEND_GOOGLE_LOG", "GoogleLogin Failed. Process onCreate : " + e.getMessage());
            activity.unityCallback.OnCallback(false, "GoogleLogin Failed. Process onCreate : " + e.getMessage(), "");
        }
    }

}
