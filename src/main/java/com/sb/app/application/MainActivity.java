/*
 * Runs the app's main screen: a navigation drawer that shows the default SIP profile in its header
 * and the other profiles in a list, Wi-Fi monitoring that re-registers or unregisters SIP
 * accounts, and routing of notification intents to the missed-call tab, the chat screen or the
 * call screen. Components talk mostly through Android Message objects. Messages with what 1 go to
 * the VOIP service through AppConstants.getVoipServiceManager(), and messages with what 3 go to
 * static handlers exposed by fragments and screens. Messages with what 2 or 3 that reach the
 * static handler are dispatched by handleMessage. updateProfiles rebuilds the drawer from the
 * profile database, and onDestroy nulls the static handler and instance so later messages are
 * dropped.
 */
package com.sb.app.application;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.app.application.broadcastreceiver.ConnectionBroadcastReceiver;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.call.CallModel;
import com.sb.app.common.BaseActivity;
import com.sb.app.contact.ContactDetailsFragment;
import com.sb.app.contact.ContactListFragment;
import com.sb.app.dialpad.DialpadMainFragment;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.app.message.ui.MessageHistoryListFragment;
import com.sb.app.profile.Account;
import com.sb.app.profile.ProfileDetailsActivity;
import com.sb.app.profile.ProfileSettingsActivity;
import com.sb.app.recent.RecentDetailsFragment;
import com.sb.app.recent.RecentListFragment;
import com.sb.app.telecom.NativeDialerManager;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.messagemanager.crypto.axolotl.AxolotlService;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.services.XmppConnectionService;
import com.sb.sdk.messagemanager.xmpp.OnKeyStatusUpdated;
import com.sb.sdk.messagemanager.xmpp.OnUpdateBlocklist;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.sipmanager.SIPRegistrationStatus;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sb.sdk.utilitymanager.UtilsDevice;
import com.sb.sdk.utilitymanager.UtilsMiscellaneous;
import com.sbsoftphonesdk.BuildConfig;
import com.sbsoftphonesdk.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the drawer and fragment callbacks, it implements the messaging service's update
 * callbacks so the service can refresh this screen and make it the notification target. The
 * connection callback feeds the same handler path as the network monitor.
 */
