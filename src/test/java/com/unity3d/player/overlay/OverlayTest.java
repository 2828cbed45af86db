/*
 * Tests ProgressOverlay, BackCallbackHelper and ApiModelHelper on a resumed activity whose content
 * is a bare FrameLayout. ProgressOverlay keeps its overlay view, spinner and current style in
 * static fields, which setUp clears so no test sees another's overlay. Showing adds a full-height
 * view that eats touches and back keys under a centred indeterminate spinner; the same style again
 * keeps the spinner, another style swaps it, and a new layout moves both views off the old one.
 * Bad styles, a null layout and a finishing activity add nothing. The rest check back-callback
 * registration and the Android 13 wrappers.
 */
package com.unity3d.player.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.GameState;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standins.Phone;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private Activity activity;
    private FrameLayout layout;

    @Before
    public void setUp() {
        ProgressOverlay.progressBar = null;
        ProgressOverlay.overlayView = null;
        // -1 is also a style showProgress rejects, so no real style matches the cleared state.
        ProgressOverlay.currentStyle = -1;
        // The game opts in to back callbacks in its manifest.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
    }

    @Test
    public void overlayBlocksInputUnderOneSpinnerOfTheStyle() {
        ProgressOverlay.showProgress(activity, layout, 2);
        View overlay = layout.getChildAt(0);
        ProgressBar spinner = (ProgressBar) layout.getChildAt(1);
        assertEquals(2, layout.getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        // Both the touch and the back key report consumed, so nothing under the overlay receives
        // input.
        assertTrue(overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(spinner.isIndeterminate());
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) spinner.getLayoutParams()).gravity);

        // The same style keeps the very same spinner instance; style 0 then swaps in a new one
        // while the count stays at two.
        ProgressOverlay.showProgress(activity, layout, 2);
        assertSame(spinner, layout.getChildAt(1));
        ProgressOverlay.showProgress(activity, layout, 0);
        assertEquals(2, layout.getChildCount());
        assertNotSame(spinner, layout.getChildAt(1));

        FrameLayout recreated = new FrameLayout(activity);
        // Showing in another layout takes both views out of the old one.
        ProgressOverlay.showProgress(activity, recreated, 0);
        assertEquals(List.of(0, 2), List.of(layout.getChildCount(), recreated.getChildCount()));
    }

    @Test
    public void badStyleNullLayoutOrFinishingActivityAddNothing() {
        ProgressOverlay.showProgress(activity, layout, 4);
        ProgressOverlay.showProgress(activity, layout, -1);
        ProgressOverlay.showProgress(activity, null, 0);
        // After finish() the activity reports finishing, which showProgress rejects.
        activity.finish();
        ProgressOverlay.showProgress(activity, layout, 0);
        assertEquals(0, layout.getChildCount());
        // The first log under the "Unity" tag is the null-layout one, so the two bad styles before
        // it log nothing under that tag.
        assertEquals("ViewGroup cannot be null.", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void backCallbackRunsOnBackWhileRegistered() {
        List<String> backs = new ArrayList<>();
        OnBackInvokedCallback callback = () -> backs.add("back");
        OnBackInvokedDispatcher dispatcher = BackCallbackHelper.getBackDispatcher(activity);
        BackCallbackHelper.registerCallback(dispatcher, OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
        Phone.pressBack(activity);
        // The press after unregistering adds nothing, and registerDefaultCallback makes the
        // callback run again, hence two entries.
        BackCallbackHelper.unregisterCallback(dispatcher, callback);
        Phone.pressBack(activity);
        ApiModelHelper.registerDefaultCallback(dispatcher, callback);
        Phone.pressBack(activity);
        assertEquals(List.of("back", "back"), backs);

        // A Dialog also yields a dispatcher.
        assertNotNull(BackCallbackHelper.getBackDispatcher(new Dialog(activity)));
        assertNull(BackCallbackHelper.getBackDispatcher("not a window"));
    }

    @Test
    public void android13WrappersGiveThePlatformObjectsOrNull() throws Exception {
        // The two-argument form takes mode first and isLoading second, the reverse of the
        // four-argument form's order.
        GameState brief = ApiModelHelper.newGameState(GameState.MODE_GAMEPLAY_INTERRUPTIBLE, true);
        assertEquals(List.of(true, GameState.MODE_GAMEPLAY_INTERRUPTIBLE), List.of(brief.isLoading(), brief.getMode()));
        GameState full = ApiModelHelper.newGameState(false, GameState.MODE_CONTENT, 3, 4);
        assertEquals(List.of(false, GameState.MODE_CONTENT, 3, 4), List.of(full.isLoading(), full.getMode(), full.getLabel(), full.getQuality()));

        assertEquals(activity.getPackageName(), activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), ApiModelHelper.packageInfoFlags()).packageName);

        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
        // The same Messenger instance comes back from the "ClientCallbackMessenger" extra.
        assertSame(messenger, ApiModelHelper.getClientMessenger(new Intent().putExtra("ClientCallbackMessenger", messenger)));
        assertNull(ApiModelHelper.getClientMessenger(new Intent()));

        Uri picture = Uri.parse("https://example.com/player.png");
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", picture);
        assertSame(picture, ApiModelHelper.getProfilePictureUri(bundle));
        assertNull(ApiModelHelper.getProfilePictureUri(new Bundle()));
    }
}
