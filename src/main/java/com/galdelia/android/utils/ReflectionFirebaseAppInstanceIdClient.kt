/*
 * Asks Firebase Analytics for its app instance ID through reflection and delivers the value
 * asynchronously to a callback. fetchAppInstanceId returns true once a completion listener has
 * been attached to the returned task. It returns false when the instance or the task is null, or
 * when any Throwable is thrown. The listener is a dynamic proxy that passes the task result to
 * onResult if the task succeeded and the result is a String, and passes null otherwise.
 */
package com.galdelia.android.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.reflect.Method
import java.lang.reflect.Proxy

internal class ReflectionFirebaseAppInstanceIdClient : FirebaseAppInstanceIdClient {
    override fun fetchAppInstanceId(context: Context, onResult: (String?) -> Unit): Boolean {
        try {
            val firebaseAnalyticsClass: Class<*> = FirebaseAnalytics::class.java
            val getInstanceMethod =
                firebaseAnalyticsClass.getMethod("getInstance", Context::class.java)
            // Returning false here means no listener is attached, so onResult is never called.
            val firebaseAnalytics = getInstanceMethod.invoke(null, context) ?: return false

            val getAppInstanceIdMethod = firebaseAnalyticsClass.getMethod("getAppInstanceId")
            val task = getAppInstanceIdMethod.invoke(firebaseAnalytics) ?: return false

            val onCompleteListenerClass = OnCompleteListener::class.java
            val onCompleteListenerProxy = Proxy.newProxyInstance(
                this.javaClass.classLoader,
                arrayOf<Class<*>>(onCompleteListenerClass)
            ) { _: Any?, method: Method, args: Array<Any?>? ->
                if (method.name != "onComplete") {
                    // Calls to methods other than onComplete return null and do not invoke
                    // onResult.
                    return@newProxyInstance null
                }
                val completedTask = args?.get(0)
                val appInstanceId = if (completedTask == null) {
                    null
                } else {
                    try {
                        val isSuccessfulMethod = Task::class.java.getMethod("isSuccessful")
                        // A null or non-Boolean value from isSuccessful counts as failure.
                        val successful = isSuccessfulMethod.invoke(completedTask) as? Boolean ?: false
                        if (!successful) {
                            null
                        } else {
                            val getResultMethod = Task::class.java.getMethod("getResult")
                            // The safe cast turns a non-String result into null instead of
                            // throwing.
                            getResultMethod.invoke(completedTask) as? String
                        }
                    } catch (_: Throwable) {
                        // Any failure while reading the completed task is passed to the callback
                        // as null instead of escaping the listener.
                        null
                    }
                }
                onResult(appInstanceId)
                null
            }

            val addOnCompleteListenerMethod =
                Task::class.java.getMethod("addOnCompleteListener", onCompleteListenerClass)
            addOnCompleteListenerMethod.invoke(task, onCompleteListenerProxy)
            // True only confirms that the listener was registered; the ID itself arrives later
            // through onResult, and it may be null.
            return true
        } catch (e: Throwable) {
            // Catching Throwable also covers NoClassDefFoundError when the Firebase classes are
            // absent, so the caller gets false instead of a crash.
            Log.d("GaldeliaSDK", "FirebaseAppInstanceIdProvider: Firebase Analytics not available (${e.javaClass.simpleName})")
            return false
        }
    }
}
