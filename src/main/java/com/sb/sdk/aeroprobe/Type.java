package com.sb.sdk.aeroprobe;

/**
 * <h2>Type</h2>
 * <p>The kinds of telemetry message and their send priority. The queue sends a higher priority
 * first and indexes its per-priority queues by it, so every priority lies in
 * 0..{@link #MAX_PRIORITY}. Errors go first; the device information, collected over and over,
 * goes last.</p>
 */
public enum Type {
    CALL(3),
    DEVICE_INFO(0),
    ERROR(4),
    REGISTER(2),
    SETTING(1);

    public static final int MAX_PRIORITY = 4;

    public final int priority;

    Type(int priority) {
        this.priority = priority;
    }
}
