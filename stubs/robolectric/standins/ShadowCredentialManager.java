package standins;

import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Google's credential provider behind the framework CredentialManager, whose service
 * this phone lacks: it answers each request from the stand-in {@link GoogleAccount} with a Google
 * ID token credential built for the request's server client id, or with an error when the phone
 * has no account. Registered for every Robolectric run in robolectric.properties.
 */
@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {
    /** The kind of each option asked for (its Google ID token subtype where it has one), in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The type of credential that the provider answers with. */
    public static String credentialType = GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL;

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        // Reads only the first option, unlike the framework, which offers every option in the
        // request to the providers.
        CredentialOption option = request.getCredentialOptions().get(0);
        Bundle data = option.getCredentialRetrievalData();
        String kind = data.getString(GoogleIdTokenCredential.BUNDLE_KEY_GOOGLE_ID_TOKEN_SUBTYPE, option.getType());
        requests.add(kind);
        // The cancellation signal and context are never read, so cancelling stops no answer,
        // unlike the framework, which ends the request and reports a cancellation.
        if (GoogleAccount.email == null) {
            executor.execute(() -> callback.onError(new GetCredentialException(
                    GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account on this device")));
            return;
        }
        String serverClientId = GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL.equals(kind)
                ? GetSignInWithGoogleOption.createFrom(data).getServerClientId()
                : GetGoogleIdOption.createFrom(data).getServerClientId();
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential(GoogleAccount.email,
                GoogleAccount.idToken(serverClientId), null, null, null, null, null);
        // Answers at once through the executor and shows no account chooser, unlike the framework;
        // setting credentialType to another type makes the response carry Google's data under that
        // type.
        executor.execute(() -> callback.onResult(
                new GetCredentialResponse(new Credential(credentialType, credential.getData()))));
    }
}
