package com.sbsoftphonesdk;

/**
 * <h2>BuildConfig</h2><p>The app's build settings, the ones the tree reads. The edition is LITE
 * (see {@link com.sb.app.version.SkylarVersion}); messaging, the contact merge and LAN auto-discovery
 * are on, the preset account is off.</p>
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.sbsoftphonesdk";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "6.0.1";
    public static final String BUILD_NUMBER = "1";
    public static final boolean MESSAGING = true;
    public static final boolean MERGE_CONTACT = true;
    public static final boolean AUTO_DISCOVERY = true;
    public static final boolean IS_PRE_SET_ACCOUNT = false;
}
