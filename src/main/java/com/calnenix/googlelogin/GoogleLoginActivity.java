/*
 * Obtains a Google ID token through the AndroidX Credential Manager and reports the outcome to
 * Unity with UnitySendMessage, then closes itself. onCreate reads the web client ID from the
 * launching intent. It then starts either a silent attempt or, when forceInteractive is set, goes
 * straight to the interactive Sign in with Google flow. Both paths go through requestCredential.
 * That method chooses a credential provider by API level and hands it a callback running on a
 * shared background executor. A failed silent attempt is retried interactively instead of being
 * reported. Every other outcome sends GetIDToken or GetIDTokenFailed and posts finish to the UI
 * thread.
 */
package com.calnenix.googlelogin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CredentialProviderFactory;
import androidx.credentials.CredentialProviderFrameworkImpl;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class GoogleLoginActivity extends Activity {

    //region Constants
    private static final String TAG = "GoogleLoginActivity";
    /**
     * Name of the Unity GameObject that receives results: the GetIDToken method receives the token
     * string, and the GetIDTokenFailed method receives a reason string.
     */
    private static final String UnityObjectName = "GoogleLogin";
    private static final String EXTRA_WEB_CLIENT_ID = "webClientId";
    private static final String EXTRA_FORCE_INTERACTIVE = "forceInteractive";
    //endregion

    //region Fields
    private static final Executor callbackExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set in onCreate, which guarantees it is non-empty before either sign-in method builds an
     * option from it.
     */
    private String webClientId;
    //endregion

    private void requestCredential(CredentialOption option, final boolean silent) throws PackageManager.NameNotFoundException, JSONException {
        // The request holds exactly one option, so any credential returned comes from the option
        // chosen by the caller.
        final GetCredentialRequest request =
                new GetCredentialRequest(Collections.singletonList(option));

        final CancellationSignal cancellationSignal =
                new CancellationSignal();

        CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback =
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public final void onError(GetCredentialException error) {
                        Log.w(TAG, "onError (silent=" + silent + ")", error);
                        // A silent failure is not reported to Unity; instead the interactive flow
                        // is started on the UI thread, and its own callback reports the final
                        // result.
                        if (silent) {
                            runOnUiThread(() -> startInteractiveSignIn());
                        } else {
                            // Falls back to toString when the message is null, so Unity always
                            // receives a non-null reason.
                            UnityPlayer.UnitySendMessage(UnityObjectName, "GetIDTokenFailed",
                                    error.getMessage() != null ? error.getMessage() : error.toString());
                            runOnUiThread(() -> finish());
                        }
                    }

                    @Override
                    public final void onResult(GetCredentialResponse result) {
                        try {
                            Log.d(TAG, "onResult (silent=" + silent + ")");

                            final Credential credential = result.getCredential();

                            if (credential instanceof CustomCredential) {
                                final CustomCredential customCredential = (CustomCredential) credential;

                                // Only a CustomCredential whose type is the Google ID token type
                                // is accepted; every other credential falls through to the failure
                                // message below.
                                if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(customCredential.getType())) {
                                    // createFrom parses the credential's data bundle; if parsing
                                    // throws, the catch below reports it as a failure.
                                    final GoogleIdTokenCredential googleCredential =
                                            GoogleIdTokenCredential.createFrom(customCredential.getData());

                                    final String idToken = googleCredential.getIdToken();

                                    UnityPlayer.UnitySendMessage(UnityObjectName, "GetIDToken", idToken);
                                    runOnUiThread(() -> finish());
                                    // Returning here skips the unexpected-type failure message
                                    // that follows the type checks.
                                    return;
                                }
                            }

                            Log.d(TAG, "Unexpected credential type");
                            UnityPlayer.UnitySendMessage(UnityObjectName, "GetIDTokenFailed", "Unexpected credential type");
                            runOnUiThread(() -> finish());
                        } catch (Exception e) {
                            Log.w(TAG, "Error in onResult", e);
                            UnityPlayer.UnitySendMessage(UnityObjectName, "GetIDTokenFailed", "onResult: " + e);
                            runOnUiThread(() -> finish());
                        }
                    }
                };

        // Prefer the framework provider on API 34+, otherwise fall back to the pre-U OEM provider
        final CredentialProviderFactory providerFactory = new CredentialProviderFactory(this);
        final int sdkInt = Build.VERSION.SDK_INT;
        CredentialProvider provider = null;
        // On API 34 and above the framework provider is used when available, otherwise the
        // factory's best provider; on API 33 and below only the factory is tried. For example, on
        // SDK 34 with no framework provider, the factory is used.
        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            final CredentialProviderFrameworkImpl frameworkProvider = new CredentialProviderFrameworkImpl(this);
            if (frameworkProvider.isAvailableOnDevice()) {
                provider = frameworkProvider;
            }
            if (provider == null) {
                provider = providerFactory.getBestAvailableProvider(true);
            }
        } else if (sdkInt <= Build.VERSION_CODES.TIRAMISU) {
            provider = providerFactory.getBestAvailableProvider(true);
        }

        // With no provider, onError runs synchronously on the calling thread. A silent request
        // then falls back to the interactive flow, and an interactive request reports failure and
        // finishes.
        if (provider == null) {
            callback.onError(new GetCredentialProviderConfigurationException(
                    "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
            return;
        }

        provider.onGetCredential(
                this,
                request,
                cancellationSignal,
                callbackExecutor,
                callback);
    }

    /**
     * Package-private rather than private because the anonymous callback invokes it from its
     * silent-error branch as well as from startSilentSignIn.
     */
    final void startInteractiveSignIn() {
        try {
            Log.d(TAG, "startInteractiveSignIn");
            final GetSignInWithGoogleOption googleOption =
                    new GetSignInWithGoogleOption(webClientId);
            requestCredential(googleOption, false);
        } catch (Exception e) {
            Log.w(TAG, "Exception in startInteractiveSignIn", e);
            UnityPlayer.UnitySendMessage(UnityObjectName, "GetIDTokenFailed", "Exception: " + e);
            runOnUiThread(() -> finish());
        }
    }

    private void startSilentSignIn() {
        try {
            Log.d(TAG, "startSilentSignIn");
            // An empty ID throws here, so the catch below routes to the interactive flow.
            if (webClientId.length() <= 0) {
                throw new IllegalArgumentException("serverClientId should not be empty");
            }
            final GetGoogleIdOption googleOption =
                    new GetGoogleIdOption(webClientId);
            requestCredential(googleOption, true);
        } catch (Exception e) {
            Log.w(TAG, "Exception in startSilentSignIn, falling back to interactive", e);
            startInteractiveSignIn();
        }
    }

    /**
     * Leaving this empty keeps the activity open until one of the finish calls that follow a Unity
     * message.
     */
    @Override
    public void onBackPressed() {
        // Disable back button
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called");

        webClientId = getIntent().getStringExtra(EXTRA_WEB_CLIENT_ID);
        // A missing or empty ID is reported immediately and the activity finishes before any
        // credential request is made.
        if (webClientId == null || webClientId.isEmpty()) {
            Log.w(TAG, "webClientId extra is missing");
            UnityPlayer.UnitySendMessage(UnityObjectName, "GetIDTokenFailed", "webClientId not provided");
            finish();
            return;
        }

        // forceInteractive skips the silent attempt entirely.
        if (getIntent().getBooleanExtra(EXTRA_FORCE_INTERACTIVE, false)) {
            startInteractiveSignIn();
            return;
        }

        startSilentSignIn();
    }
}
