/*
 * A single Robolectric test runs the host's Android helpers in the order the game uses them,
 * fourteen jobs in turn, each opened by a heading from job(). One plain Activity, built at the
 * start, serves every job as context, parent activity and window. State carries across jobs: one
 * callback serves both login and sign-out and bumps resultCount, so the sign-out wait counts on
 * the login having counted first, and static fields such as GoogleLogin.mainActivity and
 * BackendQuestionWebView.mainActivity are assigned before their singletons are called.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.GameState;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.DispatchQueue;

import com.calnenix.googlelogin.GoogleLoginActivity;
import com.galdelia.android.deeplink.OpenDeeplinkObserver;
import com.galdelia.android.utils.AppSetIdProvider;
import com.galdelia.android.utils.FirebaseAppInstanceIdClient;
import com.galdelia.android.utils.ReflectionFirebaseAppInstanceIdClient;
import com.unity3d.player.overlay.ApiModelHelper;
import com.unity3d.player.overlay.BackCallbackHelper;
import com.unity3d.player.overlay.ProgressOverlay;

import io.thebackend.googlelogin.BackendGoogleLoginProcessClass;
import io.thebackend.googlelogin.BackendGoogleLoginResultClass;
import io.thebackend.googlelogin.BackendOnUnityCallback;
import io.thebackend.googlelogin.GoogleLogin;
import io.thebackend.questionwebview.BackendQuestionFileLoadAPI33;
import io.thebackend.questionwebview.BackendQuestionWebView;
import io.thebackend.questionwebview.BackendQuestionWebViewActivity;
import io.thebackend.questionwebview.BackendQuestionWebViewCallback;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import standins.Phone;
import standins.ShadowGoogleSignInClient;

/**
 * Plays the Unity game's part on a Robolectric phone: makes the host's calls, job by job, and
 * prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Built once in play and reused by every job, so a job that leaves views or callbacks on it
     * leaves them for the jobs after.
     */
    private Activity game;
    /**
     * Bumped by the shared callback; the login job waits for 1 and the sign-out job for 2, so
     * these two jobs must keep their order.
     */
    private int resultCount;

    /**
     * The blank line and heading keep each job's printed output apart.
     */
    private static void job(String name) {
        System.out.println();
        System.out.println("== " + name);
    }

    @Test
    public void play() throws Exception {
        // The game's manifest opts in to back callbacks.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        // setup() takes the activity through create, start and resume, so later jobs can add views
        // to it and send it back presses.
        game = Robolectric.buildActivity(Activity.class).setup().get();

        job("1. Google sign-in through Credential Manager");
        // GoogleLoginActivityTest shows that a missing or empty webClientId ends in a failure
        // message without any credential request.
        Intent signIn = new Intent(game, GoogleLoginActivity.class).putExtra("webClientId", "example-client-id");
        GoogleLoginActivity loginActivity = Robolectric.buildActivity(GoogleLoginActivity.class, signIn).setup().get();
        // GoogleLoginActivityTest asserts the activity is finishing once sign-in has ended, so
        // that is the condition waited for here.
        Phone.runUntil(loginActivity::isFinishing);
        System.out.println("  activity finishing: " + loginActivity.isFinishing());

        job("2. Backend Google login");
        // One callback for jobs 2 and 3; it counts before printing, and the two jobs' waits read
        // that count.
        BackendOnUnityCallback callback = (isSuccess, errorMessage, token) -> {
            resultCount++;
            System.out.println("  callback: isSuccess=" + isSuccess + " errorMessage='" + errorMessage + "' token=" + token);
        };
        // Assigned before StartGoogleLogin is called, the same order GoogleLoginTest keeps in its
        // setUp.
        GoogleLogin.mainActivity = game;
        GoogleLogin.getInstance().StartGoogleLogin("example-client-id", callback);
        // Login spans two activities: the process activity started from the game, then the result
        // activity started from it.
        BackendGoogleLoginProcessClass process = Phone.launch(game, BackendGoogleLoginProcessClass.class);
        BackendGoogleLoginResultClass result = Phone.launch(process, BackendGoogleLoginResultClass.class);
        // true answers with a successful sign-in; GoogleLoginTest shows false ends in a
        // cancelled-login failure.
        ShadowGoogleSignInClient.answerSignIn(result, true);
        Phone.runUntil(result::isFinishing);
        // The result activity's outcome is handed back to the process activity only after it is
        // finishing, and only then does the callback fire.
        Phone.returnResult(process, result);
        Phone.runUntil(() -> resultCount == 1);

        job("3. Backend Google sign-out");
        // GoogleLoginTest shows sign-out fails with "Please GoogleSignIn first" unless a login has
        // run, so this job needs job 2 before it.
        GoogleLogin.getInstance().GoogleSignOut(callback);
        Phone.runUntil(() -> resultCount == 2);

        job("4. Question view");
        BackendQuestionWebView.mainActivity = game;
        BackendQuestionWebView.getInstance().setWebViewLayout(0, 40, 0, 0, 1, 11);
        BackendQuestionWebView.getInstance().openWebView("/", "example-game", "2024-05-01T00:00:00Z", new BackendQuestionWebViewCallback() {
            @Override
            public void onError(String message) {
                System.out.println("  onError: " + message);
            }

            @Override
            public void onCloseQuestionView() {
                System.out.println("  onCloseQuestionView");
            }
        });
        BackendQuestionWebViewActivity question = Phone.launch(game, BackendQuestionWebViewActivity.class);
        ShadowWebView web = shadowOf(question.webView);
        // The page's JavaScript bridge is registered under the name "WebView"; the cast lets the
        // test call its methods as the page's script would.
        BackendQuestionWebViewActivity.AndroidBridge bridge = (BackendQuestionWebViewActivity.AndroidBridge) web.getJavascriptInterface("WebView");
        System.out.println("  loaded " + web.getLastLoadedUrl() + "; GetGameId=" + bridge.GetGameId() + " GetGamerIndate=" + bridge.GetGamerIndate());
        bridge.ChangeListScene();
        // Called with a condition that is already true, between the bridge call and reading the
        // loaded URL, so the page change has a turn to run.
        Phone.runUntil(() -> true);
        System.out.println("  ChangeListScene loaded " + web.getLastLoadedUrl());
        bridge.ChangeIndexScene();
        Phone.runUntil(() -> true);
        System.out.println("  ChangeIndexScene loaded " + web.getLastLoadedUrl());

        job("5. Attach an image to a question");
        // Opens the chooser as the page would: the lambda is the ValueCallback that gets the
        // chosen URIs, and null stands for no chooser parameters.
        web.getWebChromeClient().onShowFileChooser(question.webView,
                uris -> System.out.println("  the page got " + Arrays.toString(uris)), null);
        BackendQuestionFileLoadAPI33 loader = Phone.launch(question, BackendQuestionFileLoadAPI33.class);
        String[] asked = shadowOf(loader).getLastRequestedPermission().requestedPermissions;
        System.out.println("  asked for " + Arrays.toString(asked) + "; the phone grants it");
        // The grant is recorded before the result is delivered, so the permission state and the
        // delivered result agree.
        shadowOf(game.getApplication()).grantPermissions(asked);
        loader.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(loader).getNextStartedActivityForResult();
        System.out.println("  picker opened: " + picker.intent.getAction() + " " + picker.intent.getType());
        // RESULT_OK with a content URI as data plays the user picking one image.
        shadowOf(loader).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        bridge.ClosePanel();
        Phone.runUntil(question::isFinishing);

        job("6. Deep links");
        // Registered on the Application, so activities started after this line are seen;
        // GaldeliaTest shows only ACTION_VIEW intents with data reach the listener.
        new OpenDeeplinkObserver(game.getApplication(), link -> System.out.println("  onDeeplink: " + link)).registerCallbacks();
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("examplegame://reward?id=7"))).setup();

        job("7. AppSet ID");
        // The provider is built on a worker thread; GaldeliaTest builds it the same way.
        Thread worker = new Thread(() -> {
            AppSetIdProvider appSet = new AppSetIdProvider(game);
            System.out.println("  appSetId=" + appSet.getAppSetId() + " scope=" + appSet.getScope());
        });
        worker.start();
        Phone.runUntil(() -> !worker.isAlive());

        job("8. Firebase app instance ID");
        FirebaseAppInstanceIdClient firebase = new ReflectionFirebaseAppInstanceIdClient();
        // A one-element array, because a Java lambda can only capture effectively final locals but
        // must hand the ID back.
        String[] instanceId = new String[1];
        // The Boolean is printed at once, while the ID arrives later through the callback, hence
        // the wait that follows.
        System.out.println("  fetchAppInstanceId returned " + firebase.fetchAppInstanceId(game, id -> {
            instanceId[0] = id;
            return Unit.INSTANCE;
        }));
        Phone.runUntil(() -> instanceId[0] != null);
        System.out.println("  onResult: " + instanceId[0]);

        job("9. Ads quick capabilities");
        AdsExample.quickCapabilities(game);

        job("10. External storage folder");
        AdsExample.externalStorageDir(game);

        job("11. Progress overlay");
        FrameLayout frame = new FrameLayout(game);
        game.setContentView(frame);
        // Style 0; OverlayTest shows child 0 is a full-height view that eats input and child 1 is
        // the spinner.
        ProgressOverlay.showProgress(game, frame, 0);
        System.out.println("  the layout holds " + frame.getChildAt(0).getClass().getSimpleName() + " and "
                + frame.getChildAt(1).getClass().getSimpleName() + "; a touch is eaten: "
                + frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        job("12. Back callbacks");
        OnBackInvokedDispatcher dispatcher = BackCallbackHelper.getBackDispatcher(game);
        OnBackInvokedCallback back = () -> System.out.println("  back callback ran");
        // Registered, pressed, then unregistered before the default registration, so each press
        // reaches the callback under one registration only.
        BackCallbackHelper.registerCallback(dispatcher, OnBackInvokedDispatcher.PRIORITY_OVERLAY, back);
        Phone.pressBack(game);
        BackCallbackHelper.unregisterCallback(dispatcher, back);
        ApiModelHelper.registerDefaultCallback(dispatcher, back);
        Phone.pressBack(game);
        BackCallbackHelper.unregisterCallback(dispatcher, back);
        // OverlayTest shows an object that is not an activity or dialog gives null.
        System.out.println("  dispatcher of a String: " + BackCallbackHelper.getBackDispatcher("not a window"));

        job("13. Android 13 wrappers");
        // The four-argument form takes isLoading, mode, label, quality in that order, so 1 is the
        // label and 2 the quality.
        GameState state = ApiModelHelper.newGameState(false, GameState.MODE_GAMEPLAY_UNINTERRUPTIBLE, 1, 2);
        System.out.println("  newGameState: isLoading=" + state.isLoading() + " mode=" + state.getMode()
                + " label=" + state.getLabel() + " quality=" + state.getQuality());
        System.out.println("  packageInfoFlags: " + game.getPackageManager()
                .getPackageInfo(game.getPackageName(), ApiModelHelper.packageInfoFlags()).packageName);
        // OverlayTest shows the messenger is read from the "ClientCallbackMessenger" extra, and a
        // missing extra gives null.
        System.out.println("  getClientMessenger without the extra: " + ApiModelHelper.getClientMessenger(new Intent()));
        Bundle profile = new Bundle();
        // The key getProfilePictureUri reads; OverlayTest shows a Bundle without it gives null.
        profile.putParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
                Uri.parse("https://example.com/player.png"));
        System.out.println("  getProfilePictureUri: " + ApiModelHelper.getProfilePictureUri(profile));

        job("14. Main-thread dispatch queue");
        DispatchQueue queue = new DispatchQueue();
        // All three are dispatched from the test thread; DispatchQueueTest shows they run once, in
        // order, on the main looper.
        for (String name : new String[] {"first", "second", "third"}) {
            queue.dispatchAndEnqueue(EmptyCoroutineContext.INSTANCE, () -> System.out.println("  ran " + name
                    + (Looper.myLooper() == Looper.getMainLooper() ? " on the main thread" : " off the main thread")));
        }
        Phone.runUntil(() -> true);
    }
}
