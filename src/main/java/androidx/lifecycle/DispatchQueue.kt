/*
 * Hands each runnable to the immediate main dispatcher, which appends it to a queue and drains the
 * queue in first-in-first-out order.
 */
package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Hands work to the immediate main dispatcher.
 */
class DispatchQueue {

    @JvmField
    var isDraining = false

    private val queue = ArrayDeque<Runnable>()

    fun dispatchAndEnqueue(context: CoroutineContext, runnable: Runnable) {
        val dispatcher = Dispatchers.Main.immediate
        dispatcher.isDispatchNeeded(context)
        dispatcher.dispatch(context) {
            queue.addLast(runnable)
            drainQueue()
        }
    }

    fun drainQueue() {
        // A call made from inside a running item returns here, and the outer loop runs whatever it
        // added.
        if (isDraining) {
            return
        }
        try {
            isDraining = true
            while (queue.isNotEmpty()) {
                queue.removeFirst().run()
            }
        } finally {
            // Reset even if an item throws, so the items still queued can drain on a later call.
            isDraining = false
        }
    }
}
