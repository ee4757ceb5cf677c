package com.sb.sdk.utilitymanager;

import android.util.Log;

/**
 * <h2>LogHelper</h2>
 * <p>Wraps Android's {@link Log} for one class: every line goes out under the given tag and is
 * prefixed with the class name. A helper built with {@code enabled} false writes nothing.</p>
 */
public class LogHelper {

    private final String tag;
    private final String className;
    private final boolean enabled;

    public LogHelper(String tag, String className, boolean enabled) {
        this.tag = tag;
        this.className = className;
        this.enabled = enabled;
    }

    public void d(String message) {
        if (enabled) {
            Log.d(tag, className + ": " + message);
        }
    }

    public void e(String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, className + ": " + message, throwable);
        }
    }

    /**
     * Always writes, whatever any instance's switch says.
     */
    public static void E(String tag, String message) {
        Log.e(tag, message);
    }
}
