package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's SWIG JNI class sbsua2JNI. Only the members that the
 * project's sbmedia_* classes call are here, as plain Java: media constants and the tone digit map
 * (a count per handle). Nothing is loaded from native code.
 */

import java.util.HashMap;
import java.util.Map;

/**
 * <h2>sbsua2JNI</h2>
 * <p>Plain Java values for the sbmedia_* binding classes: SRTP and transport constants, and tone
 * digit maps kept by handle.</p>
 */
public class sbsua2JNI {

    private static final Map<Long, Long> toneDigitMapCounts = new HashMap<>();
    private static long nextHandle = 1;

    public static int SBMEDIA_SRTP_NO_ENCRYPTION_get() {
        return 1;
    }

    public static int SBMEDIA_SRTP_NO_AUTHENTICATION_get() {
        return 2;
    }

    public static int SBMEDIA_TP_PROTO_NONE_get() {
        return 0;
    }

    public static synchronized long new_sbmedia_tone_digit_map() {
        long handle = nextHandle++;
        toneDigitMapCounts.put(handle, 0L);
        return handle;
    }

    public static synchronized void delete_sbmedia_tone_digit_map(long handle) {
        toneDigitMapCounts.remove(handle);
    }

    public static synchronized void sbmedia_tone_digit_map_count_set(long handle, sbmedia_tone_digit_map map, long count) {
        toneDigitMapCounts.put(handle, count);
    }

    public static synchronized long sbmedia_tone_digit_map_count_get(long handle, sbmedia_tone_digit_map map) {
        Long count = toneDigitMapCounts.get(handle);
        return count == null ? 0 : count;
    }
}
