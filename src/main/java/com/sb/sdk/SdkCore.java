package com.sb.sdk;

import android.content.Context;
import android.os.Handler;
import android.provider.ContactsContract;

import com.sb.sdk.aeroprobe.ApManager;
import com.sb.sdk.contactmanager.ContactInfo;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.dbmanager.DatabaseObjectInitiator;
import com.sb.sdk.licensemanager.LicenseManager;
import com.sb.sdk.networkmanager.NetworkManager;
import com.sb.sdk.notificationmanager.NotificationBuilderManager;
import com.sb.sdk.notificationmanager.NotificationConstants;
import com.sb.sdk.soundmanager.SoundManager;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This class is Singleton.
 * Responsibilities:This class is used for starting point of SDK,
 * In this class the license is verified and the SDK managers are created.
 */
public final class SdkCore {
    /**
     * Static getters read this field directly, so getInstance() must have run before any of them.
     * Otherwise they throw NullPointerException.
     */
    private static SdkCore mInstance = null;
    private Context mContext;
    private LicenseManager mLicenseManager;

    private ContactInfo contactInstance;

    private NetworkManager networkInstance;

    private SoundManager soundManager;

    private SdkSharedPreferences sdkSharedPreferences;

    private DatabaseObjectInitiator databaseObjectInitiator;

    private NotificationBuilderManager notificationBuilderManager;

    private NotificationConstants notificationConstants;

    private ApManager apManager;

    public static String appVersion;

    /**
     * Lazy creation is unsynchronized. Call this first from one thread, such as the main thread,
     * before other threads use the SDK.
     */
    public static SdkCore getInstance() {
        if (mInstance == null) {
            mInstance = new SdkCore();
        }
        return mInstance;
    }

    /**
     * The Constructor of the SdkCore.
     */
    private SdkCore() {
        //intentionally empty
    }

    /**
     * The public method to initialized the SdkCore.
     *
     * @param context The activity or service context through which the SdkCore is initialized.
     */
    public void init(Context context, String version) {
        // Stored statically, so a later init call replaces the version for every reader.
        appVersion = version;
        // Written through mInstance, not this. It is the same object only because the constructor
        // is private and getInstance creates it.
        mInstance.mContext = context.getApplicationContext();
        if (mInstance.mLicenseManager == null) {
            mInstance.mLicenseManager = LicenseManager.getInstance(context);
        }
        // The license is verified before any manager below is created. Verification runs again on
        // every init, while the manager itself is reused.
        SdkCore.getLicenseManager().verify();

        // A failure here is only printed. sdkSharedPreferences then stays null and
        // getSdkSharedPreference() returns null.
        try {
            if (mInstance.sdkSharedPreferences == null) {
                mInstance.sdkSharedPreferences = new SdkSharedPreferences(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SQLCipher native libraries must be loaded before any encrypted database is opened, so
        // this stays ahead of DatabaseObjectInitiator.
        SQLiteDatabase.loadLibs(context);
        // Each manager is created only once, so repeated init calls keep the objects bound to the
        // first context.
        if (mInstance.contactInstance == null) {
            mInstance.contactInstance = new ContactInfo(mContext);
        }
        if (mInstance.networkInstance == null) {
            mInstance.networkInstance = new NetworkManager(mContext);
        }
        if (mInstance.soundManager == null) {
            mInstance.soundManager = SoundManager.getInstance(context);
        }
        if (mInstance.databaseObjectInitiator == null) {
            mInstance.databaseObjectInitiator = new DatabaseObjectInitiator(mContext);
        }
        if (mInstance.notificationBuilderManager == null) {
            mInstance.notificationBuilderManager = new NotificationBuilderManager();
        }
        if (mInstance.notificationConstants == null) {
            mInstance.notificationConstants = new NotificationConstants();
        }
        if (mInstance.apManager == null) {
            mInstance.apManager = new ApManager();
        }
    }

    /**
     * The method is used to get the application context.
     *
     * @return The instance of application context.
     */

    public static Context getContext() {
        return mInstance.mContext;
    }

    /**
     * The method is used to get the instance of SDKLicense manager.
     *
     * @return The instance of SDKLicense manager.
     */
    public static LicenseManager getLicenseManager() {
        return mInstance.mLicenseManager;
    }

    /** To get ContactInfo class instance */
    public static ContactInfo getContactInstance() {
        return mInstance.contactInstance;
    }

    public static void initContactObserver() {
        // Does nothing if init has not set a context yet. Each call registers another observer.
        if (mInstance.mContext != null)
            mInstance.mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                true, new ContactObserver(new Handler()));
    }

    public static DatabaseObjectInitiator getDatabaseObjectInitiator() {
        return mInstance.databaseObjectInitiator;
    }

    public static NetworkManager getNetworkInstance() {
        return mInstance.networkInstance;
    }

    /**
     * The method is used to get the sound manager class instance.
     *
     * @return sound manager class instance
     */

    public static SoundManager getSoundManager() {
        return mInstance.soundManager;
    }

    public static SdkSharedPreferences getSdkSharedPreference() {
        return mInstance.sdkSharedPreferences;
    }

    public static ApManager getApManager() {
        return mInstance.apManager;
    }
}
