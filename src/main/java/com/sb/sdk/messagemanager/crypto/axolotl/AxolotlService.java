package com.sb.sdk.messagemanager.crypto.axolotl;

/**
 * <h2>AxolotlService</h2>
 * <p>The end-to-end encryption (OMEMO) part of the messaging SDK. Only the outcome of a key fetch
 * is used by the app; this build has no OMEMO sessions, so no fetch is ever reported.</p>
 */
public class AxolotlService {

    public enum FetchStatus {
        PENDING,
        SUCCESS,
        SUCCESS_VERIFIED,
        TIMEOUT,
        ERROR
    }
}
