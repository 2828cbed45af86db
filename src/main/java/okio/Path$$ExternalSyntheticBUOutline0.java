package okio;

import android.util.Log;

/**
 * Outlined logging helper: logs the message that its caller gives.
 */
public final class Path$$ExternalSyntheticBUOutline0 {
    public static void m$3(String message) {
        Log.w("Unity", message);
    }
}
