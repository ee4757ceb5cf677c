/*
 * Runs the app's background VoIP engine as an Android service: it initializes the SIP library when
 * created, and each start command either routes a notification tap to the call or main screen or
 * goes on to set up the service, contacts, SIP accounts and periodic device-info reporting. SDK
 * callbacks and UI requests arrive as Messages on the shared IncomingHandler, keyed first by what
 * (0 for SIP events, 1 for UI requests, 4 for ringer-mode changes) and then by bundle integers
 * such as sip, from_which_ui and action_type. Results go out as what-2 Messages to the handlers of
 * the main activity, call screen, call statistics screen and contact list, as messages to the
 * back-to-call widget service, and as notifications. The handler, messenger, service wake lock and
 * ringer receiver exist only after onStartCommand has called initialServiceComponents, and
 * onDestroy releases them. Per-number missed-call counts and notification ids persist between runs
 * as JSON maps in SDK shared preferences.
 */
package com.sb.app.application;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.app.Sound.MessagetoneSelectionManager;
import com.sb.app.Sound.RingtoneSelectionManager;
import com.sb.app.application.util.ApModelBuilder;
import com.sb.app.application.util.ApplicationHelper;
import com.sb.app.call.CallActivity;
import com.sb.app.call.CallModel;
import com.sb.app.call.CallStatisticsActivity;
import com.sb.app.contact.ContactListFragment;
import com.sb.app.profile.Account;
import com.sb.app.profile.SIPConfigurationModel;
import com.sb.app.telecom.NativeDialerManager;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.aeroprobe.ApInstantMessageEventManager;
import com.sb.sdk.aeroprobe.ApMessageDeviceInformationManager;
import com.sb.sdk.aeroprobe.models.ApDeviceInfoModel;
import com.sb.sdk.aeroprobe.models.ApRegistrationDataModel;
import com.sb.sdk.aeroprobe.models.ApSipCallModel;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileMetaDataParser;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.sipmanager.CallStatistics;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.sipmanager.SIPCallType;
import com.sb.sdk.sipmanager.SIPCodecParam;
import com.sb.sdk.sipmanager.SIPException;
import com.sb.sdk.sipmanager.SIPRegistrationStatus;
import com.sb.sdk.sipmanager.SecureCallProgress;
import com.sb.sdk.sipmanager.VoipProtocol;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;
import com.sb.sdk.utilitymanager.LogHelper;
import com.sb.sdk.utilitymanager.ObjectToJsonConverter;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;
import com.sbsoftphonesdk.BuildConfig;
import com.wang.avi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class VoipService extends Service {

    public static final String SERVER_RUNNING_STATE = "service_running_state";
    /**
     * Action set on the foreground-notification tap intent; when a tap delivers it back to
     * onStartCommand, the main activity is opened if no call is in progress.
     */
    public static final String ACTION_FOREGROUND = "foreground";
    /**
     * Fixed id (1) passed to every startForeground call, so each new foreground text replaces the
     * same notification instead of adding another.
     */
    private static final AtomicInteger foregroundNotificationId = new AtomicInteger(1);
    /**
     * Fixed id (4) shared by the incoming, calling, ringing and in-call notifications, so each
     * call-state change overwrites one notification and a single cancel with this id clears it.
     */
    private static final AtomicInteger callNotification = new AtomicInteger(4);
    /**
     * Static so other components can reach the handler through getIncomingHandler without binding;
     * it is created in initialServiceComponents and set back to null in onDestroy, so callers must
     * expect null.
     */
    private static IncomingHandler incomingHandler;
    /**
     * Returned from onBind; bound clients use ServiceBinder.getService to call this instance
     * directly.
     */
    private final IBinder mBinder = new ServiceBinder();
    private final String TAG = getClass().getName();
    /**
     * Default account id read from SDK preferences each time initialServiceComponents runs; it is
     * not reassigned anywhere else in this class, so it is a snapshot of the default at start
     * time.
     */
    int defaultAccount;

    private NotificationManager notificationManager;
    /**
     * Messenger wrapping incomingHandler and handed out by getServiceManager; it is null until the
     * first start command and again after onDestroy.
     */
    private Messenger serviceMessenger;
    /**
     * Result of bindService for the back-to-call service; stopBackToCallService unbinds only when
     * it is true, since unbinding a connection that was never bound throws.
     */
    private boolean isBackToCallServiceBound;
    private boolean serviceRunningBackground = false;
    /**
     * Partial wake lock taken in initialServiceComponents and held with no timeout until onDestroy
     * releases it, keeping the CPU running while the service lives.
     */
    private PowerManager.WakeLock mServiceWakeLock;
    /**
     * Screen wake lock created anew for each call-screen launch and released straight away; it
     * only serves to switch the display on.
     */
    private PowerManager.WakeLock mCallScreenWakeLock;
    /**
     * Foreground-priority HandlerThread started once per service instance and quit in onDestroy.
     */
    private HandlerThread mWorkerThread;

    /**
     * Last AsyncTask launched by the periodic device-info loop; kept so initApManagerService can
     * cancel it when the Ap service is switched off.
     */
    private DeviceInfoSendTask deviceInfoSendTask;
    /**
     * Supplies the device information each DeviceInfoSendTask returns; recreated every time
     * initApManagerService finds the Ap service enabled.
     */
    private ApMessageDeviceInformationManager apMessageDeviceInformationManager;
    /**
     * Handler that re-posts deviceInfoSendThread at the configured interval; removing that
     * runnable from it stops the loop.
     */
    private Handler deviceInfoSendHandler;
    /**
     * Runnable (held as a Thread object) that launches one DeviceInfoSendTask and schedules its
     * own next run.
     */
    private Thread deviceInfoSendThread;
    private ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;
    private String keepMeAlive = "KEEP_ME_ALIVE";
    /**
     * Codec list applied on the last updateCodecs call; the next call compares priorities against
     * it to decide which codecs must be pushed to the SDK.
     */
    private List<SIPCodecParam> sipCodecParams;

    /**
     * Returns the static handler, or null before the first start command or after onDestroy.
     */
    public static IncomingHandler getIncomingHandler() {
        return incomingHandler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // Runs once per service instance before any start command: it creates a partial wake lock
        // under the keepMeAlive tag and initializes the SIP library, so accounts can be added when
        // onStartCommand runs.
        super.onCreate();
        Log.v("AppCycleCheck", "VoipService->onCreate");

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, keepMeAlive);
        initSBSIPLibrary();
    }

    /**
     * Builds the SIP configuration and hands it to the SIP account manager's init. The user agent
     * is stored in app preferences as well as in the configuration. Example: an app name of "My
     * Phone" and build number 42 give My_Phone_Android_v6.0.1_b42.
     */
    private void initSBSIPLibrary() {
        SIPConfigurationModel sipConfigurationModel = new SIPConfigurationModel();
        // Spaces become underscores so the app name stays a single token inside the user agent
        // string.
        String app_name = getApplicationContext().getResources().getString(R.string.app_name).replace(" ", "_");
        String appUserAgent = String.format("%s_Android_v%s_b%s",
                app_name, "6.0.1", com.sbsoftphonesdk.BuildConfig.BUILD_NUMBER);
        AppSharedPreferences.setUserAgent(appUserAgent);
        Log.d("BaseApplication", appUserAgent);
        sipConfigurationModel.setUserAgent(appUserAgent);
        sipConfigurationModel.setPort(0);
        sipConfigurationModel.setSipCodecParamList(ApplicationHelper.getUpdatedCodec());
        sipConfigurationModel.setDebugLevel(0);
        // The preference is written as true every time, so the value read back on the next line is
        // always true regardless of what was stored before.
        AppSharedPreferences.setVerifyServerCert(true);
        sipConfigurationModel.setVerifyServer(AppSharedPreferences.isVerifyServerCert());

        // Init failures are only printed; the service carries on without rethrowing.
        try {
            AppCoreInstances.getSIPAccountManager().init(AppCoreInstances.getAppContext(), sipConfigurationModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the service's long-lived pieces on a start command. Each piece is guarded by a null
     * or flag check, so later start commands reuse what exists instead of duplicating wake locks,
     * threads, handlers or receiver registrations; onDestroy undoes them.
     */
    private void initialServiceComponents() {

        if (mServiceWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mServiceWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
            // Acquired without a timeout, so it stays held until onDestroy calls release.
            mServiceWakeLock.acquire();
        }


        if (mWorkerThread == null) {
            // Both the Android thread priority and the Java thread priority are raised for this
            // worker.
            mWorkerThread = new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_FOREGROUND);
            mWorkerThread.setPriority(Thread.MAX_PRIORITY);
            mWorkerThread.start();
        }

        if (incomingHandler == null) {
            // The no-argument Handler constructor binds to the looper of the calling thread;
            // onStartCommand runs on the main thread, so every message to this handler is
            // processed there.
            incomingHandler = new IncomingHandler();
        }

        if (serviceMessenger == null) {
            serviceMessenger = new Messenger(incomingHandler);
        }

        // Starts listening for ringer-mode changes; the flag inside registerReceiver keeps this
        // from registering twice across start commands.
        registerReceiver(true);

        // Binds the back-to-call widget service so widget messages can reach it through the shared
        // back-to-call messenger.
        startBackToCallService();

        defaultAccount = AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId();

    }

    @Override
    public void onDestroy() {

        Log.v("AppCycleCheck", "VoipService->onDestroy");

        // Cancels every notification posted through this manager, including per-number missed-call
        // notifications; the field is still null if no notification was posted by this instance.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        // Clearing the static reference makes getIncomingHandler return null, which outside
        // senders check before posting.
        incomingHandler = null;
        serviceMessenger = null;

        registerReceiver(false);

        // Stops the periodic device-info runnable from re-posting itself after the service is
        // gone.
        if (deviceInfoSendHandler != null) {
            deviceInfoSendHandler.removeCallbacks(deviceInfoSendThread);
        }

        // With native calling enabled, the active call is also disconnected through the native
        // dialer so no system call outlives the service.
        if (NativeDialerManager.isNativeCallingAccountEnabled() && AppCoreInstances.getSIPAccountManager().getTotalCalls() > 0) {
            NativeDialerManager.disconnectNativeCall(AppCoreInstances.getSIPAccountManager().getActiveCallModel());
        }

        stopBackToCallWidget();
        stopBackToCallService();

        // Accounts are removed while the SIP library is still initialized; deInit comes after.
        removeAllSIPAccounts();

        AppCoreInstances.getSIPAccountManager().deInit();

        // quitSafely exists only from API 18; on older devices the worker thread is left running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mWorkerThread != null) {
                mWorkerThread.quitSafely();
            }
        }

        if (mServiceWakeLock != null) {
            mServiceWakeLock.release();
        }

        // Only a hint to the runtime; a collection is not guaranteed.
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the user removes the app's task: the extension list is reset and the service
        // stops itself, which leads to onDestroy and its full teardown.
        super.onTaskRemoved(rootIntent);

        AppCoreInstances.resetExtensionList();

        stopSelf();
    }

    /**
     * The method for starting the VoipService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Three kinds of intent arrive here: taps on live-call notifications, which only bring up
        // the call screen and return early; taps on missed-call or foreground notifications; and
        // plain start requests. Whatever does not return early goes on to initialize the service
        // components, contacts, contact sync, SIP accounts and the Ap manager.
        Log.v("AppCycleCheck", "VoipService->onStartCommand");

        String appName = getResources().getString(R.string.app_name);

        // A null intent means the system restarted the service after killing it; nothing is
        // initialized in that case and the base class's default start mode is returned.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String state = null, incallState = null, callingState = null, ringingState = null, missedCallState = null;

        if (intent != null) {
            // These extras are written by showCallNotification and showMissedCallNotification when
            // their notification is built, so a tapped notification carries the key matching its
            // type.
            state = intent.getStringExtra("incoming_call_notification");
            incallState = intent.getStringExtra("incall_notification");
            callingState = intent.getStringExtra("calling_notification");
            ringingState = intent.getStringExtra("remote_ringing_notification");
            missedCallState = intent.getStringExtra("notification");
        }

        // Live-call notification taps reopen the call screen for the active call with the screen
        // type matching the notification: 0 for incoming, 2 for in call, 1 for calling and remote
        // ringing. Returning early skips all account setup below.
        if (state != null && state.equals("incoming_call")) {

            startAndChangeCallScreen(0, AppCoreInstances.getSIPAccountManager().getActiveCallModel());

            return super.onStartCommand(intent, flags, startId);

        } else if (incallState != null && incallState.equals("incall")) {

            startAndChangeCallScreen(2, AppCoreInstances.getSIPAccountManager().getActiveCallModel());

            return super.onStartCommand(intent, flags, startId);

        } else if (callingState != null && callingState.equals("calling")) {

            startAndChangeCallScreen(1, AppCoreInstances.getSIPAccountManager().getActiveCallModel());

            return super.onStartCommand(intent, flags, startId);

        } else if (ringingState != null && ringingState.equals("remote_ringing")) {

            startAndChangeCallScreen(1, AppCoreInstances.getSIPAccountManager().getActiveCallModel());

            return super.onStartCommand(intent, flags, startId);

        } else if (missedCallState != null && missedCallState.equals("missed_call") && AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {

            String missedCallPhoneNumber = intent.getStringExtra("missed_call_notification_phone_number");

            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // The same per-number id used when the notification was posted, so only that number's
            // notification is removed.
            notificationManager.cancel(getMissedCallNotificationId(missedCallPhoneNumber));

            // Resetting the count means the next missed call from this number starts counting
            // again.
            resetMissedCallNotificationCount(missedCallPhoneNumber);

            // Tells the main activity, through action 21, that missed-call state changed; the
            // message is dropped when the activity has no handler.
            Message resetMissedCallNotificationMessage = new Message();
            resetMissedCallNotificationMessage.what = 2;
            Bundle bundle = new Bundle();
            bundle.putInt("action_type", 21);
            resetMissedCallNotificationMessage.setData(bundle);
            if (MainActivity.getMainActivityHandler() != null) {
                resetMissedCallNotificationMessage.setTarget(MainActivity.getMainActivityHandler());
                resetMissedCallNotificationMessage.sendToTarget();
            }

            // The main activity is opened only for intents whose action is missed_call, which
            // showMissedCallNotification sets; other intents carrying the extra continue below.
            if (Objects.equals(intent.getAction(), "missed_call")) {

                Intent missedCallIntent = new Intent(VoipService.this, MainActivity.class);
                missedCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(missedCallIntent);

                return super.onStartCommand(intent, flags, startId);

            }
        }

        // Foreground-notification taps open the main activity only while no call is in progress;
        // in both cases the method carries on to the initialization below.
        if (Objects.equals(intent.getAction(), VoipService.ACTION_FOREGROUND)) {

            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {

                Intent foregroundIntent = new Intent(VoipService.this, MainActivity.class);
                foregroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(foregroundIntent);
            }
        } else if (!Objects.equals(intent.getAction(), "Call_notification")) {

            if (AppSharedPreferences.isRunInBackground()) {
                setForegroundServiceNotification(appName, "Not Configured", com.sbsoftphonesdk.R.mipmap.ic_launcher_material, VoipService.class);
            }
        }

        // Must run before the handler, messenger and receiver are used; repeated start commands
        // reuse the existing pieces.
        initialServiceComponents();

        // The contact observer is only started once contacts permission is granted; a later start
        // command tries again.
        if (PermissionUtil.checkContactsPermission(getApplicationContext())) {
            AppCoreInstances.getSbSIPSDKCore().initContactObserver();
        }

        if (incomingHandler == null) {
            incomingHandler = new IncomingHandler();
        }
        if (serviceMessenger == null) {
            serviceMessenger = new Messenger(incomingHandler);
        }


        // Build-time switch: when contact merging is compiled in, contact sync is started or
        // stopped to match the user's current preference on every start.
        if (BuildConfig.MERGE_CONTACT) {

            if (AppSharedPreferences.getContactSyncSelection()) {
                AppCoreInstances.getContactsSyncManager().startUpdateContactSyncDatabase();
            } else {
                AppCoreInstances.getContactsSyncManager().stopSyncContact();
            }
        }


        if (intent.getAction() != ACTION_FOREGROUND) {

            // All accounts are removed first so initSIPManager rebuilds the manager's list purely
            // from the enabled profiles in the database; a failure here is printed and the rebuild
            // still runs.
            try {
                removeAllSIPAccounts();
            } catch (Exception e) {
                e.printStackTrace();
            }

            initSIPManager();

            initApManagerService();

            // Auto-discovery starts only when compiled in and not marked cancelled in SDK
            // preferences; the work is posted so it runs after this start command returns, and the
            // null check keeps a second start from creating another discovery manager.
            if (com.sbsoftphonesdk.BuildConfig.AUTO_DISCOVERY && !SdkSharedPreferences.getIsRouterAutoDiscoveryCancelled()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppCoreInstances.getExtensionDiscoveryManager() == null) {
                            AppCoreInstances.startAutoDiscoveryManager(AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getAutoDiscoveredProfiles());
                        }
                    }
                });
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The method for setting the foreground notification.
     *
     * @param title     The notification title.
     * @param text      The notification text.
     * @param imageId   The notification image.
     * @param mActivity The Context.getClass() for which the service is to be activated.
     */
    public void setForegroundServiceNotification(String title, String text, int imageId, Class<?> mActivity) {

        Log.d("foreground", "foreground message: " + text);

        // The tap intent is sent through getService, so with this service's class it delivers
        // ACTION_FOREGROUND back to onStartCommand; request code 0 and no flags mean an existing
        // matching PendingIntent is reused unchanged.
        Intent notificationIntent = new Intent(this, mActivity);
        notificationIntent.setAction(ACTION_FOREGROUND);
        notificationIntent.putExtra("notification", "foreground");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);

        // From API 26 a channel is required; the channel id is the title, so every distinct title
        // gets its own low-importance, silent channel, and creating an existing channel again
        // leaves it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) AppCoreInstances.getSbSIPSDKCore().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // If the system manager is unavailable, startForeground is never called on API 26 and
            // later, so the service is not promoted.
            if (notificationManager != null) {

                String NOTIFICATION_CHANNEL_ID = title;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title,
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationManager.getNotificationChannel(title).getId());
                Notification notification = notificationBuilder.setContentTitle(title)
                        .setContentText(text)
                        .setTicker(title + ": " + text)
                        .setColor(ContextCompat.getColor(AppCoreInstances.getSbSIPSDKCore().getContext(), com.sbsoftphonesdk.R.color.colorPrimary))
                        .setSmallIcon(imageId)
                        .setContentIntent(pendingIntent)
                        .setDefaults(0)
                        .setSound(null)
                        .build();

                // FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                // Reusing the same id makes each call replace the current foreground notification
                // rather than stack another.
                startForeground(foregroundNotificationId.get(), notification);
            }

        } else {

            // Before API 26 no channel is needed, so the builder without a channel id is used.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(title + ": " + text)
                    .setColor(getResources().getColor(com.sbsoftphonesdk.R.color.colorPrimary))
                    .setSmallIcon(imageId)
                    .setContentIntent(pendingIntent)
                    .build();

            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(foregroundNotificationId.get(), notification);
        }
    }

    /**
     * The method for showing the incoming, incall and calling notification.
     */
    private void showCallNotification(String notificationType, String title, String text, String callerExtension, int imageId, Class<?> activityClass) {

        // notificationType picks both the extra written to the tap intent and the notification id:
        // every live-call type shares callNotification, while missed calls get the stable
        // per-number id. An unrecognised type keeps id 0 and adds no extra.
        int notificationId = 0;
        Intent notificationIntent = new Intent(this, activityClass);
        notificationIntent.setAction("Call_notification");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (notificationType.equals("incoming_call_notification")) {

            notificationIntent.putExtra(notificationType, "incoming_call");
            notificationId = callNotification.get();

        } else if (notificationType.equals("incall_notification")) {

            notificationIntent.putExtra(notificationType, "incall");
            notificationId = callNotification.get();

        } else if (notificationType.equals("calling_notification")) {

            notificationIntent.putExtra(notificationType, "calling");
            notificationId = callNotification.get();

        } else if (notificationType.equals("remote_ringing_notification")) {

            notificationIntent.putExtra(notificationType, "remote_ringing");
            notificationId = callNotification.get();

        } else if (notificationType.equals("missed_call_notification")) {

            notificationIntent.putExtra(notificationType, "missed_call");
            notificationIntent.putExtra("missed_call_notification_phone_number", callerExtension);
            notificationId = getMissedCallNotificationId(callerExtension);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means all call notifications sharing this action
        // and class share one PendingIntent whose extras are overwritten by the latest post, so a
        // tap always carries the most recent call state.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Stored in the field because the disconnect handling and onDestroy later cancel
        // notifications through it.
        notificationManager = (NotificationManager) AppCoreInstances.getSbSIPSDKCore().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (notificationManager != null) {

                String NOTIFICATION_CHANNEL_ID = title;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title,
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationManager.getNotificationChannel(title).getId());
                Notification notification = notificationBuilder.setContentTitle(title)
                        .setContentText(text)
                        .setTicker(title + ": " + text)
                        .setColor(ContextCompat.getColor(AppCoreInstances.getSbSIPSDKCore().getContext(), com.sbsoftphonesdk.R.color.colorPrimary))
                        .setSmallIcon(imageId)
                        .setContentIntent(pendingIntent)
                        .setDefaults(0)
                        .setSound(null)
                        .build();


                // Missed-call notifications dismiss themselves on tap; live-call ones are ongoing
                // and cannot be swiped away while the call lasts.
                if (notificationType.equals("missed_call_notification")) {
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                } else {
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                }

                Objects.requireNonNull(notificationManager).notify(notificationId, notification);
            }
        } else {

            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(title + ": " + text)
                    .setColor(getResources().getColor(com.sbsoftphonesdk.R.color.colorPrimary))
                    .setSmallIcon(imageId)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .build();

            if (notificationType.equals("missed_call_notification")) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            }

            Objects.requireNonNull(notificationManager).notify(notificationId, notification);
        }
    }

    /**
     * The method for stopping the foreground service.
     */
    public void stopForegroundService() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Increments and persists the per-number missed-call counter kept as a JSON map in SDK
     * preferences, and returns the notification title. Example: with the stored map {"201":2}, a
     * call from 201 stores 3 and returns "3 Missed Calls"; a number not yet in the map stores 1
     * and returns "1 Missed Call".
     */
    public static String getMissedCallNotificationTextWithUpdatedCount(String phoneNumber) {
        String missedCallNotificationText = new String();
        int missedCallNotificationCount = 0;
        Gson gson;
        String previousHistory = SdkSharedPreferences.getMissedCallNotificationCount();
        HashMap<String, Integer> missedCallHistory;
        if (previousHistory == "0") {
            missedCallHistory = new HashMap<>();
        } else {
            gson = new Gson();
            missedCallHistory = gson.fromJson(previousHistory, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
        }

        if (missedCallHistory.containsKey(phoneNumber)) {
            missedCallNotificationCount = missedCallHistory.get(phoneNumber);
            missedCallHistory.put(phoneNumber, missedCallNotificationCount + 1);
            missedCallNotificationText = missedCallNotificationCount + 1 + " Missed Calls";
        } else {
            missedCallHistory.put(phoneNumber, 1);
            missedCallNotificationText = 1 + " Missed Call";
        }

        gson = new Gson();
        SdkSharedPreferences.setMissedCallNotificationCount(gson.toJson(missedCallHistory));
        return missedCallNotificationText;
    }

    /**
     * Returns the notification id reserved for a phone number, creating and persisting one the
     * first time. A new number draws a random id from 0 to 999; later calls for the same number
     * return the stored id, so posting, replacing and cancelling that number's notification all
     * hit the same entry. The map is rewritten to preferences on every call, even when nothing
     * changed.
     */
    public static int getMissedCallNotificationId(String phoneNumber) {
        int notificationId = 0;
        Gson gson;
        String previousHistory = SdkSharedPreferences.getMissedCallNotificationIdMap();
        HashMap<String, Integer> missedCallHistory;
        if (previousHistory == "default_missed_call_notification_history") {
            missedCallHistory = new HashMap<>();
        } else {
            gson = new Gson();
            missedCallHistory = gson.fromJson(previousHistory, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
        }

        if (missedCallHistory.containsKey(phoneNumber)) {
            notificationId = missedCallHistory.get(phoneNumber);
        } else {
            notificationId = (int) (Math.random() * 1000);
            missedCallHistory.put(phoneNumber, notificationId);
        }

        gson = new Gson();
        SdkSharedPreferences.setMissedCallNotificationIdMap(gson.toJson(missedCallHistory));
        return notificationId;
    }

    /**
     * Sets the number's missed-call counter to 0 so the next missed call starts a new count; a
     * number absent from the stored map leaves preferences untouched.
     */
    public static void resetMissedCallNotificationCount(String phoneNumber) {
        String previousHistory = SdkSharedPreferences.getMissedCallNotificationCount();
        Gson gson = new Gson();
        HashMap<String, Integer> missedCallHistory = gson.fromJson(previousHistory, new TypeToken<HashMap<String, Integer>>() {
        }.getType());

        if (missedCallHistory.containsKey(phoneNumber)) {
            missedCallHistory.put(phoneNumber, 0);
            gson = new Gson();
            SdkSharedPreferences.setMissedCallNotificationCount(gson.toJson(missedCallHistory));
        }
    }

    private void startBackToCallService() {
        try {
            // BIND_AUTO_CREATE creates the back-to-call service if it is not running. The
            // connection object comes from the shared back-to-call messenger so
            // stopBackToCallService unbinds the same one; a failure is printed and leaves the
            // bound flag unchanged.
            isBackToCallServiceBound = bindService(new Intent(AppCoreInstances.getAppContext(), BackToCallService.class), AppConstants.getBackToCallServiceMessenger().getServiceConnection(), Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopBackToCallService() {
        if (isBackToCallServiceBound) {
            unbindService(AppConstants.getBackToCallServiceMessenger().getServiceConnection());
            isBackToCallServiceBound = false;
        }
    }

    /**
     * Each toast helper posts to the main looper, so the toast shows correctly whichever thread
     * calls it.
     */
    private void showDialingOwnNumberMessage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeText(getApplicationContext(), "Dialing your own number", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDefaultAccountRegistrationCheckMessage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeText(getApplicationContext(), "The account is not registered. Register the account", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCallLimitMessage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeText(getApplicationContext(), "Maximum two calls are allowed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Two of the build's version types show an offline message instead of the configure-an-account
     * message.
     */
    private void ShowNoAccountRegisteredCheckMessage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK) {
                    CustomToast.makeText(getApplicationContext(), "You are currently offline, please check internet connectivity", Toast.LENGTH_SHORT).show();
                } else {
                    CustomToast.makeText(getApplicationContext(), "No account is configured to initiate call. Configure a new account", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showActiveProfileCheckMessage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeText(getApplicationContext(), "All the accounts are inactive. Please activate any account to get registered.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pushes to the SDK only the codecs whose priority differs between the freshly built list and
     * the cached one, then caches the fresh list. On the first call the cache is empty and the
     * fresh list is compared with itself, so nothing is pushed. Example: cached codec A at
     * priority 128 and fresh A at 0 trigger one updateCodec call for A; a codec present in only
     * one list is never pushed.
     */
    public void updateCodecs() {
        List<SIPCodecParam> sipUpdatedCodecParams = ApplicationHelper.getUpdatedCodec();
        List<SIPCodecParam> cachedCodecParam = getSipCodecParams();

        if (cachedCodecParam == null || cachedCodecParam.size() == 0) {
            cachedCodecParam = sipUpdatedCodecParams;
        }

        for (SIPCodecParam sipUpdatedCodecParam : sipUpdatedCodecParams) {

            for (SIPCodecParam sipCachedCodecParam : cachedCodecParam) {

                if (sipUpdatedCodecParam.getCodec().equals(sipCachedCodecParam.getCodec())) {

                    if (sipUpdatedCodecParam.getPriority() != sipCachedCodecParam.getPriority()) {

                        try {
                            AppCoreInstances.getSIPAccountManager().updateCodec(sipUpdatedCodecParam);
                        } catch (SIPException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        setSipCodecParams(sipUpdatedCodecParams);
    }

    private void initSIPManager() {
        // Codec priorities are applied before accounts are added and registered.
        updateCodecs();
        addAllSIPAccountAndRegister();
    }

    private boolean isServiceRunningBackground() {
        return serviceRunningBackground;
    }

    private void setServiceRunningBackground(boolean serviceRunningBackground) {
        this.serviceRunningBackground = serviceRunningBackground;
    }

    public List<SIPCodecParam> getSipCodecParams() {
        return sipCodecParams;
    }

    public void setSipCodecParams(List<SIPCodecParam> sipCodecParams) {
        this.sipCodecParams = sipCodecParams;
    }

    /**
     * Chooses between launching the call screen and messaging an existing one: with no call-screen
     * handler it launches; if the screen is on top it only updates it; if it exists behind other
     * screens it is updated and then brought to the front. Nothing happens when calls go through
     * the native dialer.
     */
    private void startAndChangeCallScreen(int screenType, CallModel callModel) {

        if (NativeDialerManager.isNativeCallingAccountEnabled())
            return;

        if (CallActivity.getCallActivityHandler() == null) {
            startCallScreen(screenType, callModel);
        } else {
            if (CallActivity.isOnTop()) {
                changeCallScreen(callModel);
            } else {
                changeCallScreen(callModel);
                startCallScreen(screenType, callModel);
            }
        }
    }

    private void startCallScreen(int screenType, CallModel callModel) {

        // Launched from the application context, so NEW_TASK is required; REORDER_TO_FRONT brings
        // an existing CallActivity forward instead of stacking a new one.
        Intent callInIntent = new Intent(AppCoreInstances.getAppContext(), CallActivity.class);
        callInIntent.putExtra("call_screen_type", screenType);
        callInIntent.putExtra("call_model", callModel);
        callInIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(callInIntent);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire and ON_AFTER_RELEASE keeps it lit
        // for a while after release, so acquiring and releasing at once is enough to wake the
        // display for the call screen.
        mCallScreenWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, ":INFO");
        mCallScreenWakeLock.acquire();
        mCallScreenWakeLock.release();
    }

    /**
     * Sends action 0 to the call screen's handler; nothing is sent when no call screen exists.
     */
    private void finishCallScreen() {
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 0);
        if (CallActivity.getCallActivityHandler() != null) {
            Message message = new Message();
            message.what = 2;
            message.setData(bundle);
            message.setTarget(CallActivity.getCallActivityHandler());
            message.sendToTarget();
        }
    }

    /**
     * Action 2 carries the call and screen type to the call screen; it is skipped when either the
     * handler or the call is missing, while the widget is still updated whenever it is alive.
     */
    private void updateCallScreen(int screenType, CallModel callModel) {
        if (CallActivity.getCallActivityHandler() != null && callModel != null) {
            Message message = new Message();
            message.what = 2;
            message.obj = callModel;
            Bundle bundle = new Bundle();
            bundle.putInt("call_screen_type", screenType);
            bundle.putInt("action_type", 2);
            message.setData(bundle);
            message.setTarget(CallActivity.getCallActivityHandler());
            message.sendToTarget();
        }

        if (BackToCallService.isAliveBackToCallWidget()) updateBackToCallWidgetState(callModel);
    }

    /**
     * Action 1 switches the call screen to the given call, with the screen type derived from that
     * call's state; the widget is also pointed at the call when it is alive.
     */
    private void changeCallScreen(CallModel callModel) {
        if (CallActivity.getCallActivityHandler() != null) {
            Message message = new Message();
            message.what = 2;
            message.obj = callModel;
            Bundle bundle = new Bundle();
            bundle.putInt("call_screen_type", getCallScreenType(callModel));
            bundle.putInt("action_type", 1);
            message.setData(bundle);
            message.setTarget(CallActivity.getCallActivityHandler());
            message.sendToTarget();
        }

        if (BackToCallService.isAliveBackToCallWidget()) changeBackToCallWidgetCallModel(callModel);
    }

    /**
     * Same message as changeCallScreen but with the caller's action type (4 or 5 from the
     * securing-state callback) and without touching the widget.
     */
    private void changeCallScreenForZrtpCapability(CallModel callModel, int actionType) {
        if (CallActivity.getCallActivityHandler() != null) {
            Message message = new Message();
            message.what = 2;
            message.obj = callModel;
            Bundle bundle = new Bundle();
            bundle.putInt("call_screen_type", getCallScreenType(callModel));
            bundle.putInt("action_type", actionType);
            message.setData(bundle);
            if (CallActivity.getCallActivityHandler() != null) {
                message.setTarget(CallActivity.getCallActivityHandler());
                message.sendToTarget();
            }
        }
    }

    /**
     * Screen type 3 with action 1 switches the call screen to the type whose actions the handler's
     * DTMF branch serves.
     */
    private void showDTMFCallScreen(CallModel callModel) {
        if (CallActivity.getCallActivityHandler() != null) {
            Message message = new Message();
            message.what = 2;
            message.obj = callModel;
            Bundle bundle = new Bundle();
            bundle.putInt("call_screen_type", 3);
            bundle.putInt("action_type", 1);
            message.setData(bundle);
            message.setTarget(CallActivity.getCallActivityHandler());
            message.sendToTarget();
        }
    }

    /**
     * Action 3 refreshes the call timer; the same tick also refreshes the widget timer and, when
     * that screen is open, the statistics screen.
     */
    private void updateCallScreenTimer(int screenType, CallModel callModel) {
        if (CallActivity.getCallActivityHandler() != null) {
            Message message = new Message();
            message.what = 2;
            message.obj = callModel;
            Bundle bundle = new Bundle();
            bundle.putInt("call_screen_type", screenType);
            bundle.putInt("action_type", 3);
            message.setData(bundle);
            message.setTarget(CallActivity.getCallActivityHandler());
            message.sendToTarget();
        }

        if (BackToCallService.isAliveBackToCallWidget())
            updateBackToCallWidgetTimer(callModel);

        if (CallStatisticsActivity.getCallStatisticsHandler() != null)
            updateCallStatisticsActivity();
    }

    private void startCallStatisticsActivity(List<CallModel> callModels) {

        Intent callStatisticsIntent = new Intent(AppCoreInstances.getAppContext(), CallStatisticsActivity.class);
        // The list is copied into an ArrayList because the parcelable-array extra requires one;
        // the screen opens in a new task from the application context.
        callStatisticsIntent.putParcelableArrayListExtra("call_models", new ArrayList<>(callModels));
        callStatisticsIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(callStatisticsIntent);

    }

    private void finishCallStatisticsActivity() {

        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 0);
        if (CallActivity.getCallActivityHandler() != null) {
            Message message = new Message();
            message.what = 2;
            message.setData(bundle);
            message.setTarget(CallStatisticsActivity.getCallStatisticsHandler());
            message.sendToTarget();
        }

    }

    /**
     * Sends a snapshot of all current call models with action 2 so the statistics screen rebuilds
     * its view; the copy keeps later additions or removals in the SDK's list from reaching the
     * screen.
     */
    private void reinitializeCallStatistics() {
        List<CallModel> callModels = AppCoreInstances.getSIPAccountManager().getCallModels();

        Message message = new Message();
        message.what = 2;
        List<CallModel> callModelList = new ArrayList<>(callModels);
        message.obj = callModelList;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 2);
        message.setData(bundle);
        if (CallStatisticsActivity.getCallStatisticsHandler() != null) {
            message.setTarget(CallStatisticsActivity.getCallStatisticsHandler());
            message.sendToTarget();
        }
    }

    /**
     * Same snapshot as reinitializeCallStatistics but with action 1; sent on each timer tick and
     * on disconnect.
     */
    private void updateCallStatisticsActivity() {
        List<CallModel> callModels = AppCoreInstances.getSIPAccountManager().getCallModels();

        Message message = new Message();
        message.what = 2;
        List<CallModel> callModelList = new ArrayList<>(callModels);
        message.obj = callModelList;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 1);
        message.setData(bundle);
        if (CallStatisticsActivity.getCallStatisticsHandler() != null) {
            message.setTarget(CallStatisticsActivity.getCallStatisticsHandler());
            message.sendToTarget();
        }
    }

    private void startBackToCallWidget(CallModel callModel) {

        // startService keeps the widget service running on its own rather than only while bound;
        // message 0 then asks it to show the widget for the given call.
        startService(new Intent(this, BackToCallService.class));
        Message message = new Message();
        message.what = 0;
        message.obj = callModel;
        AppConstants.getBackToCallServiceMessenger().sendMessageToService(message);

    }

    /**
     * Message 2 refreshes the widget's call timer.
     */
    private void updateBackToCallWidgetTimer(CallModel callModel) {

        Message message = new Message();
        message.what = 2;
        message.obj = callModel;
        AppConstants.getBackToCallServiceMessenger().sendMessageToService(message);
    }

    /**
     * Message 3 refreshes the widget's call state.
     */
    private void updateBackToCallWidgetState(CallModel callModel) {

        Message message = new Message();
        message.what = 3;
        message.obj = callModel;
        AppConstants.getBackToCallServiceMessenger().sendMessageToService(message);
    }

    /**
     * Message 4 points the widget at a different call.
     */
    private void changeBackToCallWidgetCallModel(CallModel callModel) {

        Message message = new Message();
        message.what = 4;
        message.obj = callModel;
        AppConstants.getBackToCallServiceMessenger().sendMessageToService(message);
    }

    /**
     * Message 1 removes the widget; it is sent whether or not a widget is showing.
     */
    private void stopBackToCallWidget() {
        Message message = new Message();
        message.what = 1;
        AppConstants.getBackToCallServiceMessenger().sendMessageToService(message);
    }

    /**
     * Runs the pre-call checks in order and places the call only if all pass: microphone
     * permission, then transfer mode, then an own-number check, then profile existence,
     * default-account registration and the call limit. Each failure ends with a toast or a message
     * to the main activity instead of a call.
     */
    private void makeCallWithAdditionalChecking(Bundle bundle) {
        if (PermissionUtil.checkMicrophonePermission(AppCoreInstances.getSbSIPSDKCore().getContext())) {

            String number = bundle.getString("dial_number");
            String defAccountDomain;

            // While a transfer is pending, the dialled number becomes the transfer target instead
            // of starting a new call.
            if (AppConstants.isFromTransfer) {

                transferCallWithAdditionalChecking(number);

            } else {

                // Saved before any check, so even a refused attempt updates the last dialled
                // number.
                AppSharedPreferences.setLastDialedNumber(number);

                int defaultAccountId = AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId();
                Log.i("AccIssue", "Default calling account id: " + defaultAccountId);

                // Stays null when the default account cannot be read, and then the own-number
                // check below never matches.
                defAccountDomain = null;
                try {
                    defAccountDomain = AppCoreInstances.getSIPAccountManager().getAccount(defaultAccountId).getDomain();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<Profile> activeProfileArray = getProfileList(true);
                ArrayList<Profile> inactiveProfileArray = getProfileList(false);

                if (activeProfileArray != null && activeProfileArray.size() > 0) {

                    // Example: an active profile with number 201 on the same domain as the default
                    // account blocks dialling 201; the same number on another domain is allowed.
                    for (Profile temp : activeProfileArray) {
                        if (number.equals(temp.getPhoneNumber()) && defAccountDomain != null && defAccountDomain.equals(temp.getDomain())) {
                            showDialingOwnNumberMessage();
                            return;
                        }
                    }
                }

                // No profiles at all gives the no-account message; profiles that exist but are all
                // inactive give the activate-an-account message.
                if (inactiveProfileArray != null && inactiveProfileArray.size() > 0 || activeProfileArray != null && activeProfileArray.size() > 0) {

                    if (activeProfileArray != null && activeProfileArray.size() > 0) {

                        try {
                            Account account = AppCoreInstances.getSIPAccountManager().getAccount(defaultAccountId);
                            if (account != null && account.isRegistered()) {

                                // Example: with two calls up the attempt is refused; with one call
                                // up it is refused only when dual calling is switched off.
                                if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 2) {

                                    showCallLimitMessage();
                                    return;

                                } else if (!AppSharedPreferences.isDualCallSelected() && AppCoreInstances.getSIPAccountManager().getTotalCalls() == 1) {
                                    Toast.makeText(getBaseContext(), "Dual Call is disabled", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // With native calling enabled the call is handed to the native
                                // dialer, otherwise to the SIP account manager.
                                if (NativeDialerManager.isNativeCallingAccountEnabled()) {
                                    NativeDialerManager.createNativeOutgoingCall(getBaseContext(), number);
                                } else {
                                    AppCoreInstances.getSIPAccountManager().makeCall(number);
                                }
                            } else {
                                showDefaultAccountRegistrationCheckMessage();
                            }
                        } catch (NullPointerException ne) {
                            showDefaultAccountRegistrationCheckMessage();
                        }

                    } else {
                        showActiveProfileCheckMessage();
                    }

                } else {
                    ShowNoAccountRegisteredCheckMessage();
                }
            }
        } else {
            notifyMICPermissionToMainActivity();
        }
    }

    /**
     * Transfers the active call, but only when call transfer is enabled in preferences. For SIP,
     * with two calls up the held call's extension replaces the given number, that held call is
     * hung up, and the active call is transferred to it and then hung up; with one call the given
     * number is used, and a null number does nothing. For IAX the active call is transferred
     * without a local hang-up. The formatted target is kept in AppConstants for the transfer
     * message sent on disconnect.
     */
    private void transferCallWithAdditionalChecking(String number) {
        if (!AppSharedPreferences.isTransferCallSelected()) {
            Toast.makeText(getBaseContext(), "Call Transfer is disabled", Toast.LENGTH_SHORT).show();
            return;
        }

        CallModel activeCall = AppCoreInstances.getSIPAccountManager().getActiveCallModel();

        if (activeCall.getProtocol() == VoipProtocol.SIP) {
            if (AppCoreInstances.getSIPAccountManager().getAccount(activeCall.getAccountId()).isRegistered()) {

                // Example: with call A active and call B held, B's extension becomes the target
                // and B is hung up before A is transferred.
                if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 2) {
                    CallModel inActiveCallModel = AppCoreInstances.getSIPAccountManager().getInActiveCallModel();
                    number = AppCoreInstances.getSIPAccountManager().getInActiveCallModel().getExtension();
                    AppCoreInstances.getSIPAccountManager().hangupCall(inActiveCallModel.getCallId());
                }

                if (number != null) {
                    AppConstants.transferDestination = CommonMethods.getFormatedPhoneNumber(number, AppCoreInstances.getSbSIPSDKCore().getContext());
                    AppCoreInstances.getSIPAccountManager().transferCall(number, activeCall.getCallId(), activeCall.getAccountId());
                    AppCoreInstances.getSIPAccountManager().hangupCall(activeCall.getCallId());
                }

            } else {
                showDefaultAccountRegistrationCheckMessage();
            }

        } else if (activeCall.getProtocol() == VoipProtocol.IAX) {

            // An unregistered IAX account ends without the registration toast the SIP branch
            // shows.
            if (AppCoreInstances.getSIPAccountManager().getAccount(activeCall.getAccountId()).isRegistered()) {
                if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 2) {
                    number = AppCoreInstances.getSIPAccountManager().getInActiveCallModel().getExtension();
                    AppCoreInstances.getSIPAccountManager().transferCall(number, activeCall.getCallId(), activeCall.getAccountId());
                } else {
                    AppCoreInstances.getSIPAccountManager().transferCall(number, activeCall.getCallId(), activeCall.getAccountId());
                }

                AppConstants.transferDestination = CommonMethods.getFormatedPhoneNumber(number, AppCoreInstances.getSbSIPSDKCore().getContext());
            }
        }
    }

    /**
     * Maps call state to the screen-type codes used throughout this service: 0 incoming, 1
     * outgoing progress (calling, remote ringing, connecting), and 2 in call and every other
     * state.
     */
    private int getCallScreenType(CallModel callModel) {
        int screenType;
        switch (callModel.getState()) {
            case IN_CALL:
                screenType = 2;
                break;
            case CALLING:
            case REMOTE_RINGING:
            case CONNECTING:
                screenType = 1;
                break;
            case IN_COMING_CALL:
                screenType = 0;
                break;
            default:
                screenType = 2;
                break;
        }

        return screenType;
    }

    /**
     * Returns the contact's display name when contacts permission is granted and a contact matches
     * the call's extension with a non-null name; otherwise the extension formatted as a phone
     * number.
     */
    private String getRemoteContact(CallModel callModel) {
        SoftPhoneContactModel softPhoneContactModel = null;
        if (PermissionUtil.checkContactsPermission(getApplicationContext())) {
            softPhoneContactModel = AppCoreInstances.getSbSIPSDKCore().getContactInstance().getSingleContactInfoByPhone(callModel.getExtension());
        }

        if (softPhoneContactModel != null) {

            if (softPhoneContactModel.getDisplayName() != null) {

                return softPhoneContactModel.getDisplayName();

            } else {

                return CommonMethods.getFormatedPhoneNumber(callModel.getExtension(), AppCoreInstances.getSbSIPSDKCore().getContext());
            }

        } else {

            return CommonMethods.getFormatedPhoneNumber(callModel.getExtension(), AppCoreInstances.getSbSIPSDKCore().getContext());

        }
    }

    private void serviceInitialized() {
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 14);
        message.setData(bundle);
        if (MainActivity.getMainActivityHandler() != null) {
            message.setTarget(MainActivity.getMainActivityHandler());
            message.sendToTarget();
        }
    }

    /**
     * Like the other main-activity helpers, this sends a what-2 message with an action_type to
     * MainActivity's handler and drops it when that handler is null; here action 0 carries the
     * account whose registration changed.
     */
    private void regMessageToMainActivity(Account account) {
        Message message = new Message();
        message.what = 2;
        message.obj = account;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 0);
        message.setData(bundle);
        if (MainActivity.getMainActivityHandler() != null) {
            message.setTarget(MainActivity.getMainActivityHandler());
            message.sendToTarget();
        }
    }

    /**
     * Action 19 reports registered and 20 unregistered; the handler sends these for UI actions 43
     * and 44.
     */
    private void xmppRegMessageToMainActivity(boolean isRegistered) {
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        if (isRegistered) {
            bundle.putInt("action_type", 19);
        } else {
            bundle.putInt("action_type", 20);
        }

        message.setData(bundle);
        if (MainActivity.getMainActivityHandler() != null) {
            message.setTarget(MainActivity.getMainActivityHandler());
            message.sendToTarget();
        }
    }

    /**
     * Action 15, sent one second after an account is removed.
     */
    private void updateDefaultProfile() {

        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 15);
        message.setData(bundle);
        if (MainActivity.getMainActivityHandler() != null) {
            message.setTarget(MainActivity.getMainActivityHandler());
            message.sendToTarget();
        }
    }

    /**
     * Action 4, sent after the recent-calls badge counter is incremented for a missed call.
     */
    private void notificationMessageToMainActivity() {

        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 4);
        message.setData(bundle);
        if (MainActivity.getMainActivityHandler() != null) {
            message.setTarget(MainActivity.getMainActivityHandler());
            message.sendToTarget();
        }

    }

    /**
     * Action 13 with the transfer destination; sent after every disconnect and after a transfer
     * callback, whether or not a transfer was pending.
     */
    private void transferMessageToMainActivity(CallModel callModel, String number) {

        Message message = new Message();
        message.what = 2;
        message.obj = callModel;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 13);
        bundle.putString("transfer_destination_number", number);
        message.setData(bundle);
        if (MainActivity.getMainActivityHandler() != null) {
            message.setTarget(MainActivity.getMainActivityHandler());
            message.sendToTarget();
        }

    }

    /**
     * Action 16, sent when a call is attempted without microphone permission.
     */
    private void notifyMICPermissionToMainActivity() {
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 16);
        message.setData(bundle);
        if (MainActivity.getMainActivityHandler() != null) {
            message.setTarget(MainActivity.getMainActivityHandler());
            message.sendToTarget();
        }
    }

    /**
     * Posted so the work runs after the current message completes, reading call states only then:
     * the call count plus the active and inactive call states go to the SDK sound manager, with
     * isInRingtoneChange true only for ringer-mode broadcasts. With no calls both states stay
     * NOT_IN_USE. The audio mode is then recomputed by changeMediaMode.
     */
    private void manageSound(boolean isInRingtoneChange) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {

                int totalCall = AppCoreInstances.getSIPAccountManager().getTotalCalls();
                SIPCallState firstCall = SIPCallState.NOT_IN_USE;
                SIPCallState secondCall = SIPCallState.NOT_IN_USE;

                if (totalCall > 0) {
                    firstCall = AppCoreInstances.getSIPAccountManager().getActiveCallModel().getState();
                    if (totalCall > 1) {
                        secondCall = AppCoreInstances.getSIPAccountManager().getInActiveCallModel().getState();
                    }
                }

                AppCoreInstances.getSbSIPSDKCore();
                SdkCore.getSoundManager().ringModeConfiguration(totalCall, firstCall, secondCall, isInRingtoneChange);
            }
        });

        changeMediaMode();
    }

    /**
     * Picks the state that decides the audio mode: IN_CALL if any call is in call, otherwise the
     * state of the active call, otherwise NOT_IN_USE. Example: one active call in CALLING and
     * another in IN_CALL gives IN_CALL whatever the list order.
     */
    private void changeMediaMode() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                SIPCallState firstCall = SIPCallState.NOT_IN_USE;

                List<CallModel> callModels = AppCoreInstances.getSIPAccountManager().getCallModels();

                for (CallModel temp : callModels) {
                    if (temp.getState() == SIPCallState.IN_CALL) {
                        firstCall = SIPCallState.IN_CALL;
                        break;
                    } else if (temp.isActiveCall()) {
                        firstCall = temp.getState();
                    }
                }

                Log.d(TAG, "cahngedMediaMode activeCallState is: " + firstCall);

                AppCoreInstances.getSbSIPSDKCore();
                SdkCore.getSoundManager().setAudioManagerMode(firstCall);

            }
        });
    }

    /**
     * Builds an unregistered Account from a stored profile: the server address becomes the domain,
     * the default flag comes from the SDK's default account id, and the cabin name is parsed from
     * the profile's meta data. Profile types other than SIP and IAX leave the protocol unset.
     */
    private Account profileDataModelToAccount(ProfileDataModel profile) {
        Account account = new Account();

        account.setId(profile.getId());
        account.setAccountName(profile.getProfile_name());
        account.setExtension(profile.getExtension());
        account.setPassword(profile.getPassword());
        account.setDomain(profile.getServer_address());
        account.setPort(profile.getServer_port());
        account.setSecuredVoice(profile.isSecured());

        // ZRTP profiles get a per-profile ZID file in the app's files directory; example: profile
        // Office with extension 201 gives files/Office_201.zid.
        if (profile.isUseZrtp()) {
            account.setUseZRTP(true);
            account.setZidFilePath(new File(getBaseContext().getFilesDir(), profile.getProfile_name() + "_" + profile.getExtension() + ".zid").getAbsolutePath());
        } else {
            account.setUseZRTP(false);
            account.setZidFilePath(null);
        }

        account.setSecuredAccount(profile.isSecuredAccount());
        account.setIsRegistered(false);
        account.setStatus(SIPRegistrationStatus.NOT_REGISTERED);
        account.setLastStatus(SIPRegistrationStatus.NOT_REGISTERED);

        if (profile.getId() == AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId()) {
            account.setIsDefault(true);
        } else {
            account.setIsDefault(false);
        }

        account.setCabinName(ProfileMetaDataParser.getCabin(profile.getMeta_data()));

        if (profile.getProfile_type() == ProfileType.SIP) {
            account.setProtocol(VoipProtocol.SIP);
        } else if (profile.getProfile_type() == ProfileType.IAX) {
            account.setProtocol(VoipProtocol.IAX);
        }

        return account;
    }

    /**
     * Adds one stored profile as an account, makes it the default both in SDK preferences and in
     * the manager, refreshes the auto-discovered contact list, and registers it two seconds later.
     * Any exception stops the remaining steps, including the registration, and is only printed.
     */
    private void addSIPAccountAndRegister(int account) {
        try {

            ProfileDataModel profile = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(account);
            Log.d("AccIssue", "addSIPAccountAndRegister-> " + profile.toString());
            AppCoreInstances.getSIPAccountManager().addAccount(profileDataModelToAccount(profile));
            AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setDefaultAccountId(account);
            AppCoreInstances.getSIPAccountManager().setDefaultAccount(account);

            // Auto-discovered profiles add their extension to the discovery list; any other
            // profile sends an empty contact list to the contact screen.
            if (BuildConfig.AUTO_DISCOVERY && profile.getSip_profile_type().equals(SipProfileType.AUTO_DISCOVER)) {

                addAutoDiscoveryExtension(profile.getExtension(), profile.getDisplay_name(), ProfileMetaDataParser.getCabin(profile.getMeta_data()));

            } else {
                Bundle autoDiscoveryContactBundle = new Bundle();
                autoDiscoveryContactBundle.putParcelableArrayList("contact_list_data", new ArrayList<Parcelable>());
                updateAutoDiscoveredList(autoDiscoveryContactBundle);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerSIPAccount(account);
                }
            }, 2 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds every enabled SIP or IAX profile as an account, marks the one matching the stored
     * default id, and registers all accounts three seconds later; profiles of other types are
     * skipped.
     */
    private void addAllSIPAccountAndRegister() {
        try {

            List<ProfileDataModel> profiles = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles(true);
            Log.d("AccIssue", "addAllSIPAccountAndRegister-> " + profiles.size());
            for (ProfileDataModel entry : profiles) {

                if (entry.getProfile_type() == ProfileType.SIP || entry.getProfile_type() == ProfileType.IAX) {
                    AppCoreInstances.getSIPAccountManager().addAccount(profileDataModelToAccount(entry));
                    int defaultAcountId = AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId();
                    if (defaultAcountId == entry.getId()) {
                        AppCoreInstances.getSIPAccountManager().setDefaultAccount(entry.getId());
                    }
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerAllSIPAccounts();
                }
            }, 3 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the profiles the DAO reports as online and then registers every account in the manager
     * at once, without a delay and without touching the default account.
     */
    private void addAllOnlineSIPAccountAndRegister() {

        try {

            List<ProfileDataModel> profiles = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getOnlineProfiles();
            for (ProfileDataModel entry : profiles) {

                if (entry.getProfile_type() == ProfileType.SIP || entry.getProfile_type() == ProfileType.IAX) {

                    AppCoreInstances.getSIPAccountManager().addAccount(profileDataModelToAccount(entry));
                }
            }

            Log.d("AccIssue", "addAllOnlineSIPAccountAndRegister");
            registerAllSIPAccounts();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the account from the manager; for one build version type with the Ap service
     * enabled, an unregistered event built from the stored profile is queued for the Ap manager.
     * The profile object is marked unregistered only to build that event and is not written back.
     * One second later the main activity is told to refresh its default profile.
     */
    private void removeSIPAccount(int accountId) {
        try {
            AppCoreInstances.getSIPAccountManager().removeAccount(accountId);
            Log.d("AccIssue", "removeSIPAccount-> " + accountId);

            if (SkylarVersion.type == SkylarVersionType.SKYLARAS) {
                ProfileDataModel profile = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(accountId);
                if (profile != null) {
                    if (AppSharedPreferences.isAeroSphereApServiceEnable()) {
                        profile.setIs_registered(false);
                        profile.setRegistration_msg("Unregistered");
                        boolean isDefaultAccount = false;
                        int profileId = profile.getId();
                        if (profileId == AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId()) {
                            isDefaultAccount = true;
                        }
                        ApRegistrationDataModel apRegistrationDataModel = ApInstantMessageEventManager.getApSipRegistrationEvent(ApModelBuilder.apProfileDataModelBuilder(profile, isDefaultAccount));
                        AppCoreInstances.getSbSIPSDKCore().getApManager().postToQueueAndSend(apRegistrationDataModel);
                    }
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDefaultProfile();
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal is attempted only when accounts exist; any exception is printed and ignored.
     */
    private void removeAllSIPAccounts() {
        try {
            if (AppCoreInstances.getSIPAccountManager().isAccountExist()) {
                AppCoreInstances.getSIPAccountManager().removeAllAccount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes by id each account matching an online profile, leaving other accounts in place.
     */
    private void removeAllOnlineSIPAccounts() {
        try {
            List<ProfileDataModel> profiles = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getOnlineProfiles();
            for (ProfileDataModel entry : profiles) {

                AppCoreInstances.getSIPAccountManager().removeAccountById(entry.getId());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerSIPAccount(int accountId) {
        try {
            Log.d("AccIssue", "registerSIPAccount-> " + accountId);
            AppCoreInstances.getSIPAccountManager().registerAccount(accountId);
        } catch (SIPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers every account on the calling thread's handler: the first at once and every later
     * one after a fixed one-second delay that does not accumulate. Example: accounts A, B and C
     * register at 0, 1000 and 1000 ms.
     */
    private void registerAllSIPAccounts() {
        try {
            if (AppCoreInstances.getSIPAccountManager().isAccountExist()) {
                int delay = 0;
                List<Account> accounts = AppCoreInstances.getSIPAccountManager().getAccounts();
                Log.d("AccIssue", "registerAllSIPAccounts-> " + accounts.size());
                Handler handler = new Handler();

                for (final Account account : accounts) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppCoreInstances.getSIPAccountManager().registerAccount(account.getId());
                            } catch (SIPException e) {
                                e.printStackTrace();
                            }
                        }
                    }, delay);
                    delay = 1000;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void unregisterSIPAccount(int accountId) {
        try {
            AppCoreInstances.getSIPAccountManager().unRegisterAccount(accountId);
        } catch (SIPException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure on one account is printed and the loop continues with the rest.
     */
    private void unregisterAllSIPAccounts() {
        try {
            if (AppCoreInstances.getSIPAccountManager().isAccountExist()) {
                List<Account> accounts = AppCoreInstances.getSIPAccountManager().getAccounts();
                for (Account account : accounts) {
                    try {
                        AppCoreInstances.getSIPAccountManager().unRegisterAccount(account.getId());
                    } catch (SIPException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the account from its stored profile, pushes the update to the manager, and
     * schedules registration two seconds later only when the stored profile is not registered.
     * Only SIPException is caught; other exceptions reach the caller.
     */
    private void updateAccount(final int accountId) {
        try {

            ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(accountId);
            Account account = profileDataModelToAccount(profileDataModel);
            account.setId(profileDataModel.getId());
            AppCoreInstances.getSIPAccountManager().updateAccount(account);

            if (!profileDataModel.is_registered()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerSIPAccount(accountId);
                    }
                }, 2 * 1000);
            }
        } catch (SIPException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Converts enabled or disabled stored profiles into Profile objects with their dial plans. A
     * profile with no dial plans gets null rather than an empty list, and only enabled profiles
     * can be marked default. An error stops the loop and keeps whatever was built so far; the
     * result is never null.
     */
    private ArrayList<Profile> getProfileList(boolean isEnabled) {

        ArrayList<Profile> returnProfileList = new ArrayList<>();

        try {

            List<ProfileDataModel> dataModelList = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles(isEnabled);

            if (dataModelList != null) {

                for (ProfileDataModel temp : dataModelList) {

                    Profile profile = new Profile(temp.getId(), temp.getProfile_name(), temp.getExtension(), temp.getPassword(), temp.getServer_address(),
                            temp.getServer_port(), temp.isSecured(), temp.isUseZrtp(), temp.isSecuredAccount(), temp.isIn_band(), temp.isOut_band(),
                            temp.getSip_profile_type(), temp.getProfile_type(), temp.isSecure_message(), temp.getDisplay_name(), temp.getRing_group());

                    ArrayList<DialPlan> dialPlanArray = new ArrayList<>();

                    for (DialPlanDataModel dp : AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getDialPlans(temp)) {

                        dialPlanArray.add(new DialPlan(
                                dp.getId(),
                                dp.getName(),
                                dp.getMatch_number(),
                                dp.getRemove_prefix(),
                                dp.getAdd_prefix(),
                                dp.getPriority(),
                                dp.getProfile().getId()));

                    }

                    if (dialPlanArray.size() > 0) {
                        profile.setDialPlans(dialPlanArray);
                    } else {
                        profile.setDialPlans(null);
                    }

                    if (isEnabled) {
                        if (AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId() == temp.getId()) {
                            profile.setDefault(true);
                        }
                    }

                    profile.setEnabled(isEnabled);

                    profile.setRegistered(temp.is_registered());
                    profile.setRegistrationMessage(temp.getRegistration_msg());

                    returnProfileList.add(profile);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(getClass().getSimpleName(), "getProfileList()->" + returnProfileList.toString());
        return returnProfileList;
    }

    private void restartSipTransport() {
        AppCoreInstances.getSIPAccountManager().restartTransport();
    }

    /**
     * These wrappers forward auto-discovery changes straight to AppCoreInstances.
     */
    private void removeAutoDiscoveredExtension(String extension, String cabin) {
        AppCoreInstances.removeAutoDiscoveredExtension(extension, cabin);
    }

    private void addAutoDiscoveryExtension(String extension, String displayName, String cabin) {
        AppCoreInstances.addAutoDiscoveryExtension(extension, displayName, cabin);
    }

    private void updateAutoDiscoveryExtension(String extension, String displayName, String cabin, String oldExtension) {
        AppCoreInstances.updateAutoDiscoveryExtension(extension, displayName, cabin, oldExtension);
    }

    private void rediscoverAutoDiscoveryExtension() {
        AppCoreInstances.rediscoverAutoDiscoveryExtension();
    }


    /**
     * Adds action_type 5 to the caller's bundle, mutating it, and forwards it to the contact list
     * fragment's handler; nothing is sent when that fragment has no handler.
     */
    protected void updateAutoDiscoveredList(Bundle bundle) {
        Message message = new Message();
        message.what = 2;
        bundle.putInt("action_type", 5);
        message.setData(bundle);
        if (ContactListFragment.getHandler() != null) {
            message.setTarget(ContactListFragment.getHandler());
            message.sendToTarget();
        }

        Message newMessage = new Message();
        newMessage.what = 2;
        bundle.putInt("action_type", 5);
        newMessage.setData(bundle);
    }

    /**
     * Registers or unregisters the static ringer-mode receiver, using isAlreadyRegistered so
     * neither happens twice; unregistering a receiver that is not registered would throw.
     */
    private void registerReceiver(boolean isForRegister) {
        if (isForRegister) {
            if (!isAlreadyRegistered) {
                registerReceiver(receiver, filter);
                isAlreadyRegistered = true;
            }

        } else {
            if (isAlreadyRegistered) {
                unregisterReceiver(receiver);
                isAlreadyRegistered = false;
            }
        }
    }

    /**
     * Messenger that clients use to post to IncomingHandler; null before the first start command
     * and after onDestroy.
     */
    public Messenger getServiceManager() {
        return serviceMessenger;
    }

    /**
     * Starts or stops periodic device-info reporting according to the Ap service preference, after
     * initializing the Ap manager. When enabled, any earlier loop is removed before a new one is
     * built, so repeated calls keep a single loop.
     */
    private void initApManagerService() {

        AppCoreInstances.initApManagerService();

        if (AppSharedPreferences.isAeroSphereApServiceEnable()) {

            apMessageDeviceInformationManager = new ApMessageDeviceInformationManager();
            apMessageDeviceInformationManager.initDeviceInfoModel();

            if (deviceInfoSendHandler != null) {
                deviceInfoSendHandler.removeCallbacks(deviceInfoSendThread);
            }

            deviceInfoSendHandler = new Handler();
            // The runnable launches one DeviceInfoSendTask and re-posts itself. Its first run
            // happens on the new thread started below; every later run is posted to
            // deviceInfoSendHandler and runs on that handler's looper. Example: an interval of 60
            // gives 60000 ms between runs.
            deviceInfoSendThread = new Thread() {
                @Override
                public void run() {
                    deviceInfoSendTask = new DeviceInfoSendTask();
                    // The serial executor makes consecutive sends run one at a time.
                    deviceInfoSendTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    // re-posts itself to send the device info periodically
                    deviceInfoSendHandler.postDelayed(this, com.sb.sdk.BuildConfig.DEVICE_INFO_SEND_INTERVAL.intValue() * 1000);
                }
            };
            deviceInfoSendThread.start();

        } else {

            // Disabling cancels the last task and removes the pending re-post, which ends the
            // loop.
            if (deviceInfoSendTask != null) {
                deviceInfoSendTask.cancel(true);
            }

            if (deviceInfoSendHandler != null) {
                deviceInfoSendHandler.removeCallbacks(deviceInfoSendThread);
            }
        }
    }

    /**
     * The method for showing the missed call notification.
     */
    private void showMissedCallNotification(String title, String text, String phoneNumber, int imageId, Class<?> activityClass) {

        // The tap intent carries the missed_call action and extra that onStartCommand looks for,
        // together with the phone number used to find and clear this notification.
        Intent notificationIntent = new Intent(this, activityClass);
        notificationIntent.setAction("missed_call");
        notificationIntent.putExtra("notification", "missed_call");
        notificationIntent.putExtra("missed_call_notification_phone_number", phoneNumber);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The per-number id serves as both request code and notification id, so each number keeps
        // its own PendingIntent and notification, and a later missed call from the same number
        // replaces both with the new count.
        PendingIntent pendingIntent = PendingIntent.getService(this, getMissedCallNotificationId(phoneNumber), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) AppCoreInstances.getSbSIPSDKCore().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (notificationManager != null) {

                // The channel id is the title, which the disconnect handling sets to the count
                // text, so each distinct title creates its own silent, low-importance channel.
                NotificationChannel notificationChannel = new NotificationChannel(title, title,
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification notification = new NotificationCompat.Builder(this, notificationChannel.getId())
                        .setContentTitle(title)
                        .setContentText(text)
                        .setTicker(title + ": " + text)
                        .setColor(ContextCompat.getColor(AppCoreInstances.getSbSIPSDKCore().getContext(), com.sbsoftphonesdk.R.color.colorPrimary))
                        .setSmallIcon(imageId)
                        .setContentIntent(pendingIntent)
                        .setDefaults(0)
                        .setGroup("Missed Call")
                        .setSound(null)
                        .build();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                Objects.requireNonNull(notificationManager).notify(getMissedCallNotificationId(phoneNumber), notification);
            }
        } else {

            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(title + ": " + text)
                    .setColor(getResources().getColor(com.sbsoftphonesdk.R.color.colorPrimary))
                    .setSmallIcon(imageId)
                    .setSound(null)
                    .setGroup("Missed Call")
                    .setContentIntent(pendingIntent)
                    .build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            Objects.requireNonNull(notificationManager).notify(getMissedCallNotificationId(phoneNumber), notification);
        }
    }


    /**
     * Fetches the device-info model off the main thread and, in onPostExecute on the main thread,
     * queues it for sending through the Ap manager.
     */
    private class DeviceInfoSendTask extends AsyncTask<Void, Void, ApDeviceInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected ApDeviceInfoModel doInBackground(Void... params) {

            return apMessageDeviceInformationManager.getDeviceInfoModel();
        }

        @Override
        protected void onPostExecute(ApDeviceInfoModel result) {
            super.onPostExecute(result);
            AppCoreInstances.getSbSIPSDKCore().getApManager().postToQueueAndSend(result);
        }

        @Override
        protected void onCancelled(ApDeviceInfoModel result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Matches only ringer-mode change broadcasts.
     */
    static final IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);

    /**
     * Tracks whether this instance currently has the static receiver registered.
     */
    private boolean isAlreadyRegistered = false;
    /**
     * Static receiver that forwards ringer-mode changes to the service as what 4 with action 0, so
     * IncomingHandler reruns manageSound with isInRingtoneChange true.
     */
    private final static BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                Message message = new Message();
                message.what = 4;
                Bundle bundle = new Bundle();
                bundle.putInt("action_type", 0);
                message.setData(bundle);
                AppConstants.getVoipServiceManager().sendMessageToService(message);
            }
        }
    };

    private void makeVolleyRequest() {

    }

    private void startRouterDiscoveryActivity() {

    }

    /**
     * The class for binding service to Activity.
     */
    public class ServiceBinder extends Binder {
        /**
         * Gives a bound client this service instance, so callers must run in the same process.
         */
        public VoipService getService() {
            return VoipService.this;
        }
    }

    /**
     * The Handler class for sending message to the VoipService.
     */
    @SuppressLint("HandlerLeak")
    public class IncomingHandler extends Handler {

        IncomingHandler() {
        }

        /**
         * Dispatches on msg.what: 0 carries SDK callbacks sorted by the sip key, 1 carries UI
         * requests sorted by from_which_ui and then action_type, and 4 carries ringer-mode
         * changes. Unknown codes at any level fall through without effect.
         */
        @Override
        public void handleMessage(Message msg) {
            new LogHelper("AN", getClass().getSimpleName(), true);

            // App name used as the title, and so as the channel id, of the call and foreground
            // notifications posted from here.
            String title = getResources().getString(R.string.app_name);

            switch (msg.what) {

                case 0: {
                    // all sip call back from here
                    Bundle bundle = msg.getData();

                    // Sub-type 0 is a call callback with the CallModel in obj and its kind in
                    // callback_type.
                    switch (bundle.getInt("sip")) {

                        case 0: {
                            int callbackType = bundle.getInt("callback_type");
                            CallModel callModel = (CallModel) msg.obj;
                            // Resolved contact name or formatted number, used in the notification
                            // text.
                            String extension = getRemoteContact(callModel);

                            switch (callbackType) {

                                case 0: { // call state changed
                                    // Stays 0 when contacts permission is missing.
                                    long contactId = 0;

                                    switch (callModel.getState()) {
                                        case IN_CALL:

                                            // Every transition to IN_CALL rebuilds the statistics
                                            // screen's list.
                                            reinitializeCallStatistics();

                                            // When the connected call is not the active one, the
                                            // screen is refreshed for the active call instead, so
                                            // it keeps showing that call.
                                            if (!callModel.isActiveCall()) {

                                                CallModel model = AppCoreInstances.getSIPAccountManager().getActiveCallModel();

                                                if (NativeDialerManager.isNativeCallingAccountEnabled()) {

                                                    NativeDialerManager.updateInCallState(model);

                                                } else {

                                                    updateCallScreen(getCallScreenType(model), model);

                                                }
                                            } else {

                                                if (NativeDialerManager.isNativeCallingAccountEnabled()) {

                                                    NativeDialerManager.updateInCallState(callModel);

                                                } else {

                                                    startAndChangeCallScreen(2, callModel);

                                                }
                                            }

                                            // Example: with two calls up the notification reads
                                            // "In Call (2)".
                                            showCallNotification("incall_notification", title, "In Call (" + AppCoreInstances.getSIPAccountManager().getTotalCalls() + ")", callModel.getExtension(), com.sbsoftphonesdk.R.mipmap.ic_launcher_material, VoipService.class);

                                            break;

                                        case CALLING:
                                            Log.d(TAG, "SIP_TO_SERVICE---CALL_STATE---CALLING");

                                            showCallNotification("calling_notification", title, "Calling " + extension, callModel.getExtension(), com.sbsoftphonesdk.R.mipmap.ic_launcher_material, VoipService.class);

                                            // The contact id is stored both on the model and in
                                            // the SDK's statistics for the call.
                                            if (PermissionUtil.checkContactsPermission(getApplicationContext())) {
                                                contactId = AppCoreInstances.getSbSIPSDKCore().getContactInstance().getContactIdByExtension(callModel.getExtension());
                                            }

                                            //set contact id in CallModel
                                            callModel.setContactId(contactId);
                                            //set contact id in CallStatistics
                                            AppCoreInstances.getSIPAccountManager().updateContactId(callModel.getCallId(), contactId);


                                            // In native mode only the call id is passed on; no app
                                            // call screen is shown.
                                            if (NativeDialerManager.isNativeCallingAccountEnabled()) {
                                                NativeDialerManager.updateCallId(callModel);
                                            } else {
                                                startAndChangeCallScreen(1, callModel);
                                            }

                                            break;

                                        case REMOTE_RINGING:
                                            Log.d(TAG, "SIP_TO_SERVICE---CALL_STATE---REMOTE_RINGING");

                                            showCallNotification("remote_ringing_notification", title, "Ringing " + extension, callModel.getExtension(), com.sbsoftphonesdk.R.mipmap.ic_launcher_material, VoipService.class);

                                            // No native-mode branch is needed here because
                                            // startAndChangeCallScreen itself does nothing in
                                            // native mode.
                                            startAndChangeCallScreen(1, callModel);
                                            break;

                                        case FORCE_DISCONNECTED:
                                            // Reached both from the SDK and from the hang-up-all
                                            // request, which posts each call with this state.
                                            Log.d(TAG, "SIP_TO_SERVICE---CALL_STATE---FORCE_DISCONNECTED");

                                            if (NativeDialerManager.isNativeCallingAccountEnabled()) {

                                                NativeDialerManager.disconnectNativeCall(callModel);
                                                stopBackToCallWidget();

                                            } else {

                                                finishCallScreen();
                                                stopBackToCallWidget();
                                                // Uses the manager stored by showCallNotification to
                                                // clear the shared call notification.
                                                notificationManager.cancel(callNotification.get());

                                            }
                                            break;

                                        case DISCONNECTED: {
                                            // Records the finished call in recent history, handles
                                            // the missed-call badge and notification, then moves
                                            // the UI to any remaining call or tears it down.
                                            Log.d(TAG, "SIP_TO_SERVICE---CALL_STATE---DISCONNECTED");

                                            updateCallStatisticsActivity();

                                            ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(callModel.getAccountId());

                                            // Stays empty, and neither meta data nor group data is
                                            // stored, when the call's profile is gone.
                                            String metaData = "";

                                            if (profileDataModel != null) {
                                                metaData = ObjectToJsonConverter.convertProfileDataModelToJson(profileDataModel);
                                            }

                                            String destinationNumber = CommonMethods.trimingStringBig(callModel.getExtension());

                                            RecentDataModel recentDataModel = new RecentDataModel();
                                            recentDataModel.setCommunication_type(DatabaseFieldConstants.RECENT.COMMUNICATION_TYPE_CODE.CALL.getValue());
                                            // The call type's value becomes the history category,
                                            // so missed, incoming and outgoing calls are told
                                            // apart later.
                                            recentDataModel.setCommunication_type_category(callModel.getType().getValue());

                                            // setting contact id
                                            if (PermissionUtil.checkContactsPermission(getApplicationContext())) {
                                                recentDataModel.setContact_reference(AppCoreInstances.getSbSIPSDKCore().getContactInstance().getContactIdByExtension(destinationNumber));
                                            } else {
                                                recentDataModel.setContact_reference(0);
                                            }

                                            recentDataModel.setDestination_phone_number(destinationNumber);
                                            recentDataModel.setDuration(callModel.getCallDuration());
                                            recentDataModel.setStart_timer(callModel.getCallTime());

                                            if (profileDataModel != null) {
                                                recentDataModel.setMeta_data(metaData);
                                                recentDataModel.setGroup_by_data(destinationNumber);
                                            }

                                            // Missed calls are stored unseen; the badge is bumped
                                            // only when the history tab is not the last selected
                                            // tab and the app is in the foreground or allowed to
                                            // run in the background.
                                            if (callModel.getType() == SIPCallType.MissCall) {

                                                recentDataModel.setMessage_status(DatabaseFieldConstants.RECENT.CALL_STATUS_CODE.UNSEEN.getValue());

                                                if (AppSharedPreferences.getLastSelectedTabPosition() != TabConfig.getHistoryTabIndex()) {
                                                    if (AppSharedPreferences.isRunInBackground() || AppConstants.getAppForegroundState()) {
                                                        AppSharedPreferences.setRecentNotificationBadgeCounter(AppSharedPreferences.getRecentNotificationBadgeCounter() + 1);
                                                        notificationMessageToMainActivity();
                                                    }
                                                }

                                                // if setting allows
                                                if (AppSharedPreferences.getMissedCallNotificationSelectionSelection()) {
                                                    // A flag set when an incoming call was rejected
                                                    // during call securing suppresses one missed-call
                                                    // notification and is cleared here.
                                                    if (!AppSharedPreferences.getCallRejectedForInCallSecuringState()) {
                                                        // The count is stored even when the notification is
                                                        // not shown because the app is neither in the
                                                        // foreground nor allowed in the background.
                                                        String missedCallNotificationTextWithUpdatedCount = getMissedCallNotificationTextWithUpdatedCount(callModel.getExtension());
                                                        // show missed call notification
                                                        if (AppSharedPreferences.isRunInBackground() || AppConstants.getAppForegroundState()) {
                                                            showMissedCallNotification(missedCallNotificationTextWithUpdatedCount, extension, callModel.getExtension(), com.sbsoftphonesdk.R.mipmap.ic_launcher_material, VoipService.class);
                                                        }
                                                    } else {
                                                        AppSharedPreferences.setCallRejectedForInCallSecuringState(false);
                                                    }
                                                }
                                            }

                                            AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().recentDAOManager.create(recentDataModel);

                                            // With a call still up, the UI moves to the remaining
                                            // active call, except during a transfer; with none
                                            // left, the call screen, widget and call notification
                                            // are removed.
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() > 0) {

                                                CallModel model = AppCoreInstances.getSIPAccountManager().getActiveCallModel();

                                                if (NativeDialerManager.isNativeCallingAccountEnabled()) {

                                                    NativeDialerManager.disconnectNativeCall(callModel);
                                                    NativeDialerManager.updateActiveCallState(model);

                                                } else if (!AppConstants.isFromTransfer) {

                                                    startAndChangeCallScreen(getCallScreenType(model), model);

                                                }

                                            } else {

                                                if (NativeDialerManager.isNativeCallingAccountEnabled()) {

                                                    NativeDialerManager.disconnectNativeCall(callModel);
                                                    stopBackToCallWidget();

                                                } else {

                                                    finishCallScreen();
                                                    stopBackToCallWidget();

                                                    if (notificationManager != null) {
                                                        notificationManager.cancel(callNotification.get());
                                                    }

                                                }
                                            }

                                            // The transfer flag is cleared on every disconnect,
                                            // and the main activity is always sent the current
                                            // transfer destination.
                                            AppConstants.isFromTransfer = false;
                                            transferMessageToMainActivity((CallModel) msg.obj, AppConstants.transferDestination);

                                            // For one build version type with the Ap service
                                            // enabled, a call event built from the call, the
                                            // default account's extension and the call's
                                            // statistics (if any) is queued for the Ap manager.
                                            if (SkylarVersion.type == SkylarVersionType.SKYLARAS && AppSharedPreferences.isAeroSphereApServiceEnable()) {
                                                ApSipCallModel apSipCallModel = ApInstantMessageEventManager
                                                        .getApSipCallEvent(ApModelBuilder.apSipCallModelBuilder((CallModel) msg.obj,
                                                                AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId()).getExtension(),
                                                                new DialPlanDataModel()
                                                        ), ((CallModel) msg.obj).getCallStatistics() != null ? ApModelBuilder.apCallStatisticsModelBuilder(((CallModel) msg.obj).getCallStatistics()) : null);
                                                AppCoreInstances.getSbSIPSDKCore().getApManager().postToQueueAndSend(apSipCallModel);
                                                Log.i("CALL_STATE", apSipCallModel.toJsonString());
                                            }

                                            // Example: after one of two calls ends, the
                                            // notification is refreshed to "In Call (1)".
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 1) {
                                                showCallNotification("incall_notification", title, "In Call (" + AppCoreInstances.getSIPAccountManager().getTotalCalls() + ")", callModel.getExtension(), com.sbsoftphonesdk.R.mipmap.ic_launcher_material, VoipService.class);
                                            }

                                            break;
                                        }

                                        default:
                                            break;
                                    }

                                    // Sound and audio mode are re-evaluated after every call-state
                                    // change, including states not handled above.
                                    manageSound(false);
                                    break;
                                }

                                case 1: // active call changed
                                    // The call screen switches to the new active call unless calls
                                    // go through the native dialer; sound is re-evaluated either
                                    // way.
                                    if (!NativeDialerManager.isNativeCallingAccountEnabled()) {
                                        changeCallScreen(callModel);
                                    }
                                    manageSound(false);
                                    break;

                                case 2: { // incoming call

                                    Log.i("CALL_INCOMING", "Incoming call from: " + extension);

                                    // Incoming calls are rejected outright when the app is neither
                                    // in the foreground nor allowed to run in the background.
                                    if (!AppSharedPreferences.isRunInBackground() && !AppConstants.getAppForegroundState()) {
                                        AppCoreInstances.getSIPAccountManager().rejectCall(callModel.getCallId());
                                        return;
                                    }

                                    // For two build version types, when more than one call exists
                                    // and the inactive call's ZRTP securing has no SAS yet, the
                                    // call reported as active is rejected and a flag is set so its
                                    // disconnect shows no missed-call notification.
                                    if ((SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK) && AppCoreInstances.getSIPAccountManager().getTotalCalls() > 1 && AppCoreInstances.getSIPAccountManager().getInActiveCallModel().getSecureCallProgress() == SecureCallProgress.ZRTP && TextUtils.isEmpty(AppCoreInstances.getSIPAccountManager().getInActiveCallModel().getSas())) {
                                        AppCoreInstances.getSIPAccountManager().rejectCall(AppCoreInstances.getSIPAccountManager().getActiveCallModel().getCallId());
                                        AppSharedPreferences.setCallRejectedForInCallSecuringState(true);
                                        return;
                                    }

                                    // before open the call in call screen stop ringing tone
                                    RingtoneSelectionManager.stopMediaPlayer();
                                    MessagetoneSelectionManager.stopMediaPlayer();

                                    showCallNotification("incoming_call_notification", title, "Incoming Call from " + extension, extension, com.sbsoftphonesdk.R.mipmap.ic_launcher_material, VoipService.class);

                                    // Rejected when the call count exceeds the SDK's configured
                                    // maximum, or equals two while dual calling is off. Example:
                                    // two calls counted with dual calling disabled rejects this
                                    // call.
                                    if (AppCoreInstances.getSIPAccountManager().getTotalCalls() > AppCoreInstances.getSIPAccountManager().getSipConfiguration().getMaximumAllowedCalls() || (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 2 && !AppSharedPreferences.isDualCallSelected())) {

                                        AppCoreInstances.getSIPAccountManager().rejectCall(callModel.getCallId());
                                    } else {

                                        long contactId = 0;
                                        if (PermissionUtil.checkContactsPermission(getApplicationContext())) {
                                            contactId = SdkCore.getContactInstance().getContactIdByExtension(callModel.getExtension());
                                        }

                                        //set contact id in CallModel
                                        callModel.setContactId(contactId);
                                        //set contact id in CallStatistics
                                        AppCoreInstances.getSIPAccountManager().updateContactId(callModel.getCallId(), contactId);

                                        // Native mode hands the call to the system dialer;
                                        // otherwise the incoming screen (type 0) is shown and
                                        // sound is re-evaluated.
                                        if (NativeDialerManager.isNativeCallingAccountEnabled()) {

                                            NativeDialerManager.createNativeIncomingCall(callModel);

                                        } else {

                                            startAndChangeCallScreen(0, callModel);

                                            manageSound(false);
                                        }
                                    }

                                    break;
                                }

                                case 3: // call statistics
                                    // Fresh statistics are fetched from the SDK, stored on the
                                    // model and back in the manager, then pushed to the call
                                    // screen as a timer tick for the in-call screen type.
                                    callModel.setCallStatistics(AppCoreInstances.getSIPAccountManager().getCallStatistics(callModel.getCallId()));
                                    try {
                                        AppCoreInstances.getSIPAccountManager().updateCallStatistics(callModel);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    updateCallScreenTimer(2, callModel);

                                    break;

                                case 4: // media state changed
                                    if (NativeDialerManager.isNativeCallingAccountEnabled()) {
                                        NativeDialerManager.updateMediaState(callModel);
                                    } else {
                                        updateCallScreen(2, callModel);
                                    }
                                    break;

                                case 5: // call transferred
                                    // Clears transfer mode and reports the stored destination to
                                    // the main activity.
                                    AppConstants.isFromTransfer = false;
                                    transferMessageToMainActivity(callModel, AppConstants.transferDestination);
                                    break;

                                case 6: { // call securing state changed
                                    // Securing action 8 is forwarded as call-screen action 4 and 9
                                    // as action 5; other values are ignored.
                                    int secureCallProgressAction = bundle.getInt("call_secure_action_type");

                                    switch (secureCallProgressAction) {

                                        case 8:
                                            changeCallScreenForZrtpCapability(callModel, 4);
                                            break;

                                        case 9:
                                            changeCallScreenForZrtpCapability(callModel, 5);
                                            break;

                                    }

                                    break;
                                }
                            }
                            break;
                        }

                        case 1: { // registration
                            Log.d("topu", "On reg service");
                            Account account = (Account) msg.obj;
                            // Falls back to the offline string when the status has no value.
                            String message = account.getStatus().getValue() != null ? account.getStatus().getValue() : getResources().getString(com.sbsoftphonesdk.R.string.reg_status_offline);

                            ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(account.getId());
                            // The stored profile is updated and the main activity notified only
                            // when the account still has a profile.
                            if (profileDataModel != null) {
                                profileDataModel.setIs_registered(account.isRegistered());
                                profileDataModel.setRegistration_msg(message);
                                AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.update(profileDataModel);
                                regMessageToMainActivity(account);
                            }
                            break;
                        }

                        case 2: { // foreground notification text
                            String msgShow = (String) msg.obj;
                            // The foreground text changes only when the run-in-background
                            // preference is on, the same condition under which the notification
                            // was first posted.
                            if (AppSharedPreferences.isRunInBackground()) {
                                setForegroundServiceNotification(title, msgShow, com.sbsoftphonesdk.R.mipmap.ic_launcher_material, VoipService.class);
                            }
                            break;
                        }

                        case 3: // auto discovered contacts
                            updateAutoDiscoveredList(msg.getData());
                            break;
                    }
                    break;
                }

                case 1: {
                    // messages from the UI
                    Bundle bundle = msg.getData();

                    // UI requests are grouped by the sending screen; each group accepts its own
                    // subset of action_type values and ignores the rest.
                    switch (bundle.getInt("from_which_ui")) {

                        case 0: { // main activity

                            switch (bundle.getInt("action_type")) {

                                case 2:
                                    makeCallWithAdditionalChecking(bundle);
                                    break;

                                case 19: {
                                    List<CallModel> callModels;
                                    // Uses live calls when any exist; otherwise rebuilds up to two
                                    // call models from stored statistics of earlier calls, the
                                    // first marked active and the second inactive, ignoring
                                    // further entries. With no stored statistics an empty list is
                                    // sent.
                                    if (AppCoreInstances.getSIPAccountManager().getCallModels() != null && AppCoreInstances.getSIPAccountManager().getCallModels().size() > 0) {
                                        callModels = AppCoreInstances.getSIPAccountManager().getCallModels();
                                    } else {
                                        // rebuild call models from the stored statistics of finished calls
                                        ArrayList<CallStatistics> storeCallStatistics = AppCoreInstances.getSIPAccountManager().getStoreCallStatistics();
                                        callModels = new ArrayList<>();
                                        if (storeCallStatistics != null && storeCallStatistics.size() > 0) {
                                            CallModel activeCallModel = new CallModel();
                                            activeCallModel.setIsActiveCall(true);
                                            activeCallModel.setCallStatistics(storeCallStatistics.get(0));
                                            callModels.add(activeCallModel);
                                            if (storeCallStatistics.size() != 1) {
                                                CallModel inActiveCallModel = new CallModel();
                                                inActiveCallModel.setIsActiveCall(false);
                                                inActiveCallModel.setCallStatistics(storeCallStatistics.get(1));
                                                callModels.add(inActiveCallModel);
                                            }
                                        }
                                    }
                                    startCallStatisticsActivity(callModels);
                                    break;
                                }

                                case 20:
                                    addSIPAccountAndRegister(bundle.getInt("account_id"));
                                    break;

                                case 21:
                                    addAllSIPAccountAndRegister();
                                    break;

                                case 23:
                                    removeAllSIPAccounts();
                                    break;

                                case 24:
                                    registerSIPAccount(bundle.getInt("account_id"));
                                    break;

                                case 25:
                                    registerAllSIPAccounts();
                                    break;

                                case 26:
                                    unregisterSIPAccount(bundle.getInt("account_id"));
                                    break;

                                case 27:
                                    unregisterAllSIPAccounts();
                                    break;

                                case 30:
                                    // Reopens the call screen for the active call after one
                                    // second.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            CallModel model = AppCoreInstances.getSIPAccountManager().getActiveCallModel();
                                            startAndChangeCallScreen(getCallScreenType(model), model);
                                        }
                                    }, 1000);
                                    break;

                                case 31:
                                    removeAllOnlineSIPAccounts();
                                    break;

                                case 32:
                                    addAllOnlineSIPAccountAndRegister();
                                    break;

                                case 36:
                                    // A failure while removing is printed and the codec and
                                    // account reload still runs.
                                    try {
                                        if (AppCoreInstances.getSIPAccountManager().getAccounts().size() > 0) {
                                            removeAllSIPAccounts();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    initSIPManager();
                                    break;

                                case 37:
                                    registerAllSIPAccounts();
                                    break;

                                case 38: {
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    removeAutoDiscoveredExtension(extension, cabin);
                                    break;
                                }

                                case 39: {
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    String displayName = bundle.getString("auto_discovered_display_name");
                                    addAutoDiscoveryExtension(extension, displayName, cabin);
                                    break;
                                }

                                case 45: { // hang up all calls
                                    // The list is copied first because removeCallModel changes the
                                    // SDK's list while the loop runs.
                                    List<CallModel> callModels = new ArrayList<>(AppCoreInstances.getSIPAccountManager().getCallModels());

                                    for (CallModel model : callModels) {

                                        Log.d(TAG, "MAIN_ACTIVITY---FORCE_HANGUP_CALL---CALL_ID " + model.getCallId());

                                        // Each call is marked FORCE_DISCONNECTED and posted back
                                        // to this handler as a call-state callback, so the UI
                                        // teardown runs through the same path as an SDK-reported
                                        // disconnect once this message finishes; the SDK hang-up
                                        // and model removal follow immediately.
                                        Message hangUpMessage = new Message();
                                        hangUpMessage.what = 0;
                                        model.setCallId(model.getCallId());
                                        model.setState(SIPCallState.FORCE_DISCONNECTED);
                                        hangUpMessage.obj = model;
                                        Bundle sipBundle = new Bundle();
                                        sipBundle.putInt("sip", 0);
                                        sipBundle.putInt("callback_type", 0);
                                        hangUpMessage.setData(sipBundle);
                                        if (getIncomingHandler() != null) {
                                            hangUpMessage.setTarget(getIncomingHandler());
                                            hangUpMessage.sendToTarget();
                                        }

                                        AppCoreInstances.getSIPAccountManager().hangupCall(model.getCallId());
                                        AppCoreInstances.getSIPAccountManager().removeCallModel(model);
                                    }
                                    break;
                                }
                            }

                            break;
                        }

                        case 1: { // call screen

                            // call_id names the call the screen is acting on; call_screen_type
                            // picks which screen's action codes apply.
                            int callId = bundle.getInt("call_id");

                            switch (bundle.getInt("call_screen_type")) {
                                case 0: // incoming

                                    // On the incoming screen: 0 answers, 1 rejects, 18 only stops
                                    // the ringtone.
                                    switch (bundle.getInt("action_type")) {
                                        case 0:
                                            AppCoreInstances.getSIPAccountManager().answerCall(callId);
                                            break;
                                        case 1:
                                            AppCoreInstances.getSIPAccountManager().rejectCall(callId);
                                            break;
                                        case 18:
                                            AppCoreInstances.getSbSIPSDKCore().getSoundManager().stopRingTone();
                                            break;
                                    }
                                    break;

                                case 1: // calling
                                    switch (bundle.getInt("action_type")) {
                                        case 1:
                                            AppCoreInstances.getSIPAccountManager().hangupCall(callId);
                                            break;
                                        case 3:
                                            // Speaker changes apply only to an existing call: the
                                            // SDK speaker status, the screen, the sound manager
                                            // and the audio mode are updated in that order.
                                            if (AppCoreInstances.getSIPAccountManager().isCallExist(callId)) {
                                                AppCoreInstances.getSIPAccountManager().setSpeakerStatus(false);
                                                updateCallScreen(1, AppCoreInstances.getSIPAccountManager().getCallModel(callId));
                                                AppCoreInstances.getSbSIPSDKCore().getSoundManager().setPhoneSpeakerState(false);
                                                changeMediaMode();
                                            }
                                            break;
                                        case 4:
                                            if (AppCoreInstances.getSIPAccountManager().isCallExist(callId)) {
                                                AppCoreInstances.getSIPAccountManager().setSpeakerStatus(true);
                                                updateCallScreen(1, AppCoreInstances.getSIPAccountManager().getCallModel(callId));
                                                AppCoreInstances.getSbSIPSDKCore().getSoundManager().setPhoneSpeakerState(true);
                                                changeMediaMode();
                                            }
                                            break;
                                        case 12:
                                            AppCoreInstances.getSIPAccountManager().swapCalls();
                                            break;
                                    }
                                    break;

                                case 2: // in call
                                    // Every action except SAS handling, hang-up and statistics
                                    // first checks that some call exists and otherwise does
                                    // nothing.
                                    switch (bundle.getInt("action_type")) {

                                        case 33:
                                            AppCoreInstances.getSIPAccountManager().sendShowSASDialogSignal(callId, bundle.getString("sas_signal"));
                                            break;

                                        case 34:
                                            AppCoreInstances.getSIPAccountManager().confirmSAS(callId, true);
                                            break;

                                        case 35:
                                            AppCoreInstances.getSIPAccountManager().confirmSAS(callId, false);
                                            break;
                                        case 1:
                                            AppCoreInstances.getSIPAccountManager().hangupCall(callId);
                                            break;
                                        case 19:
                                            if (AppCoreInstances.getSIPAccountManager().getCallModels() != null) {
                                                startCallStatisticsActivity(AppCoreInstances.getSIPAccountManager().getCallModels());
                                            }
                                            break;
                                        case 3:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            AppCoreInstances.getSIPAccountManager().setSpeakerStatus(false);
                                            updateCallScreen(2, AppCoreInstances.getSIPAccountManager().getCallModel(callId));
                                            AppCoreInstances.getSbSIPSDKCore().getSoundManager().setPhoneSpeakerState(false);
                                            changeMediaMode();
                                            break;
                                        case 4:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            AppCoreInstances.getSIPAccountManager().setSpeakerStatus(true);
                                            updateCallScreen(2, AppCoreInstances.getSIPAccountManager().getCallModel(callId));
                                            AppCoreInstances.getSbSIPSDKCore().getSoundManager().setPhoneSpeakerState(true);
                                            changeMediaMode();
                                            break;
                                        case 5:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            AppCoreInstances.getSIPAccountManager().holdCall(callId);
                                            break;
                                        case 6:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            AppCoreInstances.getSIPAccountManager().unHoldCall(callId);
                                            break;
                                        case 7:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            AppCoreInstances.getSIPAccountManager().muteCall(true);
                                            AppCoreInstances.getSIPAccountManager().setMuteStatus(true);
                                            updateCallScreen(2, AppCoreInstances.getSIPAccountManager().getCallModel(callId));
                                            break;
                                        case 8:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            AppCoreInstances.getSIPAccountManager().muteCall(false);
                                            AppCoreInstances.getSIPAccountManager().setMuteStatus(false);
                                            updateCallScreen(2, AppCoreInstances.getSIPAccountManager().getCallModel(callId));
                                            break;
                                        case 12:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            AppCoreInstances.getSIPAccountManager().swapCalls();
                                            // After a swap the in-call notification is reposted
                                            // with the current count; the empty extension does not
                                            // appear in its text.
                                            showCallNotification("incall_notification", title, "In Call (" + AppCoreInstances.getSIPAccountManager().getTotalCalls() + ")", "", com.sbsoftphonesdk.R.mipmap.ic_launcher_material, VoipService.class);
                                            break;
                                        case 13:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            AppCoreInstances.getSIPAccountManager().mergeCalls();
                                            break;
                                        case 14:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            AppCoreInstances.getSIPAccountManager().splitCalls();
                                            break;
                                        case 29:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }

                                            // Enters transfer mode. When transfer_state is false
                                            // the active call is transferred at once to the held
                                            // call by passing a null number; when it is true or
                                            // absent, the next dialled number becomes the target
                                            // through makeCallWithAdditionalChecking.
                                            boolean liveSelect = bundle.getBoolean("transfer_state", true);
                                            AppConstants.isFromTransfer = true;
                                            if (!liveSelect) {
                                                transferCallWithAdditionalChecking(null);
                                            }
                                            break;
                                        case 9:

                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }
                                            showDTMFCallScreen(AppCoreInstances.getSIPAccountManager().getCallModel(callId));
                                            break;
                                    }
                                    break;

                                case 3: // DTMF
                                    switch (bundle.getInt("action_type")) {
                                        case 1:
                                            AppCoreInstances.getSIPAccountManager().hangupCall(callId);
                                            break;
                                        case 10:
                                            // Returns the call screen from the keypad to the
                                            // state-based screen for this call.
                                            changeCallScreen(AppCoreInstances.getSIPAccountManager().getCallModel(callId));
                                            break;
                                        case 11: {

                                            // The local key tone plays even when no call exists;
                                            // the digits are sent only when a call exists,
                                            // out-of-band and/or in-band according to the call's
                                            // profile. Example: "12#" sends one out-of-band string
                                            // and, in-band, the three characters 1, 2 and # one by
                                            // one.
                                            String number = bundle.getString("dtmf_value");
                                            AppCoreInstances.getSbSIPSDKCore().getSoundManager().startDTMFKeyTone(number);

                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                                                break;
                                            }

                                            CallModel callModel = AppCoreInstances.getSIPAccountManager().getCallModel(callId);
                                            ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(callModel.getAccountId());
                                            if (profileDataModel != null && profileDataModel.isOut_band()) {
                                                AppCoreInstances.getSIPAccountManager().sendOutBandDTMF(number, callId);
                                            }
                                            if (profileDataModel != null && profileDataModel.isIn_band()) {

                                                char[] s = number.toCharArray();
                                                for (char item : s) {
                                                    AppCoreInstances.getSIPAccountManager().sendInBandDTMF(item, callId);
                                                }
                                            }
                                            break;
                                        }
                                        case 33:
                                            AppCoreInstances.getSIPAccountManager().sendShowSASDialogSignal(callId, bundle.getString("sas_signal"));
                                            break;

                                        case 34:
                                            AppCoreInstances.getSIPAccountManager().confirmSAS(callId, true);
                                            break;

                                        case 35:
                                            AppCoreInstances.getSIPAccountManager().confirmSAS(callId, false);
                                            break;

                                        case 19:
                                            if (AppCoreInstances.getSIPAccountManager().getCallModels() != null) {
                                                startCallStatisticsActivity(AppCoreInstances.getSIPAccountManager().getCallModels());
                                            }
                                            break;

                                    }
                                    break;

                                case 4: // back to call

                                    // Back-to-call actions: 15 starts the widget only while a call
                                    // exists, 16 stops it and clears transfer mode, 17 reopens the
                                    // call screen for the call in obj.
                                    switch (bundle.getInt("action_type")) {
                                        case 15:
                                            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() > 0) {
                                                CallModel callModel = (CallModel) msg.obj;
                                                startBackToCallWidget(callModel);
                                            }
                                            break;
                                        case 16:
                                            stopBackToCallWidget();
                                            AppConstants.isFromTransfer = false;
                                            break;
                                        case 17: {
                                            CallModel callModel = (CallModel) msg.obj;
                                            int screenType = getCallScreenType(callModel);
                                            startAndChangeCallScreen(screenType, callModel);
                                            break;
                                        }
                                    }
                                    break;

                            }

                            break;
                        }

                        case 2: { // recent activity

                            // Action 2 places a call through the usual pre-call checks; the
                            // contact, chatting and buddy-details senders route it the same way.
                            switch (bundle.getInt("action_type")) {
                                case 2:
                                    Log.d(TAG, "UI_TO_SERVICE---RECENT_ACTIVITY---MAKE_CALL");
                                    makeCallWithAdditionalChecking(bundle);
                                    break;

                                case 42:
                                    Log.d(TAG, "UI_TO_SERVICE---RECENT_ACTIVITY---START_ROUTER_DISCOVERY_ACTIVITY");
                                    startRouterDiscoveryActivity();
                                    break;
                            }
                            break;
                        }

                        case 3: { // contact activity

                            switch (bundle.getInt("action_type")) {
                                case 2:
                                    makeCallWithAdditionalChecking(bundle);
                                    break;

                                case 42:
                                    Log.d(TAG, "UI_TO_SERVICE---CONTACT_ACTIVITY---START_ROUTER_DISCOVERY_ACTIVITY");
                                    startRouterDiscoveryActivity();
                                    break;
                            }
                            break;
                        }

                        case 5: {

                            // Account-management requests from this sender: add, remove, register,
                            // unregister, rediscover, and add or remove auto-discovered
                            // extensions.
                            switch (bundle.getInt("action_type")) {

                                case 20:
                                    addSIPAccountAndRegister(bundle.getInt("account_id"));
                                    break;

                                case 22:
                                    removeSIPAccount(bundle.getInt("account_id"));
                                    break;

                                case 24:
                                    registerSIPAccount(bundle.getInt("account_id"));
                                    break;

                                case 26:
                                    unregisterSIPAccount(bundle.getInt("account_id"));
                                    break;

                                case 41:
                                    rediscoverAutoDiscoveryExtension();
                                    break;

                                case 38: {
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    removeAutoDiscoveredExtension(extension, cabin);
                                    break;
                                }

                                case 39: {
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    String displayName = bundle.getString("auto_discovered_display_name");
                                    addAutoDiscoveryExtension(extension, displayName, cabin);
                                    break;
                                }
                            }
                            break;
                        }

                        case 6: {

                            // Same kind of account requests, plus 28 to rebuild an account after
                            // its profile changed and 40 to replace an auto-discovered extension
                            // given its old value.
                            switch (bundle.getInt("action_type")) {

                                case 20:
                                    addSIPAccountAndRegister(bundle.getInt("account_id"));
                                    break;

                                case 22:
                                    removeSIPAccount(bundle.getInt("account_id"));
                                    break;

                                case 26:
                                    unregisterSIPAccount(bundle.getInt("account_id"));
                                    break;

                                case 28:
                                    updateAccount(bundle.getInt("account_id"));
                                    break;

                                case 38: {
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    removeAutoDiscoveredExtension(extension, cabin);
                                    break;
                                }

                                case 40: {
                                    String oldExtension = bundle.getString("auto_discovered_old_extension");
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String displayName = bundle.getString("auto_discovered_display_name");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    updateAutoDiscoveryExtension(extension, displayName, cabin, oldExtension);
                                    break;
                                }
                            }
                            break;
                        }

                        case 7: { // settings

                            // Settings: 0 reapplies codec priorities, 1 reruns the Ap manager
                            // setup and reapplies contact sync, 2 reapplies contact sync only.
                            switch (bundle.getInt("action_type")) {
                                case 0:
                                    updateCodecs();
                                    break;

                                case 1:
                                    initApManagerService();

                                    if (AppSharedPreferences.getContactSyncSelection()) {
                                        AppCoreInstances.getContactsSyncManager().startUpdateContactSyncDatabase();
                                    } else {
                                        AppCoreInstances.getContactsSyncManager().stopSyncContact();
                                    }
                                    break;

                                case 2:
                                    if (AppSharedPreferences.getContactSyncSelection()) {
                                        AppCoreInstances.getContactsSyncManager().startUpdateContactSyncDatabase();
                                    } else {
                                        AppCoreInstances.getContactsSyncManager().stopSyncContact();
                                    }
                                    break;
                            }

                            break;
                        }

                        case 8: { // base activity

                            // Only back-to-call requests (screen type 4) are accepted from this
                            // sender; anything else is ignored.
                            if (bundle.getInt("call_screen_type") != 4) {
                                break;
                            }

                            switch (bundle.getInt("action_type")) {
                                case 15:
                                    Log.d(TAG, "BASE_ACTIVITY---BACK_TO_CALL---BTC_START_WIDGET");
                                    if (AppCoreInstances.getSIPAccountManager().getTotalCalls() > 0) {
                                        CallModel callModel = (CallModel) msg.obj;

                                        startBackToCallWidget(callModel);
                                    }

                                    break;

                                case 16:
                                    Log.d(TAG, "BASE_ACTIVITY---BACK_TO_CALL---BTC_STOP_WIDGET");
                                    stopBackToCallWidget();
                                    AppConstants.isFromTransfer = false;
                                    break;

                                case 17: {
                                    Log.d(TAG, "BASE_ACTIVITY---BACK_TO_CALL---BTC_START_CALL_SCREEN");
                                    CallModel callModel = (CallModel) msg.obj;

                                    int screenType = getCallScreenType(callModel);

                                    startAndChangeCallScreen(screenType, callModel);
                                    break;
                                }
                            }

                            break;
                        }

                        case 9: { // chatting activity

                            switch (bundle.getInt("action_type")) {
                                case 2:
                                    Log.d(TAG, "UI_TO_SERVICE---CHATTING_ACTIVITY_MESSAGE---MAKE_CALL");
                                    makeCallWithAdditionalChecking(bundle);
                                    break;

                                case 42:
                                    Log.d(TAG, "UI_TO_SERVICE---RECENT_ACTIVITY---START_ROUTER_DISCOVERY_ACTIVITY");
                                    startRouterDiscoveryActivity();
                                    break;
                            }
                            break;
                        }

                        case 10: { // buddy details activity

                            switch (bundle.getInt("action_type")) {
                                case 2:
                                    makeCallWithAdditionalChecking(bundle);
                                    break;

                                case 42:
                                    Log.d(TAG, "UI_TO_SERVICE---BUDDY_DEATILS_ACTIVITY---START_ROUTER_DISCOVERY_ACTIVITY");
                                    startRouterDiscoveryActivity();
                                    break;
                            }
                            break;
                        }

                        case 11: {

                            // Account requests; 44 forwards an unregistered status to the main
                            // activity through xmppRegMessageToMainActivity.
                            switch (bundle.getInt("action_type")) {

                                case 21:
                                    addAllSIPAccountAndRegister();
                                    break;

                                case 22:
                                    removeSIPAccount(bundle.getInt("account_id"));
                                    break;

                                case 38: {
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    removeAutoDiscoveredExtension(extension, cabin);
                                    break;
                                }

                                case 39: {
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    String displayName = bundle.getString("auto_discovered_display_name");
                                    addAutoDiscoveryExtension(extension, displayName, cabin);
                                    break;
                                }

                                case 44:

                                    xmppRegMessageToMainActivity(false);

                                    break;
                            }
                            break;
                        }

                        case 12: { // about activity

                            switch (bundle.getInt("action_type")) {
                                case 42:
                                    Log.d(TAG, "UI_TO_SERVICE---ABOUT_ACTIVITY---START_ROUTER_DISCOVERY_ACTIVITY");
                                    startRouterDiscoveryActivity();
                                    break;
                            }

                            break;
                        }

                        case 13: { // privacy statement activity

                            switch (bundle.getInt("action_type")) {
                                case 42:
                                    Log.d(TAG, "UI_TO_SERVICE---PRIVACY_STATEMENT_ACTIVITY---START_ROUTER_DISCOVERY_ACTIVITY");
                                    startRouterDiscoveryActivity();
                                    break;
                            }

                            break;
                        }

                        case 14: { // licence agreement activity

                            switch (bundle.getInt("action_type")) {
                                case 42:
                                    Log.d(TAG, "UI_TO_SERVICE---LICENSE_AGGREMENT_ACTIVITY---START_ROUTER_DISCOVERY_ACTIVITY");
                                    startRouterDiscoveryActivity();
                                    break;
                            }
                            break;
                        }

                        case 15:
                        case 16: {

                            // Senders 15 and 16 share one set of actions; 43 forwards a registered
                            // status to the main activity.
                            switch (bundle.getInt("action_type")) {

                                case 43:
                                    xmppRegMessageToMainActivity(true);
                                    break;

                                case 20:
                                    addSIPAccountAndRegister(bundle.getInt("account_id"));
                                    break;

                                case 21:
                                    addAllSIPAccountAndRegister();
                                    break;

                                case 22:
                                    removeSIPAccount(bundle.getInt("account_id"));
                                    break;

                                case 38: {
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    removeAutoDiscoveredExtension(extension, cabin);
                                    break;
                                }

                                case 39: {
                                    String extension = bundle.getString("auto_discovered_extension");
                                    String cabin = bundle.getString("auto_discovered_cabin");
                                    String displayName = bundle.getString("auto_discovered_display_name");
                                    addAutoDiscoveryExtension(extension, displayName, cabin);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }

                case 4: // ringer mode changed
                    // Posted by the static ringer-mode receiver; manageSound runs with
                    // isInRingtoneChange true.
                    if (msg.getData().getInt("action_type") == 0) {
                        manageSound(true);
                    }
                    break;
            }
        }

    }

}
