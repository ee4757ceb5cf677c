/*
 * Shows and edits one XMPP roster contact: a call button, a chat button, presence subscription
 * checkboxes, tags, and block, delete and add-to-phone-book actions. onCreate parses the account
 * and contact JIDs from the intent and builds the views around an empty placeholder contact.
 * onBackendConnected swaps in the real roster entry and calls populateView. Menu actions open a
 * DialogAlert, and its answer returns through onFinishDialog, routed by the "response_type"
 * string. A static Handler and a broadcast receiver let other components reset the call icon or
 * close the screen.
 */
package com.sb.app.message.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.MainActivity;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.common.BaseActivity;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.messagemanager.Config;
import com.sb.sdk.messagemanager.crypto.axolotl.AxolotlService;
import com.sb.sdk.messagemanager.entities.BuddyItem;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.services.XmppConnectionService;
import com.sb.sdk.messagemanager.utils.UIHelper;
import com.sb.sdk.messagemanager.utils.XmppUri;
import com.sb.sdk.messagemanager.xmpp.OnKeyStatusUpdated;
import com.sb.sdk.messagemanager.xmpp.OnUpdateBlocklist;
import com.sb.sdk.messagemanager.xmpp.XmppConnection;
import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.util.List;
import java.util.Objects;

/**
 * Every roster, account, blocklist and key-status callback re-renders through refreshUi.
 * mXmppBuddy is an empty XmppBuddy from onCreate until onBackendConnected replaces it with the
 * roster entry, so code that runs before then works on that placeholder.
 */
