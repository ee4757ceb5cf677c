package com.sb.sdk.autodiscovery;

/**
 * Class to hold all the static variables required for automatic contact discovery service.
 */
public final class AutoDiscoveryConstants {

    /**
     * Tag for log output from automatic contact discovery.
     */
    public static final String TAG = "AutoDiscovery";

    /**
     * It contains all the constants used for messages between service and bound clients.
     */
    public static final class Messenger {

        /**
         * Default message type from service to UI.
         */
        public static final int SERVICE_TO_UI = 1;

        /**
         * Default message type from UI to service.
         */
        public static final int UI_TO_SERVICE = 0;

        /**
         * Used for REQUEST_ENTRY.
         */
        public static final int requestEntry = 0;

        /**
         * Used for ENTRY_RESPONSE.
         */
        public static final int entryResponse = 1;

        /**
         * Used for KEEPALIVE.
         */
        public static final int keepAlive = 3;

        /**
         * Key for message type.
         */
        public static final String messageType = "message_type";

        /**
         * Key for profile ID.
         */
        public static final String profileId = "profile_id";

        /**
         * Key for profile type.
         */
        public static final String profileType = "profile_type";

        /**
         * Key for profile list.
         */
        public static final String profileList = "profile_list";
    }

    /**
     * The class that contains some JSON keys.
     */
    public static final class JSONKeys {

        /**
         * Field names in the discovery JSON. Changing a value changes the field name that is read
         * or written, so both sides of the exchange must use the same text.
         */
        public static final String ext = "ext";
        public static final String option = "option";
        public static final String profiles = "profiles";
        public static final String name = "name";
        public static final String type = "type";
    }

    /**
     * The class that contains time used for auto discovery operations.
     */
    public static final class TimeValues {
        /**
         * REQUEST_ENTRY  timeout specified in MS, = 2 seconds == 2000 MS.
         */
        public static final int REQUEST_ENTRY_TIMEOUT = 2000;
        /**
         * KEEP ALIVE interval timer value specified in MS, = 30 seconds == 30000MS.
         */
        public static final int KEEP_ALIVE_INTERVAL = 30000;
        /**
         * KEEP ALIVE TIMEOUT timer value specified in MS, = 60 seconds == 60000MS.
         */
        public static final int KEEP_ALIVE__TIMEOUT = 60000;
    }
}
