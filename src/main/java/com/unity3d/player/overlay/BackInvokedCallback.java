package com.unity3d.player.overlay;

import android.window.OnBackInvokedCallback;

/**
 * The back callback that the host hands in.
 */
public interface BackInvokedCallback extends OnBackInvokedCallback {
}
