/*
 * Base screen for the app's activities. It builds the tabbed pager and a toolbar whose title and
 * subtitle show SIP and XMPP registration state, and it sends commands to the VoIP service as
 * Message objects whose Bundle carries integer action codes. It turns XMPP roster, account,
 * conversation and block-list callbacks into refreshes, and it passes list updates to the contact
 * and message-history fragments through their static handlers. Profile rows from the SDK database
 * are converted into Profile objects, and the first XMPP account is created, replaced, enabled or
 * disabled for the default profile. onCreate must run before init_slider and the toolbar methods,
 * because they read the context field it sets, and the XMPP helpers need xmppConnectionService to
 * be bound.
 */
package com.sb.app.common;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.BackToCallService;
import com.sb.app.application.MainActivity;
import com.sb.app.application.SlidingTabLayoutView;
import com.sb.app.application.TabConfig;
import com.sb.app.application.ViewPagerAdapter;
import com.sb.app.application.VoipService;
import com.sb.app.application.util.DeviceOverview;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.application.util.TabSequence;
import com.sb.app.call.CallModel;
import com.sb.app.contact.ContactListFragment;
import com.sb.app.contact.contacticonmarge.AccountGeneral;
import com.sb.app.message.ui.BuddyDetailsActivity;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.app.message.ui.MessageHistoryListFragment;
import com.sb.app.profile.Account;
import com.sb.app.settings.About;
import com.sb.app.telecom.NativeDialerManager;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.BuildConfig;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.services.XmppConnectionService;
import com.sb.sdk.messagemanager.ui.OmemoActivity;
import com.sb.sdk.messagemanager.utils.XmppUri;
import com.sb.sdk.messagemanager.xmpp.OnUpdateBlocklist;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.ServerType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements four XMPP listener interfaces. The block-list, conversation and account callbacks
 * only call refreshUi, and the roster callback also asks the contact list handler to update.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public abstract class BaseActivity extends OmemoActivity implements XmppConnectionService.OnRosterUpdate, OnUpdateBlocklist, XmppConnectionService.OnAccountUpdate, XmppConnectionService.OnConversationUpdate {

    /**
     * Request code passed to startActivityForResult when the overlay settings screen opens, so
     * that an onActivityResult override can tell that result apart from others.
     */
    protected static final int OVERLAY_PERMISSION_CODE = 5463;
    private static final String TAG = "BaseActivity";

    // XMPP logs
    private static final String TAG_XMPP = "xmpp_message";
    private static final String TAG_SERVICE = "App_Service";
    /**
     * Static, so one value is shared by every instance of every subclass. It is flipped on the UI
     * thread only in InProgressStateAsyncTask.onPostExecute.
     */
    protected static boolean mInProgressState = false;    // toggled by InProgressStateAsyncTask
    protected Toolbar toolbar;
    protected ViewPagerAdapter adapter;
    protected SlidingTabLayoutView tabs;
    protected ViewPager pager;
    protected Context context;
    protected InProgressStateAsyncTask mInProgressStateAsyncTask;
    /**
     * Registered in init_slider after the first setCurrentItem, so the initial selection of tab 0
     * does not reach it. Both scrolling and selecting hide the soft keyboard, so dragging between
     * tabs dismisses it too.
     */
    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            hideKeyboard();
        }

        @Override
        public void onPageSelected(int position) {
            hideKeyboard();

            // Stays null until a subclass calls setUpdateProfileStatus, so page changes before
            // that skip the profile status refresh.
            if (updateProfileStatus != null)
                updateProfileStatus.onUpdateProfileStatus();

            if (position == TabConfig.getHistoryTabIndex())  // history tab selected
            {
                // Calls through MainActivity's static instance without a null check, so the pager
                // must only be live while that instance exists.
                MainActivity.getMainActivityInstance().resetRecentListSelection();
            }

            if (position == TabConfig.getContactTabIndex())  // contact tab selected
            {
                MainActivity.getMainActivityInstance().resetContactSearchView();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    protected boolean mInProgressActive = false;
    /**
     * Set by addMessageAccount and used there to skip all work while this account is already
     * ONLINE.
     */
    protected XmppAccount selectedXmppAccount;    // current xmpp account use by local
    protected boolean mOfflineProfileMode = false;
    protected boolean isOnlineTypeAccount = false;
    protected boolean isMessageOnline = true;
    protected boolean isDefaultOnlineProSelected = true;
    /**
     * Per instance, so it only stops this activity from calling startService twice. A separate
     * instance starts with false.
     */
    private boolean serviceStarted = false;
    /** The number of an opened "Call via" row, until its call is handed to VoipService. */
    private String contactCallNumber;
    /** The number of an opened "Message via" row, until its chat opens. */
    private String contactMessageNumber;
    public boolean doStartBackToCallWidget = true;
    private UpdateProfileStatus updateProfileStatus;
    /**
     * Given to AccountManager.addAccount by addNewAccount. getResult throws when the flow is
     * cancelled or fails, and those exceptions are printed rather than passed on.
     */
    private AccountManagerCallback<Bundle> accountManagerCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Log.d("ContactSyncManager", "Account Manager Callback: " + future.getResult().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("AppCycleCheck", "BaseActivity->onCreate");
        // init_slider and setToolbarSubTitleStyle read resources through this field, so both must
        // run after this assignment.
        context = getBaseContext();
    }

    @Override
    protected void onStart() {
        Log.v("AppCycleCheck", "BaseActivity->onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("AppCycleCheck", "BaseActivity->onResume");
        // onPause clears the flag again. Android pauses the outgoing activity before the incoming
        // one resumes, so switching between two subclasses ends with the flag true.
        AppConstants.setAppForegroundState(true);
        // The back-to-call widget is requested only when native calling is enabled, at least one
        // SIP call exists, no widget is alive yet and the overlay permission check passes.
        if (NativeDialerManager.isNativeCallingAccountEnabled() && AppCoreInstances.getSIPAccountManager().getTotalCalls() > 0
                && (!BackToCallService.isAliveBackToCallWidget())) {
            if (checkSystemOverlayPermission()) {
                // The active call's model supplies the call id for the bundle and also travels as
                // the message's obj.
                CallModel currentCallModel = AppCoreInstances.getSIPAccountManager().getActiveCallModel();
                Bundle bundle = new Bundle();
                bundle.putInt("from_which_ui", 8);
                bundle.putInt("call_id", currentCallModel.getCallId());
                bundle.putInt("call_screen_type", 4);
                bundle.putInt("action_type", 15);

                Message mMessage = new Message();
                mMessage.what = 1;
                mMessage.obj = currentCallModel;
                mMessage.setData(bundle);

                // The service handles the message according to its what value of 1 and the bundle
                // codes set above.
                AppConstants.getVoipServiceManager().sendMessageToService(mMessage);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppConstants.setAppForegroundState(false);
    }

    @Override
    protected void onDestroy() {
        Log.v("AppCycleCheck", "BaseActivity->onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean messaging() {
        // Messaging is on only when the messaging flags of both the app's and the SDK's
        // BuildConfig are true.
        return BuildConfig.MESSAGING && com.sbsoftphonesdk.BuildConfig.MESSAGING;
    }

    /**
     * Precondition: the content view must already contain tool_bar, pager and tabs, and onCreate
     * must have set context.
     */
    protected void init_slider() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_default)));
        toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyle);
        setSupportActionBar(toolbar);
        // Creating The ViewPagerAdapter and Passing Fragment Manager,Titles fot the Tabs and Number Of Tabs.
        TypedArray imgs = getResources().obtainTypedArray(R.array.tabs_name);
        // Tab titles come from the tabs_name array, one string per tab, in resource order.
        String[] titles_tabs = new String[imgs.length()];
        for (int i = 0; i < imgs.length(); i++) {
            titles_tabs[i] = imgs.getString(i);
        }

        TypedArray icons = getResources().obtainTypedArray(R.array.tabs_icon);
        int[] imageResId = new int[icons.length()];

        for (int i = 0; i < icons.length(); i++) {
            // An icon entry that is not a resource reference becomes -1 instead of throwing.
            imageResId[i] = icons.getResourceId(i, -1);
        }

        TabSequence[] tabSequence = TabConfig.getTabSequence();
        // The title array, the icon array and TabConfig's tab sequence are handed to the adapter
        // together.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), titles_tabs, imageResId, tabSequence);

        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Tab 0 is selected before the page listener is added, so this first selection does not
        // fire onPageSelected.
        pager.setCurrentItem(0, true);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayoutView) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);
        // Added last, so only selections made by the user or later code reach the listener.
        pager.addOnPageChangeListener(myOnPageChangeListener);
    }

    @Override
    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = getCurrentFocus();
        Log.i("CurrentFocus", "Current Focus: " + view);
        // Without a focused view there is no window token to pass, and the keyboard is left as it
        // is.
        if (view == null)
            return;

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showChangePasswordErrorDialog(String title, String message) {
        DialogAlert dialogAlert = new DialogAlert();
        Bundle bundle = new Bundle();
        // The sign-out tracking flag is set before the dialog is shown, so it is already true
        // while the dialog is on screen.
        AppConstants.setSignOutTrackFlag(true);
        bundle.putString("args_title", title);
        bundle.putString("args_message", message);
        bundle.putInt("args_type", 1);
        dialogAlert.setArguments(bundle);
        // The dialog is added under a tag read from a string resource, so it can be found again by
        // that tag in the fragment manager.
        dialogAlert.show(getSupportFragmentManager(), getResources().getString(R.string.change_password_fail_dialog));
    }

    protected void updateNotificationDrawerMissedCallNotificationCount(Intent i) {
        // Update missedCallNotification count here
        String callNumber = i.getStringExtra("missed_call_notification_phone_number");
        int thisNumberCount;
        // The stored preference is a JSON object that maps a phone number to its missed-call
        // count, for example {"5551":3}.
        String previousMissedCallNotification = AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getMissedCallNotificationCount();

        HashMap<String, Integer> nameValuePairs = new Gson().fromJson(previousMissedCallNotification, new TypeToken<HashMap<String, Integer>>() {
        }.getType());

        // Only a number that is already a key is touched. For {"5551":3} and the number "5551",
        // the stored value becomes {"5551":0}. Any other number leaves the preference unchanged.
        if (nameValuePairs.containsKey(callNumber)) {
            // Key exists in Map
            thisNumberCount = 0;
            nameValuePairs.put(callNumber, thisNumberCount);   // If exist then reset count.
            AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setMissedCallNotificationCount(new Gson().toJson(nameValuePairs));
        }
    }

    protected void navigateToRecentMissedCallTab() {
        // Clears the missed-call notification state and stores the "Missed Calls" filter before
        // the page change, which then fires onPageSelected for the history tab.
        AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setMissedCallNotificationState(false);
        AppSharedPreferences.setRecentCallListType("Missed Calls");
        // Uses the pager built in init_slider, so it throws if init_slider has not run yet.
        pager.setCurrentItem(TabConfig.getHistoryTabIndex()); // enable history tab
    }

    protected void navigateToDialPadTab() {
        pager.setCurrentItem(TabConfig.getDialPadTabIndex()); // enable dialpad tab
    }

    protected void startAboutActivity() {
        Intent intent = new Intent(getBaseContext(), About.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void startDeviceOverviewActivity() {
        Intent intent = new Intent(getBaseContext(), DeviceOverview.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void startCallStatisticsActivity() {
        // The lite version type only shows an upgrade toast. Every other type asks the VoIP
        // service for statistics with action code 19.
        if (SkylarVersion.type == SkylarVersionType.LITE) {
            CustomToast.makeText(getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), Toast.LENGTH_LONG).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("from_which_ui", 0);
            bundle.putInt("action_type", 19);

            Message mMessage = new Message();
            mMessage.what = 1;
            mMessage.setData(bundle);

            AppConstants.getVoipServiceManager().sendMessageToService(mMessage);
        }
    }

    protected void setToolbarSubTitleStyle(String status, String versionTitleAccount) {

        // The default profile is read on the calling thread before posting. It may be null, and
        // the second branch checks for that.
        int profileId = AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId();
        final ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(profileId);

        // The toolbar is touched only inside this Runnable on the UI thread, so the method can be
        // called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The two version types excluded here get a status text that depends on the
                // profile and server. Every other type gets a fixed string resource chosen from
                // the status.
                if (SkylarVersion.type != SkylarVersionType.GODIRECT && SkylarVersion.type != SkylarVersionType.FALCONTALK) {
                    switch (status) {

                        case "Registered":

                            toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyleOnline);

                            // From API 24 (N) the two-argument fromHtml with FROM_HTML_MODE_LEGACY
                            // is used, and older APIs fall back to the one-argument form. Every
                            // case below follows this pattern.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_online), Html.FROM_HTML_MODE_LEGACY));

                            } else {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_online)));
                            }
                            break;

                        // Both spellings of the offline state share the offline style and string.
                        case "Not Registered":
                        case "Unregistered":

                            toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyleOffline);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_offline), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_offline)));
                            }
                            break;

                        case "In Progress":

                            toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyleInProcess);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_inprocess), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_inprocess)));
                            }

                            break;

                        case "WiFi Disconnect":

                            toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyleOffline);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.conn_wifi_disconnect), Html.FROM_HTML_MODE_LEGACY));

                            } else {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.conn_wifi_disconnect)));
                            }

                            break;

                        case "GSM Disconnect":

                            toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyleOffline);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.conn_gsm_disconnect), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.conn_gsm_disconnect)));
                            }

                            break;

                        default:

                            // Any unlisted status, for example an empty string, falls through to
                            // here, and the text depends on whether any profile exists.
                            List<ProfileDataModel> accounts = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles();

                            // An empty list shows "not configured". A null list fails the first
                            // test and shows "not ready".
                            if (accounts != null && accounts.size() <= 0) {

                                toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyleOffline);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_not_Configured), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_not_Configured)));
                                }
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_not_Configured)));
                            } else {

                                toolbar.setSubtitleTextAppearance(context, R.style.SubTitleTextStyleOffline);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_not_ready), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_not_ready)));
                                }
                                toolbar.setSubtitle(Html.fromHtml(context.getResources().getString(R.string.reg_status_not_ready)));
                            }
                            break;
                    }
                    // Runs after the subtitle is set. With an empty title, setToolbarTitleStyle
                    // clears that subtitle and shows the not-ready string as the title instead.
                    setToolbarTitleStyle(versionTitleAccount);
                } else {

                    // The text stays empty unless a branch below fills it, so an inactive session
                    // on the default online profile leaves tab 0 with an empty subtitle.
                    CharSequence text = "";
                    String color = "";
                    String builderForSpannable = "";

                    switch (status) {
                        case "Registered":

                            // If registered that means Sip Account is ONLINE
                            color = "#7EB338";
                            builderForSpannable = context.getResources().getString(R.string.contact_status_online);
                            break;

                        case "In Progress":

                            // Each "In Progress" update starts a new task on the serial executor
                            // and overwrites the field. Only the latest task can be cancelled by
                            // the default case, and earlier queued ones still flip
                            // mInProgressState.
                            mInProgressStateAsyncTask = new InProgressStateAsyncTask();
                            mInProgressStateAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, versionTitleAccount);
                            // With an empty title, the color and text stay empty, so the HTML
                            // below wraps an empty string.
                            if (!versionTitleAccount.isEmpty()) {
                                color = "#EE3124";
                                builderForSpannable = context.getResources().getString(R.string.contact_status_offline);
                            }
                            break;

                        default:

                            /* Apply offline style for rest of the cases */

                            if (mInProgressStateAsyncTask != null) {
                                mInProgressStateAsyncTask.cancel(true);
                                mInProgressStateAsyncTask = null;
                            }

                            color = "#EE3124";
                            builderForSpannable = context.getResources().getString(R.string.contact_status_offline);
                            break;
                    }

                    // Only the default online SIP profile shows the server label. Every other
                    // profile, or a missing profile, takes the else branch, which resets the
                    // server selection.
                    if (profileDataModel != null && profileDataModel.getSip_profile_type() == SipProfileType.ONLINE_DEFAULT) {

                        if (AppSharedPreferences.getSessionIsActive()) {
                            // On the test server a second bold span appends the stored server
                            // label in square brackets after the status word, in a fixed color.
                            if (AppSharedPreferences.getServerType() == ServerType.TEST) {

                                String serverTypeLabel = AppSharedPreferences.getServerTypeLabel();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    text = Html.fromHtml("<b><font color='" + color + "'>" + builderForSpannable + "</font></b>" + "&ensp;<b><font color='#1072b1'>[" + serverTypeLabel + "]</font></b>", Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    text = Html.fromHtml("<b><font color='" + color + "'>" + builderForSpannable + "</font></b>" + "&ensp;<b><font color='#1072b1'>[" + serverTypeLabel + "]</font></b>");
                                }
                            } else { // case Live Server Selected
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    text = Html.fromHtml("<b><font color='" + color + "'>" + builderForSpannable + "</font></b>", Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    text = Html.fromHtml("<b><font color='" + color + "'>" + builderForSpannable + "</font></b>");
                                }
                            }
                        }

                    } else {   // that means Skylar's non-default online account (SIP Account or Offline Account)

                        // The server type and its label both go back to NONE, so a later return to
                        // the default online profile starts without a stale server selection.
                        AppSharedPreferences.setServerType(ServerType.NONE); // resetting application server selection while move to Skylar's non-default account
                        AppSharedPreferences.setServerTypeLabel(ServerType.NONE.getValue());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            text = Html.fromHtml("<b><font color='" + color + "'>" + builderForSpannable + "</font></b>", Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            text = Html.fromHtml("<b><font color='" + color + "'>" + builderForSpannable + "</font></b>");
                        }
                    }

                    // The tab indexes here are literal 0 to 3 rather than TabConfig's. Any other
                    // index leaves the title and subtitle unchanged.
                    int selectedTab = pager.getCurrentItem();

                    switch (selectedTab) {

                        case 0:

                            // In cabin mode without a configured cabin account, an empty title is
                            // passed. setToolbarTitleStyle then shows the not-ready title and
                            // clears the subtitle, and the next line sets the status text again.
                            if (SdkSharedPreferences.getIsCabinMode() && !SdkSharedPreferences.getIsCabinAccountConfigured()) {
                                setToolbarTitleStyle(new String());
                            } else {
                                setToolbarTitleStyle(versionTitleAccount);
                            }

                            toolbar.setSubtitle(text);
                            break;

                        case 1:
                            // The history, contacts and message tabs show a fixed title and no
                            // subtitle, whatever the status.
                            setToolbarTitleStyle(getResources().getString(R.string.title_history_tab));
                            toolbar.setSubtitle("");
                            break;

                        case 2:
                            setToolbarTitleStyle(getResources().getString(R.string.title_contacts_tab));
                            toolbar.setSubtitle("");
                            break;

                        case 3:
                            setToolbarTitleStyle(getResources().getString(R.string.title_message_tab));
                            toolbar.setSubtitle("");
                            break;
                    }
                }
            }
        });
    }

    /**
     * An empty title is replaced by the not-ready string and also clears the subtitle. The bold
     * appearance set here replaces any subtitle appearance chosen earlier in
     * setToolbarSubTitleStyle.
     */
    protected void setToolbarTitleStyle(String versionTitleAccount) {
        if (versionTitleAccount.isEmpty()) {
            versionTitleAccount = getString(R.string.reg_status_not_ready);
            toolbar.setSubtitle("");
        }

        toolbar.setTitle(versionTitleAccount);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
        toolbar.setSubtitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
    }

    /**
     * The URI's last segment is the opened data row's own id. Its raw contact's Phone row gives the
     * number; a "call" row calls it (callContactNumber), a "message" row opens its chat
     * (messageContactNumber).
     */
    protected void getContactFormUri(Uri userInfo, String accountType) {
        // For a URI ending in /data/42, contactId is "42". A URI without path segments gives null,
        // and then both lists stay empty and nothing is called.
        String contactId = userInfo.getLastPathSegment();
        Log.i(TAG, "getContactFormUri() contactId: " + contactId);
        List<String> contactNameArray = new ArrayList<>();
        HashMap<String, String> numbers = new HashMap<>();
        String rawContactId = null;
        if (contactId != null) {
            ContentResolver cr = AppCoreInstances.getAppContext().getContentResolver();
            // Rows are filtered by a fixed account type, not by the accountType parameter.
            // Matching on the row id happens in the loop, so every data row of that account type is
            // read, and each raw contact's Phone number is kept.
            Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[]
                    {ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE, "data1"}, ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?", new String[]{"com.brotecs.skylar"}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String rowRawContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)))) {
                        // Keyed by raw contact id, so when a raw contact has several Phone rows,
                        // the last one the cursor returns wins.
                        numbers.put(rowRawContactId, cursor.getString(cursor.getColumnIndex("data1")));
                    }
                    // The opened row's data1 holds the row's marker, such as "call" or "message",
                    // and it is checked against the strings below.
                    if (contactId.equals(cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID)))) {
                        Log.i(TAG, "getContactFormUri() contactId found");
                        rawContactId = rowRawContactId;
                        contactNameArray.add(cursor.getString(cursor.getColumnIndex("data1")));
                    }
                }
                cursor.close();
            }
            Log.i(TAG, "getContactFormUri() " + contactNameArray.toString());
        }
        // The call or message action runs only when the caller's type equals
        // AccountGeneral.ACCOUNT_MIMETYPE. The cursor work above happens in any case.
        if (accountType.equals(AccountGeneral.ACCOUNT_MIMETYPE)) {
            Log.i(TAG, "getBuddy() account mimtype matched");
            // Example: row 42 has raw contact 7 and data1 "call", and raw contact 7's Phone row
            // holds "12345". Then contactCallNumber becomes "12345" and callContactNumber tries to
            // dial it.
            if (contactNameArray.contains("call") && numbers.get(rawContactId) != null) {
                contactCallNumber = numbers.get(rawContactId);
                callContactNumber();
            }
            if (contactNameArray.contains("message") && numbers.get(rawContactId) != null) {
                contactMessageNumber = numbers.get(rawContactId);
                messageContactNumber();
            }
        }
    }

    /**
     * Hands the number of an opened "Call via" row to VoipService as the dial pad does, once the
     * default account is registered; MainActivity calls it again on each registration change, so
     * a row opened while the app starts is called when its account has registered.
     */
    protected void callContactNumber() {
        try {
            Account account = AppCoreInstances.getSIPAccountManager().getAccount(AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId());
            // While the number is null or the default account is not registered, nothing is sent
            // and the number stays stored for the next call.
            if (contactCallNumber != null && account.isRegistered()) {
                Message message = new Message();
                message.what = 1;
                message.setData(callBundle(contactCallNumber));
                // The field is cleared before sending, so the repeated calls made on registration
                // changes do not dial the same number twice.
                contactCallNumber = null;
                AppConstants.getVoipServiceManager().sendMessageToService(message);
            }
        } catch (NullPointerException e) {
            Log.i(TAG, "callContactNumber() the default account is not added yet");
        }
    }

    /**
     * Opens the chat of an opened "Message via" row's number as the contact details do: the online
     * account's buddy whose JID local part is the number's digits. An online account has its
     * roster, so with none of its buddies matching the toast shows; with no account online yet
     * (the service unbound or connecting) the number is kept, and MainActivity's connect and
     * roster callbacks call this again.
     */
    protected void messageContactNumber() {
        // With no bound XMPP service the number is kept, and a later call after binding retries
        // it.
        if (contactMessageNumber == null || !xmppConnectionServiceBound) {
            return;
        }
        // Only digits are kept, so "+1 (234) 56" becomes "123456", which must equal the buddy
        // JID's local part exactly.
        String buddyJid = contactMessageNumber.replaceAll("[^0-9]", "");
        boolean online = false;
        // Accounts are searched in service order, and the first visible buddy that matches, in the
        // first online account, opens its chat.
        for (XmppAccount account : xmppConnectionService.getAccounts()) {
            if (account.getStatus() == XmppAccount.State.ONLINE) {
                online = true;
                for (XmppBuddy buddy : account.getRoster().getContacts()) {
                    if (buddy.showInRoster() && buddy.getJid().getLocalpart().equals(buddyJid)) {
                        Conversation conversation = xmppConnectionService.findOrCreateConversation(account, buddy.getJid(), false, true);
                        Intent intent = new Intent(this, ChattingActivityMessage.class);
                        intent.putExtra("compose_message", false);
                        intent.setAction("com.sb.sdk.action.VIEW");
                        intent.putExtra("conversationUuid", conversation.getUuid());
                        // Cleared before startActivity, so a roster callback that arrives while
                        // the chat opens does not open it again.
                        contactMessageNumber = null;
                        startActivity(intent);
                        return;
                    }
                }
            }
        }
        // The not-a-buddy toast appears only if at least one account was ONLINE. Otherwise the
        // number stays stored for a later retry.
        if (online) {
            CustomToast.makeText(this, contactMessageNumber + " is not your buddy. Can't send message", Toast.LENGTH_SHORT).show();
            contactMessageNumber = null;
        }
    }

    /**
     * The dial request bundle uses action code 2 and carries the number under dial_number.
     * callContactNumber uses it to build its VoIP service message.
     */
    protected Bundle callBundle(String dialedNumber) {

        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 0);
        bundle.putInt("action_type", 2);
        bundle.putString("dial_number", dialedNumber);

        return bundle;
    }

    public boolean checkSystemOverlayPermission() {
        // Returns false only on API 24 (N) or higher when canDrawOverlays is false. Lower APIs
        // always return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            return false;
        }
        return true;
    }

    public void requestSystemOverlayPermission() {
        startIntentForSystemOverlayPermission();
    }

    private void startIntentForSystemOverlayPermission() {
        // Opens the system screen for this package's "draw over other apps" permission. The result
        // returns under OVERLAY_PERMISSION_CODE.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, OVERLAY_PERMISSION_CODE);
    }

    /**
     * Each notify method builds a message with what 3 and an action_type code, then sends it to a
     * fragment's static handler. When that handler is null the message is dropped, not queued.
     * This one uses action_type 1 for the contact list.
     */
    protected void notifyProfileChange() {
        Message msg = new Message();
        msg.what = 3;

        Bundle b = new Bundle();
        b.putInt("action_type", 1);

        msg.setData(b);

        if (ContactListFragment.getHandler() != null) {
            msg.setTarget(ContactListFragment.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Sends action_type 2 to the contact list. When messaging is on, it also asks the XMPP service
     * to merge phone contacts.
     */
    protected void notifyContactPermissionUpdate(String msg) {
        Message mMessage = new Message();
        mMessage.what = 3;

        Bundle b = new Bundle();
        b.putInt("action_type", 2);

        mMessage.setData(b);

        if (ContactListFragment.getHandler() != null) {
            mMessage.setTarget(ContactListFragment.getHandler());
            mMessage.sendToTarget();
        }

        if (messaging()) {
            notifyContactPermissionUpdateToXmpp();
        }
    }

    protected void notifyContactPermissionUpdateToXmpp() {
        // startService delivers the merge_phone_contacts action to XmppConnectionService and
        // starts that service if it is not already running.
        Intent intent = new Intent(getApplicationContext(), XmppConnectionService.class);
        intent.setAction("merge_phone_contacts");
        startService(intent);
    }

    /**
     * Sends action_type 4 to the contact list handler. onRosterUpdate and refreshUiReal both call
     * it.
     */
    protected void notifyBuddyListUpdate() {
        Message msg = new Message();
        msg.what = 3;

        Bundle b = new Bundle();
        b.putInt("action_type", 4);

        msg.setData(b);

        if (ContactListFragment.getHandler() != null) {
            msg.setTarget(ContactListFragment.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Same pattern as the other notify methods, with action_type 6 for the contact list handler.
     */
    protected void notifyBuddyListAdapterUpdate() {
        Message msg = new Message();
        msg.what = 3;

        Bundle b = new Bundle();
        b.putInt("action_type", 6);

        msg.setData(b);

        if (ContactListFragment.getHandler() != null) {
            msg.setTarget(ContactListFragment.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Goes to the message history list's handler rather than the contact list's, with action_type
     * 100.
     */
    protected void notifyOfflineToMHL() {
        Message msg = new Message();
        msg.what = 3;

        Bundle b = new Bundle();
        b.putInt("action_type", 100);

        msg.setData(b);

        if (MessageHistoryListFragment.getHandlerForMHL() != null) {
            msg.setTarget(MessageHistoryListFragment.getHandlerForMHL());
            msg.sendToTarget();
        }
    }

    /**
     * Same pattern as the other notify methods, with action_type 3 for the contact list handler.
     */
    protected void notifyBuddyListRefreshSetting() {
        Message msg = new Message();
        msg.what = 3;

        Bundle b = new Bundle();
        b.putInt("action_type", 3);

        msg.setData(b);

        if (ContactListFragment.getHandler() != null) {
            msg.setTarget(ContactListFragment.getHandler());
            msg.sendToTarget();
        }
    }

    /**
     * Sends action_type 0 to the message history handler. refreshUiReal calls it after
     * notifyBuddyListUpdate.
     */
    protected void notifyMessageListUpdate() {
        Message msg = new Message();
        msg.what = 3;

        Bundle b = new Bundle();
        b.putInt("action_type", 0);

        msg.setData(b);


        if (MessageHistoryListFragment.getHandlerForMHL() != null) {
            msg.setTarget(MessageHistoryListFragment.getHandlerForMHL());
            msg.sendToTarget();
        }
    }

    /**
     * Asks the VoIP service for the call screen with action code 30 and no call id.
     */
    protected void startCallScreen() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 0);
        bundle.putInt("action_type", 30);

        Message mMessage = new Message();
        mMessage.what = 1;
        mMessage.setData(bundle);

        AppConstants.getVoipServiceManager().sendMessageToService(mMessage);
    }

    /**
     * Only one listener is held, so a second call replaces the first.
     */
    protected void setUpdateProfileStatus(UpdateProfileStatus updateProfileStatus) {
        this.updateProfileStatus = updateProfileStatus;
    }

    /**
     * Converts each stored profile and its dial plans into a Profile. The flag picks online or
     * offline rows and also becomes each profile's enabled state.
     */
    protected ArrayList<Profile> getProfileList(boolean isOnlineProfile) {
        ArrayList<Profile> profileList = new ArrayList<>();
        try {
            List<ProfileDataModel> profiles = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles(isOnlineProfile);
            if (profiles != null) {
                for (ProfileDataModel profileDataModel : profiles) {
                    Profile profile = new Profile(
                            profileDataModel.getId(),
                            profileDataModel.getProfile_name(),
                            profileDataModel.getExtension(),
                            profileDataModel.getPassword(),
                            profileDataModel.getServer_address(),
                            profileDataModel.getServer_port(),
                            profileDataModel.isSecured(),
                            profileDataModel.isUseZrtp(),
                            profileDataModel.isSecuredAccount(),
                            profileDataModel.isIn_band(),
                            profileDataModel.isOut_band(),
                            profileDataModel.getSip_profile_type(),
                            profileDataModel.getProfile_type(),
                            profileDataModel.isSecure_message(),
                            profileDataModel.getDisplay_name(),
                            profileDataModel.getRing_group()
                    );

                    ArrayList<DialPlan> dialPlanArrayList = new ArrayList<>();
                    List<DialPlanDataModel> dialPlans = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getDialPlans(profileDataModel);
                    // One DialPlan is built per stored dial plan row, and its profile id comes
                    // from the row's linked profile.
                    for (DialPlanDataModel dialPlanDataModel : dialPlans) {
                        DialPlan dialPlan = new DialPlan(
                                dialPlanDataModel.getId(),
                                dialPlanDataModel.getName(),
                                dialPlanDataModel.getMatch_number(),
                                dialPlanDataModel.getRemove_prefix(),
                                dialPlanDataModel.getAdd_prefix(),
                                dialPlanDataModel.getPriority(),
                                dialPlanDataModel.getProfile().getId()
                        );
                        dialPlanArrayList.add(dialPlan);
                    }
                    // An empty dial-plan list is stored as null, not as an empty list, so callers
                    // must test for null.
                    if (dialPlanArrayList.size() > 0) {
                        profile.setDialPlans(dialPlanArrayList);
                    } else {
                        profile.setDialPlans(null);
                    }
                    // Only the online list can carry the default mark. It goes to the profile
                    // whose id equals the stored default account id.
                    if (isOnlineProfile) {
                        if (AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId() == profileDataModel.getId()) { // check local store
                            profile.setDefault(true);
                        }
                    }
                    profile.setEnabled(isOnlineProfile);
                    profile.setRegistered(profileDataModel.is_registered());
                    profile.setRegistrationMessage(profileDataModel.getRegistration_msg());
                    profile.setMetaData(profileDataModel.getMeta_data());
                    profile.setMessageStatus(profileDataModel.isMessaging_status());
                    profile.setMessageStatusMessage(profileDataModel.getMessaging_status_message());
                    profileList.add(profile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(getClass().getSimpleName(), "getProfileList()->" + profileList.toString());
        return profileList;
    }

    protected ProfileDataModel addProfileAppDb(Profile profile) {
        // Maps a Profile to a new database row. The extra fields not taken by the constructor are
        // set one by one before the row is created.
        ProfileDataModel profileModal = new ProfileDataModel(
                profile.getName(), true, profile.getProfileType(), profile.getPhoneNumber(),
                profile.getPassword(), profile.getDomain(), profile.getPort(), profile.isSecuredCall(),
                profile.isUseZRTP(), profile.isSecuredAccount(), profile.isInBand(), profile.isOutBand(),
                profile.getSipProfileType(), profile.isSecureMessage()
        );
        profileModal.setMeta_data(profile.getMetaData());
        profileModal.setMessaging_status(profile.isMessageStatus());
        profileModal.setMessaging_status_message(profile.getMessageStatusMessage());
        profileModal.setUUID(profile.getUuid());
        profileModal.setDisplay_name(profile.getDisplayName());
        profileModal.setRing_group(profile.getRingGroup());
        // The row's id is read after create, both for the default-account check and for the log
        // line below.
        AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.create(profileModal);

        /*if new profile created is sip and is first profile in database then saved as default*/
        if (profileModal.getProfile_type() == ProfileType.SIP || profileModal.getProfile_type() == ProfileType.IAX) {
            List<ProfileDataModel> profiles = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfiles(true);
            // Example: if the online query returns one row after this insert of a first SIP or IAX
            // profile, the new profile's id becomes the default account id. With two or more rows
            // the default is left alone.
            if (profiles != null && profiles.size() == 1) {  // set first profile as default
                AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setDefaultAccountId(profileModal.getId());
            }
            Log.i(this.getClass().getSimpleName(), "DefaultId[" + profileModal.getId() + "->" + AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId() + "]");
        }
        return profileModal;
    }

    protected boolean isOnlineProfile() {
        List<ProfileDataModel> onlineProfiles = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getOnlineProfiles();
        // True when at least one online profile exists. A null result counts as none.
        return onlineProfiles != null && onlineProfiles.size() > 0;
    }

    /**
     * Precondition: xmppConnectionService must be bound, because it is used without a null check.
     * Each account's state is written to its profile row.
     */
    protected void updateXmppProfilesState() {
        if (xmppConnectionService.getAccounts() != null && xmppConnectionService.getAccounts().size() > 0) {
            for (XmppAccount account : xmppConnectionService.getAccounts()) {
                Log.d(TAG_XMPP, "updateXmppProfilesState| xmpp account[" + account.getProfileId() + "] state: " + account.getStatus());
                ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(account.getProfileId());
                if (profileDataModel != null) {
                    // ONLINE maps to "Registered", OFFLINE and DISABLED map to "Not Registered",
                    // and CONNECTING maps to "In Progress". Any other state keeps the stored
                    // values, but the row is still written back.
                    switch (account.getStatus()) {

                        case ONLINE:
                            profileDataModel.setMessaging_status(true);
                            profileDataModel.setMessaging_status_message("Registered");
                            break;

                        case OFFLINE:
                            profileDataModel.setMessaging_status(false);
                            profileDataModel.setMessaging_status_message("Not Registered");
                            break;

                        case DISABLED:
                            profileDataModel.setMessaging_status(false);
                            profileDataModel.setMessaging_status_message("Not Registered");
                            break;

                        case CONNECTING:
                            profileDataModel.setMessaging_status(false);
                            profileDataModel.setMessaging_status_message("In Progress");
                            break;
                    }
                    AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.update(profileDataModel);
                }
            }
        }
        // The listener is notified even when there are no accounts, so the profile status view
        // refreshes in every case.
        if (updateProfileStatus != null)
            updateProfileStatus.onUpdateProfileStatus();
    }

    /**
     * Sets the account's presence to CHAT with the literal status text "NULL".
     */
    private void setPresence(XmppAccount xmppAccount) {
        String mStatusMessage = "NULL";
        xmppConnectionService.changeStatus(xmppAccount, Presence.Status.CHAT, mStatusMessage, true);
    }

    protected void addMessageAccount(ProfileDataModel profileDataModel) {
        // While the selected account is ONLINE, no account is looked up, added or removed.
        if (selectedXmppAccount != null && selectedXmppAccount.getStatus() == XmppAccount.State.ONLINE) {
            return;
        }

        for (XmppAccount account : xmppConnectionService.getAccounts()) {
            // An account whose local part equals the profile's extension is reused and enabled.
            // Otherwise the loop leaves selectedXmppAccount on the last account it visited.
            if (account.getJid().getLocalpart().equals(profileDataModel.getExtension())) {
                selectedXmppAccount = account;
                setOnlineXMPPAccount();
                return;
            }
            selectedXmppAccount = account;
        }

        // an existing account for another extension is replaced
        if (selectedXmppAccount != null) {
            deleteAllXmppAccount();
        }
        selectedXmppAccount = addXmppAccount(profileDataModel.getExtension(), profileDataModel.getPassword(), profileDataModel.getServer_address(), profileDataModel.getId());
        // The new account's UUID is saved on the profile row, which links the two records.
        profileDataModel.setUUID(selectedXmppAccount.getUuid());
        AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.update(profileDataModel);
        // OMEMO identities are set up again for the newly added account.
        reInitOMEMOIdentities(selectedXmppAccount);
    }

    protected void updateMessageAccount(int accountId) {
        ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(accountId);
        // Passes the profile's name, password, server address and id to updateXMPPAccount. A
        // missing row makes getProfile's result null and this line throw.
        updateXMPPAccount(profileDataModel.getProfile_name(), profileDataModel.getPassword(), profileDataModel.getServer_address(), accountId);
    }

    public XmppAccount getSelectedXmppAccount() {
        return selectedXmppAccount;
    }

    protected void setOnlineXMPPAccount() {
        // Only the first account in the service list is considered. It is registered when
        // isOptionSet(XmppAccount.OPTION_DISABLED) is true, while setOfflineXMPPAccount unregisters
        // it only when that is false.
        if (xmppConnectionService != null && xmppConnectionService.getAccounts() != null && xmppConnectionService.getAccounts().size() > 0) {
            List<XmppAccount> accountArrayList = xmppConnectionService.getAccounts();
            XmppAccount xmppAccount = accountArrayList.get(0);
            if (xmppAccount.isOptionSet(XmppAccount.OPTION_DISABLED)) {
                registerXMPPAccount(xmppAccount);
            }
        }
    }

    protected void setOfflineXMPPAccount() {
        if (xmppConnectionService != null && xmppConnectionService.getAccounts() != null && xmppConnectionService.getAccounts().size() > 0) {
            List<XmppAccount> xmppAccountsArrayList = xmppConnectionService.getAccounts();
            XmppAccount xmppAccount = xmppAccountsArrayList.get(0);
            if (!xmppAccount.isOptionSet(XmppAccount.OPTION_DISABLED)) {
                unregisterXMPPAccount(xmppAccount);
            }
        }
    }

    /**
     * A UI refresh is turned into two handler messages: one for the contact list and one for the
     * message history.
     */
    @Override
    protected void refreshUiReal() {
        notifyBuddyListUpdate();
        notifyMessageListUpdate();
    }

    @Override
    public void onBackendConnected() {
        if (messaging()) {
            // The notification service is told the app is in the foreground only when messaging is
            // on.
            xmppConnectionService.getNotificationService().setIsInForeground(true);
        }
    }

    @Override
    public void OnUpdateBlockList(OnUpdateBlocklist.Status status) {
        refreshUi();
    }

    @Override
    public void onRosterUpdate() {
        // Besides the general refresh, a roster change also sends the buddy-list update straight
        // to the contact list.
        refreshUi();
        notifyBuddyListUpdate();
    }

    @Override
    public void onConversationUpdate() {
        refreshUi();
    }

    @Override
    public void onAccountUpdate() {
        refreshUi();
    }

    public static void populateAccountSpinner(Context context, List<String> accountList, Spinner spinner) {
        // An empty list gets a single disabled entry with the SDK's no-accounts string, so the
        // spinner never shows blank.
        if (accountList.size() > 0) {
            ArrayAdapter<String> accountsAdapter = new ArrayAdapter<>(context, R.layout.simple_list_item, accountList);
            accountsAdapter.setDropDownViewResource(R.layout.simple_list_item);
            spinner.setAdapter(accountsAdapter);
            spinner.setEnabled(true);
        } else {
            ArrayAdapter<String> simpleSpinnerAdapter = new ArrayAdapter<>(context, R.layout.simple_list_item, Arrays.asList(context.getString(com.sb.sdk.R.string.no_accounts)));
            simpleSpinnerAdapter.setDropDownViewResource(R.layout.simple_list_item);
            spinner.setAdapter(simpleSpinnerAdapter);
            spinner.setEnabled(false);
        }
    }

    protected void addNewAccount(String accountType, String authTokenType, Activity activity, Context context) {
        // Passing the activity lets AccountManager start the authenticator's UI from it. A null
        // handler means the logging callback runs on the main thread.
        AccountManager.get(context).addAccount(accountType, authTokenType, null, null, activity, accountManagerCallback, null);
    }

    /**
     * Each non-null body part is followed by a newline. For example "a", null and "c" give
     * "a\nc\n", and three nulls give an empty text.
     */
    protected void composeEmail(String[] addresses, String subject, String body1, String body2, String body3) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String composeMessage = "";
        if (body1 != null) {
            composeMessage = composeMessage + body1 + "\n";
        }
        if (body2 != null) {
            composeMessage = composeMessage + body2 + "\n";
        }
        if (body3 != null) {
            composeMessage = composeMessage + body3 + "\n";
        }
        intent.putExtra(Intent.EXTRA_TEXT, composeMessage);
        // The chooser lists every app that handles ACTION_SEND for this type.
        startActivity(Intent.createChooser(intent, "Send Mail..."));
    }

    //===================================  Service related things ======================//

    protected void VOIPServiceAlive() {
        // The service is started before binding, so it stays alive after unbinding until
        // stopAppService is called.
        Log.i(TAG_SERVICE, "VOIPServiceAlive");
        startAppService();
        bindService();
    }

    protected void VOIPServiceDestroy() {
        // Unbinds before stopping, because stopService does not destroy a service that still has
        // BIND_AUTO_CREATE clients.
        Log.i(TAG_SERVICE, "VOIPServiceDestroy");
        unbindService();
        stopAppService();
    }

    protected void startAppService() {
        // Calling startService on a running service only delivers another start request. The flag
        // avoids even that from this instance.
        if (!serviceStarted) {
            serviceStarted = true;
            Intent serviceIntent = new Intent(AppCoreInstances.getAppContext(), VoipService.class);
            startService(serviceIntent);
            Log.d(TAG_SERVICE, "Service has started");
        } else {
            Log.d(TAG_SERVICE, "Service is already running");
        }
    }

    // Stop Service
    protected void stopAppService() {
        // The flag is reset whether or not the service was running, so the next startAppService
        // always sends a start.
        serviceStarted = false;
        Intent serviceIntent = new Intent(AppCoreInstances.getAppContext(), VoipService.class);
        stopService(serviceIntent);
        Log.d(TAG_SERVICE, "Service has stopped");
    }

    // Bind Service
    protected void bindService() {
        // The bound flag lives in the shared VoIP service manager and is set before bindService,
        // so a second call from any activity is skipped.
        if (!AppConstants.getVoipServiceManager().isBound()) {
            Log.d(TAG_SERVICE, "Service has bound");
            AppConstants.getVoipServiceManager().setBound(true);
            bindService(new Intent(this,
                            VoipService.class), AppConstants.getVoipServiceManager().getServiceConnection(),
                    Context.BIND_AUTO_CREATE);
        } else {
            Log.d(TAG_SERVICE, "Service is already bound");
        }
    }

    protected void unbindService() {
        // The flag guard matters because unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        if (AppConstants.getVoipServiceManager().isBound()) {
            Log.d(TAG_SERVICE, "Service has unbound");
            AppConstants.getVoipServiceManager().setBound(false);
            unbindService(AppConstants.getVoipServiceManager().getServiceConnection());
        } else {
            Log.d(TAG_SERVICE, "Service is not unbound");
        }
    }

    /**
     * Tears the service down, then starts and binds it again after 2000 ms. The Handler uses the
     * calling thread's Looper, so this must run on a thread that has one, such as the main thread.
     */
    protected void restartService() {
        VOIPServiceDestroy();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The service is started again only if the manager holds no service reference.
                // Binding is always attempted, and unbindService has already cleared the bound
                // flag.
                if (AppConstants.getVoipServiceManager().getService() == null) {
                    startAppService();
                }
                bindService();
            }
        }, 2000);
    }

    /**
     * Below API 23 (M) native dialing is reported as unsupported. From M on it is supported unless
     * the manufacturer-and-model string contains one of the three listed model names.
     */
    protected boolean nativeDialerSupport() {
        boolean supportFlag = true;
        // Set Flag false for those models in which native-dialer feature not working.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String deviceModel = CommonMethods.getDeviceManufacturerModel();
            Log.v("NativeDialer", "BaseActivity->deviceModel: " + deviceModel);
            if (deviceModel.contains("Xperia Z5") || deviceModel.contains("HUAWEI Mate 9") || deviceModel.contains("Huawei Nexus 6P")) {
                supportFlag = false;
            }
        } else {
            supportFlag = false;
        }
        return supportFlag;
    }

    /**
     * Tells the VoIP service to stop the back-to-call widget with action code 16, the counterpart
     * of the code 15 request sent from onResume.
     */
    protected void sendStopBackToCallWidgetMessageToService() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 8);
        bundle.putInt("call_screen_type", 4);
        bundle.putInt("action_type", 16);

        Message mMessage = new Message();
        mMessage.what = 1;
        mMessage.setData(bundle);

        AppConstants.getVoipServiceManager().sendMessageToService(mMessage);
    }

    /**
     * "apple" becomes "Apple", "Apple" is returned unchanged, and null or empty input returns "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    protected boolean isAerosphere() {
        return SkylarVersion.type == SkylarVersionType.SKYLARAS;
    }

    public boolean isGoDirectVoiceOrFalconTalk() {
        return SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK;
    }

    protected boolean isSkylarLite() {
        return SkylarVersion.type == SkylarVersionType.LITE;
    }

    /**
     * The details screen receives the account's bare JID, the buddy's full JID and the given
     * fingerprint as string extras.
     */
    protected void switchToBuddyDetails(XmppBuddy xmppBuddy, String fingerPrint) {
        Intent intent = new Intent(this, BuddyDetailsActivity.class);
        intent.setAction("view_contact");
        intent.putExtra("account", xmppBuddy.getAccount().getJid().toBareJid().toString());
        intent.putExtra("mXmppBuddy", xmppBuddy.getJid().toString());
        intent.putExtra("fingerprint", fingerPrint);
        startActivity(intent);
    }

    public void switchToChattingActivity(XmppAccount xmppAccount, boolean isInit) {
        Intent intent = new Intent(this, ChattingActivityMessage.class);
        // Only the account's bare JID and the init flag are passed, so the chat screen has to
        // resolve the account from them.
        intent.putExtra("jid", xmppAccount.getJid().toBareJid().toString());
        intent.putExtra("init", isInit);
        startActivity(intent);
    }

    public boolean getIsOnlineProfile() {
        return isOnlineTypeAccount;
    }

    public boolean getIsMessageOnline() {
        return isMessageOnline;
    }

    public boolean getIsDefaultOnlineProSelected() {
        return isDefaultOnlineProSelected;
    }

    protected void clearMessage(int messageId) {
    }

    @Override
    protected void processFingerprintVerification(XmppUri uri) {
    }

    // Interface
    protected interface UpdateProfileStatus {
        /**
         * Called on every tab selection and at the end of updateXmppProfilesState.
         */
        void onUpdateProfileStatus();
    }

    /**
     * Static, so it holds no activity reference. It waits about 250 ms off the UI thread and then
     * flips mInProgressState.
     */
    protected static class InProgressStateAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... s) {
            try {
                // An interrupt, such as the one from cancel(true), ends the wait early. The task
                // still returns its first argument, but as a cancelled task it skips
                // onPostExecute.
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return s[0];
        }

        @Override
        protected void onPostExecute(String registrationStatus) {
            super.onPostExecute(registrationStatus);
            // On the serial executor, two "In Progress" updates in a row flip the flag twice,
            // false to true to false, about 250 ms apart.
            mInProgressState = !mInProgressState;
        }
    }
}
