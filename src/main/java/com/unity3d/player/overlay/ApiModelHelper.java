/*
 * Thin static wrappers over Android 13 platform calls: they build GameState objects, make an empty
 * PackageInfoFlags, read typed Parcelables from an Intent and a Bundle, and register a back
 * callback at default priority. Each method passes its arguments straight to the platform call and
 * keeps no state.
 */
package com.unity3d.player.overlay;

import android.app.GameState;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

// Wrappers around platform APIs added in Android 13.
public abstract class ApiModelHelper {
    public static GameState newGameState(int mode, boolean isLoading) {
        // The platform constructor takes the loading flag first, so the order is swapped;
        // newGameState(2, true) builds new GameState(true, 2).
        return new GameState(isLoading, mode);
    }

    public static GameState newGameState(
        boolean isLoading,
        int mode,
        int label,
        int quality) {
        return new GameState(isLoading, mode, label, quality);
    }

    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        // Zero sets no flag bits, the same as the older int flags value 0.
        return PackageManager.PackageInfoFlags.of(0);
    }

    public static Object getClientMessenger(Intent intent) {
        // The return type is Object, so callers must cast the result to Messenger themselves.
        return intent.getParcelableExtra("ClientCallbackMessenger", Messenger.class);
    }

    public static Object getProfilePictureUri(Bundle bundle) {
        return bundle.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", Uri.class);
    }

    public static void registerDefaultCallback(OnBackInvokedDispatcher handler, OnBackInvokedCallback callback) {
        // Uses the default priority, so callbacks registered at a higher priority receive back
        // events first.
        handler.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
