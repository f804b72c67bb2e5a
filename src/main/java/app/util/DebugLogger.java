package app.util;

import android.util.Log;

/**
 * Lightweight debug logger.
 * Set enabled to false to disable all logging.
 */
public class DebugLogger {
    /**
     * When false, log returns without writing to logcat.
     */
    public static boolean enabled = true;
    private static final String TAG = "abc";

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }
}
