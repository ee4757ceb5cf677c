/*
 * Keeps process-wide static instances for the app: the context, shared preferences, SIP account
 * manager, SDK core, contact sync manager and HTTP credentials, all set up by init and read back
 * through static getters, so init must run before callers use them. When the AUTO_DISCOVERY build
 * flag is on, init also loads router profiles from a bundled JSON asset and posts a task that
 * clears the extension lists and creates an ExtensionDiscoveryManager. That manager's listener
 * stores each prepared extension list and forwards it to the VoipService incoming handler. Other
 * methods start or stop the SDK's AP manager and show a system-overlay alert dialog.
 */
package com.sb.app.application;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sb.app.application.util.ApplicationHelper;
import com.sb.app.contact.contacticonmarge.ContactsSyncManager;
import com.sb.app.profile.SIPAccountManager;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.aeroprobe.ApConfiguration;
import com.sb.sdk.aeroprobe.ApMessageDeviceInformationManager;
import com.sb.sdk.aeroprobe.models.IntervalUnit;
import com.sb.sdk.autodiscovery.AutoDiscoveryExtension;
import com.sb.sdk.autodiscovery.ExtensionDiscoveryManager;
import com.sb.sdk.autodiscovery.RouterProfile;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.httpclientmanager.HTTPApiCredentials;
import com.sb.sdk.httpclientmanager.HTTPAuthenticationType;
import com.sb.sdk.utilitymanager.JsonParser;
import com.sbsoftphonesdk.BuildConfig;
import com.sbsoftphonesdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class AppCoreInstances {
    private static Context appContext;
    private static AppSharedPreferences appSharedPreferences;
    private static SIPAccountManager sipAccountManager;
    private static SdkCore sdkCore;
    private static ContactsSyncManager contactsSyncManager;
    private static final String JSON_FILE = "auto_discover_routers.json";
    private static HTTPApiCredentials httpApiCredentials;
    /**
     * Starts as an empty list so getRouterProfiles does not return null when auto discovery is
     * off; init swaps in a fresh list when the flag is on.
     */
    private static ArrayList<RouterProfile> routerProfiles=new ArrayList();
    private static ExtensionDiscoveryManager extensionDiscoveryManager;
    /**
     * Passed to each new discovery manager, while the listener replaces this field with a fresh
     * copy of every prepared list, so the object handed over earlier and the current field can
     * differ.
     */
    private static ArrayList<AutoDiscoveryExtension> allExtensionList=new ArrayList();
    private static ArrayList<AutoDiscoveryExtension> cabinExtensionList=new ArrayList();
    private static ArrayList<AutoDiscoveryExtension> cg710LegacyExtensionList=new ArrayList();
    private static ArrayList<AutoDiscoveryExtension> cg710FCExtensionList=new ArrayList();
    private static ArrayList<AutoDiscoveryExtension> cnx900ExtensionList=new ArrayList();
    private static ArrayList<AutoDiscoveryExtension> axxessExtensionList=new ArrayList();
    private static ArrayList<AutoDiscoveryExtension> sdrExtensionList=new ArrayList();

    public static FirebaseAnalytics appFirebaseAnalytics;

    /**
     * At most one alert dialog is tracked: networkAlertDialog dismisses any earlier one before
     * building the next, and the OK button clears this field.
     */
    private static Dialog alert_dialog;
    /**
     * Each public array holds exactly two lists, reachable by callers at index 0 and 1.
     */
    public static List[] StringEntries = new List[]{new ArrayList(), new ArrayList()};
    public static List[] LatencyEntries = new List[]{new ArrayList(), new ArrayList()};
    public static List[] DiscardedEntries = new List[]{new ArrayList(), new ArrayList()};

    public static List[] PacketsTX = new List[]{new ArrayList(), new ArrayList()};
    public static List[] PacketsRX = new List[]{new ArrayList(), new ArrayList()};
    public static List[] LostTX = new List[]{new ArrayList(), new ArrayList()};
    public static List[] LostRX = new List[]{new ArrayList(), new ArrayList()};
    public static List[] JitterTX = new List[]{new ArrayList(), new ArrayList()};
    public static List[] JitterRX = new List[]{new ArrayList(), new ArrayList()};
    public static List[] ThroughputTX = new List[]{new ArrayList(), new ArrayList()};
    public static List[] ThroughputRX = new List[]{new ArrayList(), new ArrayList()};
    /**
     * Two time slots, both starting at zero.
     */
    public static long[] tempTime = new long[]{0, 0};


    /**
     * appContext is stored first because the preferences constructor and the asset loading below
     * both read it.
     */
    public static void init(Context context) {
        appContext = context;

        ApplicationHelper.isFirstInstall(context);


        // Fetched on every init call, unlike sdkCore and contactsSyncManager, which are created
        // only once.
        sipAccountManager = SIPAccountManager.getInstance();
        //Initializing SbSIP engine core.
        if(sdkCore==null)
            sdkCore = SdkCore.getInstance();
        // Runs on every init call, even when the core instance already existed, always with the
        // same fixed version string.
        sdkCore.init(context,"6.0.1");
        //Http connection configuration
        httpConfiguration(context);
        //Shared preference instance creating.
        try {
            // If the constructor throws, the exception is only printed and the field keeps its
            // earlier value (null on the first call), so getApplicationSharedPreferencesInstance
            // can then return null.
            appSharedPreferences = new AppSharedPreferences(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Contact list manager object creating.
        if(contactsSyncManager==null) {
            // Created once; later init calls keep this instance and whatever state it holds.
            contactsSyncManager = new ContactsSyncManager();
        }

        /*AUTO DISCOVERY*/
        if (BuildConfig.AUTO_DISCOVERY) {
            // A new list replaces profiles from any earlier init call, so repeated calls do not
            // add duplicate entries.
            routerProfiles = new ArrayList<>();
            try {
                InputStream is =  appContext.getAssets().open(JSON_FILE);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                // Decoded as UTF-8; an empty file skips the parser and leaves the profile list
                // empty.
                String json = new String(buffer, "UTF-8");
                List<RouterProfile> profiles = new ArrayList<RouterProfile>();
                if (json != null && json.length() > 0) {
                    // Parses the array stored under the "routers" key into RouterProfile objects.
                    profiles = JsonParser.getObjectList(json, RouterProfile[].class, "routers");
                }
                for (RouterProfile p: profiles) {
                    routerProfiles.add(p);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A Handler built with no arguments binds to the calling thread's Looper, so init must
            // run on a thread that has one, such as the main thread; posting defers list reset and
            // manager creation until after init returns.
            android.os.Handler h = new android.os.Handler();
            h.post(parseProfileRunnable);
        }
    }


    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        AppCoreInstances.appContext = appContext;
    }

    public static SIPAccountManager getSIPAccountManager() {
        return sipAccountManager;
    }

    public static SdkCore getSbSIPSDKCore() {
        return sdkCore;
    }

    public static AppSharedPreferences getApplicationSharedPreferencesInstance() {
        return appSharedPreferences;
    }

    public static HTTPApiCredentials getHttpApiCredentials() {
        return httpApiCredentials;
    }


    /**
     * Reuses the existing credentials object, so every call overwrites its values: one API key
     * header pair, basic authentication user name and password, and read and connect timeouts, all
     * taken from resources.
     */
    public static void httpConfiguration(Context context) {
        ArrayList<AbstractMap.SimpleEntry<String, String>> apiHeaderValues = new ArrayList<>();

        apiHeaderValues.add(new AbstractMap.SimpleEntry<>(context.getResources().getString(R.string.api_key_header), context.getResources().getString(R.string.api_key_value)));
        if (httpApiCredentials == null)
            httpApiCredentials = new HTTPApiCredentials();
        httpApiCredentials.setApiHeaderValues(apiHeaderValues);
        httpApiCredentials.setHttpAuthenticationType(HTTPAuthenticationType.BASIC);
        httpApiCredentials.setBasicAuthUserName(context.getResources().getString(R.string.basic_aut_username));
        httpApiCredentials.setBasicAuthPassword(context.getResources().getString(R.string.basic_aut_password));
        httpApiCredentials.setReadTimeout(context.getResources().getInteger(R.integer.http_read_timeout));
        httpApiCredentials.setConnectTimeout(context.getResources().getInteger(R.integer.http_connection_timeout));
    }

    public static ContactsSyncManager getContactsSyncManager() {
        return contactsSyncManager;
    }

    /**
     * When the service is enabled in preferences, the AP manager is initialized only if it exists
     * and is not yet initialized, using a one-minute sending interval, at most 100 stored messages
     * and device info collection every minute; otherwise the manager is deinitialized.
     */
    public static void initApManagerService() {
        if (AppSharedPreferences.isAeroSphereApServiceEnable()) {
            if (SdkCore.getApManager() != null && !SdkCore.getApManager().isInitialized()) {
                ApConfiguration.Builder configBuilder = new ApConfiguration.Builder(SdkCore.getContext());
                configBuilder.setDataSendingInterval(1);
                configBuilder.setPeriodicIntervalUnit(IntervalUnit.Minute);
                configBuilder.setMaxStoredMessages(100);
                // The stored URL from preferences is substituted into the AppConstants URL
                // template.
                configBuilder.setApiUrl(String.format(AppConstants.apApiUrl, AppSharedPreferences.getApApiURL()));
                configBuilder.setDeviceInfoCollectionJobEnable(true);
                configBuilder.setDeviceInfoCollectionInterval(1);
                configBuilder.setDeviceCollectionIntervalUnit(IntervalUnit.Minute);
                configBuilder.setDebugLevel(1);
                SdkCore.getApManager().init(getAppContext(), configBuilder);
            }
            // Sent on every enabled call, including calls where the manager was already
            // initialized before.
            sendInstantApMessageDeviceInformation();
        } else {
            getSbSIPSDKCore();
            SdkCore.getApManager().dinit();
        }
    }

    /**
     * Builds a fresh device information model and queues it on the SDK's AP manager for sending
     * right away.
     */
    public static void sendInstantApMessageDeviceInformation() {
        ApMessageDeviceInformationManager deviceInformationManager = new ApMessageDeviceInformationManager();
        deviceInformationManager.initDeviceInfoModel();
        getSbSIPSDKCore();
        SdkCore.getApManager().postToQueueAndSend(deviceInformationManager.getDeviceInfoModel());
    }

    /**
     * Checks both presence and initialized state first, so calling this when the manager was never
     * started does nothing.
     */
    public static void dinitApManagerService() {
        if (SdkCore.getApManager() != null && SdkCore.getApManager().isInitialized()) {
            getSbSIPSDKCore();
            SdkCore.getApManager().dinit();
        }
    }

    public static ArrayList<RouterProfile> getRouterProfiles() {
        return routerProfiles;
    }

    public static ExtensionDiscoveryManager getExtensionDiscoveryManager() {
        return extensionDiscoveryManager;
    }

    public static void setExtensionDiscoveryManager(ExtensionDiscoveryManager extensionDiscoveryManager) {
        AppCoreInstances.extensionDiscoveryManager = extensionDiscoveryManager;
    }

    public static ArrayList<AutoDiscoveryExtension> getAllExtensionList() {
        return allExtensionList;
    }

    public static void setAllExtensionList(ArrayList<AutoDiscoveryExtension> allExtensionList) {
        AppCoreInstances.allExtensionList = allExtensionList;
    }

    /**
     * Posted from init; clears the extension lists, then creates the discovery manager with an
     * empty profile data list.
     */
    private static Runnable parseProfileRunnable = new Runnable() {
        @Override
        public void run() {
            parseProfiles();
            startAutoDiscoveryManager(new ArrayList<>());
        }
    };
    private static ExtensionDiscoveryManager.AutoDiscoverExtensionEventListener autoDiscoverExtensionEventListener = new ExtensionDiscoveryManager.AutoDiscoverExtensionEventListener() {

        @Override
        public void onExtensionSelected(boolean flag) {

        }

        @Override
        public void onExtensionListPrepared(List<AutoDiscoveryExtension> list) {
            // Stores a copy of the prepared list, then sends it to VoipService as a message with
            // what 0, an int 3 under "sip" and the list under "contact_list_data"; if no handler
            // is registered the list is stored but nothing is sent.
            Message msg1 = new Message();
            msg1.what = 0;
            // Copying keeps the stored list independent of the list object the manager passed in.
            AppCoreInstances.setAllExtensionList(new ArrayList<>(list));

            Bundle bundle_all = new Bundle();
            bundle_all.putInt("sip", 3);
            bundle_all.putParcelableArrayList("contact_list_data", AppCoreInstances.getAllExtensionList());
            msg1.setData(bundle_all);
            Handler handler_all = VoipService.getIncomingHandler();
            if (handler_all != null) {
                handler_all.sendMessage(msg1);
            }


            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putInt("sip", 3);
            bundle.putParcelableArrayList("contact_list_data", AppCoreInstances.getAllExtensionList());
            msg.setData(bundle);
        }

        @Override
        public void onAutoExtensionDiscoveryDone() {

        }
    };

    /**
     * Only clears the extension lists.
     */
    private static void parseProfiles() {
        resetExtensionList();
    }

    private static void populateList(RouterProfile profile, ArrayList<AutoDiscoveryExtension> extensionList) {
    }

    public static ExtensionDiscoveryManager getExtensionDiscoveryManagerInstance() {
        return extensionDiscoveryManager;
    }

    /**
     * Delegates only when a manager exists, so calls made before init's posted task runs or after
     * stopAutoDiscoveryManager are silently ignored; the add and update methods below follow the
     * same rule.
     */
    public static void removeAutoDiscoveredExtension(String extension, String cabin) {
        if (extensionDiscoveryManager != null) {
            extensionDiscoveryManager.removeExtension(extension, cabin);
        }
    }

    public static void addAutoDiscoveryExtension(String extension, String displayName, String cabin) {
        if (extensionDiscoveryManager != null) {
            extensionDiscoveryManager.addExtension(extension, displayName, cabin);
        }
    }

    public static void updateAutoDiscoveryExtension(String extension, String displayName, String cabin, String oldExtension) {
        if (extensionDiscoveryManager != null) {
            extensionDiscoveryManager.updateExtension(extension, displayName, cabin, oldExtension);
        }
    }

    public static void rediscoverAutoDiscoveryExtension() {
    }

    /**
     * Each call builds a new manager from the listener, the loaded router profiles, the given
     * profile data and the current extension list, with the last flag true only when
     * SkylarVersion.type is GODIRECT; the previous reference is replaced without being stopped.
     */
    public static void startAutoDiscoveryManager(List<ProfileDataModel> dataModelList) {
        ExtensionDiscoveryManager extensionManager = new ExtensionDiscoveryManager(autoDiscoverExtensionEventListener, AppCoreInstances.getRouterProfiles(), dataModelList, AppCoreInstances.getAllExtensionList(), SkylarVersion.type == SkylarVersionType.GODIRECT);
        AppCoreInstances.setExtensionDiscoveryManager(extensionManager);
    }

    /**
     * Stops the listener, then drops the reference so the add, update and remove methods become
     * no-ops until a manager is started again.
     */
    public static void stopAutoDiscoveryManager() {
        if (extensionDiscoveryManager != null){
            extensionDiscoveryManager.stopAutoDiscoveryListener();
        }
        extensionDiscoveryManager = null;
    }

    /**
     * Clears the lists in place, so any other holder of these same list objects sees them empty
     * too.
     */
    public static void resetExtensionList() {
        allExtensionList.clear();
        cg710LegacyExtensionList.clear();
        cg710FCExtensionList.clear();
        cnx900ExtensionList.clear();
        axxessExtensionList.clear();
        sdrExtensionList.clear();
    }




    /**
     * The dialog is built on the stored application context rather than an activity, so its window
     * type is set to an overlay to let it show: TYPE_APPLICATION_OVERLAY on API 26 and up,
     * TYPE_PHONE on 24 and 25, TYPE_TOAST below.
     */
    public static void networkAlertDialog(String title, String message){

        if(alert_dialog != null){
            alert_dialog.dismiss();
            alert_dialog = null;
        }

        alert_dialog=new Dialog(appContext);
        // A transparent window background lets only the layout's own shape show; requireNonNull
        // throws if the dialog has no window.
        Objects.requireNonNull(alert_dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert_dialog.setContentView(R.layout.layout_alert_daillog_1);
        // Touches outside do not close it, so the OK button is the way to dismiss it.
        alert_dialog.setCanceledOnTouchOutside(false);

        Button ok_btn = (Button)alert_dialog.findViewById(R.id.ok_button);
        TextView title_txt =(TextView) alert_dialog.findViewById((R.id.aleret_dialog_title));
        TextView msg_text = (TextView)alert_dialog.findViewById(R.id.aleret_dialog_message);

        title_txt.setText(title);
        msg_text.setText(message);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clearing the field means the next networkAlertDialog call does not dismiss a
                // dialog that is already gone.
                alert_dialog.dismiss();
                alert_dialog = null;
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            alert_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else if (Build.VERSION.SDK_INT >= 24) {
            alert_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }else {
            alert_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        alert_dialog.show();
    }



}
