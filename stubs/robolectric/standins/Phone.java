package standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Plays the phone's activity manager: Robolectric records the activities that the code starts and
 * launches none, so this launches them, hands their results back, plays the back gesture, and
 * runs the main thread while background work finishes.
 */
public final class Phone {
    /** Launches the activity that {@code from} started last. */
    public static <T extends Activity> T launch(Activity from, Class<T> type) {
        // Takes that intent off Robolectric's record, so the same started activity is not launched
        // twice.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Hands the result that {@code child} set back to {@code caller}, which started it for a result. */
    public static void returnResult(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Plays the back gesture: the system invokes the top back callback of the activity's window. */
    public static void pressBack(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
    }

    /** Runs the main thread's queue until the condition holds, for up to five seconds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After 500 rounds this returns without failing, so callers must check the condition
        // themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
