package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * <h2>TransferState</h2>
 * <p>Progress of a blind transfer asked for with {@link Friend#callTransfer(String, Call)}.</p>
 */
public enum TransferState {
    TRANSFER_TRANSFERRING,
    TRANSFER_SUCCESS,
    TRANSFER_FAILED
}
