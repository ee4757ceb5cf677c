package com.sb.sdk.utilitymanager;

import android.os.Build;

/**
 * <h2>Utils</h2>
 * <p>Platform level checks for the lists that pick an API by Android version.</p>
 */
public class Utils {

    private Utils() {
    }

    /**
     * True on Android 3.0 (API 11) and later.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * True on Android 4.0 (API 14) and later.
     */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
