package com.sb.sdk.messagemanager.xmpp;

/**
 * <h2>OnUpdateBlocklist</h2>
 * <p>Told when the server's blocklist (XEP-0191) of an account changes.</p>
 */
public interface OnUpdateBlocklist {

    enum Status {
        BLOCKED,
        UNBLOCKED
    }

    void OnUpdateBlockList(Status status);
}
