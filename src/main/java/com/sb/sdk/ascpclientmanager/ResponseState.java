/*
 * Outcome stages that ASCPClientManager reports to its response listener.
 */
package com.sb.sdk.ascpclientmanager;

public enum ResponseState {
    InProgress,
    GotAck,
    Retrying,
    Success,
    TimedOut,
    Failed

}
