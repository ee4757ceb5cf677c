package com.sb.sdk.ascpclientmanager;

/**
 * Listener at Client-end to get callback of ASCP responses.
 */
public interface ASCPResponseListener {
    /**
     * response carries data only on Success; address is the constructor's requestServerAddress.
     */
    void onResponse(ResponseState responseState, String response, String address);
}
