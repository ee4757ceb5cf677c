package com.sb.sdk.aeroprobe.utils;

/**
 * Constant string values used in application.
 */
public final class Constants {

    /**
     * String constants containing API endpoints.
     */
    public static final class apiUrls {
        /**
         * API endpoint to store Call data
         */
        public static final String CALL = "store_call_data";

        /**
         * API endpoint to store Device info.
         */
        public static final String DEVICE_INFO = "store_data";

        /**
         * API endpoint to store App errors.
         */
        public static final String ERROR = "store_data";

        /**
         * API endpoint to store Register data.
         */
        public static final String REGISTER = "store_reg_data";

        /**
         * API endpoint to store User Settings.
         */
        public static final String SETTING = "store_data";
    }

}
