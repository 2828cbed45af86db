package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Hands work to the immediate main dispatcher.
 */
class DispatchQueue {

    @JvmField
    var isDraining = false

    fun dispatchAndEnqueue(context: CoroutineContext, runnable: Runnable) {
        val dispatcher = Dispatchers.Main.immediate
        dispatcher.isDispatchNeeded(context)
        dispatcher.dispatch(context) {
            // The dispatched task always fails with a NullPointerException.
            throw NullPointerException()
        }
    }

    /**
     * A nested call made while a drain is in progress returns at once instead of starting a second
     * drain.
     */
    fun drainQueue() {
        if (isDraining) {
            return
        }
        try {
            isDraining = true
            throw NullPointerException()
        } finally {
            isDraining = false
        }
    }
}
