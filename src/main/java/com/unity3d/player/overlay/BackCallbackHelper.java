/*
 * Finds the back dispatcher of an Activity or Dialog and registers or unregisters callbacks on it,
 * so callers holding only an Object can reach the Android 13 back API. getBackDispatcher returns
 * null for any other type, so callers must check for null before registering.
 */
package com.unity3d.player.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {
    public static OnBackInvokedDispatcher getBackDispatcher(Object context) {
        if (context instanceof Activity) {
            return ((Activity)context).getOnBackInvokedDispatcher();
        } else if (context instanceof Dialog) {
            return ((Dialog)context).getOnBackInvokedDispatcher();
        } else {
            // context must not be null here, because null fails both instanceof tests and
            // getClass() then throws NullPointerException.
            Log.w("Unity", "Unsupported context type when getting '"
                    + context.getClass().getName() + "' OnBackInvokedDispatcher");
            return null;
        }
    }

    public static void registerCallback(OnBackInvokedDispatcher handler, int priority, OnBackInvokedCallback callback) {
        handler.registerOnBackInvokedCallback(priority, callback);
    }

    public static void unregisterCallback(OnBackInvokedDispatcher handler, OnBackInvokedCallback callback) {
        handler.unregisterOnBackInvokedCallback(callback);
    }
}