public class BuddyDetailsActivity extends BaseActivity implements
        XmppConnectionService.OnAccountUpdate, XmppConnectionService.OnRosterUpdate,
        OnUpdateBlocklist,
        OnKeyStatusUpdated, DialogAlert.OnFinishDialog, Handler.Callback {
    /**
     * Request code for the phone-book insert/edit screen started by addXmppBuddyToNative;
     * onActivityResult only acts on results carrying this code.
     */
    private static final int ADD_CONTACT_REQUEST_CODE = 100;
    /**
     * The "account" and "mXmppBuddy" extras are parsed into JIDs only when the launching intent
     * has this action.
     */
    public static final String ACTION_VIEW_CONTACT = "view_contact";
    /**
     * Preference key read in onStart; while it is false, tags stay hidden and a blocked contact
     * shows the blocked label in place of last-seen.
     */
    public static final String SHOW_DYNAMIC_TAGS = "show_dynamic_tags";
    /**
     * Static so getHandler can return it without an instance reference; each onCreate points it at
     * the newest instance and onDestroy sets it to null.
     */
    private static Handler buddyDetailsHandler;
    private String ARG_CONTACT_REFERENCE_ID = "contact_reference_id";
    private String ARG_CONTACT_URI = "contact_uri";
    private TextView contactJidTv;
    private TextView mContactNumber;
    private ImageView mCall;
    private ImageView mMessage;
    private Jid accountJid;
    private Jid contactJid;
    private String messageFingerprint;
    private LinearLayout keysWrapper;
    private FlowLayout tags;
    private TextView contactNameTv;
    private TextView accountJidTv;
    private TextView lastseen;
    private TextView statusMessage;
    private ImageView badge;
    private LinearLayout keys;
    /**
     * Both flags are refreshed from default SharedPreferences in every onStart, so they hold false
     * until the first onStart runs.
     */
    private boolean showDynamicTags = false;
    private boolean showLastSeen = false;
    private boolean showInactiveOmemo = false;
    private Button addContactButton;
    /**
     * The same string builds the IntentFilter in onCreate and is checked again in onReceive.
     */
    private String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "finish_all_activities_activity_action";
    /**
     * Finishes this activity when the finish-all broadcast arrives; registered at the end of
     * onCreate and unregistered in onDestroy.
     */
    public class FinishActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
                finish();
            }
        }
    }
    private XmppBuddy mXmppBuddy;
    private CheckBox send;
    private CheckBox receive;
    /**
     * Cached by onCreateOptionsMenu from the contact's current block state; showBlockAlertDialog
     * uses it for the dialog text and onFinishDialog passes it to toggleBlockBuddy.
     */
    private boolean isBlocked = false;
    private Toolbar toolbar;
    private FinishActivityBroadcastReceiver finishActivityBroadcastReceiver;
    private LinearLayout rootLayoutBD;
    private DialogInterface.OnClickListener removeFromRoster = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            xmppConnectionService.deleteContactOnServer(mXmppBuddy);
        }
    };
    /**
     * Checking the box with option 5 set sends a presence-update packet at once; with option 5
     * unset it only sets option 3 locally and sends nothing. Unchecking always clears option 3 and
     * sends a stop packet.
     */
    private CompoundButton.OnCheckedChangeListener mOnSendCheckedChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                if (mXmppBuddy.getOption(5)) {
                    xmppConnectionService.sendPresencePacket(mXmppBuddy
                            .getAccount(), xmppConnectionService
                            .getPresenceGenerator()
                            .sendPresenceUpdatesTo(mXmppBuddy));
                } else {
                    mXmppBuddy.setOption(3);
                }
            } else {
                mXmppBuddy.resetOption(3);
                xmppConnectionService
                        .sendPresencePacket(mXmppBuddy.getAccount(),
                                xmppConnectionService.getPresenceGenerator()
                                        .stopPresenceUpdatesTo(mXmppBuddy));
            }
        }
    };

    /**
     * Checking sends a request for the contact's presence updates, and unchecking sends a stop
     * packet; neither path changes any option flag locally.
     */
    private CompoundButton.OnCheckedChangeListener mOnReceiveCheckedChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                xmppConnectionService.sendPresencePacket(mXmppBuddy
                        .getAccount(), xmppConnectionService
                        .getPresenceGenerator()
                        .requestPresenceUpdatesFrom(mXmppBuddy));
            } else {
                xmppConnectionService.sendPresencePacket(mXmppBuddy
                                .getAccount(),
                        xmppConnectionService.getPresenceGenerator()
                                .stopPresenceUpdatesFrom(mXmppBuddy));
            }
        }
    };

    /**
     * Roster changes re-render the same way as the account, blocklist and key-status callbacks
     * below.
     */
    @Override
    public void onRosterUpdate() {
        refreshUi();
    }

    @Override
    public void onAccountUpdate() {
        refreshUi();
    }

    @Override
    public void OnUpdateBlockList(final Status status) {
        refreshUi();
    }

    @Override
    protected void refreshUiReal() {
        refreshUi();
        invalidateOptionsMenu();
        populateView();
    }

    @Override
    protected String getShareableUri(boolean http) {
        String prefix = http ? "https://conversations.im/i/" : "xmpp:";
        if (mXmppBuddy != null) {
            return prefix + mXmppBuddy.getJid().toBareJid().toString();
        } else {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder so that listeners, the menu and populateView have an object to work on
        // before the backend delivers the real contact.
        mXmppBuddy = new XmppBuddy();
        // Built with this activity as its Callback, so every message posted to it is handled by
        // handleMessage on the main thread.
        buddyDetailsHandler = new Handler(BuddyDetailsActivity.this);
        // Restored only on re-creation; a fresh launch starts with false.
        showInactiveOmemo = savedInstanceState != null && savedInstanceState.getBoolean(
                "show_inactive_omemo", false);
        // If a JID string fails to parse, its field stays null, and onBackendConnected then
        // returns without loading any contact.
        if (getIntent().getAction().equals(ACTION_VIEW_CONTACT)) {
            try {
                this.accountJid = Jid.fromString(getIntent().getExtras().getString("account"));
            } catch (final InvalidJidException ignored) {
            }
            try {
                this.contactJid = Jid.fromString(getIntent().getExtras().getString("mXmppBuddy"));
            } catch (final InvalidJidException ignored) {
            }
        }
        this.messageFingerprint = getIntent().getStringExtra("fingerprint");
        setContentView(R.layout.message_activity_buddy_details);
        updateToolbar();

        // These lookups need setContentView to have run first; findViewById returns null before
        // that.
        mContactNumber = (TextView) findViewById(R.id.contact_number);

        mCall = (ImageView) findViewById(R.id.msg_button_call);
        // The icon choice depends on AppConstants.isFromTransfer and is repeated in onResume so
        // that a change while paused is picked up.
        if (AppConstants.isFromTransfer) {

            mCall.setImageResource(R.drawable.ic_dial_transfer_call);
        } else {
            mCall.setImageResource(R.drawable.ic_dial);
        }
        mCall.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // With the microphone permission granted, this dials the contact JID's local part
                // after CommonMethods.trimingStringBig. Without it, the code only requests the
                // permission, and the user must tap again after granting it.
                if (PermissionUtil.checkMicrophonePermission(getApplicationContext())) {
                    sendMessageToServiceToMakeCall(CommonMethods.trimingStringBig(mXmppBuddy.getJid().getLocalpart()));
                } else {
                    requestMicrophonePermissions();
                }

            }
        });

        mMessage = (ImageView) findViewById(R.id.msg_button_message);
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds or creates the conversation through MainActivity's service instance, opens
                // it by UUID, and finishes this screen so that Back from the chat skips it.
                Conversation mConversation = MainActivity.getMainActivityInstance().xmppConnectionService.findOrCreateConversation(mXmppBuddy.getAccount(), mXmppBuddy.getJid(), false, true);
                Intent intent = new Intent(BuddyDetailsActivity.this, ChattingActivityMessage.class);
                intent.putExtra("compose_message", false);
                intent.setAction("com.sb.sdk.action.VIEW");
                intent.putExtra("conversationUuid", mConversation.getUuid());
                startActivity(intent);
                finish();
            }
        });

        rootLayoutBD = (LinearLayout) findViewById(R.id.rootLayoutBD);
        contactNameTv = (TextView) findViewById(R.id.details_contact_name);
        contactJidTv = (TextView) findViewById(R.id.details_contact_jid);
        accountJidTv = (TextView) findViewById(R.id.details_account);
        lastseen = (TextView) findViewById(R.id.details_lastseen);
        statusMessage = (TextView) findViewById(R.id.status_message);
        send = (CheckBox) findViewById(R.id.details_send_presence);
        receive = (CheckBox) findViewById(R.id.details_receive_presence);
        badge = (ImageView) findViewById(R.id.details_contact_badge);
        addContactButton = (Button) findViewById(R.id.add_contact_button);
        // This button is made visible only for contacts that are not shown in the roster (see
        // populateView).
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddToRosterDialog(mXmppBuddy);
            }
        });
        keys = (LinearLayout) findViewById(R.id.details_contact_keys);
        keysWrapper = (LinearLayout) findViewById(R.id.keys_wrapper);
        tags = (FlowLayout) findViewById(R.id.tags);

        // Framework action bar; the support Toolbar is set up separately in updateToolbar.
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        finishActivityBroadcastReceiver = new FinishActivityBroadcastReceiver();

        IntentFilter filter = new IntentFilter(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy; the receiver stays live for the whole
        // lifetime of the activity.
        registerReceiver(finishActivityBroadcastReceiver, filter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before the views exist.
        if (mCall != null) {
            if (AppConstants.isFromTransfer) {
                mCall.setImageResource(R.drawable.ic_dial_transfer_call);
            } else {
                mCall.setImageResource(R.drawable.ic_dial);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After this, getHandler returns null, so senders must check the result before posting.
        buddyDetailsHandler = null;

        if (finishActivityBroadcastReceiver != null) {
            unregisterReceiver(finishActivityBroadcastReceiver);
        }
    }

    /**
     * Must run after setContentView, since it looks up tool_bar in the inflated layout and
     * installs it as the support action bar.
     */
    private void updateToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.title_buddy_details);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Same key that onCreate reads back from savedInstanceState.
        savedInstanceState.putBoolean("show_inactive_omemo", showInactiveOmemo);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read in onStart, so changes made in settings take effect on the next render after
        // returning here.
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        this.showDynamicTags = p.getBoolean(SHOW_DYNAMIC_TAGS, false);
        this.showLastSeen = p.getBoolean("last_activity", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // getSystemAccount is non-null only for a contact linked to a phone-book entry;
        // onCreateOptionsMenu shows the edit item only in that case and the add item otherwise.
        final Uri systemAccount = mXmppBuddy.getSystemAccount();
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add_buddy:
                // Without the contacts permission, the permission is requested and no dialog is
                // shown, so the user must pick the item again.
                if (!PermissionUtil.checkContactsPermission(this)) {
                    requestContactsPermissions();
                } else {
                    showAddXmppBuddyAlertDialog(mXmppBuddy);
                }

                break;
            case R.id.action_edit_buddy:
                final Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setDataAndType(systemAccount, "vnd.android.cursor.item/contact");
                intent.putExtra("finishActivityOnSaveCompleted", true);
                startActivity(intent);
                break;
            case R.id.action_block_unblock:
                showBlockAlertDialog(mXmppBuddy);
                break;
            case R.id.action_delete_buddy:
                showDeleteAlertDialog(mXmppBuddy);
                break;
            default:
                break;
        }
        // Every case except home falls through to the superclass; home returns true at once after
        // onBackPressed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_buddy_details, menu);
        MenuItem bllockUnblock = menu.findItem(R.id.action_block_unblock);
        MenuItem addButton = menu.findItem(R.id.action_add_buddy);
        MenuItem editButton = menu.findItem(R.id.action_edit_buddy);

        // With no contact, the items keep their inflated defaults.
        if (mXmppBuddy == null) {
            return true;
        }

        final Uri systemAccount = mXmppBuddy.getSystemAccount();
        addButton.setVisible(systemAccount == null);
        editButton.setVisible(systemAccount != null);

        XmppConnection connection = mXmppBuddy.getAccount().getXmppConnection();
        // The block item appears only when a connection exists and advertises the blocking
        // feature; isBlocked is updated only on that branch.
        if (connection != null && connection.getFeatures().blocking()) {
            if (this.mXmppBuddy.isBlocked()) {
                bllockUnblock.setTitle(com.sb.sdk.R.string.unblock_buddy);
                isBlocked = true;
            } else {
                bllockUnblock.setTitle(com.sb.sdk.R.string.block_buddy);
                isBlocked = false;
            }
        } else {
            bllockUnblock.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shared renderer for every refresh path; returns with nothing done while mXmppBuddy is null.
     */
    private void populateView() {
        if (mXmppBuddy == null) {
            return;
        }

        invalidateOptionsMenu();
        setTitle(mXmppBuddy.getDisplayName());
        if (mXmppBuddy.showInRoster()) {
            send.setVisibility(View.VISIBLE);
            receive.setVisibility(View.VISIBLE);
            addContactButton.setVisibility(View.GONE);
            // The listeners are detached before setChecked so that the programmatic state below
            // sends no presence packets; they are reattached after the checkboxes are set.
            send.setOnCheckedChangeListener(null);
            receive.setOnCheckedChangeListener(null);
            List<String> statusMessages = mXmppBuddy.getPresences()
                    .getStatusMessages();
            if (statusMessages.size() == 0) {
                statusMessage.setVisibility(View.GONE);
            } else {
                final StringBuilder builder = new StringBuilder();
                statusMessage.setVisibility(View.VISIBLE);
                // Bullets are added only for two or more messages. ["Away","Busy"] gives "•
                // Away\n• Busy", and ["Away"] gives "Away", with no trailing newline in either
                // case.
                int s = statusMessages.size();
                for (int i = 0; i < s; ++i) {
                    if (s > 1) {
                        builder.append("\u2022 ");
                    }
                    builder.append(statusMessages.get(i));
                    if (i < s - 1) {
                        builder.append("\n");
                    }
                }
                statusMessage.setText(builder);
            }
            // Send box, three cases in order: option 1 gives the send label, checked; option 5
            // gives the send label, unchecked; otherwise the preemptive-grant label, checked when
            // option 3 is set.
            if (mXmppBuddy.getOption(1)) {
                send.setText(com.sb.sdk.R.string.send_presence_updates);
                send.setChecked(true);
            } else if (mXmppBuddy.getOption(5)) {
                send.setChecked(false);
                send.setText(com.sb.sdk.R.string.send_presence_updates);
            } else {
                send.setText(com.sb.sdk.R.string.preemptively_grant);
                if (mXmppBuddy.getOption(3)) {
                    send.setChecked(true);
                } else {
                    send.setChecked(false);
                }
            }
            // Receive box: option 0 gives the receive label, checked; otherwise the ask label,
            // checked when option 2 is set.
            if (mXmppBuddy.getOption(0)) {
                receive.setText(com.sb.sdk.R.string.receive_presence_updates);
                receive.setChecked(true);
            } else {
                receive.setText(com.sb.sdk.R.string.ask_for_presence_updates);
                if (mXmppBuddy.getOption(2)) {
                    receive.setChecked(true);
                } else {
                    receive.setChecked(false);
                }
            }
            // The boxes are disabled while the account is offline, so no presence packet can be
            // triggered without a connection.
            if (mXmppBuddy.getAccount().isOnlineAndConnected()) {
                receive.setEnabled(true);
                send.setEnabled(true);
            } else {
                receive.setEnabled(false);
                send.setEnabled(false);
            }
            send.setOnCheckedChangeListener(mOnSendCheckedChange);
            receive.setOnCheckedChangeListener(mOnReceiveCheckedChange);
        } else {
            addContactButton.setVisibility(View.VISIBLE);
            send.setVisibility(View.GONE);
            receive.setVisibility(View.GONE);
            statusMessage.setVisibility(View.GONE);
        }
        // The blocked label wins only when dynamic tags are off. Last-seen needs the preference
        // on, a timestamp greater than zero, and presences passing allOrNonSupport for the idle
        // namespace; otherwise the line is hidden.
        if (mXmppBuddy.isBlocked() && !this.showDynamicTags) {
            lastseen.setVisibility(View.VISIBLE);
            lastseen.setText(com.sb.sdk.R.string.buddy_blocked);
        } else if (showLastSeen && mXmppBuddy.getLastseen() > 0 && mXmppBuddy.getPresences().allOrNonSupport("urn:xmpp:idle:1")) {
            lastseen.setVisibility(View.VISIBLE);
            lastseen.setText(UIHelper.lastseen(getApplicationContext(), mXmppBuddy.isActive(), mXmppBuddy.getLastseen()));
        } else {
            lastseen.setVisibility(View.GONE);
        }
        contactNameTv.setText(mXmppBuddy.getDisplayName());
        contactJidTv.setText(mXmppBuddy.getJid().getLocalpart());
        mContactNumber.setText(CommonMethods.getFormatedPhoneNumber(mXmppBuddy.getJid().getLocalpart(), context));
        String selfJidSmall = "";
        // With Config.DOMAIN_LOCK set, only the account's local part is shown; otherwise the full
        // bare JID is shown.
        if (Config.DOMAIN_LOCK != null) {
            selfJidSmall = mXmppBuddy.getAccount().getJid().getLocalpart();
        } else {
            selfJidSmall = mXmppBuddy.getAccount().getJid().toBareJid().toString();
        }
        accountJidTv.setText(selfJidSmall);

        // Picasso loads the photo asynchronously, scaled and center-cropped to 72×72; without a
        // photo, the placeholder drawable is set directly.
        if (mXmppBuddy.getProfilePhoto() != null) {
            Picasso.get()
                    .load(mXmppBuddy.getProfilePhoto())
                    .resize(72, 72)
                    .centerCrop()
                    .into(badge);
        } else {
            badge.setImageResource(R.drawable.ic_contact_picture_holo_light);
        }
        // The key list is emptied and its wrapper hidden on every render.
        keys.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.keysWrapper.setVisibility(View.GONE);

        final List<BuddyItem.Tag> tagList = mXmppBuddy.getTags(this);
        // Tags are shown only when the list is non-empty and the preference is on; old tag views
        // are removed first so that repeated renders do not pile up duplicates.
        if (tagList.size() == 0 || !this.showDynamicTags) {
            this.tags.setVisibility(View.GONE);
        } else {
            this.tags.setVisibility(View.VISIBLE);
            this.tags.removeAllViewsInLayout();
            for (final BuddyItem.Tag tag : tagList) {
                final TextView tv = (TextView) inflater.inflate(R.layout.message_list_item_tag, this.tags, false);
                tv.setText(tag.getName());
                tv.setBackgroundColor(tag.getColor());
                this.tags.addView(tv);
            }
        }
    }

    /**
     * Asks before removing an OTR fingerprint; the view is redrawn and the roster written to disk
     * only when deleteOtrFingerprint reports success.
     */
    protected void confirmToDeleteFingerprint(final String fingerprint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.sb.sdk.R.string.delete_fingerprint);
        builder.setMessage(com.sb.sdk.R.string.sure_delete_fingerprint);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(com.sb.sdk.R.string.delete,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mXmppBuddy.deleteOtrFingerprint(fingerprint)) {
                            populateView();
                            xmppConnectionService.syncRosterToDisk(mXmppBuddy
                                    .getAccount());
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBackendConnected() {

        // Both JIDs must have parsed and the account must exist; otherwise the placeholder contact
        // stays and nothing is rendered.
        if ((this.accountJid == null) || (this.contactJid == null)) {
            return;
        }
        XmppAccount account = xmppConnectionService.findAccountByJid(accountJid);
        if (account == null) {
            return;
        }
        this.mXmppBuddy = account.getRoster().getContact(this.contactJid);
        // A pending verification runs only now, because processFingerprintVerification compares
        // the URI against the loaded contact's JID; it is cleared so that it runs once.
        if (mPendingFingerprintVerificationUri != null) {
            processFingerprintVerification(mPendingFingerprintVerificationUri);
            mPendingFingerprintVerificationUri = null;
        }
        populateView();
    }

    @Override
    public void onKeyStatusUpdated(AxolotlService.FetchStatus report) {
        refreshUi();
    }

    @Override
    protected void processFingerprintVerification(XmppUri uri) {
        // Fingerprints are verified only when the URI's JID equals the contact's bare JID and the
        // URI carries fingerprints. Any mismatch shows the invalid-barcode toast, and the success
        // toast appears only if verifyFingerprints returns true.
        if (mXmppBuddy != null && mXmppBuddy.getJid().toBareJid().equals(uri.getJid()) && uri.hasFingerprints()) {
            if (xmppConnectionService.verifyFingerprints(mXmppBuddy,
                    uri.getFingerprints())) {
                Toast.makeText(this, R.string.verified_fingerprints,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, com.sb.sdk.R.string.invalid_barcode, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The wording follows the cached isBlocked flag; "response_type" "Block" routes the confirmed
     * answer back to toggleBlockBuddy in onFinishDialog.
     */
    private void showBlockAlertDialog(XmppBuddy contactSipModel) {
        DialogAlert confirmationDialog = new DialogAlert();
        confirmationDialog.setOnFinishDialog(this);
        Bundle bundle = new Bundle();
        String title;
        String messageText;
        if (isBlocked) {
            title = getString(com.sb.sdk.R.string.unblock_buddy);
            messageText = getString(R.string.unblock_buddy_text, contactSipModel.getDisplayName());
        } else {
            title = getString(com.sb.sdk.R.string.block_buddy);
            messageText = getString(R.string.block_buddy_text, contactSipModel.getDisplayName());
        }

        bundle.putString("args_title", title);
        bundle.putString("args_message", messageText);
        bundle.putInt("args_type", 0);
        bundle.putString("response_type", "Block");

        confirmationDialog.setArguments(bundle);
        confirmationDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Same DialogAlert pattern, tagged "Add" so that a confirmation opens the phone-book insert
     * screen.
     */
    private void showAddXmppBuddyAlertDialog(XmppBuddy contactSipModel) {
        DialogAlert confirmationDialog = new DialogAlert();
        confirmationDialog.setOnFinishDialog(this);
        Bundle bundle = new Bundle();
        String title = getString(com.sb.sdk.R.string.action_add_phone_book);
        String messageText = getString(com.sb.sdk.R.string.add_phone_book_text, contactSipModel.getDisplayName());
        bundle.putString("args_title", title);
        bundle.putString("args_message", messageText);
        bundle.putInt("args_type", 0);
        bundle.putString("response_type", "Add");

        confirmationDialog.setArguments(bundle);
        confirmationDialog.show(getSupportFragmentManager(), null);
    }


    /**
     * Tagged "Delete"; the message is formatted with the contact's JID, not its display name.
     */
    private void showDeleteAlertDialog(XmppBuddy contactSipModel) {
        DialogAlert confirmationDialog = new DialogAlert();
        confirmationDialog.setOnFinishDialog(this);
        Bundle bundle = new Bundle();
        String title = getString(com.sb.sdk.R.string.action_delete_buddy);
        String messageText = getString(com.sb.sdk.R.string.remove_buddy_text, contactSipModel.getJid());
        bundle.putString("args_title", title);
        bundle.putString("args_message", messageText);
        bundle.putInt("args_type", 0);
        bundle.putString("response_type", "Delete");

        confirmationDialog.setArguments(bundle);
        confirmationDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onFinishDialog(Bundle bundle) {
        // Nothing happens unless TAG_RESULT is true; the "response_type" set by the
        // show*AlertDialog method selects the single action to run.
        boolean isYesBtnClicked = bundle.getBoolean("TAG_RESULT");
        if (isYesBtnClicked) {
            if (bundle.getString("response_type").equals("Block")) {
                toggleBlockBuddy(mXmppBuddy, isBlocked);
            }

            if (bundle.getString("response_type").equals("Delete")) {
                deleteXmppBuddy(mXmppBuddy);
            }

            if (bundle.getString("response_type").equals("Add")) {
                addXmppBuddyToNative(mXmppBuddy);
            }
        }
    }

    private void addXmppBuddyToNative(XmppBuddy contactSipModel) {
        // Pre-fills the phone field with the JID's local part; started for a result so that the
        // saved contact's URI comes back to onActivityResult.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        Log.wtf("alex", "ext: " + contactSipModel.getJid().getLocalpart());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactSipModel.getJid().getLocalpart());
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivityForResult(intent, ADD_CONTACT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the phone-book request is handled: the new native contact id is
        // stored against the JID's local part through the tracker DAO, then the screen closes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_CONTACT_REQUEST_CODE) {
                String _id = getContactIdFromUri(data.getData());
                Log.wtf("morgan", "contact_id: " + _id);
                BuddyListTrackerDataModel buddyListTrackerDataModel=new BuddyListTrackerDataModel(_id,mXmppBuddy.getJid().getLocalpart());
                AppCoreInstances.getSbSIPSDKCore();
                SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.createUpdateTracker(buddyListTrackerDataModel);
                finish();
            }
        }
    }

    /**
     * Returns the _ID column of the first row of the query, or "0" when there are no rows; a null
     * cursor throws from requireNonNull.
     */
    private String getContactIdFromUri(Uri contactUri) {
        ContentResolver cr = getContentResolver();

        Cursor cursor = cr.query(contactUri, null, null, null, null);

        String contact_id = "0";

        //If data is returned
        if (Objects.requireNonNull(cursor).moveToFirst()) {

            //Retrieve the contact id
            contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
        }
        cursor.close();
        return contact_id;
    }

    /**
     * When Android says a rationale is due, an indefinite Snackbar explains and requests on OK;
     * otherwise the request is made at once. Both use request code 3.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMicrophonePermissions() {

        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(BuddyDetailsActivity.this,
                Manifest.permission.RECORD_AUDIO)) {
            Snackbar.make(rootLayoutBD, R.string.permission_microphone_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View view) {
                    // Request the permission
                    BuddyDetailsActivity.this.requestPermissions(
                            PermissionUtil.PERMISSIONS_MICROPHONE,
                            3);
                }
            }).show();

        } else {
            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE,
                    3);
        }
    }

    /**
     * Returns null while no instance exists or after onDestroy.
     */
    public static Handler getHandler() {
        return buddyDetailsHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                Bundle bundle = msg.getData();
                int action_type = bundle.getInt("action_type");
                if (action_type == 1) {
                    try {
                        mCall.setImageResource(R.drawable.ic_dial);
                    } catch (Exception e) {
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Packs the dial request (what 1, from_which_ui 3, action_type 2, the number) into a Message
     * for the VoIP service manager, which places the call outside this activity.
     */
    private void sendMessageToServiceToMakeCall(final String number) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 3);

        bundle.putInt("action_type", 2);
        bundle.putString("dial_number", number);

        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);

        AppConstants.getVoipServiceManager().sendMessageToService(msg);
    }
    /**
     * Requests READ/WRITE_CONTACTS with code 1 directly when no rationale is due for either
     * permission; otherwise shows a rationale Snackbar first and requests on OK.
     */
    private void requestContactsPermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(BuddyDetailsActivity.this, Manifest.permission.READ_CONTACTS) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(BuddyDetailsActivity.this, Manifest.permission.WRITE_CONTACTS)) {
            ActivityCompat.requestPermissions(BuddyDetailsActivity.this, PermissionUtil.PERMISSIONS_CONTACT, 1);
        } else {
            Snackbar.make(rootLayoutBD, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(BuddyDetailsActivity.this, PermissionUtil.PERMISSIONS_CONTACT,
                                    1);
                        }
                    }).show();
        }
    }

}
