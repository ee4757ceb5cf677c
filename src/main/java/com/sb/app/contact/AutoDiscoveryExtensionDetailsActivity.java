/*
 * Shows one auto-discovered extension passed in the launching intent, lets the user dial it
 * through the VoIP service once microphone permission is held, and offers a menu action that,
 * after a confirmation dialog, opens the platform contacts insert-or-edit screen pre-filled with
 * the name and extension. When that screen returns a contact URI, its last path segment is looked
 * up through the SDK contact manager and, if a contact is found, ContactDetailsActivity opens with
 * the same argument keys it reads. A receiver registered in onCreate and unregistered in onDestroy
 * closes the screen on the shared finish-all broadcast, and handleMessage swaps the call icon on
 * message what 3 with action_type 1.
 */
package com.sb.app.contact;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.common.BaseActivity;
import com.sb.sdk.SdkCore;
import com.sb.sdk.autodiscovery.AutoDiscoveryExtension;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

public class AutoDiscoveryExtensionDetailsActivity extends BaseActivity
        implements DialogAlert.OnFinishDialog, Handler.Callback {
    public static final String AUTO_DISCOVERY_EXTENSION = "auto_disocovery_extension";
    private Toolbar toolbar;
    private TextView contactNameTv, contactJidTv;
    private AutoDiscoveryExtension mAutoDiscoveryExtension;
    private TextView mContactNumber;
    private ImageView mCall;
    /**
     * These three keys must match the ones ContactDetailsActivity reads from its extras, or the
     * opened details screen receives nulls.
     */
    private String ARG_CONTACT_REFERENCE_ID = "contact_reference_id";
    private String ARG_CONTACT_URI = "contact_uri";
    private String ARG_BUDDY_URI = "buddy_uri";
    private FinishActivityBroadcastReceiver finishActivityBroadcastReceiver;
    /**
     * The same action string is used by ContactDetailsActivity, so one broadcast of it finishes
     * both screens.
     */
    private String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "finish_all_activities_activity_action";
    private static Handler autoDiscoveryDetailsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry this extra, since the extension is dereferenced right
        // below with no null check.
        mAutoDiscoveryExtension = getIntent().getParcelableExtra(AUTO_DISCOVERY_EXTENSION);
        setContentView(R.layout.message_activity_autodiscovery_details);
        updateToolbar();

        mContactNumber = (TextView) findViewById(R.id.contact_number);
        mContactNumber.setText(mAutoDiscoveryExtension.getExtension());

        mCall = (ImageView) findViewById(R.id.msg_button_call);
        // The global transfer flag only changes the call icon; the click below sends the same dial
        // message either way.
        if (AppConstants.isFromTransfer) {
            mCall.setImageResource(R.drawable.ic_dial_transfer_call);
        } else {
            mCall.setImageResource(R.drawable.ic_dial);
        }

        mCall.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Without the permission, this tap only requests it and no call is placed, so the
                // user has to tap again once it is granted.
                if (PermissionUtil.checkMicrophonePermission(getApplicationContext())) {
                    // The extension is passed through CommonMethods.trimingStringBig before going
                    // into the dial_number field of the service message.
                    sendMessageToServiceToMakeCall(CommonMethods.trimingStringBig(mAutoDiscoveryExtension.getExtension()));
                } else {
                    requestMicrophonePermissions();
                }
            }
        });

        contactNameTv = (TextView) findViewById(R.id.auto_details_contact_name);
        // TextUtils.isEmpty covers both null and "", so a missing display name falls back to
        // showing the extension.
        if (TextUtils.isEmpty(mAutoDiscoveryExtension.getDisplayName())) {
            contactNameTv.setText(mAutoDiscoveryExtension.getExtension());
        } else {
            contactNameTv.setText(mAutoDiscoveryExtension.getDisplayName());
        }
        contactJidTv = (TextView) findViewById(R.id.auto_details_contact_extension);
        contactJidTv.setText(mAutoDiscoveryExtension.getExtension());

        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Registration here is paired with unregistration in onDestroy; the null check there
        // covers the receiver never having been created.
        finishActivityBroadcastReceiver = new FinishActivityBroadcastReceiver();
        IntentFilter intentActionAll = new IntentFilter(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        registerReceiver(finishActivityBroadcastReceiver, intentActionAll);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishActivityBroadcastReceiver != null) {
            unregisterReceiver(finishActivityBroadcastReceiver);
        }
    }

    /**
     * Must run after setContentView, because it looks up the tool_bar view from that layout.
     */
    private void updateToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.title_auto_discover_extension_details);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(AUTO_DISCOVERY_EXTENSION, mAutoDiscoveryExtension);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns true at once, while the add action opens its dialog and then still returns
        // the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add_extension:
                showAddAutoDiscoveryExtensionAlertDialog(mAutoDiscoveryExtension);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auto_discovery_extension_details, menu);
        MenuItem itemAdd = menu.findItem(R.id.action_add_extension);
        // Without an extension super is skipped. With one, the add item is shown, so the
        // extension can be added to the phone book.
        if (mAutoDiscoveryExtension == null) {
            return true;
        } else {
            itemAdd.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The response_type value "Add" comes back in the dialog's result bundle, and onFinishDialog
     * uses it to decide what to do; the title, message and type keys are the ones this DialogAlert
     * reads.
     */
    private void showAddAutoDiscoveryExtensionAlertDialog(AutoDiscoveryExtension contactObj) {
        DialogAlert mDialogAlert = new DialogAlert();
        mDialogAlert.setOnFinishDialog(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getString(com.sb.sdk.R.string.action_add_phone_book));
        bundle.putString("args_message", getString(com.sb.sdk.R.string.add_phone_book_text, contactObj.getDisplayName()));
        bundle.putInt("args_type", 0);
        bundle.putString("response_type", "Add");
        mDialogAlert.setArguments(bundle);
        mDialogAlert.show(getSupportFragmentManager(), null);
    }

    /**
     * Tags its dialog "Delete", and onFinishDialog takes no action for that response type.
     */
    private void showDeleteAlertDialog(AutoDiscoveryExtension contactObj) {
        DialogAlert mDialogAlert = new DialogAlert();
        mDialogAlert.setOnFinishDialog(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getString(R.string.menu_delete_auto_discovery_contact));
        bundle.putString("args_message", getString(R.string.delete_dialog_contact));
        bundle.putInt("args_type", 0);
        bundle.putString("response_type", "Delete");
        mDialogAlert.setArguments(bundle);
        mDialogAlert.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onFinishDialog(Bundle bundleResponse) {
        // TAG_RESULT true marks a confirmed dialog; any response type other than "Add" is ignored.
        if (bundleResponse.getBoolean("TAG_RESULT")) {
            if (bundleResponse.getString("response_type").equals("Add")) {
                addAutoDiscoveryExtensionToNative(mAutoDiscoveryExtension);
            }
        }
    }

    private void addAutoDiscoveryExtensionToNative(AutoDiscoveryExtension autoDiscoveryContact) {
        // ACTION_INSERT_OR_EDIT lets the user either create a new contact or merge the name and
        // extension into an existing one.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, autoDiscoveryContact.getDisplayName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, autoDiscoveryContact.getExtension());
        // Asks the contacts app to return here as soon as the save completes, so onActivityResult
        // gets the new contact URI.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit usually returns no data, and any result other than RESULT_OK is ignored
        // as well.
        if (data != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Uri contactUri = data.getData();
                    Uri uri = Uri.parse(contactUri.toString());
                    // The last path segment is taken as the contact ID; for example, a URI ending
                    // in /contacts/42 gives "42", which is then looked up in the SDK contact
                    // store.
                    String lastSegment = uri.getLastPathSegment();

                    AppCoreInstances.getSbSIPSDKCore();
                    SoftPhoneContactModel softPhoneContactModel = SdkCore.
                            getContactInstance().
                            getSingleContactInfoByID(lastSegment);
                    Bundle bundle = null;
                    Intent intentContactDetails = null;

                    // If the ID is not found, the details screen is not opened and nothing else
                    // happens.
                    if (softPhoneContactModel != null) {
                        // Construct the Uri to the Contact's database record, from the contact key
                        Uri contactUriNew = Uri
                                .withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                        softPhoneContactModel.getId());
                        bundle = new Bundle();
                        bundle.putString(ARG_CONTACT_REFERENCE_ID, softPhoneContactModel.getId());
                        bundle.putString(ARG_CONTACT_URI, contactUriNew.toString());
                        // Setting the buddy flag to true makes ContactDetailsActivity use the
                        // buddy details title.
                        bundle.putBoolean(ARG_BUDDY_URI, true);
                        intentContactDetails = new Intent(this, ContactDetailsActivity.class);
                        intentContactDetails.putExtras(bundle);
                        startActivity(intentContactDetails);
                    }
                    break;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMicrophonePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            // Both branches send the same request with request code 3.
            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
        } else {
            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
        }
    }

    public static Handler getHandler() {
        return autoDiscoveryDetailsHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Only what 3 with action_type 1 changes the icon. Returning false leaves the message
        // unconsumed, so Handler also calls its own handleMessage.
        switch (msg.what) {
            case 3:
                int which_action = msg.getData().getInt("action_type");
                if (which_action == 1) {
                    try {
                        AutoDiscoveryExtensionDetailsActivity.this.mCall.setImageResource(R.drawable.ic_call);
                    } catch (Exception ignored) {

                    }
                }
                break;
        }

        return false;
    }

    /**
     * Builds a what 1 message tagged from_which_ui 3 and action_type 2, with the number under
     * dial_number; ContactDetailsActivity builds the same layout to dial.
     */
    private void sendMessageToServiceToMakeCall(String dialNumber) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 3);
        bundle.putInt("action_type", 2);
        bundle.putString("dial_number", dialNumber);

        Message message = new Message();
        message.what = 1;
        message.setData(bundle);
        AppConstants.getVoipServiceManager().sendMessageToService(message);
    }

    /**
     * An inner (non-static) class, so finish() acts on the enclosing activity.
     */
    public class FinishActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
                finish();
            }
        }
    }
}
