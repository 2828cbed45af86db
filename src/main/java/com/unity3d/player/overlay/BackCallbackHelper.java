package com.unity3d.player.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.window.OnBackInvokedDispatcher;

import com.unity3d.player.j$$ExternalSyntheticBUOutline0;

/**
 * Thin wrappers over the Android 13 back-dispatch API.
 */
public abstract class BackCallbackHelper {
    /**
     * Only an Activity or a Dialog yields a dispatcher. Any other object returns null, and a null
     * context throws from getClass() before that.
     */
    public static OnBackInvokedDispatcher getBackDispatcher(Object context) {
        if (context instanceof Activity) {
            return ((Activity)context).getOnBackInvokedDispatcher();
        } else if (context instanceof Dialog) {
            return ((Dialog)context).getOnBackInvokedDispatcher();
        } else {
            j$$ExternalSyntheticBUOutline0.m("Unsupported context type when getting '",
                    context.getClass().getName(), "' OnBackInvokedDispatcher");
            return null;
        }
    }

    public static void registerCallback(OnBackInvokedDispatcher handler, int priority, BackInvokedCallback callback) {
        handler.registerOnBackInvokedCallback(priority, callback);
    }

    public static void unregisterCallback(OnBackInvokedDispatcher handler, BackInvokedCallback callback) {
        handler.unregisterOnBackInvokedCallback(callback);
    }
}
