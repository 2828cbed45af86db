/*
 * Robolectric tests of DispatchQueue. Runnables enqueued from a worker thread run on the main
 * looper, each once and in enqueue order. A drainQueue call from inside a running runnable returns
 * at once while isDraining is still true, and a runnable that throws lets the exception out yet
 * leaves isDraining false, so later runnables still run.
 */
package androidx.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchQueueTest {
    private final DispatchQueue queue = new DispatchQueue();
    private final List<String> ran = new ArrayList<>();

    private void enqueue(String name) {
        queue.dispatchAndEnqueue(EmptyCoroutineContext.INSTANCE,
                () -> ran.add(name + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main")));
    }

    @Test
    public void runnablesRunOnceInOrderOnTheMainThread() throws Exception {
        Thread worker = new Thread(() -> {
            enqueue("a");
            enqueue("b");
        });
        worker.start();
        // Joined before idling, so both runnables are queued before the main looper runs.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a on main", "b on main"), ran);
    }

    @Test
    public void nestedDrainReturnsAtOnceAndAThrowResetsTheGuard() {
        queue.dispatchAndEnqueue(EmptyCoroutineContext.INSTANCE, () -> {
            // A nested drain; the next line records that the guard is still set inside it.
            queue.drainQueue();
            ran.add("still draining: " + queue.isDraining);
            throw new IllegalStateException("boom");
        });
        // Idling the main looper runs the runnable, and its exception comes out of idle().
        assertThrows(IllegalStateException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertFalse(queue.isDraining);
        // Proves the reset guard lets a new runnable drain after the failure.
        enqueue("after");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("still draining: true", "after on main"), ran);
    }
}
