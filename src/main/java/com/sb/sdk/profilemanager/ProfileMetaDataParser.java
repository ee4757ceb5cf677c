/*
 * Packs a manufacturer value and a cabin router value into one metadata string, and reads each
 * value back from that string. JsonParser converts between the private MetaData holder and its
 * string form. Every method catches any exception and returns null instead, so callers must expect
 * null on bad or missing input.
 */
package com.sb.sdk.profilemanager;

import com.sb.sdk.utilitymanager.JsonParser;

public class ProfileMetaDataParser {

    /**
     * Prints the stack trace and returns null if building or serializing the holder fails.
     */
    public static String getMetaDataString(String manu, String cabinR) {
        String metaData = null;

        try {
            MetaData metaDataObject = new MetaData(manu, cabinR);
            metaData = JsonParser.getJson(metaDataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return metaData;
    }

    public static String getManufacturer(String metaData) {
        String manufacturer = null;
        try {
            // Null or malformed input, or a parse that yields a null object, ends in the catch and
            // returns null.
            MetaData metaDataObject = JsonParser.getObject(metaData, MetaData.class);
            manufacturer = metaDataObject.getManufacturer();
        } catch (Exception e) {
            return null;
        }

        return manufacturer;
    }

    public static String getCabin(String metaData) {
        String cabinRouter = null;
        try {
            MetaData metaDataObject = JsonParser.getObject(metaData, MetaData.class);
            cabinRouter = metaDataObject.getCabin_router();
        } catch (Exception e) {
            return null;
        }

        return cabinRouter;
    }

    /**
     * Private holder whose two fields are what getMetaDataString stores and what getManufacturer
     * and getCabin read back.
     */
    private static class MetaData {
        private String manufacturer;
        private String cabin_router;

        public MetaData(String manu, String cabinR) {
            manufacturer = manu;
            cabin_router = cabinR;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public String getCabin_router() {
            return cabin_router;
        }

        public void setCabin_router(String cabin_router) {
            this.cabin_router = cabin_router;
        }
    }
}
