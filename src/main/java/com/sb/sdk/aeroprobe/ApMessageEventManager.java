package com.sb.sdk.aeroprobe;

import java.util.UUID;

/**
 * <h2>ApMessageEventManager</h2>
 * <p>Base of the event builders: gives each event its own id and its time.</p>
 */
public class ApMessageEventManager {

    /**
     * A new random id on every call.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Now, in Unix seconds, as the SDK's other timestamps.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }
}
