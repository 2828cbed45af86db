/*
 * Last Activity of the sign-in flow. It launches the Google sign-in intent from the shared client
 * and turns the returned account into an ID token. It hands isSuccess, errorMessage and token back
 * to its caller through End, which sets the result and finishes. Exceptions in onCreate,
 * onActivityResult or the completion listener also go through End with success false and an empty
 * token. mGoogleSignInClient must already be set by BackendGoogleLoginProcessClass, or
 * getSignInIntent throws and End reports it.
 */
package io.thebackend.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

public class BackendGoogleLoginResultClass extends Activity {
    GoogleLogin activity;

    //request data
    private static final int RC_SIGN_IN = 9001;

    public BackendGoogleLoginResultClass(){
        activity = GoogleLogin.getInstance();
    }

    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // RC_SIGN_IN (9001) is used only inside this Activity; its caller waits on its own
            // code 9009.
            safedkStartActivityForResult(this, activity.mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        } catch (Exception e) {
            End(false, "onCreate Exception : " + e.getMessage(),"");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task =  GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        } catch (Exception e) {
            End(false, "onActivityResult Exception : " + e.getMessage(),"");
        }
    }

    private void handleSignInResult(final Task<GoogleSignInAccount> task) {
        // The account arrives only through this listener, so End on success is called from here
        // and not from onActivityResult.
        task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {

            public void onComplete(Task<GoogleSignInAccount> task) {
                try {
                    // getResult rethrows a failed task's ApiException, which the first catch
                    // reports.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String token = account.getIdToken();
                    End(true, "",token);
                } catch (ApiException apiException) {
                    End(false, "onComplete ApiException : " + apiException.getMessage(),"");
                } catch (Exception e) {
                    End(false, "onComplete Exception : " + e.getMessage(),"");
                }
            }
        });
    }

    /**
     * Always sets RESULT_OK, even on failure; the caller reads isSuccess from the extras, not the
     * result code.
     */
    public void End(boolean isSuccess, String errorMessage, String token){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isSuccess",isSuccess);
        // A failure message gets the prefix; for example "onCreate Exception : x" is stored as
        // "Google Login Failed. Result onCreate Exception : x", while the success call's ""
        // literal stays empty.
        returnIntent.putExtra("errorMessage", (errorMessage == "") ? errorMessage : "Google Login Failed. Result " + errorMessage);
        returnIntent.putExtra("token", token);
        setResult(RESULT_OK, returnIntent);
       finish();
    }


}