public class MainActivity extends BaseActivity implements OnActivityFromFragmentInteractionListener,
        Handler.Callback, DialogAlert.OnFinishDialog,
        ContactListFragment.BuddyDetailsFragmentInteractionListener,
        OnKeyStatusUpdated,
        XmppConnectionService.OnAccountUpdate,
        XmppConnectionService.OnConversationUpdate,
        XmppConnectionService.OnRosterUpdate,
        XmppConnectionService.OnSetNotificationClass,
        XmppConnectionService.OnSetAppLogo,
        XmppConnectionService.OnSetAppColor,
        ConnectionBroadcastReceiver.ConnectionChangeCallback
{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static handle to the running activity. onCreate and onResume set it only when it is empty,
     * and onDestroy clears it, so while two instances exist the first one keeps it.
     */
    private static MainActivity mainActivityInstance;

    private int accountId = 1;
    private CoordinatorLayout snackbarCoordinateLayout;

    MainActivity mActivity;

    private final List<Uri> mPendingImageUris = new ArrayList<Uri>();

    /**
     * True between onResume and onPause. handleMessage reads it to decide whether a registration
     * result deserves a toast and a drawer close.
     */
    private static boolean activityVisible;

    /**
     * Set through setViewUpdater. notifyViewUpdater pushes the recent-call badge counter to it
     * whenever it is not null.
     */
    public static SlidingTabLayoutView.ViewUpdater viewUpdater;

    private ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * Static so the handler callbacks and other classes can open, close and query the drawer.
     * init_navigator replaces it with this activity's layout.
     */
    public static DrawerLayout mDrawerLayout;

    private NavigationDrawerFrame mNavigationDrawerFrame;

    private TextView badgeIconTextView;

    /**
     * Armed by a first back press and cleared by a delayed runnable. A second press while it is
     * true leaves the app.
     */
    private boolean exitApp;

    /**
     * Static so other components reach this activity through getMainActivityHandler(). It is
     * created in onCreate and nulled in onDestroy, and every sender checks for null, so a message
     * sent while no activity exists is simply not sent.
     */
    public static Handler handler;

    private NavigationDrawerAccountSelectionAdapter navigationDrawerAccountSelectionAdapter;

    /**
     * Backing list of the drawer adapter. It holds every profile except the default one, which
     * updateProfiles shows in the header instead, so adapter positions index this list directly.
     */
    private List<Profile> profiles;

    private ConnectionBroadcastReceiver broadcastWifiReceiver;
    private ConnectionStateMonitor connectionStateMonitor;
    private Conversation conversation;

    private FrameLayout profileMainContainer;
    private CircleImageView defaultProfileStatus;
    private TextView defaultProfileDisplayName;
    private TextView defaultProfileExt;
    private TextView defaultProfileType;
    /**
     * These drawer views are static because the static defaultProfileSelectionListener and the
     * drawer toggle switch between them. initializeProfileViewSelection assigns them from this
     * activity's layout on each call.
     */
    public static LinearLayout navigationBarItem;

    public static LinearLayout defaultProfileSelection;
    public static LinearLayout addAccountContainer;
    public static ListView profileSelectionListView;
    private FrameLayout addAccountFrameLayout;

    private String activeProfileName = "";
    private String registrationStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity_layout);

        // Claims the static slot only when it is empty. onDestroy clears it and onResume tries
        // again.
        if (mainActivityInstance == null) mainActivityInstance = this;

        snackbarCoordinateLayout = (CoordinatorLayout) findViewById(R.id.snackbar_coordinate_layout);

        Log.v("AppCycleCheck", "MainActivity->onCreate");

        mActivity = MainActivity.this;

        // Log Intent
        Log.i(TAG, "onCreate() getIntent: " + getIntent());
        // Logs the launch intent's action, data, type and scheme, then passes the data URI to
        // getContactFormUri only when both a URI and a MIME type are present. A plain launcher
        // intent has neither, so it passes nothing.
        if (getIntent() != null) {
            Log.i(TAG, "onCreate() getAction(): " + getIntent().getAction());
            // Get intent, data and MIME type
            Intent intent = getIntent();
            Uri data = getIntent().getData();
            Log.i(TAG, "onCreate() getData(): " + data);
            String type = intent.getType();
            Log.i(TAG, "onCreate() type: " + type);
            String scheme = intent.getScheme();
            Log.i(TAG, "onCreate() scheme: " + scheme);
            if (data != null && type != null) {
                getContactFormUri(data, type);
            }
        }

        // initializeProfiles runs before any view reads profile state, so every stored profile
        // already shows as offline. The slider, drawer and profile-header set-up must come before
        // the two listener setters and showNotReadyState, which all use the views found there.
        addNewAccount("com.brotecs.skylar", "Full access", this, this);

        initializeProfiles();

        init_sliderPro();
        init_navigator();
        initializeProfileViewSelection();
        initializeNativeDialer();

        setNavigationDrawerAccountSelectionListener();
        setNavigationDrawerAddAccountListener();

        // The header starts in the not-ready state. updateProfiles or a registration message (what
        // 2, action_type 0) replaces it later.
        showNotReadyState();
        // Handler(this) binds to the main looper because onCreate runs on it, and routes every
        // message to handleMessage. The null check keeps an existing handler from a previous
        // instance that was never destroyed.
        if (handler == null) {
            handler = new Handler(this);
        }


        // Activate missed call tab if user clicked on missed call notification.
        Intent incomingIntent = getIntent();
        String missed_call_notification = null;
        if (incomingIntent != null) {
            missed_call_notification = incomingIntent.getStringExtra("missed_call_notification");
        }
        // The tab opens only when the extra equals navigateMissedCallTab and the stored
        // missed-call preference is true. Otherwise the intent leaves the screen as it is.
        if (missed_call_notification != null && missed_call_notification.equals("navigateMissedCallTab")) {
            // Check setting if user wants to open app, or stay on current app screen.
            boolean missed_call_notification_state = AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getMissedCallNotificationState();
            if (missed_call_notification_state) {
                // Update missed call notification counter
                updateNotificationDrawerMissedCallNotificationCount(incomingIntent);
                // Open missed call tab
                navigateToRecentMissedCallTab();
            }
        }


        // Activate Chatting Activity automatically if notification is click
        if (incomingIntent != null)
        {
            // A conversationUuid extra opens the chat screen for that conversation on top of this
            // activity, and the id is passed through unchanged.
            if (incomingIntent.getStringExtra("conversationUuid") != null)
            {
                Intent intent = new Intent(this,ChattingActivityMessage.class);
                intent.putExtra("conversationUuid",incomingIntent.getExtras().getString("conversationUuid") );
                startActivity(intent);
            }
        }

        // Starts Wi-Fi monitoring last, after the handler exists, because
        // connectionBroadCastMessageToMainActivity drops its message when getMainActivityHandler()
        // is null.
        broadcastWifiConnectivity();

        Log.i(this.getClass().getSimpleName(), "onCreate");

    }

    @Override
    public void onResume() {

        super.onResume();

        Log.v("AppCycleCheck", "MainActivity->onResume");

        if (mainActivityInstance == null) mainActivityInstance = this;

        // Rebuilds the profile list and its adapter on every resume. The drawer list therefore
        // stays empty until updateProfiles fills it, either below when the drawer is already open
        // or later in onDrawerOpened.
        initializeProfileViewSelection();

        AppConstants.setAppForegroundState(true);
        activityResumed();

        // On the first resume after a fresh install, the drawer opens once after 1000 ms. The
        // stored flag is set first, so later resumes skip this.
        if (!AppSharedPreferences.getNavigationDrawerStatusChangeDuringFreshInstallationApp()) {
            AppSharedPreferences.setNavigationDrawerStatusChangeDuringFreshInstallationApp(true);
            mDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }, 1000);
        }

        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            updateProfiles();
        }

        updateAccountSettingBadge();

        // Refreshes the tab badge, the profile view, the dial pad and the contact-permission state
        // on every resume, since any of them may have changed while the activity was paused.
        notifyViewUpdater();
        // update profile view
        notifyProfileChange();
        // update dial pad
        notifyDialPadUpdate();

        notifyContactPermissionUpdate("onResume");

        // Sets the toolbar subtitle from the default account's current status and profile name. If
        // the profile or account lookup throws, the trace is printed and the subtitle keeps its
        // previous text.
        try {
            ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(
                    AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId()
            );
            Account account = AppCoreInstances.getSIPAccountManager().getAccount(AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId());
            setToolbarSubTitleStyle(account.getStatus().getValue(), profileDataModel.getProfile_name());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(this.getClass().getSimpleName(), "onResume");
    }

    void doSomethingUseful()
    {
        Log.i("CheckBackground", "Running in background.");
    }

    @Override
    public void onPause()
    {
        Log.i(this.getClass().getSimpleName(), "onPause");
        // Clears visibility before super.onPause and the foreground flag after it. onResume sets
        // both back to true.
        activityPaused();
        super.onPause();
        AppConstants.setAppForegroundState(false);

    }

    @Override
    protected void onStart()
    {
        Log.v("AppCycleCheck", "MainActivity->onStart");
        super.onStart();
        // Paired with VOIPServiceDestroy in onDestroy, so the VOIP service is kept alive while
        // this activity is started.
        VOIPServiceAlive();
    }

    @Override
    protected void onDestroy()
    {
        Log.v("AppCycleCheck", "MainActivity->onDestroy");
        // broadcastWifiConnectivity creates only one of the two monitors, chosen by API level.
        // Each one is released here and nulled so it is unregistered only once.
        if (broadcastWifiReceiver != null)
        {
            this.unregisterReceiver(broadcastWifiReceiver);
            broadcastWifiReceiver = null;
        }

        if (connectionStateMonitor != null)
        {
            connectionStateMonitor.disable(getApplicationContext());
            connectionStateMonitor = null;
        }

        if (!AppSharedPreferences.isBackPressed())
        {
            AppSharedPreferences.setIsBackPressed(false);
        }

        // After the service is torn down and marked unbound, the static instance and handler are
        // cleared. From then on, messages from the service or the network monitor find no handler
        // and are not sent.
        VOIPServiceDestroy();

        AppConstants.getVoipServiceManager().setBound(false);
        mainActivityInstance = null;

        handler = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Checks run in this order: an open drawer closes first, then a selected recent-list item
        // consumes the press, and only after that does the two-press exit apply.
        if (mDrawerLayout.isDrawerOpen(Gravity.START))
        {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        else if (AppSharedPreferences.isRunInBackground())
        {
            // With run-in-background on, the second press sends the user to the home screen
            // instead of finishing, so this activity and the VOIP service it started stay alive.
            boolean bool = checkRecentListItem();

            if (!bool)
            {
                if(exitApp)
                {
                    AppSharedPreferences.setIsBackPressed(true);
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
                else
                {
                    exitApp = true;
                    Toast.makeText(this, "Press again to exit app", Toast.LENGTH_LONG).show();

                    // Disarms the exit after EXIT_APP_ON_BACK_PRESS_TIMER milliseconds. A press
                    // after that shows the hint again and re-arms.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            exitApp = false;
                        }
                    }, AppConstants.EXIT_APP_ON_BACK_PRESS_TIMER);
                }
            }
        }
        else
        {
            boolean bool = checkRecentListItem();
            if (!bool)
            {
                // With run-in-background off, any existing call blocks leaving. The press only
                // shows a hint and does not arm the exit.
                if (AppCoreInstances.getSIPAccountManager().getTotalCalls() > 0)
                {
                    CustomToast.makeText(getApplicationContext(), "You should enable Run In Background from Preferences.", Toast.LENGTH_SHORT).show();
                }
                else if (exitApp)
                {
                    AppSharedPreferences.setIsBackPressed(true);
                    // Only this path finishes the activity through the default back handling.
                    // isBackPressed is stored first so later code can tell a user exit from other
                    // shutdowns.
                    super.onBackPressed();
                }
                else
                {
                    exitApp = true;
                    Toast.makeText(this, "Press again to exit app", Toast.LENGTH_LONG)
                            .show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitApp = false;
                        }
                    }, AppConstants.EXIT_APP_ON_BACK_PRESS_TIMER);
                }
            }
        }
    }

    /**
     * Returns null before the first onCreate and after onDestroy, so every caller must check
     * before targeting a message.
     */
    public static Handler getMainActivityHandler()
    {
        return handler;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning false keeps the inflated menu from being shown in the action bar.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();

        return super.onOptionsItemSelected(item);

    }

    /**
     * Called to request microphone permission.
     */
    private void requestMicrophonePermissions(){
        // When the user has denied before, the request waits behind an indefinite snackbar whose
        // OK action asks again. Request code 3 is the one that onRequestPermissionsResult answers
        // for the microphone.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            // The user has denied the permission before, so show a rationale first.

            Snackbar.make(snackbarCoordinateLayout, R.string.permission_microphone_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mActivity is passed because inside the listener, this refers to the click
                    // listener and not the activity.
                    ActivityCompat.requestPermissions(mActivity,
                            PermissionUtil.PERMISSIONS_MICROPHONE,
                            3);
                }
            }).show();

        } else {

            // Microphone permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, PermissionUtil.PERMISSIONS_MICROPHONE, 3);

        }

    }

    /**
     * Called by the {@code ActivityCompat.OnRequestPermissionsResultCallback OnRequestPermissionsResultCallback} when results of the permission request is received
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 1, 3 and 4 are answered here with a snackbar. Only a contact grant (code 1) also
        // refreshes the contact views, and any other code goes to the superclass.
        if (requestCode == 1) {
            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Contact permissions have been granted.

                Snackbar.make(snackbarCoordinateLayout, R.string.permission_available_contacts,
                        Snackbar.LENGTH_SHORT).show();

                notifyContactPermissionUpdate("onRequestPermissionsResult");
            } else {
                Snackbar.make(snackbarCoordinateLayout, R.string.permissions_not_granted_contact, Snackbar.LENGTH_SHORT).show();
            }

        } else if (requestCode == 3) {

            Log.i(TAG, "Received response for microphone permissions request.");

            // We have requested permission to access the microphone, so check if all permissions have been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(snackbarCoordinateLayout, R.string.permission_granted_microphone, Snackbar.LENGTH_SHORT).show();

            } else {
                // At least one permission is not granted
                Snackbar.make(snackbarCoordinateLayout, R.string.permission_not_granted_microphone, Snackbar.LENGTH_SHORT).show();

            }

        } else if (requestCode == 4) {
            // Received permission result for phone permissions.
            Log.i(TAG, "Received response for phone permissions request.");

            // Check if the only required permission has been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Phone permissions have been granted.

                Snackbar.make(snackbarCoordinateLayout, R.string.permission_available_phone, Snackbar.LENGTH_SHORT).show();

            } else {
                Log.i(TAG, "Phone permissions were NOT granted.");
                Snackbar.make(snackbarCoordinateLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * checkRecentListItem calls the instance stored in AppConstants.checkRecentListItemSelected
     * when a recent-list item is marked selected.
     */
    public interface CheckRecentListItemSelected
    {
        void isRecentListItemSelected();
    }

    private boolean checkRecentListItem()
    {
        // A value of 1 marks a selected item. The press is handed to the stored callback, and true
        // tells onBackPressed to do nothing else.
        if (AppConstants.isRecentListItemSelected == 1)
        {
            AppConstants.checkRecentListItemSelected.isRecentListItemSelected();
            return true;
        }

        return false;
    }

    private void updateToolbar()
    {
        // Looks up the toolbar again, sets the default registration-status subtitle and its style,
        // and installs the toolbar as the support action bar.
        toolbar = (Toolbar) MainActivity.this.findViewById(R.id.tool_bar);
        toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_default)));
        toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyle);
        MainActivity.this.setSupportActionBar(toolbar);
    }

    private void init_sliderPro()
    {
        // Delegates to the base-class slider set-up. It runs before init_navigator, which hands
        // the toolbar field to the drawer toggle.
        super.init_slider();
    }

    private void initializeNativeDialer() {
        String version;
        // Maps the build's version type to the flavour label that NativeDialerManager uses. Any
        // type not matched earlier falls through to the final label.
        if (SkylarVersion.type == SkylarVersionType.PRO)
            version = "Skylar Pro";
        else
        if (SkylarVersion.type == SkylarVersionType.LITE)
            version = "Skylar Lite";
        else
            if (SkylarVersion.type == SkylarVersionType.SKYLARAS)
            version = "SkylarAS";
        else
            if (SkylarVersion.type == SkylarVersionType.AVIATION) {
                version = "AVIATION";
            } else {
                version = "GoDirect";
            }
        NativeDialerManager.setAppFlavour(version);
        // Keeps the native dialer receiver in step with the setting. It registers the receiver
        // when native calling is enabled and unregisters it when disabled, and does nothing when
        // the state already matches.
        if (NativeDialerManager.isNativeCallingAccountEnabled() &&
                !NativeDialerManager.isBroadcaseReceiverRegistered()) {
            NativeDialerManager.registerBroadcaseReceiver();
        }
        else if(!NativeDialerManager.isNativeCallingAccountEnabled() &&
                NativeDialerManager.isBroadcaseReceiverRegistered()){
            NativeDialerManager.unregisterBroadcaseReceiver();
        }
    }

    //getters and setters
    public static MainActivity getMainActivityInstance(){
        return mainActivityInstance;
    }

    public static boolean isActivityVisible()
    {
        return activityVisible;
    }

    /**
     * Static so code without an activity reference can record visibility. onResume and onPause are
     * the callers here.
     */
    public static void activityResumed()
    {
        activityVisible = true;
    }

    public static void activityPaused()
    {
        activityVisible = false;
    }

    private void updateAccountSettingBadge()
    {
        // Badge visibility follows the profile store's isShowBadge. The drawer list is refreshed
        // in the same step so it matches the badge.
        if (AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.isShowBadge()) {
            badgeIconTextView.setVisibility(View.VISIBLE);
        } else {
            badgeIconTextView.setVisibility(View.GONE);
        }
        notifyNavigationAccountListAdapter();
    }

    private void init_navigator()
    {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_activity_DrawerLayout);

        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primaryDark));

        mNavigationDrawerFrame = (NavigationDrawerFrame) findViewById(R.id.main_activity_navigation_drawer_rootLayout);
        badgeIconTextView = (TextView) mNavigationDrawerFrame.findViewById(R.id.accountSettingBadge);

        // The drawer toggle ties the toolbar's home button to the drawer. Its overrides keep the
        // drawer's two modes, navigation entries or profile selection, in step with
        // AppConstants.profileSelection.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_opened, R.string.navigation_drawer_closed)
        {
            /**
             * Called when a drawer's position changes.
             * @param drawerView The child view that was moved
             * @param slideOffset The new offset of this drawer within its range, from 0-1
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // While the drawer moves, profileSelection true shows the profile list and the
                // add-account entry. Otherwise the navigation entries are shown and both selection
                // views are deselected.
                if (AppConstants.profileSelection) {
                    defaultProfileSelection.setSelected(true);
                    navigationBarItem.setVisibility(View.GONE);
                    addAccountContainer.setVisibility(View.VISIBLE);
                    profileSelectionListView.setVisibility(View.VISIBLE);
                } else {
                    profileMainContainer.setSelected(false);
                    defaultProfileSelection.setSelected(false);
                    addAccountContainer.setVisibility(View.GONE);
                    profileSelectionListView.setVisibility(View.GONE);
                    navigationBarItem.setVisibility(View.VISIBLE);
                }
                // Passing 0 instead of slideOffset holds the toggle icon in its closed shape while
                // the drawer moves.
                super.onDrawerSlide(drawerView, 0);
            }
            @Override
            public void onDrawerOpened(View view)
            {
                // Resets the selection flag so the next slide shows the navigation entries. It
                // then reloads profiles so the list rebuilt in onResume is filled, and hides the
                // soft keyboard.
                AppConstants.profileSelection = false;

                updateAccountSettingBadge();
                updateProfiles();
                hideKeyboard();
                super.onDrawerOpened(view);
            }
        };

        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);

        // The up and home flags are set only when a support action bar exists, which depends on
        // the slider set-up having installed the toolbar.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // syncState aligns the toggle icon with the drawer's current open or closed state.
        mActionBarDrawerToggle.syncState();

        FrameLayout accountSettingsFrame = (FrameLayout) findViewById(R.id.nav_drawer_account_settings);
        accountSettingsFrame.setOnClickListener(accountSettingsFrameClickEvent);

        FrameLayout preferenceFrame = (FrameLayout) findViewById(R.id.nav_drawer_preference);
        preferenceFrame.setOnClickListener(preferenceFrameClickEvent);

        FrameLayout callStatisticsFrame = (FrameLayout) findViewById(R.id.nav_drawer_call_statistics);
        callStatisticsFrame.setOnClickListener(callStatisticsFrameClickEvent);

        FrameLayout aboutFrame = (FrameLayout) findViewById(R.id.nav_drawer_about);
        aboutFrame.setOnClickListener(aboutFrameClickEvent);

        // Drawer width is the screen width minus one action-bar height, capped at
        // navigation_drawer_max_width. Example: a 1080 px screen with a 168 px action bar gives
        // 912 px, and a 960 px cap leaves it at 912 px.
        int availableScreenWidth = UtilsDevice.getScreenWidth(this) - UtilsMiscellaneous.getThemeAttributeDimensionSize(this, android.R.attr.actionBarSize);
        int maxDrawerMinWidth = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_max_width);
        mNavigationDrawerFrame.getLayoutParams().width = Math.min(availableScreenWidth, maxDrawerMinWidth);
    }

    private NavigationDrawerFrame getNavigationDrawerFrame()
    {
        return mNavigationDrawerFrame;
    }

    private DrawerLayout getDrawerLayout()
    {
        return mDrawerLayout;
    }

    private void closeDrawerLayout()
    {
        getDrawerLayout().closeDrawers();
    }

    @Override
    public void onFinishDialog(Bundle bundle)
    {
        bundle.getBoolean("TAG_RESULT");
    }

    /**
     * Each of the four builders below sets from_which_ui 0 and differs only in action_type (21,
     * 23, 25 or 27). The matching sender wraps the bundle as message what 1 for the VOIP service.
     */
    private Bundle addAllSIPAccountBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 0);
        bundle.putInt("action_type", 21);
        return bundle;
    }

    private Bundle removeAllSIPAccountBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 0);
        bundle.putInt("action_type", 23);
        return bundle;
    }

    private Bundle registerAllSIPAccountBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 0);
        bundle.putInt("action_type", 25);
        return bundle;
    }

    private Bundle unregisterAllSIPAccountBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 0);
        bundle.putInt("action_type", 27);
        return bundle;
    }

    private void addAllSIPAccountAndRegister()
    {
        Bundle bndlArgs = addAllSIPAccountBundle();
        if (bndlArgs != null)
        {
            // Each sender creates a new Message, since a Message can be queued only once.
            Message message = new Message();
            message.what = 1;
            message.setData(bndlArgs);
            AppConstants.getVoipServiceManager().sendMessageToService(message);
        }
    }

    private void removeAllSIPAccounts()
    {
        Bundle bndlArgs = removeAllSIPAccountBundle();
        if (bndlArgs != null)
        {
            Message message = new Message();
            message.what = 1;
            message.setData(bndlArgs);
            AppConstants.getVoipServiceManager().sendMessageToService(message);
        }
    }

    private void registerAllSIPAccounts()
    {
        Bundle bndlArgs = registerAllSIPAccountBundle();
        if (bndlArgs != null)
        {
            Message message = new Message();
            message.what = 1;
            message.setData(bndlArgs);
            AppConstants.getVoipServiceManager().sendMessageToService(message);
        }
    }

    private void unregisterAllSIPAccounts()
    {
        Bundle bndlArgs = unregisterAllSIPAccountBundle();
        if (bndlArgs != null)
        {
            Message message = new Message();
            message.what = 1;
            message.setData(bndlArgs);
            AppConstants.getVoipServiceManager().sendMessageToService(message);
        }
    }

    View.OnClickListener accountSettingsFrameClickEvent = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            closeDrawerLayout();
            startAccountSettingActivity();
        }

    };

    /**
     * Skipped entirely in pre-set-account builds. Request code 2 brings the result back to
     * onActivityResult, and REORDER_TO_FRONT reuses a settings screen already in the task.
     */
    private void startAccountSettingActivity()
    {
        if (!BuildConfig.IS_PRE_SET_ACCOUNT) {
            Intent accountSettingsIntent = new Intent(this, ProfileSettingsActivity.class);
            accountSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(accountSettingsIntent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (requestCode == 2)
        {
            if (resultIntent != null)
            {
                // A true Message extra from the settings screen means a profile was added, so the
                // drawer is rebuilt. A missing intent or a false value changes nothing.
                boolean newProfileAdded = resultIntent.getBooleanExtra("Message", false);
                if (newProfileAdded)
                {
                    updateProfiles();
                }
            }
        }
        else if (requestCode == OVERLAY_PERMISSION_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Only logs whether overlay drawing is allowed. The check exists only from API 23 (M),
            // which the condition above enforces.
            if(!Settings.canDrawOverlays(this))
            {
                // ADD Permission is not granted.
                Log.d(TAG, "SYSTEM OVERLAY PERMISSION NOT ADDED");
            } else
            {
                // ADD Permission is granted
                Log.d(TAG, "SYSTEM OVERLAY PERMISSION ADDED");

            }
        }
    }

    View.OnClickListener preferenceFrameClickEvent = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            closeDrawerLayout();
            startPreferenceActivity();
        }

    };

    private void startPreferenceActivity()
    {
        // Like account settings, preferences are not reachable in pre-set-account builds.
        if (!BuildConfig.IS_PRE_SET_ACCOUNT) {
            Intent preferenceIntent = new Intent(this, PreferenceActivity.class);
            startActivity(preferenceIntent);
        }
    }

    View.OnClickListener aboutFrameClickEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            closeDrawerLayout();
            startAboutActivity();
        }
    };

    View.OnClickListener callStatisticsFrameClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDrawerLayout();
            startCallStatisticsActivity();
        }
    };

    private void showWifiStatusChangeMessage(boolean wifiAvailable)
    {
        // Posts to the main looper so the toast is created on the UI thread, whichever thread
        // calls.
        Handler handler = new Handler(Looper.getMainLooper());

        if (wifiAvailable)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeText(getApplicationContext(), "Wi-Fi is available", Toast.LENGTH_LONG).show();
                }
            });
        }
        else
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeText(getApplicationContext(), "Wi-Fi is not available", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * Dispatches first on what and then on the bundle's action_type. What 2 carries SIP,
     * connectivity, transfer and permission events, and what 3 carries drawer row clicks and
     * preference changes. Returning false lets Handler.handleMessage run afterwards, which does
     * nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        int action_type;
        Bundle bundle = msg.getData();
        switch (msg.what)
        {
            case 2:
                action_type = bundle.getInt("action_type");
                switch (action_type)
                {
                    case 0: {
                        // For action_type 0, msg.obj must be the Account whose registration
                        // changed. A null status value is shown and stored as the offline string.
                        Account sipAccount = (Account) msg.obj;
                        String registrationStatus;
                        if (sipAccount.getStatus().getValue() != null) {
                            registrationStatus = sipAccount.getStatus().getValue();
                        } else {
                            registrationStatus = this.getResources().getString(R.string.reg_status_offline);
                        }

                        Log.i(this.getClass().getSimpleName(), "SipAccount->" + sipAccount.toString());


                        // The profile row is updated in the database first, because updateProfiles
                        // below rebuilds the drawer from stored rows.
                        ProfileDataModel selectedProfile = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(sipAccount.getId());
                        selectedProfile.setIs_registered(sipAccount.isRegistered());
                        selectedProfile.setRegistration_msg(registrationStatus);

                        AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.update(selectedProfile);


                        Log.i(this.getClass().getSimpleName(), "isDrawerOpen->" + getDrawerLayout().isDrawerOpen(getNavigationDrawerFrame()) + ", isActivityVisible->" + isActivityVisible());

                        // show the registration status if the drawer is open and the activity is visible
                        if (getDrawerLayout().isDrawerOpen(getNavigationDrawerFrame()) && isActivityVisible()) {
                            // The toast and the drawer close happen only while the open drawer is
                            // on screen. A background registration change updates state silently.
                            CustomToast.makeText(AppCoreInstances.getAppContext(), registrationStatus, Toast.LENGTH_SHORT).show();
                            closeDrawerLayout();
                        }


                        // Order: the drawer and badge refresh first, then the settings screen's
                        // handler gets what 3 with action_type 0, and finally callContactNumber
                        // runs.
                        updateProfiles();
                        updateAccountSettingBadge();
                        notifyProfileRegistrationChange();
                        callContactNumber();

                        break;
                    }
                    case 4:
                        notifyViewUpdater();
                        break;
                    case 6: {
                        // connectionBroadCastMessageToMainActivity sends 7 when Wi-Fi comes up and
                        // 8 when it drops. Status 10 only changes the subtitle.
                        int status = bundle.getInt("connectivity_status_type");
                        Log.d("Wifi-Switch", status == 7 ? "Connected" : "Disconnected");

                        switch (status) {
                            case 7:

                                setToolbarSubTitleStyle("In Progress", activeProfileName);

                                // Worked example: the counter is 0, a connect raises it to 1, the
                                // toast shows and both counters go back to 0. All accounts are
                                // re-registered whether or not the toast showed.
                                AppConstants.wifiStatusConnectFlag++;

                                if (AppConstants.wifiStatusConnectFlag == 1) {
                                    AppConstants.wifiStatusConnectFlag = 0;
                                    showWifiStatusChangeMessage(true);
                                    AppConstants.wifiStatusChangeFlag = 0;
                                }
                                registerAllSIPAccounts();
                                updateProfiles();
                                break;
                            case 10:
                                setToolbarSubTitleStyle("GSM Disconnect", context.getResources().getString(com.wang.avi.R.string.app_name));
                                break;
                            case 8:
                                // The drawer first: its default profile's status would replace the disconnect state.
                                updateProfiles();
                                setToolbarSubTitleStyle("WiFi Disconnect", context.getResources().getString(com.wang.avi.R.string.app_name));


                                // wifiStatusChangeFlag makes disconnect toasts appear once. The
                                // first 8 sets it to 1, and further 8s stay silent until a connect
                                // toast sets it back to 0. Every 8 still unregisters all accounts.
                                if (AppConstants.wifiStatusChangeFlag == 0) {
                                    AppConstants.isWifiAvailable = false;
                                    showWifiStatusChangeMessage(false);
                                    AppConstants.wifiStatusChangeFlag = 1;
                                    AppConstants.wifiStatusConnectFlag = 0;
                                }
                                unregisterAllSIPAccounts();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    case 13:
                        // msg.obj must be the CallModel. The source is the extension text the
                        // drawer header currently shows, already formatted by
                        // updateDefaultProfile.
                        CallModel call_model = (CallModel) msg.obj;
                        String destination = bundle.getString("transfer_destination_number");
                        String source = defaultProfileExt.getText().toString();
                        updateUIForTransferCall(call_model, destination, source);
                        break;
                    case 16:
                        requestMicrophonePermissions();
                        break;
                    case 21:
                        // The drawer closes before switching tabs so the missed-call tab is
                        // visible.
                        if (mDrawerLayout.isDrawerOpen(Gravity.START))
                        {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        }
                        // Open missed call tab
                        navigateToRecentMissedCallTab();

                        break;
                }
                break;

            case 3:
                action_type = bundle.getInt("action_type");
                switch (action_type)
                {
                    case 11:
                        // The position comes from the drawer adapter and indexes profiles, which
                        // excludes the default profile.
                        clickOnProfileRow(bundle.getInt("profile_list_adapter_position"));
                        break;
                    case 12: {
                        boolean verifyServer = bundle.getBoolean("preference_verify_server");
                        Log.i(this.getClass().getSimpleName(), "PREFERENCE_VERIFY_SERVER: " + verifyServer);
                        Log.i("Verifying", String.valueOf(verifyServer));
                        // The preference is stored first and then the service is restarted. If the
                        // restart throws, the trace is printed and the stored value stays.
                        AppSharedPreferences.setVerifyServerCert(verifyServer);
                        try {
                            restartService();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                break;
        }
        return false;
    }

    //getters and setters
    public static void setViewUpdater(SlidingTabLayoutView.ViewUpdater viewUpdater)
    {
        MainActivity.viewUpdater = viewUpdater;
    }

    private void notifyViewUpdater()
    {
        // Reads the static field once, so the null check and the call use the same object.
        SlidingTabLayoutView.ViewUpdater viewupdater = viewUpdater;
        if (viewupdater != null) {
            viewupdater.updateView(true, AppSharedPreferences.getRecentNotificationBadgeCounter());
        }
    }

    @Override
    public void onFragmentInteraction(Bundle cmd_bundle) {
        Bundle bundle = new Bundle();
        if (cmd_bundle != null) {
            // Actions 1 and 2 both turn dial_number into a call bundle. For any other value,
            // bundle is still the empty one made above, so a what 1 message with no call data is
            // sent. Nothing is sent when cmd_bundle is null or callBundle returns null.
            int action_type = cmd_bundle.getInt("action_type");
            switch (action_type) {
                case 1:
                    bundle = callBundle(cmd_bundle.getString("dial_number"));
                    Log.d(TAG, "case: MessageConstants.MAIN_ACTIVITY_INCOMING_ARGS.DIAL");
                    break;
                case 2:
                    bundle = callBundle(cmd_bundle.getString("dial_number"));
                    Log.d(TAG, "case: MessageConstants.MAIN_ACTIVITY_INCOMING_ARGS.RECENT_LIST");
                    break;
            }
            if (bundle != null) {
                Message message = new Message();
                message.what = 1;
                message.setData(bundle);
                Log.d(TAG, "Starting VoipService messenger");
                AppConstants.getVoipServiceManager().sendMessageToService(message);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent() " + intent);
        if (intent != null) {
            Log.i(TAG, "onNewIntent() getAction(): " + intent.getAction());
            // Get intent data and MIME type
            Uri data = intent.getData();
            Log.i(TAG, "onNewIntent() getData(): " + data);
            String type = intent.getType();
            Log.i(TAG, "onNewIntent() type: " + type);
            String scheme = intent.getScheme();
            Log.i(TAG, "onNewIntent() scheme: " + scheme);
            if (data != null && type != null) {
                getContactFormUri(data, type);
            }
        }

        try {
            // An incoming call that is still ringing brings up the call screen. Lookup failures
            // are printed, and the rest of the intent handling continues.
            CallModel callModel = AppCoreInstances.getSIPAccountManager().getActiveCallModel();

            if (callModel != null && callModel.getState() == SIPCallState.IN_COMING_CALL) {
                startCallScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Activate missed call tab if user clicked on missed call notification.
        Intent incomingIntent = intent;
        String missed_call_notification = null;
        if (incomingIntent != null) {
            missed_call_notification = incomingIntent.getStringExtra("missed_call_notification");
        }
        // Same missed-call and chat routing as onCreate, applied to an intent delivered to the
        // running activity.
        if (missed_call_notification != null && missed_call_notification.equals("navigateMissedCallTab")) {
            // Check setting if user wants to open app, or stay on current app screen.
            boolean missed_call_notification_state = AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getMissedCallNotificationState();
            if (missed_call_notification_state) {
                // Update missed call notification counter
                updateNotificationDrawerMissedCallNotificationCount(incomingIntent);
                // Open missed call tab
                navigateToRecentMissedCallTab();
            }
        }


        // Activate Chatting Activity automatically if notification is click
        if (incomingIntent != null)
        {
            if (incomingIntent.getStringExtra("conversationUuid") != null)
            {
                Intent intent2 = new Intent(this,ChattingActivityMessage.class);
                intent2.putExtra("conversationUuid",incomingIntent.getExtras().getString("conversationUuid") );
                startActivity(intent2);
            }
        }


        // When the messaging service is bound, the intent is handled now. Otherwise setIntent
        // stores it so getIntent returns it later.
        if (xmppConnectionServiceBound) {
            handleIntent(intent, ChattingActivityMessage.class);
        } else {
            setIntent(intent);
        }
    }

    public void broadcastWifiConnectivity()
    {
        // Below API 24 (N), a CONNECTIVITY_ACTION receiver reports through onStateChange. From API
        // 24 on, a Wi-Fi-only NetworkCallback is used. onDestroy releases whichever one was
        // created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            broadcastWifiReceiver = new ConnectionBroadcastReceiver(MainActivity.this);
            this.registerReceiver(broadcastWifiReceiver, wifiFilter);

            Log.i(TAG, "broadcastWifiConnectivity: Legacy");
        }
        else
        {
            connectionStateMonitor = new ConnectionStateMonitor();
            connectionStateMonitor.enable(getApplicationContext());
            Log.i(TAG, "broadcastWifiConnectivity: Advanced");
        }
    }

    /**
     * Wi-Fi-only network callback: onAvailable posts 7 and onLost posts 8 to this activity's
     * handler, subject to the first-callback rule on initial.
     */
    public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {

        private NetworkRequest networkRequest;

        /**
         * Swallows the first onAvailable after each enable() when a Wi-Fi network is already up,
         * because registering reports it. Example: Wi-Fi is up at registration, so the first
         * callback only sets this flag; a drop then sends 8 and the reconnect sends 7. If Wi-Fi is
         * down at registration, no connection is skipped.
         */
        private Boolean initial = false;

        public ConnectionStateMonitor() {
            // Limits callbacks to networks with Wi-Fi transport, so mobile data changes never
            // reach this monitor.
            networkRequest = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build();
        }

        public void enable(Context context)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null)
            {
                // Set before every registration so the first callback is treated as a state report
                // only when Wi-Fi is already up.
                initial = !isWifiConnected(connectivityManager);
                connectivityManager.registerNetworkCallback(networkRequest, this);
            }
        }

        private boolean isWifiConnected(ConnectivityManager connectivityManager)
        {
            // Returns true when any known network has Wi-Fi transport. Networks whose capabilities
            // are null are skipped, and no networks gives false.
            for (Network network : connectivityManager.getAllNetworks())
            {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                {
                    return true;
                }
            }
            return false;
        }

        public void disable(Context context)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null)
            {
                // Must be called with the same instance that enable registered, which onDestroy
                // does through connectionStateMonitor.
                connectivityManager.unregisterNetworkCallback(this);
            }
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            Log.w("CONNECTIVITY", "onAvailable-> " + network.toString());
            Log.w("CONNECTIVITY", "initial-> " + initial);

            // the first callback after registering only reports the current state
            if (initial == true)
            {
                connectionBroadCastMessageToMainActivity(7);
            }
            else
            {
                initial = true;
            }
        }


        @Override
        public void onLost(Network network) {
            super.onLost(network);

            Log.w("CONNECTIVITY", "onLost-> " + network.toString());

            // Every lost Wi-Fi network posts 8, with no first-callback filter.
            connectionBroadCastMessageToMainActivity(8);
        }
    }

    private void initializeProfileViewSelection() {
        // A fresh list and adapter are created on each call, so old rows are gone until
        // updateProfiles repopulates this list. Every static drawer view is rebound to this
        // activity's layout.
        profiles = new ArrayList<>();
        navigationDrawerAccountSelectionAdapter = new NavigationDrawerAccountSelectionAdapter(this, R.layout.navigation_drawer_account_selection, profiles);


        navigationBarItem = (LinearLayout) findViewById(R.id.navigation_drawer_linearLayout_entries_root_view);

        profileMainContainer = (FrameLayout) findViewById(R.id.navigation_drawer_account_view);
        addAccountContainer = (LinearLayout) findViewById(R.id.addAccountLinearLayout);
        addAccountFrameLayout = (FrameLayout) findViewById(R.id.nav_drawer_addAccount);

        defaultProfileDisplayName = (TextView) findViewById(R.id.navigation_drawer_account_information_display_name);
        defaultProfileExt = (TextView) findViewById(R.id.navigation_drawer_account_information_display_extension);
        defaultProfileType = (TextView) findViewById(R.id.navigation_drawer_account_information_display_type);
        defaultProfileStatus = (CircleImageView) findViewById(R.id.default_profile_status_view);

        defaultProfileSelection = (LinearLayout) findViewById(R.id.profile_name_container);

        Log.d("Crash", "profiles: " + profiles);
        Log.d("Crash", "navigationDrawerAccountSelectionAdapter: " + navigationDrawerAccountSelectionAdapter);

        profileSelectionListView = (ListView) findViewById(R.id.profile_selection_listview);
        profileSelectionListView.setAdapter(navigationDrawerAccountSelectionAdapter);
    }

    private void setNavigationDrawerAddAccountListener() {
        addAccountFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawerLayout();
                // Lite builds allow adding an account only while no secure and no non-secure
                // profile exists. Otherwise an upgrade hint is shown.
                if (SkylarVersion.type == SkylarVersionType.LITE) {
                    List<Profile> secureList = getProfileList(true);
                    List<Profile> nonSecureList = getProfileList(false);
                    if (secureList.size() == 0 && nonSecureList.size() == 0) {
                        startProfileDetailsActivity();
                    } else {
                        CustomToast.makeText(getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), Toast.LENGTH_LONG).show();
                    }
                } else {
                    startProfileDetailsActivity();
                }
            }
        });
    }

    private void startProfileDetailsActivity() {
        Log.i("Big_day", "startProfileDetailsActivity()");
        // Pre-set-account builds never open the details screen. The profile extra is set to null
        // on this add-account path.
        if (!BuildConfig.IS_PRE_SET_ACCOUNT) {
            Intent profileDetailsIntent = new Intent(getApplicationContext(), ProfileDetailsActivity.class);
            profileDetailsIntent.putExtra("profile", (Profile) null);

            profileDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(profileDetailsIntent);
        }
    }

    /**
     * Static, so it uses the static defaultProfileSelection. initializeProfileViewSelection must
     * have assigned it first, as onCreate ensures.
     */
    public static void setNavigationDrawerAccountSelectionListener() {

        defaultProfileSelection.setOnClickListener(defaultProfileSelectionListener);

    }

    public static View.OnClickListener defaultProfileSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the drawer between the profile-selection views and the navigation entries,
            // using the clicked view's selected state as the current mode.
            if (v.isSelected()) {
                v.setSelected(false);
                defaultProfileSelection.setSelected(false);
                addAccountContainer.setVisibility(View.GONE);
                profileSelectionListView.setVisibility(View.GONE);

                navigationBarItem.setVisibility(View.VISIBLE);

            } else {
                v.setSelected(true);
                defaultProfileSelection.setSelected(true);

                navigationBarItem.setVisibility(View.GONE);

                addAccountContainer.setVisibility(View.VISIBLE);
                profileSelectionListView.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Example: with profiles A (default), B and C, row 0 is B. B becomes the default id,
     * updateProfiles moves A into the list and B into the header, and the SIP manager's default
     * follows when accounts exist.
     */
    private void clickOnProfileRow(int row) {
        Profile selectedProfile = profiles.get(row);

        AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setDefaultAccountId(selectedProfile.getId());
        updateProfiles();

        try {
            if (AppCoreInstances.getSIPAccountManager().isAccountExist()) {
                Account account = AppCoreInstances.getSIPAccountManager().getAccount(selectedProfile.getId());

                AppCoreInstances.getSIPAccountManager().setDefaultAccount(account.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyProfileChange();
    }

    private void updateUIForTransferCall(CallModel call_model, String destination, String source) {
        Log.d("Transfer", "call_state: " + call_model.getState());
        // TRANSFERRING and DISCONNECTED refresh the dial pad, recent list, recent detail and
        // contact detail. Success and failure only show a toast, and an empty destination gives
        // the shorter message.
        if (call_model.getState() == SIPCallState.TRANSFERRING) {
            if (TextUtils.isEmpty(destination)) {
                Toast.makeText(getBaseContext(), "Call transferring...", Toast.LENGTH_SHORT).show();
                
            } else {
                Toast.makeText(getBaseContext(), "Call transferring from " + source + " to " + destination, Toast.LENGTH_SHORT).show();
            }

            throwMessageToDialpad();
            throwMessageToRecentList();
            throwMessageToRecentDetail();
            throwMessageToContactDetail();
        } else if (call_model.getState() == SIPCallState.TRANSFER_SUCCESS) {
            if (TextUtils.isEmpty(destination)) {
                Toast.makeText(getBaseContext(), "Successfully call transferred.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Successfully call transferred from " + source + " to " + destination, Toast.LENGTH_SHORT).show();
            }
        } else if (call_model.getState() == SIPCallState.TRANSFER_FAILED) {
            Toast.makeText(getBaseContext(), "Failed to transfer call.", Toast.LENGTH_SHORT).show();
        } else if (call_model.getState() == SIPCallState.DISCONNECTED) {
            throwMessageToDialpad();
            throwMessageToRecentList();
            throwMessageToRecentDetail();
            throwMessageToContactDetail();
        }
    }

    /**
     * Each notifier below builds a what 3 message with its own action_type and sends it only when
     * the target's static handler exists. A screen that is not alive is skipped silently.
     */
    private void throwMessageToDialpad() {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 1);
        message.setData(bundle);
        if (DialpadMainFragment.getHandler() != null) {
            message.setTarget(DialpadMainFragment.getHandler());
            message.sendToTarget();
        }
    }

    protected void notifyDialPadUpdate() {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 6);
        message.setData(bundle);
        if (DialpadMainFragment.getHandler() != null) {
            message.setTarget(DialpadMainFragment.getHandler());
            message.sendToTarget();
        }
    }

    private void throwMessageToRecentList() {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 1);
        message.setData(bundle);
        if (RecentListFragment.getHandler() != null) {
            message.setTarget(RecentListFragment.getHandler());
            message.sendToTarget();
        }
    }

    private void throwMessageToRecentDetail() {
        Log.d("Transfer_UI", "throwMessageToRecentDetail()");
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 1);
        message.setData(bundle);
        if (RecentDetailsFragment.getHandler() != null) {
            message.setTarget(RecentDetailsFragment.getHandler());
            message.sendToTarget();
        }
    }

    private void throwMessageToContactDetail() {
        Log.d("Transfer_UI", "throwMessageToContactDetail()");
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 1);
        message.setData(bundle);
        if (ContactDetailsFragment.getHandler() != null) {
            message.setTarget(ContactDetailsFragment.getHandler());
            message.sendToTarget();
        }
    }

    private void notifyProfileRegistrationChange() {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 0);
        message.setData(bundle);


        if (ProfileSettingsActivity.getHandler() != null) {
            Log.d("SipAccount", "MainActivity()->notifyProfileRegistrationChange()->ProfileSettingsActivity.getHandlerForMHF(): " + ProfileSettingsActivity.getHandler());
            message.setTarget(ProfileSettingsActivity.getHandler());
            message.sendToTarget();
        }
    }

    private void notifyNavigationAccountListAdapter()
    {
        // The list height is set before notifyDataSetChanged so the refreshed rows lay out in the
        // new size. syncState then re-aligns the toggle icon.
        adjustProfileListHeight();
        navigationDrawerAccountSelectionAdapter.notifyDataSetChanged();
        mActionBarDrawerToggle.syncState();
    }

    private void adjustProfileListHeight() {
        // More than six rows caps the list at six times the first row's measured height. Example:
        // 8 profiles with 72 px rows give a 432 px scrolling list, and six or fewer wrap their
        // content.
        if (navigationDrawerAccountSelectionAdapter.getCount() > 6) {
            View listItem = navigationDrawerAccountSelectionAdapter.getView(0, null, profileSelectionListView);
            listItem.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listItem.getMeasuredHeight() * 6);
            profileSelectionListView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            profileSelectionListView.setLayoutParams(params);
        }
    }

    /**
     * Reads the stored profiles and, when there is at least one, rebuilds the list from scratch.
     * The row whose id equals the default account id goes to the header, and all others go to the
     * adapter. With no rows, the header shows the not-ready state.
     */
    private void updateProfiles() {
        List<ProfileDataModel> profile_models = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles(true);
        AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles();

        if (profile_models != null && profile_models.size() > 0) {
            profiles.clear();

            for (ProfileDataModel profile_model : profile_models)
            {
                Profile profile = new Profile(profile_model.getId(), profile_model.getProfile_name(), profile_model.getExtension(), profile_model.getPassword(), profile_model.getServer_address(), profile_model.getServer_port(),
                        profile_model.isSecured(), profile_model.isUseZrtp(), profile_model.isSecuredAccount(), profile_model.isIn_band(), profile_model.isOut_band(), profile_model.getSip_profile_type(), profile_model.getProfile_type(), profile_model.isSecure_message(),
                        profile_model.getDisplay_name(), profile_model.getRing_group());

                profile.setEnabled(profile_model.isProfile_state());
                profile.setRegistered(profile_model.is_registered());
                profile.setRegistrationMessage(profile_model.getRegistration_msg());
                profile.setRegistrationMessage(profile_model.getRegistration_msg());

                profile.setMessageStatus(profile_model.isMessaging_status());

                // If no row matches the default id, the header is not updated and every profile
                // lands in the list.
                if (profile_model.getId() == AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId()) {
                    profile.setDefault(true);
                    updateDefaultProfile(profile);
                } else {
                    profiles.add(profile);
                }
            }
            notifyNavigationAccountListAdapter();
        } else {
            showNotReadyState();
        }
    }

    private void showNotReadyState() {
        List<ProfileDataModel> all_profiles_list = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles();

        String notReadyText;
        // One or more stored profiles shows the not-ready text; none shows the not-configured
        // text. The same text goes into the foreground notification.
        if (all_profiles_list != null && all_profiles_list.size() >= 1) {
            // Not Ready
            notReadyText = getResources().getString(R.string.reg_status_not_ready);
        } else {
            // Not Configured
            notReadyText = getResources().getString(R.string.reg_status_not_Configured);
        }

        defaultProfileDisplayName.setText(notReadyText);
        defaultProfileExt.setVisibility(View.GONE);
        defaultProfileType.setVisibility(View.GONE);
        defaultProfileStatus.setImageResource(R.drawable.nav_unregistered_profile);
        setToolbarSubTitleStyle("", this.getResources().getString(com.wang.avi.R.string.app_name));
        // Clearing the native dialer number means no number is offered to the native dialer while
        // no profile is ready.
        NativeDialerManager.setPhoneNumber("");

        AppCoreInstances.getSIPAccountManager().updateForegroundNotification(notReadyText);
    }

    private void updateDefaultProfile(Profile profile) {
        // Fills the drawer header with the name, formatted extension and profile type. When
        // accounts exist, it also sets the status icon, native dialer number, notification and
        // subtitle from the matching SIP account.
        defaultProfileDisplayName.setText(profile.getName());
        defaultProfileExt.setVisibility(View.VISIBLE);
        defaultProfileExt.setText(CommonMethods.getFormatedPhoneNumber(profile.getPhoneNumber(),this.getApplicationContext()));
        defaultProfileType.setText(" - " + profile.getProfileType().toString());
        defaultProfileType.setVisibility(View.VISIBLE);

        try {
            if (AppCoreInstances.getSIPAccountManager().isAccountExist()) {

                Account account = AppCoreInstances.getSIPAccountManager().getAccount(profile.getId());

                // status.text
                if (account.getStatus().getValue().equalsIgnoreCase("Registered")) {
                    defaultProfileStatus.setImageResource(R.drawable.nav_registered_profile);
                    NativeDialerManager.setPhoneNumber(CommonMethods.getFormatedPhoneNumber(profile.getPhoneNumber(),getApplicationContext()));
                }
                else
                {
                    defaultProfileStatus.setImageResource(R.drawable.nav_unregistered_profile);
                    NativeDialerManager.setPhoneNumber("");
                }

                // The foreground notification changes only when the status is not IN_PROGRESS and
                // differs from the last recorded one, which is then stored. Example: a last status
                // of registered followed by registered again leaves the notification as it is.
                if (account.getStatus() != SIPRegistrationStatus.IN_PROGRESS && account.getStatus() != account.getLastStatus())
                {
                    AppCoreInstances.getSIPAccountManager().getAccount(profile.getId()).setLastStatus(account.getStatus());
                    String contentText = account.getAccountName() + " - " + account.getStatus().getValue();
                    AppCoreInstances.getSIPAccountManager().updateForegroundNotification(contentText);
                }

                setToolbarSubTitleStyle(account.getStatus().getValue(), profile.getName());
            }
        } catch (Exception e)
        {
            // Any failure, such as an account lookup that throws, leaves an empty status subtitle
            // and the unregistered icon.
            e.printStackTrace();
            setToolbarSubTitleStyle("",profile.getName());
            defaultProfileStatus.setImageResource(R.drawable.nav_unregistered_profile);
        }
    }

    private void initializeProfiles() {
        // Pre-set builds create the built-in account from resources the first time no profile is
        // stored. Both build types then mark every stored profile offline until a registration
        // message writes the real state.
        if (BuildConfig.IS_PRE_SET_ACCOUNT) {
            try {
                List<ProfileDataModel> all_profiles_list = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles(true);
                if (all_profiles_list != null && all_profiles_list.size() == 0) {
                    Profile profile = new Profile();
                    profile.setName(getApplicationContext().getResources().getString(R.string.pre_set_acc_name));
                    profile.setPhoneNumber(getApplicationContext().getResources().getString(R.string.pre_set_acc_ext));
                    profile.setPassword(getApplicationContext().getResources().getString(R.string.pre_set_acc_pass));
                    profile.setDomain(getApplicationContext().getResources().getString(R.string.pre_set_acc_domain));
                    profile.setSecuredCall(getApplicationContext().getResources().getBoolean(R.bool.pre_set_acc_is_secured_call));
                    profile.setInBand(true);
                    profile.setOutBand(true);
                    profile.setEnabled(true);
                    profile.setRegistered(false);
                    profile.setRegistrationMessage(getResources().getString(R.string.reg_status_offline));

                    // create default account
                    ProfileDataModel profileDataModel = new ProfileDataModel(profile.getName(), true, ProfileType.SIP, profile.getPhoneNumber()
                            , profile.getPassword(), profile.getDomain(), profile.getPort(), profile.isSecuredCall(), profile.isUseZRTP()
                            , profile.isSecuredAccount(), profile.isInBand(), profile.isOutBand(), profile.getSipProfileType(), false);
                    AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.create(profileDataModel);

                    // send message to service to create account
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_which_ui", 6);
                    bundle.putInt("action_type", 20);
                    // The service is told which stored row to turn into a SIP account through
                    // account_id, with from_which_ui 6 and action_type 20.
                    bundle.putInt("account_id", profileDataModel.getId());

                    Message message = new Message();
                    message.what = 1;
                    message.setData(bundle);
                    AppConstants.getVoipServiceManager().sendMessageToService(message);

                    // get all profiles again and set the default account
                    all_profiles_list = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles(true);

                    // Exactly one profile after creation means the new row is the only one, so it
                    // becomes the default account id.
                    if (all_profiles_list != null && all_profiles_list.size() == 1) {
                        // If it is the first account, then set the default
                        AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setDefaultAccountId(profileDataModel.getId());
                    }

                }

                // set all profiles to not registered
                if (all_profiles_list != null && all_profiles_list.size() > 0) {
                    // The re-read list from the creation step is reused here, so the new account
                    // is also marked offline and updated in the store.
                    for (ProfileDataModel profile_model : all_profiles_list) {
                        profile_model.setIs_registered(false);
                        profile_model.setRegistration_msg(getResources().getString(R.string.reg_status_offline));
                        AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.update(profile_model);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else
        {
            try {
                List<ProfileDataModel> all_profiles_list = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles(true);

                // set all profiles to not registered
                if (all_profiles_list != null && all_profiles_list.size() > 0) {
                    for (ProfileDataModel profile_model : all_profiles_list) {
                        profile_model.setIs_registered(false);
                        profile_model.setRegistration_msg(getResources().getString(R.string.reg_status_offline));
                        AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.update(profile_model);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onKeyStatusUpdated(AxolotlService.FetchStatus status) {
        // Key fetch results only trigger a UI refresh here.
        refreshUi();
    }

    @Override
    public void onStateChange(boolean state) {
        // Legacy receiver path (below API 24): true maps to 7 and false to 8, the same codes the
        // network callback sends.
        if(state)
        {
            connectionBroadCastMessageToMainActivity(7);
        }
        else
        {
            connectionBroadCastMessageToMainActivity(8);
        }
    }

    /**
     * Wraps the status as what 2 with action_type 6 and delivers it to the static handler, so
     * handleMessage runs on the main thread. When no handler exists the message is not sent.
     */
    private void connectionBroadCastMessageToMainActivity(int connectivityStatus)
    {
        Message msg = new Message();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 6);
        bundle.putInt("connectivity_status_type", connectivityStatus);
        msg.setData(bundle);

        if (MainActivity.getMainActivityHandler() != null) {
            msg.setTarget(MainActivity.getMainActivityHandler());
            msg.sendToTarget();
        }
    }

    @Override
    public void clearHistoryDialog(Conversation conversation) {
        super.clearHistoryDialog(conversation);
    }

    @Override
    public void onAddBuddy() {
    }

    public void onDeleteBuddyFromHistory(XmppBuddy xmppBuddy) {
        // Removing a buddy from message history uses the base-class deletion directly.
        // onDeleteBuddy below reaches the same deleteXmppBuddy.
        super.deleteXmppBuddy(xmppBuddy);
    }

    @Override
    public void onDeleteBuddy(XmppBuddy xmppBuddy) {

        deleteXmppBuddy(xmppBuddy);
    }

    @Override
    public void onDetailsBuddy(XmppBuddy xmppBuddy) {

        // Opens buddy details with a null second argument.
        switchToBuddyDetails(xmppBuddy, null);
    }

    @Override
    public void onToggleBuddyBlock(XmppBuddy xmppBuddy, boolean isBlocked) {
        toggleBlockBuddy(xmppBuddy, isBlocked);
    }


    /**
     * Once the messaging service connects, it is marked foreground and given the callbacks that
     * set this activity as the notification target, plus the logo and color; a kept "Message via"
     * number is tried (messageContactNumber).
     */
    @Override
    public void onBackendConnected() {
        xmppConnectionService.getNotificationService().setIsInForeground(true);
        xmppConnectionService.setOnSetNotificationClass(this);
        xmppConnectionService.setOnSetAppColor(this);
        xmppConnectionService.setOnSetAppLogo(this);
        messageContactNumber();
    }

    public interface CheckMsgHistoryListItemSelected
    {
        void isMsgHistoryListItemSelected();
    }

    /**
     * Sends what 3 with action_type 2 to the recent list. The message and contact search resets
     * below use action_types 3 and 8 for their own handlers.
     */
    public void resetRecentListSelection() {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 2);
        message.setData(bundle);
        if (RecentListFragment.getHandler() != null) {
            message.setTarget(RecentListFragment.getHandler());
            message.sendToTarget();
        }
    }

    public void resetMessageSearchView() {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 3);
        message.setData(bundle);
        if (MessageHistoryListFragment.getHandlerForMHL() != null) {
            message.setTarget(MessageHistoryListFragment.getHandlerForMHL());
            message.sendToTarget();
        }
    }

    public void resetContactSearchView() {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 8);
        message.setData(bundle);
        if (ContactListFragment.getHandler() != null) {
            message.setTarget(ContactListFragment.getHandler());
            message.sendToTarget();
        }
    }

    @Override
    public void OnUpdateBlockList(OnUpdateBlocklist.Status status) {
        refreshUi();
    }

    /**
     * Every messaging update callback refreshes the UI; a roster or account status change also
     * tries a kept "Message via" number.
     */
    @Override
    public void onConversationUpdate() {
        refreshUi();
    }

    @Override
    public void onAccountUpdate() {

        refreshUi();
    }

    @Override
    public void onRosterUpdate() {
        refreshUi();
        messageContactNumber();
    }

    @Override
    public void onSetNotificationClass() {
        // Makes the messaging notifications open this activity when tapped.
        xmppConnectionService.getNotificationService().setNotificationClass(MainActivity.class);
    }

    @Override
    public void onSetAppLogo() {
        // Hands the launcher icons to the notification service as the small and large logos.
        xmppConnectionService.getNotificationService().setAppLogo(R.mipmap.ic_launcher, R.mipmap.ic_launcher_material);
    }

    @Override
    public void onSetAppColor() {
        // The notification accent color comes from the app_color resource.
        xmppConnectionService.getNotificationService().setAppColor(getResources().getColor(R.color.app_color));
    }
}
