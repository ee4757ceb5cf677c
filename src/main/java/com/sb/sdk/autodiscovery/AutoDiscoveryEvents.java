package com.sb.sdk.autodiscovery;

import java.util.ArrayList;

/**
 * Holds the callback interfaces for auto discovery. It has no state or members of its own.
 */
public class AutoDiscoveryEvents {

    /**
     * Interface to implement to listen to entry responses.
     */
    public interface OnReceiveEntryRequest {
        /**
         * Called when an entry response is received.
         *
         * @param responseMsgCode the response code received.
         * @param message         the response JSON string received.
         * @param extensions      the ArrayList of extension objects.
         */
        void onReceiveEntryResponse(int responseMsgCode, String message, ArrayList<AutoDiscoveryExtension> extensions);
    }
}
