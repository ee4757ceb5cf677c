/*
 * Holds the settings for the aeroprobe data jobs: job ids, data-sending and device-info collection
 * intervals with their units, a cap on stored messages, a debug level and the upload URL.
 * Instances come only from the nested Builder, whose setters check some values and write straight
 * into one configuration object. build hands back that same object, so setter calls made on the
 * builder after build still change it. Every field starts from the static defaults declared below.
 */
package com.sb.sdk.aeroprobe;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sb.sdk.aeroprobe.models.IntervalUnit;

public class ApConfiguration {

    @NonNull
    public Context appContext;
    /**
     * No setter exists for either job id, so both always keep their defaults.
     */
    private String periodicJobId = DEFAULT_PERIODIC_SENDING_JOB_ID;
    private String deviceInfoCollectionJobId = DEVICE_INFO_COLLECTION_JOB_ID;
    /**
     * Interval values are stored with no range check; the matching unit field tells which
     * IntervalUnit they count in.
     */
    private int periodicInterval = DEFAULT_PERIODIC_INTERVAL;
    private IntervalUnit periodicIntervalUnit = IntervalUnit.Minute;
    private int deviceInfoCollectionInterval = DEVICE_INFO_COLLECTION_INTERVAL;
    private IntervalUnit deviceCollectionIntervalUnit = IntervalUnit.Minute;
    private int maxStoredMessages = MAX_STORED_MESSAGES;
    private boolean deviceInfoCollectionJobEnable = DEVICE_INFO_COLLECTION_JOB_ENABLE;
    /**
     * Package-private, unlike the other fields; setDebugLevel only ever stores 0 or a value from 1
     * to 10.
     */
    int debugLevel = MINIMUM_DEBUG_LEVEL;
    /**
     * Kept unless setApiUrl receives a non-null, non-empty string.
     */
    private String apiUrl = "http://203.0.113.10:5001/store_data";

    private static final int DEFAULT_PERIODIC_INTERVAL = 15;
    public static final String DEFAULT_PERIODIC_SENDING_JOB_ID = "periodic_job";

    public static final String DEVICE_INFO_COLLECTION_JOB_ID = "device_info_job";
    private static final int DEVICE_INFO_COLLECTION_INTERVAL = 15;

    private static final int MAX_STORED_MESSAGES = 100;

    private static final boolean DEVICE_INFO_COLLECTION_JOB_ENABLE = true;

    public static final int INITIAL_INSTANT_JOB_ID = 0;

    private static final int MINIMUM_DEBUG_LEVEL = 1;

    private static final int MAX_DEBUG_LEVEL = 10;

    /**
     * Private so that instances can only be made through Builder.
     */
    private ApConfiguration() {

    }

    public static final class Builder {
        /**
         * Created once per Builder and returned by build itself rather than as a copy.
         */
        private ApConfiguration configuration = new ApConfiguration();

        public Builder(@NonNull Context appContext) {
            configuration.appContext = appContext;
        }

        public Builder setDataSendingInterval(int interval) {
            configuration.periodicInterval = interval;
            return this;
        }

        public Builder setDeviceInfoCollectionJobEnable(boolean jobEnable) {
            configuration.deviceInfoCollectionJobEnable = jobEnable;
            return this;
        }

        public Builder setDeviceInfoCollectionInterval(int interval) {
            configuration.deviceInfoCollectionInterval = interval;
            return this;
        }

        public Builder setMaxStoredMessages(int maxStoredMessages) {
            // Zero or negative values are ignored, leaving the previous cap, 100 by default.
            if (maxStoredMessages > 0) {
                configuration.maxStoredMessages = maxStoredMessages;
            }
            return this;
        }

        public Builder setApiUrl(String apiUrl) {
            if (apiUrl != null && !apiUrl.isEmpty()) {
                configuration.apiUrl = apiUrl;
            }
            return this;
        }

        public Builder setDebugLevel(int debugLevel) {
            // Clamps the level: 0 or -3 gives 0, 7 stays 7, 25 becomes 10; 0 is a possible result
            // even though the minimum constant is 1.
            if (debugLevel < MINIMUM_DEBUG_LEVEL) {
                debugLevel = 0;
            } else if (debugLevel > MAX_DEBUG_LEVEL) {
                debugLevel = MAX_DEBUG_LEVEL;
            }
            configuration.debugLevel = debugLevel;
            return this;
        }

        public Builder setPeriodicIntervalUnit(IntervalUnit intervalUnit) {
            configuration.periodicIntervalUnit = intervalUnit;
            return this;
        }

        public Builder setDeviceCollectionIntervalUnit(IntervalUnit intervalUnit) {
            configuration.deviceCollectionIntervalUnit = intervalUnit;
            return this;
        }

        @NonNull
        public ApConfiguration build() {
            return configuration;
        }
    }

    public String getPeriodicJobId() {
        return periodicJobId;
    }

    public String getDeviceInfoCollectionJobId() {
        return deviceInfoCollectionJobId;
    }

    public int getPeriodicInterval() {
        return periodicInterval;
    }

    public IntervalUnit getPeriodicIntervalUnit() {
        return periodicIntervalUnit;
    }

    public IntervalUnit getDeviceCollectionIntervalUnit() {
        return deviceCollectionIntervalUnit;
    }

    public boolean isDeviceInfoCollectionJobEnable() {
        return deviceInfoCollectionJobEnable;
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public int getDeviceInfoCollectionInterval() {
        return deviceInfoCollectionInterval;
    }

    public int getMaxStoredMessages() {
        return maxStoredMessages;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Returns the same flag as isDeviceInfoCollectionJobEnable.
     */
    public boolean isDeviceInfoColoectionJobEnable() {
        return deviceInfoCollectionJobEnable;
    }
}
