package com.galdelia.android.deeplink

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The class responsible to get the link from an intent when an activity is opened with it.
 */
class OpenDeeplinkObserver(
    context: Context,
    @JvmField val listener: Listener
) : Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so the observer does not keep the Application alive; empty when the application
     * context is not an Application, and registration then does nothing.
     */
    @JvmField
    val applicationRef: WeakReference<Application?> =
        WeakReference(context.applicationContext as? Application)

    /**
     * Register the activity lifecycle callbacks.
     */
    fun registerCallbacks() {
        try {
            applicationRef.get()?.registerActivityLifecycleCallbacks(this)
        } catch (ignored: Exception) {
            // Registration failures are ignored.
        }
    }

    /**
     * Checks the activity intent and when the action is [Intent.ACTION_VIEW] it calls the onDeeplink with the link of this intent.
     *
     * @param activity The activity to retrieve the intent data.
     */
    fun handleDeeplink(activity: Activity) {
        val intent: Intent = activity.intent ?: return
        if (intent.action != Intent.ACTION_VIEW) {
            return
        }
        // Intents without data are not marked, so a later call on the same intent checks it again.
        val intentLink = intent.dataString ?: return
        // If reading or writing the extra throws, the listener is still called, so the link may be
        // reported more than once.
        try {
            val isHandled = intent.getBooleanExtra(DEEPLINK_EXTRA, false)
            if (isHandled) {
                return
            }
            // Marked on the same Intent object, so calls from both onActivityCreated and
            // onActivityStarted report each link only once.
            intent.putExtra(DEEPLINK_EXTRA, true)
        } catch (ignored: Exception) {
            // Failing to mark the link as handled is ignored.
        }
        listener.onDeeplink(intentLink)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        handleDeeplink(activity)

    override fun onActivityStarted(activity: Activity) = handleDeeplink(activity)

    override fun onActivityResumed(activity: Activity) {
        // do nothing
    }

    override fun onActivityPaused(activity: Activity) {
        // do nothing
    }

    override fun onActivityStopped(activity: Activity) {
        // do nothing
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // do nothing
    }

    override fun onActivityDestroyed(activity: Activity) {
        // do nothing
    }

    companion object {
        private const val DEEPLINK_EXTRA = "com.galdelia.android.OPEN_DEEPLINK_HANDLED"
    }

    /**
     * Interface to handle the link handle returned.
     */
    fun interface Listener {

        /**
         * Called with the returned link handled.
         */
        fun onDeeplink(deeplink: String)
    }
}
