/*
 * Tests the question web view screen under Robolectric, acting as both the game and the page. Each
 * test calls open(), which sets a plain activity as BackendQuestionWebView.mainActivity, opens the
 * view with a callback that writes into events, and launches the screen that the host activity
 * started. Tests then call the page's JavaScript bridge, registered as "WebView", and check the
 * loaded asset URL, the layout and the close callback. The file tests go from the chrome client's
 * file chooser to a loader activity. They answer its permission request by hand and hand back a
 * picker result, which the page callback stores in picked.
 */
package io.thebackend.questionwebview;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standins.Phone;

@RunWith(RobolectricTestRunner.class)
public class QuestionWebViewTest {
    /**
     * The screen loads its pages from bundled assets, so each expected URL is this prefix plus a
     * file name.
     */
    private static final String ASSETS = "file:///android_asset/";
    /**
     * Robolectric records a permission request as a started activity with this action, so finding
     * it last shows that no picker was started after it.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final List<String> events = new ArrayList<>();
    private final List<Uri[]> picked = new ArrayList<>();
    /**
     * Receives every answer that a file chooser gives the page, null included, so picked holds one
     * entry per answer, in order.
     */
    private final ValueCallback<Uri[]> page = picked::add;

    /**
     * Phone.launch takes the intent that game started last, so this works only if openWebView
     * starts the screen from mainActivity; that is why mainActivity is set first.
     */
    private BackendQuestionWebViewActivity open() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BackendQuestionWebView.mainActivity = game;
        BackendQuestionWebView.getInstance().openWebView("/", "game-7", "2024-01-01", new BackendQuestionWebViewCallback() {
            @Override
            public void onError(String message) {
                events.add("error " + message);
            }

            @Override
            public void onCloseQuestionView() {
                events.add("closed");
            }
        });
        return Phone.launch(game, BackendQuestionWebViewActivity.class);
    }

    /** The action of the activity started last: the picker, or the permission dialog when no picker followed it. */
    private static String lastStartedAction(Activity activity) {
        // After a refusal, the recorded permission request is the only started-for-result entry
        // left, so its action comes back here.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getAction();
    }

    /**
     * The bridge calls below show their effect only after this runs the main looper's queued work,
     * so each URL check follows idle().
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOpensAnswersThePageAndCloses() throws Exception {
        // Set before open() so the screen is built with it: the first four values become the left,
        // top, right and bottom margins of the main layout, and 2 and 10 become the weights of its
        // first and second child, as the asserts below trace.
        BackendQuestionWebView.getInstance().setWebViewLayout(10, 20, 30, 40, 2, 10);
        BackendQuestionWebViewActivity activity = open();
        LinearLayout main = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) main.getLayoutParams();
        assertEquals(List.of(10, 20, 30, 40), List.of(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin));
        assertEquals(2f, ((LinearLayout.LayoutParams) main.getChildAt(0).getLayoutParams()).weight, 0f);
        assertEquals(10f, ((LinearLayout.LayoutParams) main.getChildAt(1).getLayoutParams()).weight, 0f);

        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(ASSETS + "BackendQuestionMain.html", web.getLastLoadedUrl());
        // The page scripts reach the activity through the object registered under the name
        // "WebView"; the getters hand the page the id and date given to openWebView.
        BackendQuestionWebViewActivity.AndroidBridge bridge = (BackendQuestionWebViewActivity.AndroidBridge) web.getJavascriptInterface("WebView");
        assertEquals("game-7", bridge.GetGameId());
        assertEquals("2024-01-01", bridge.GetGamerIndate());
        bridge.ChangeListScene();
        idle();
        assertEquals(ASSETS + "BackendQuestionList.html", web.getLastLoadedUrl());
        bridge.ChangeIndexScene();
        idle();
        assertEquals(ASSETS + "BackendQuestionMain.html", web.getLastLoadedUrl());
        // Opening each asset fails the test with an IOException when a page named by the URLs
        // above is not packaged.
        for (String asset : new String[] {"BackendQuestionMain.html", "BackendQuestionList.html"}) {
            activity.getAssets().open(asset).close();
        }

        // Closing must reach the callback exactly once and finish the activity.
        bridge.ClosePanel();
        idle();
        assertEquals(List.of("closed"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonAndCloseWebViewCloseTheScreen() {
        BackendQuestionWebViewActivity activity = open();
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) main.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // The second screen comes from the same singleton, and closeWebView closes whichever
        // screen is open; events keeps growing, hence two "closed".
        activity = open();
        BackendQuestionWebView.getInstance().closeWebView();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("closed", "closed"), events);
    }

    /** Opens the page's file chooser and answers the loader's permission request as the phone's dialog does. */
    private BackendQuestionFileLoadAPI33 chooseFile(int grantResult) {
        BackendQuestionWebViewActivity activity = open();
        // Returning true means the screen takes on the chooser and starts the loader activity that
        // is launched next.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, page, null));
        BackendQuestionFileLoadAPI33 loader = Phone.launch(activity, BackendQuestionFileLoadAPI33.class);
        String[] asked = shadowOf(loader).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, asked);
        // Gives one result per permission asked, as the system dialog does.
        loader.onRequestPermissionsResult(1, asked, new int[] {grantResult});
        return loader;
    }

    @Test
    public void pickedImageReachesThePage() {
        BackendQuestionFileLoadAPI33 loader = chooseFile(PERMISSION_GRANTED);
        // Only after the grant does the loader start a document picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(loader).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/1");
        // The single picked URI reaches the page as a one-element array, and the loader then
        // finishes.
        shadowOf(loader).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[] {image}, picked.get(0));
        assertTrue(loader.isFinishing());
    }

    @Test
    public void cancelledEmptyOrRefusedPickGivesThePageNullAndFinishes() {
        BackendQuestionFileLoadAPI33 loader = chooseFile(PERMISSION_GRANTED);
        // A cancelled pick and an OK result without data each give the page null; each chooseFile
        // call opens a fresh screen.
        shadowOf(loader).receiveResult(shadowOf(loader).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        loader = chooseFile(PERMISSION_GRANTED);
        shadowOf(loader).receiveResult(shadowOf(loader).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(loader.isFinishing());

        loader = chooseFile(PERMISSION_DENIED);
        assertTrue(loader.isFinishing());
        assertEquals(PERMISSION_REQUEST, lastStartedAction(loader));
        // Three attempts, three nulls in order: cancelled, empty and refused.
        assertEquals(Collections.nCopies(3, null), picked);
    }

    @Test
    public void withMaxFileOneTheChooserIsLeftToTheWebView() {
        BackendQuestionWebViewActivity activity = open();
        ((BackendQuestionWebViewActivity.AndroidBridge) shadowOf(activity.webView).getJavascriptInterface("WebView")).setMaxFile(1);
        assertFalse(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, page, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void legacyLoaderOpensItsPickerOnlyWithBothStoragePermissionsElseAnswersNull() {
        open().filePathCallbackLollipop = page;
        BackendQuestionFileLoad loader = Robolectric.buildActivity(BackendQuestionFileLoad.class).setup().get();
        String[] asked = shadowOf(loader).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        // One permission denied out of two counts as a refusal: the loader finishes, starts no
        // picker, and the page gets null.
        loader.onRequestPermissionsResult(1, asked, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertTrue(loader.isFinishing());
        assertEquals(PERMISSION_REQUEST, lastStartedAction(loader));
        assertEquals(Collections.nCopies(1, null), picked);

        // With both permissions granted beforehand, the picker becomes the last activity the new
        // loader starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        loader = Robolectric.buildActivity(BackendQuestionFileLoad.class).setup().get();
        assertEquals(Intent.ACTION_GET_CONTENT, lastStartedAction(loader));
    }
}
