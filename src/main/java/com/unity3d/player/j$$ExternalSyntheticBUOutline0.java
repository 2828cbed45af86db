package com.unity3d.player;

import android.util.Log;

/**
 * Outlined logging helper: logs the message that its caller builds from three parts.
 */
public final class j$$ExternalSyntheticBUOutline0 {
    public static void m(String prefix, String value, String suffix) {
        Log.w("Unity", prefix + value + suffix);
    }
}
