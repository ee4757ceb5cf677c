package com.sb.sdk.sipmanager.iaxstack.util;

import android.util.Log;

/**
 * <h2>Logs</h2>
 * <p>The IAX2 stack's logger. It writes to {@link Log} under one tag, set once by the binder, and
 * drops debug lines when the level is raised above {@link #ALL}.</p>
 */
public class Logs {
    /** Every line is written. */
    public static final int ALL = 0;
    private static final int WARN = 1;

    private static int level = ALL;
    private static String tag = "IAX";

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void set_tag(String newTag) {
        tag = newTag;
    }

    public static void debug(String msg) {
        if (level < WARN) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
