package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * <h2>IaxAccountState</h2>
 * <p>Why a {@link Friend} is leaving its registration: removed, re-registered after an update, or
 * just unregistered. {@link Friend#getState()} carries it into the failed {@code registered}
 * event.</p>
 */
public enum IaxAccountState {
    REMOVE,
    UPDATE,
    UNREGISTER
}
