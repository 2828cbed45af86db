/*
 * Looks up the AppSet ID and its scope when a provider is built with a non-null context, and
 * leaves both fields null if anything fails. The constructor calls fetchAppSetId, which gets a
 * client and a task through reflection and attaches dynamic-proxy success and failure listeners.
 * It then blocks the calling thread on a latch for up to two seconds. The success proxy stores the
 * result in a shared one-element array before releasing the latch, while the failure proxy only
 * releases it. After the wait, parseAppSetIdInfo reads the id and turns the scope integer into
 * "app" or "developer".
 */
package com.galdelia.android.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Handles AppSet ID retrieval operations.
 */
internal class AppSetIdProvider(context: Context?) {
    /**
     * Stays null unless parseAppSetIdInfo runs to completion, and may also be null if the returned
     * info object reports a null id.
     */
    var appSetId: String? = null
    /**
     * Becomes "app" only when the reported scope equals SCOPE_APP, and "developer" for any other
     * value; it stays null when nothing was parsed.
     */
    var scope: String? = null

    init {
        if (context != null) {
            try {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Initializing...")
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet class found, fetching ID...")
                // Runs synchronously inside the constructor, so building a provider can block the
                // caller for about two seconds while it waits for the callback.
                fetchAppSetId(context)
                Log.d("GaldeliaSDK", "AppSetIdProvider: Completed. ID=" + appSetId + ", Scope=" + scope)
            } catch (e: ClassNotFoundException) {
                // Library not added by developer - this is expected
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet library not available (ClassNotFoundException)")
            } catch (e: NoClassDefFoundError) {
                // Also handle NoClassDefFoundError which is an Error, not Exception
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet classes not found at runtime (NoClassDefFoundError)")
            } catch (e: Exception) {
                Log.d("GaldeliaSDK", "AppSet ID not available: " + e.message)
            }
        } else {
            Log.d("GaldeliaSDK", "AppSetIdProvider: Context is null, skipping initialization")
        }
    }

    /**
     * Fetches AppSet ID from Google Play Services via reflection,
     * waiting up to two seconds for the task callback.
     */
    fun fetchAppSetId(context: Context) {
        try {
            // Get AppSet client
            val appSetClass = AppSet::class.java
            val getClientMethod = appSetClass.getMethod("getClient", Context::class.java)
            val client = getClientMethod.invoke(null, context)

            // A null client returns before any listener is attached or any wait happens, so both
            // fields stay null.
            if (client == null) return

            // Get AppSetIdInfo via getAppSetIdInfo()
            val getAppSetIdInfoMethod = client.javaClass.getMethod("getAppSetIdInfo")
            val task = getAppSetIdInfoMethod.invoke(client)

            // A null task is treated the same way: there is no wait and no result.
            if (task == null) return

            // A one-element array lets the success listener hand its value back to this method.
            val callbackResult = arrayOfNulls<Any>(1)
            // The count is one, so whichever listener fires first releases the wait. A second
            // countDown on a latch already at zero has no further effect.
            val callbackCompleted = CountDownLatch(1)

            val successListenerClass = OnSuccessListener::class.java
            val successListenerProxy = Proxy.newProxyInstance(
                AppSetIdProvider::class.java.classLoader,
                arrayOf<Class<*>>(successListenerClass)
            ) { proxy: Any?, method: Method, args: Array<Any?>? ->
                handleSuccess(
                    callbackResult,
                    callbackCompleted,
                    proxy,
                    method,
                    args
                )
            }

            val failureListenerClass = OnFailureListener::class.java
            val failureListenerProxy = Proxy.newProxyInstance(
                AppSetIdProvider::class.java.classLoader,
                arrayOf<Class<*>>(failureListenerClass)
            ) { proxy: Any?, method: Method, args: Array<Any?>? ->
                handleFailure(
                    callbackCompleted,
                    proxy,
                    method,
                    args
                )
            }

            val addOnSuccessListenerMethod = Task::class.java.getMethod(
                "addOnSuccessListener",
                successListenerClass
            )
            // The failure listener is chained onto the Task returned here rather than onto the
            // original task.
            val taskWithSuccess = addOnSuccessListenerMethod.invoke(task, successListenerProxy)

            val addOnFailureListenerMethod =
                Task::class.java.getMethod("addOnFailureListener", failureListenerClass)
            addOnFailureListenerMethod.invoke(taskWithSuccess, failureListenerProxy)

            // Wait for callback with timeout
            val completed = callbackCompleted.await(2, TimeUnit.SECONDS)

            // False means neither listener fired within two seconds. A callback that arrives later
            // may still write into callbackResult, but nothing reads it after this point.
            if (completed) {
                if (callbackResult[0] != null) {
                    Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed successfully")
                    // The failure path never writes callbackResult, so a failed task reaches the
                    // else branch and logs a null result.
                    parseAppSetIdInfo(callbackResult[0]!!)
                } else {
                    Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed but result is null")
                }
            } else {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Timeout waiting for AppSet ID callback (2 seconds)")
            }
        } catch (e: Exception) {
            Log.d("GaldeliaSDK", "Error fetching AppSet ID: " + e.javaClass.simpleName + " - " + e.message)
        }
    }

    /**
     * Parses AppSetIdInfo using reflection.
     */
    fun parseAppSetIdInfo(result: Any) {
        try {
            val appSetIdInfoClass: Class<*> = result.javaClass
            val getIdMethod = appSetIdInfoClass.getMethod("getId")
            val getScopeMethod = appSetIdInfoClass.getMethod("getScope")

            // The String? cast lets a null id through without throwing.
            appSetId = getIdMethod.invoke(result) as String?

            val scopeValue = getScopeMethod.invoke(result) as Int
            // SCOPE_APP is read at runtime rather than hard-coded. For example, if getScope
            // returns that same value, scope becomes "app"; any other integer becomes "developer".
            val scopeApp = AppSetIdInfo::class.java.getField("SCOPE_APP").getInt(null)
            // Convert scope constant to string
            scope = if (scopeValue == scopeApp) "app" else "developer"

            Log.d("GaldeliaSDK", "AppSet ID retrieved successfully")
        } catch (e: Exception) {
            Log.d("GaldeliaSDK", "Error parsing AppSet ID: " + e.message)
        }
    }

    companion object {
        /**
         * Handles OnSuccessListener callback.
         */
        fun handleSuccess(
            callbackResult: Array<Any?>,
            callbackCompleted: CountDownLatch,
            proxy: Any?,
            method: Method,
            args: Array<Any?>?
        ): Any? {
            // The proxy sends every interface call through here, and only a method named onSuccess
            // records a result and releases the latch.
            if (method.name == "onSuccess") {
                // When args is null the stored result stays null but the latch is still released,
                // so fetchAppSetId logs that the result is null.
                callbackResult[0] = args?.get(0)
                callbackCompleted.countDown()
            }
            return null
        }

        /**
         * Handles OnFailureListener callback.
         */
        fun handleFailure(
            callbackCompleted: CountDownLatch,
            proxy: Any?,
            method: Method,
            args: Array<Any?>?
        ): Any? {
            // Only a method named onFailure is handled here: it logs the exception and releases
            // the latch without setting a result.
            if (method.name == "onFailure") {
                val exception = args?.get(0)
                Log.d("GaldeliaSDK", "AppSet ID fetch failed: " + exception)
                callbackCompleted.countDown()
            }
            return null
        }
    }
}
