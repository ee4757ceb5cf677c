/*
 * Shows the call-history details for one phone number: the matching contact's name, number type
 * and picture, the list of recent calls for that number, and an options menu to call, message,
 * delete history, or add or edit the contact. onCreate reads the arguments, looks up the contact
 * only when the reference number is non-zero and contacts permission is granted, marks missed
 * calls as seen and loads the recent rows. onCreateView then builds the views around that data, so
 * onCreate must run first. User actions are not carried out here: each one is sent to the host as
 * a Bundle whose "response" key names the action. Contact database changes and messages to the
 * static handler refresh contactData, the header views and the call icon while the fragment is
 * alive.
 */
package com.sb.app.recent;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.application.OnFragmentFromActivityInteractionListener;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.app.recent.RecentConstants.RecentDetailsConstants;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.contactmanager.ContactChangeListener;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.contactmanager.PhoneNumberAndType;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list-click, dialog-finish, host-interaction, Handler.Callback and contact-change
 * callbacks, so this one object receives list taps, the delete confirmation result, messages
 * posted to the static handler and contact database changes.
 */
public class RecentDetailsFragment extends Fragment implements AdapterView.OnItemClickListener, DialogAlert.OnFinishDialog, OnFragmentFromActivityInteractionListener, Handler.Callback, ContactChangeListener {



    /**
     * The same keys are used for the arguments and for the saved state. The reference number goes
     * into the arguments as an int but is saved and restored as a long.
     */
    private static final String ARG_CONTACT_REFERENCE_NUMBER = "contact_reference_number";
    private static final String ARG_CONTACT_NUMBER = "contact_number";
    /**
     * Key for the JSON metadata string that onCreateView parses for the account name.
     */
    private static String ARG_CONTACT_DATA_MODEL = "contact_recent_data_model";

    /**
     * Request code for the edit-contact screen. onActivityResult reloads contactData and the
     * picture when it sees this code.
     */
    private static final int CONTACT_EDIT_REQ_CODE = 200;
    /**
     * Extra that asks the contacts app to close itself once saving is done. It is put on both the
     * insert and the edit intents.
     */
    private final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";



    /**
     * True only when onCreate ran without saved state. onCreateView resets it to false.
     */
    private Boolean mInitialCreate;
    /**
     * 0 means the number has no saved contact. contactChange rewrites it from the looked-up
     * contact's id, or back to 0 when there is no match.
     */
    private long mContactReferenceNumber;
    private String mContactNumber;
    private String mDisplayName;
    /**
     * Header text. Built by updateRecentDetailsUI as an optional type label, then a space, then
     * the formatted number, or "Unknown " plus the number when there is no contact.
     */
    private String mContactNumberAndType;
    /**
     * Set only when one of the contact's numbers matches the dialed number. It stays null
     * otherwise, and then no label is prefixed.
     */
    private String mContactType;

    //display

    private TextView profileName;
    //Buttons and commands
    private MenuItem menuItemCall;
    private MenuItem menuItemMsg;



    //Variables
    private static final String TAG = "RecentDetailsFragment";
    /**
     * The host must be a RecentDetailsActivity, because its xmppConnectionService is used for
     * buddy lookup and for opening chats.
     */
    private RecentDetailsActivity activity;
    /**
     * Kept so hideOrVisibleMenuItem can toggle items later. It is null until onCreateOptionsMenu
     * runs, and until then toggling does nothing.
     */
    private Menu hideOrVisibleMenu;
    /**
     * Written by updateRecentDetailsUI. removeDeleteMode reads it to decide whether to show the
     * edit item or the add item.
     */
    private boolean isSavedProfileInContactList;
    /**
     * Read from the arguments. It is parsed only in the PRO and LITE versions, as an object
     * holding "account" with a "name" field.
     */
    private String metaData;

    /**
     * Null when there is no matching contact or no contacts permission. Nearly every header and
     * menu decision branches on it.
     */
    private SoftPhoneContactModel contactData = null;
    /**
     * Rows currently highlighted in the list. removeDeleteMode resets their backgrounds and then
     * clears the list.
     */
    private ArrayList<Integer> selectedViewPosition = null;
    /**
     * Static so other classes can fill it. onCreate replaces it with a new empty list, and
     * onFinishDialog sends one removal request per entry.
     */
    public static ArrayList<RecentDataModel> deletedObjectList;

    //Listener
    private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;

    //Handler
    private static Handler recentDetailsHandler;

    View rootView;
    CoordinatorLayout snackbarCoordinateLayout;
    CircleImageView contactImage;
    TextView tvContactFullName, tvContactNumberAndType;
    AbsListView lvRecentDetails;

    RecentDetailsListAdapter recentDetailsListAdapter = null;
    private DialogAlert dialogAlert;
    private List<RecentDataModel> listRecentDataModels;



    /**
     * Callers must check for null: onDetach clears the handler, and only onCreate or onResume
     * create it again.
     */
    public static Handler getHandler() {
        return recentDetailsHandler;
    }

    /**
     * Request code for the insert-contact screen. onActivityResult does no refresh for it and goes
     * straight to buddy tracking.
     */
    private final int INSERT_CONTACT_REQUEST_CODE = 100;




    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. All
     * state therefore travels through newInstance's arguments.
     */
    public RecentDetailsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment RecentDetailsFragment.
     */
    public static RecentDetailsFragment newInstance(int contactReferenceNumber, String contactNumber, String metaData) {
        // contactReferenceNumber is 0 when there is no saved contact. contactNumber is the phone
        // number. metaData is the JSON metadata read in onCreateView.
        RecentDetailsFragment fragment = new RecentDetailsFragment();
        // Each value goes into the arguments Bundle so it survives recreation. onCreate reads it
        // back under the same keys.
        Bundle args = new Bundle();
        args.putInt(ARG_CONTACT_REFERENCE_NUMBER, contactReferenceNumber);
        args.putString(ARG_CONTACT_NUMBER, contactNumber);
        args.putString(ARG_CONTACT_DATA_MODEL, metaData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener comes from the parent fragment when that fragment implements the interface,
     * otherwise from the activity. If neither implements it, attaching fails with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof OnActivityFromFragmentInteractionListener)
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) parentFragment;
        else if (activity != null && activity instanceof OnActivityFromFragmentInteractionListener)
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) activity;
        else {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing the static handler and the listener means later sends reach nothing. makeCall,
     * changeActionBarIcon and the other senders null-check the listener for this reason.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        recentDetailsHandler = null;
        onActivityFromFragmentInteractionListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The handler is bound to this fragment's handleMessage and to the looper of the thread
        // running onCreate. Other classes reach it through getHandler.
        recentDetailsHandler = new Handler(this);

        if(savedInstanceState != null)
            mInitialCreate = false;
        else
            mInitialCreate = true;

        //get arguments

        if (getArguments() != null) {
            // The arguments are read first, then the saved state below overrides them, so a
            // recreated fragment keeps any reference number that contactChange updated.
            mContactReferenceNumber = getArguments().getInt(ARG_CONTACT_REFERENCE_NUMBER);
            mContactNumber = getArguments().getString(ARG_CONTACT_NUMBER);
            metaData = getArguments().getString(ARG_CONTACT_DATA_MODEL);
        }
        if (savedInstanceState != null) {
            // The argument value is the default, in case nothing was saved under the key.
            mContactReferenceNumber = savedInstanceState.getLong(ARG_CONTACT_REFERENCE_NUMBER, mContactReferenceNumber);
            mContactNumber = savedInstanceState.getString(ARG_CONTACT_NUMBER, mContactNumber);
        }

        //rest
        activity = (RecentDetailsActivity) getActivity();

        // Paired with the unregister in onDestroy. contactChange can arrive at any time between
        // the two calls.
        ContactObserver.registerContactChangeListener(this);
        //database contact details by number
        if(mContactReferenceNumber != 0 && PermissionUtil.checkContactsPermission(getContext())) {
            // The lookup uses the phone number, not the reference number. When it is skipped,
            // contactData stays null and the header shows "Unknown".
            contactData = AppCoreInstances.getSbSIPSDKCore().getContactInstance().getRecentDetailsByPhoneNumber(String.valueOf(mContactNumber));
        }
        // Marks this number's missed calls as seen. Any exception is swallowed, including the
        // NullPointerException that trim throws on a null number.
        try {
            AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().recentDAOManager
                    .updateMissCallStatus(mContactNumber.trim());
        } catch (Exception e){
        }

        //get recentList by detail number
       String mRecentListCallType = AppSharedPreferences.getRecentCallListType();
        // Loads every recent row whose phone field equals the number. The adapter shares this
        // exact list, so it must be loaded before onCreateView.
        listRecentDataModels = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().recentDAOManager
                .getRecentListBySingleStringParameter(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue(), mContactNumber);

        // Both selection lists start empty on every create, so nothing is preselected for
        // deletion.
        selectedViewPosition = new ArrayList<Integer>();
        deletedObjectList = new ArrayList<>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu will be called.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.recent_details_fragment, container, false);
        snackbarCoordinateLayout = rootView.findViewById(R.id.snackbar_coordinate_layout);
        if(mInitialCreate == true){
            mInitialCreate = false;
        }

        // Layouts and views
        (rootView.findViewById(R.id.contact_info_container)).setVisibility(View.VISIBLE);

        profileName = rootView.findViewById(R.id.profile_name);
        // On a JSON error blfProfile stays null, so the label is shown but blank.
        if (SkylarVersion.type == SkylarVersionType.PRO || SkylarVersion.type == SkylarVersionType.LITE) {
            String blfProfile = null;
            try {
                JSONObject jsonObject = new JSONObject(metaData);
                blfProfile = jsonObject.getJSONObject("account").getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            profileName.setVisibility(View.VISIBLE);
            profileName.setText(blfProfile);
        } else {
            profileName.setVisibility(View.GONE);
        }

        // TextViews
        tvContactFullName = rootView.findViewById(R.id.contact_full_name);
        tvContactNumberAndType = rootView.findViewById(R.id.contact_number);

        // ImageViews
        contactImage = rootView.findViewById(R.id.contact_image);

        // The adapter is given listRecentDataModels itself, so a later notifyDataSetChanged
        // reflects changes made to that list.
        recentDetailsListAdapter = new RecentDetailsListAdapter(getActivity().getBaseContext(), R.layout.recent_details_date_row, listRecentDataModels);
        lvRecentDetails = rootView.findViewById(R.id.recent_details_list);
        lvRecentDetails.setAdapter(recentDetailsListAdapter);
        // Passing null disables row taps, so onItemClick is not reached through this list.
        lvRecentDetails.setOnItemClickListener(null);


        // Must run after the header views are found, because it writes into them.
        updateRecentDetailsUI();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as a long, which matches the getLong read in onCreate.
        outState.putLong(ARG_CONTACT_REFERENCE_NUMBER, mContactReferenceNumber);
        outState.putString(ARG_CONTACT_NUMBER, mContactNumber);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecentDataModel dataModel = listRecentDataModels.get(position);
    }

    @Override
    public void onActivityInteraction(Bundle bundle) {

    }

    @Override
    public void onPause() {
        super.onPause();
       // A visible delete confirmation is dismissed when the fragment pauses, so it does not stay
       // open after leaving the screen.
       if(dialogAlert!=null && dialogAlert.isVisible()){
           dialogAlert.dismiss();
       }
    }

    @Override
    public void onDestroy() {
        ContactObserver.unregisterContactChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // menuItemCall is null until the menu is created. The icon follows the global transfer
        // flag, the same way as in onCreateOptionsMenu.
        if(menuItemCall != null) {
            if (AppConstants.isFromTransfer) {
                menuItemCall.setIcon(R.drawable.ic_transfer_call_menu_item);
            }else{
                menuItemCall.setIcon(R.drawable.ic_call);
            }
        }

        // Recreates the static handler if onDetach had cleared it.
        if(recentDetailsHandler == null)
            recentDetailsHandler = new Handler(this);
    }

    /**
     * The host performs the actual deletion. This only sends REMOVE_RECENT_ITEM with the row id,
     * and sends nothing when there is no listener.
     */
    private void removeRecentListItemResponse (RecentDataModel recentDataModel){
        Bundle bundle = new Bundle();
        bundle.putInt("response", RecentDetailsConstants.ResponseType.REMOVE_RECENT_ITEM);
        bundle.putInt("recent_item_row_id", recentDataModel.getId());
        if(onActivityFromFragmentInteractionListener != null)
            onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items already in the menu from appearing twice after inflation.
        menu.clear();
        inflater.inflate(R.menu.menu_recent_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
        hideOrVisibleMenu = menu;

        // With contacts permission, a saved contact hides "add" and an unsaved number hides
        // "edit". Without permission both are hidden.
        if(PermissionUtil.checkContactsPermission(getContext())){
            if (mContactReferenceNumber > 0) {
                MenuItem menuItemAddToContact = menu.findItem(R.id.menu_item_add_to_contact);
                menuItemAddToContact.setVisible(false);
            } else {
                MenuItem menuItemContactEdit = menu.findItem(R.id.menu_edit_contact);
                menuItemContactEdit.setVisible(false);
            }
        } else{
            MenuItem menuItemAddToContact = menu.findItem(R.id.menu_item_add_to_contact);
            menuItemAddToContact.setVisible(false);
            MenuItem menuItemContactEdit = menu.findItem(R.id.menu_edit_contact);
            menuItemContactEdit.setVisible(false);
        }

        menuItemCall = menu.findItem(R.id.menu_item_call);
        if(menuItemCall != null) {
            Log.d("MENU_ITEM", "onResume: menuItem: " + menuItemCall);
           if (AppConstants.isFromTransfer) {
               menuItemCall.setIcon(R.drawable.ic_transfer_call_menu_item);
           }else{
               menuItemCall.setIcon(R.drawable.ic_call);
           }
        }
        // Kept so the message item can be referenced later.
        menuItemMsg = menu.findItem(R.id.menu_item_message);


        Log.d("MENU_ITEM", "onCreateOptionsMenu: isNull" + (menuItemCall == null));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the contacts app's insert-or-edit screen with the number prefilled. The result
            // comes back under request code 100.
            case R.id.menu_item_add_to_contact:
                final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

                // Build.VERSION.SDK is the API level as a string and is parsed to an int. The
                // close-on-save extra is also put unconditionally two lines below.
                if(Integer.valueOf(android.os.Build.VERSION.SDK) > 14) {
                    intent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);
                }

                // Inserts the phone number
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, mContactNumber);
                intent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);

                startActivityForResult(intent, INSERT_CONTACT_REQUEST_CODE);
                break;

            //Make outgoing call
            case R.id.menu_item_call:
                // A call is placed only with microphone permission and a non-empty number. Without
                // permission it asks for access, and the user must tap call again once access is
                // granted.
                if(PermissionUtil.checkMicrophonePermission(getContext())) {
                    if (mContactNumber != null && !mContactNumber.isEmpty()) {
                        makeCall(mContactNumber);
                    }
                }
                else{
                    requestMicrophonePermissions();
                }
                break;
            case R.id.menu_item_delete_recent_details:
                deleteSelectedItem();
                break;
              //Message to other soft phone user
            case R.id.menu_item_message:
                switchToChat(mContactNumber);
                break;
            // contactId defaults to "0" when contacts permission is missing. The edit screen opens
            // only when contactData was found.
            case R.id.menu_edit_contact:
                String contactId = String.valueOf(0);
                if(PermissionUtil.checkContactsPermission(getContext())) {
                    //UPDATE CONTACT
                     contactId = AppCoreInstances.getSbSIPSDKCore().getContactInstance()
                            .getContactIDByPhoneNumber(getArguments().getString(ARG_CONTACT_NUMBER));
                }
                Log.i("Contact Edit", "Contact Edit : Contact ID: " + contactId);

               if (contactData != null) {
                   Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                   Intent editIntent = new Intent(Intent.ACTION_EDIT);
                   editIntent.setData(uri);
                   editIntent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);
                   startActivityForResult(editIntent, CONTACT_EDIT_REQ_CODE);
               }
               break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same insert flow as the add-to-contact menu item, but it prefills the buddy JID's local part
     * instead of the dialed number.
     */
    private void addXmppBuddyToNative(XmppBuddy buddy) {
        final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.PHONE, buddy.getJid().getLocalpart());
        intent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);

        startActivityForResult(intent, INSERT_CONTACT_REQUEST_CODE);
    }

    /**
     * When a buddy matches, it finds or creates the conversation, opens the chat screen by the
     * conversation's uuid and finishes this activity. Otherwise it shows a toast and stays on this
     * screen.
     */
    private void switchToChat(String address) {
        XmppBuddy buddyContact = getBuddy(address);


        if (buddyContact != null) {
            Conversation conversation;
            conversation = activity.xmppConnectionService.findOrCreateConversation(buddyContact.getAccount(), buddyContact.getJid(), false, true);

            Intent intent = new Intent(activity, ChattingActivityMessage.class);
            intent.putExtra("compose_message", false);
            intent.setAction("com.sb.sdk.action.VIEW");
            intent.putExtra("conversationUuid", conversation.getUuid());
            activity.startActivity(intent);
            activity.finish();
        } else {
            CustomToast.makeText(activity, address + " is not your buddy. Can't send message", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Strips every non-digit first, so "+1 (555) 010-0199" becomes "15550100199". It returns the
     * first visible roster entry of an online account whose JID local part equals that string
     * exactly, or null when none does.
     */
    private XmppBuddy getBuddy(String jabberId) {

        XmppAccount account;
        String buddyJabberID = jabberId.replaceAll("[^0-9]", "");
        for (XmppAccount xmppAccount: activity.xmppConnectionService.getAccounts()) {
            account = xmppAccount;
            if (account.getStatus() == XmppAccount.State.ONLINE) {
                for (XmppBuddy xmppBuddy: account.getRoster().getContacts()) {
                    XmppBuddy buddy = xmppBuddy;
                    if (buddy.showInRoster()) {
                        String myBuddyName = buddy.getJid().getLocalpart();
                        if (myBuddyName.equals(buddyJabberID)){
                          return buddy;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the two contact request codes get past the switch. After the code-specific step, a
     * returned contact URI links the contact to the matching buddy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case INSERT_CONTACT_REQUEST_CODE : {
                break;
            }
            case CONTACT_EDIT_REQ_CODE : {

                // Reloads by reference number, not by phone number, and shows the contact's new
                // picture or the placeholder. Lookup failures are ignored and leave the old
                // contactData.
                if(PermissionUtil.checkContactsPermission(getContext())) {
                    try {
                        contactData = AppCoreInstances.getSbSIPSDKCore().getContactInstance()
                                .getSingleContactInfoByID(String.valueOf(mContactReferenceNumber));
                    } catch (Exception e ){

                    }

                    if (contactData != null) {
                        try {
                            if (contactData.getImageUri() != null) {
                                CommonMethods.setImageInView(contactData.getImageUri(), contactImage);

                            } else {
                                contactImage.setImageResource(R.drawable.ic_contact_picture_holo_light);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                break;
            }
            // Results for any other request code return here and skip the buddy tracking below.
            default:{
                return;
            }
        }

        // Nothing to track when the contact screen was left without a result
        if (data == null || data.getData() == null) {
            return;
        }

        // Resolves the saved contact's _ID from the returned URI. It is "0" when the query yields
        // no row.
        String contactID = getContactIdFromUri(data.getData());
        Log.wtf("Tamsin", "contact_id: " + contactID);
        BuddyListTrackerDataModel buddyListTrackerDataModel;
        // A tracker row is written, and the activity finished, only when the number matches an
        // online roster buddy.
        XmppBuddy xmppBuddy = getBuddy(mContactNumber);
        if(xmppBuddy!=null) {
             buddyListTrackerDataModel = new BuddyListTrackerDataModel(contactID, xmppBuddy.getJid().getLocalpart());
            AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().buddyListTrackerDAOManager.createUpdateTracker(buddyListTrackerDataModel);

            activity.finish();
        }

    }

    /**
     * Reads _ID from the first row of the query and closes the cursor on both paths. A null cursor
     * throws NullPointerException through requireNonNull.
     */
    private String getContactIdFromUri(Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);

        if (Objects.requireNonNull(cursor).moveToFirst())
        {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            cursor.close();
            return id;

        }
        cursor.close();
        return "0";
    }

    /**
     * The host places the call from "dial_number". Nothing is sent after onDetach has cleared the
     * listener.
     */
    private void makeCall(String address) {
        Bundle bundle = new Bundle();
        bundle.putInt("response", RecentDetailsConstants.ResponseType.MAKE_CALL);
        bundle.putString("dial_number", address);
        if(onActivityFromFragmentInteractionListener != null)
            onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    /**
     * Uses the literal response code 4 with the number under "transfer_number" for the host to
     * transfer to.
     */
    private void transferCall(String address) {
        Bundle bundle = new Bundle();
        bundle.putInt("response", 4);
        bundle.putString("transfer_number", address);
        if(onActivityFromFragmentInteractionListener != null)
            onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }


    /**
     * id and action are parallel arrays, so action[i] applies to id[i]. "hide" hides an item and
     * any other string shows it. Items not found are skipped, and nothing happens before the menu
     * exists.
     */
    private void hideOrVisibleMenuItem(int [] id, String [] action){

        if(hideOrVisibleMenu != null){
            for(int index = 0; index < id.length; index++) {
                MenuItem menuItem = hideOrVisibleMenu.findItem(id[index]);
                if (menuItem != null) {
                    if(action[index] == "hide")
                        menuItem.setVisible(false);
                    else
                        menuItem.setVisible(true);
                }
            }
        }
    }

    /**
     * getChildAt returns null for positions with no child view at that index. Those rows are
     * skipped, and only existing rows get a transparent background.
     */
    private void refreshListView(){

        if(selectedViewPosition.size() > 0){
            for(int index = 0; index < selectedViewPosition.size(); index++){
                View currentView = lvRecentDetails.getChildAt(selectedViewPosition.get(index));
                if(currentView != null)
                    currentView.setBackgroundResource(R.color.transparent);
            }
        }

    }

    /**
     * With a contact, the name is the display name, or the formatted default number when that is
     * null. The type comes from the first stored number that contains, or is contained in, the
     * dialed number after trimming: stored "5550100" and dialed "15550100" match. Without a
     * contact it writes "Unknown" plus the number. An exception in the contact branch leaves the
     * name and type fields as they were.
     */
    private void updateRecentDetailsUI(){
        if (contactData != null) {
            isSavedProfileInContactList = true;
            try {


                mDisplayName = contactData.getDisplayName();
                Log.i("RecentDetailsBug", "Checking Name: "+mDisplayName);
                if(mDisplayName == null) {
                    mDisplayName = CommonMethods.getFormatedPhoneNumber(contactData.getDefaultNumberAndType().getPhoneNumber(), getContext());
                }
                for (PhoneNumberAndType numberAndType : contactData.getNumberAndType()) {
                    String contactNumberFromMap = CommonMethods.trimingStringBig(numberAndType.getPhoneNumber());
                    String numberFromDialer = CommonMethods.trimingStringBig(mContactNumber);
                    if (contactNumberFromMap.contains(numberFromDialer) || numberFromDialer.contains(contactNumberFromMap)) {
                        mContactType = CommonMethods.toTitleCase(numberAndType.getPhoneNumberType());
                        break;
                    }
                }
                // Concatenating with "" turns a null number into the text "null" rather than
                // failing.
                String formatNumberAndType = "" + mContactNumber;
                formatNumberAndType = CommonMethods.getFormatedPhoneNumber(formatNumberAndType, getContext());
                mContactNumberAndType = (mContactType != null ? mContactType + " " : "") + formatNumberAndType;

                hideOrVisibleMenuItem(new int[]{R.id.menu_item_add_to_contact}, new String[]{"hide"});
                hideOrVisibleMenuItem(new int[]{R.id.menu_edit_contact}, new String[]{"show"});
            }
            catch (Exception ex)
            {
                ex.printStackTrace();

            }
        } else {

            isSavedProfileInContactList=false;
            Log.i("ISSAVEDPROFILE", "Status of current profile is: "+isSavedProfileInContactList);
           // The number is passed through the formatter twice, the second time on its own
           // formatted output.
           mDisplayName = CommonMethods.getFormatedPhoneNumber(mContactNumber, getContext());
            mDisplayName = CommonMethods.getFormatedPhoneNumber(mDisplayName, getContext());
            mContactNumberAndType = "Unknown " + mDisplayName;
            hideOrVisibleMenuItem(new int[]{R.id.menu_item_add_to_contact}, new String[]{"show"});
            hideOrVisibleMenuItem(new int[]{R.id.menu_edit_contact}, new String[]{"hide"});
        }

        // Setting name textview
        tvContactFullName.setText(mDisplayName);
        // The name text is colored with the app's blue color resource.
        tvContactFullName.setTextColor(getResources().getColor(R.color.app_color_blue));
        tvContactNumberAndType.setText(mContactNumberAndType);
        // Contact image
        if (contactData != null && contactData.getImageUri() != null) {
                CommonMethods.setImageInView(contactData.getImageUri(), contactImage);

        } else {
            contactImage.setImageResource(R.drawable.ic_contact_picture_holo_light);
        }
    }

    /**
     * Leaves delete mode: it resets highlights, clears both selection lists, asks the host to
     * restore the navigation icon and refreshes the list. For a non-single delete it also hides
     * the delete item and shows message. It then shows edit or add depending on saved status, and
     * always shows call.
     */
    private void removeDeleteMode(boolean isSingleItemDelete){
        refreshListView();

        if(selectedViewPosition != null){
            selectedViewPosition.clear();
        }

        if(deletedObjectList != null)
            deletedObjectList.clear();

        changeActionBarIcon("navigation", 0);
        recentDetailsListAdapter.notifyDataSetChanged();

        if(isSingleItemDelete == false){
            hideOrVisibleMenuItem(new int[]{R.id.menu_item_delete_recent_details, R.id.menu_item_message}, new String[]{"hide", "show"});
        }

        if(isSavedProfileInContactList) {
            hideOrVisibleMenuItem(new int[]{R.id.menu_edit_contact}, new String[]{"show"});
        } else{
            hideOrVisibleMenuItem(new int[]{R.id.menu_item_add_to_contact}, new String[]{"show"});
        }
        hideOrVisibleMenuItem(new int[]{R.id.menu_item_call}, new String[]{"show"});

    }

    /**
     * The dialog's message depends on how many entries are waiting in deletedObjectList.
     */
    private void deleteSelectedItem(){
        showDeleteConfirmationDialog(deletedObjectList.size());
    }

    /**
     * A size of 0 or 1 uses the single-item message. Larger sizes build start + " " + size + " " +
     * end, so 3 gives start, then " 3 ", then end. The answer returns through onFinishDialog.
     */
    private void showDeleteConfirmationDialog(int size){
        FragmentManager fm = getFragmentManager();
        dialogAlert = new DialogAlert();
        dialogAlert.setOnFinishDialog(this);

        Bundle args = new Bundle();
        args.putString("args_title", getResources().getString(R.string.delete_dialog_title_history));
        String message = getResources().getString(R.string.delete_dialog_details_history);
        if(size > 1){
            String start = getResources().getString(R.string.delete_dialog_message_multiple_start) + " " + size + " ";
            String end = getResources().getString(R.string.delete_dialog_message_multiple_end);
            message = start + end;
        }

        args.putString("args_message", message);
        args.putInt("args_type", 0);

        dialogAlert.setArguments(args);
        dialogAlert.show(fm, "Delete Dialog");

    }

    /**
     * When Android says a rationale should be shown, a snackbar explains why and its OK button
     * requests access. Otherwise access is requested directly. Both use request code 3.
     */
    private void requestMicrophonePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Displaying microphone permission rationale to provide additional context.");
            Snackbar snackbar = Snackbar.make(snackbarCoordinateLayout, R.string.permission_microphone_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
                        }
                    });
            snackbar.show();
        } else {
            // microphone permissions have not been granted yet. Request them directly.
            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
        }
    }

    /**
     * Only request code 3 is handled here. The result is only reported in a snackbar, and the call
     * is not retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 3) {
            Log.i(TAG, "Received response for microphone permissions request.");

            // All requested permissions need to be granted.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(getView(), R.string.permission_granted_microphone, Snackbar.LENGTH_SHORT).show();

            } else {
                Snackbar.make(getView(), R.string.permission_not_granted_microphone, Snackbar.LENGTH_SHORT).show();

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Removal requests must be sent before removeDeleteMode, because that method clears
     * deletedObjectList. A cancel skips the removals but still leaves delete mode.
     */
    @Override
    public void onFinishDialog(Bundle bundle) {
        if(bundle.getBoolean("TAG_RESULT")){
            int size = deletedObjectList.size();
            for(int index = 0; index < size; index++){
                removeRecentListItemResponse(deletedObjectList.get(index));
            }
        }
        removeDeleteMode(false);
    }


    /**
     * Asks the host to change the action bar home icon, passing the icon name and an item count.
     */
    private void changeActionBarIcon(String name, int size) {

        Bundle bundle = new Bundle();
        bundle.putInt("response", RecentDetailsConstants.ResponseType.CHANGE_ACTIONBAR_HOME_ICON);
        bundle.putString("action_bar_icon", name);
        bundle.putInt("item_size", size);

        if(onActivityFromFragmentInteractionListener != null)
            onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    /**
     * Sends the Bundle to the VoIP service manager as message type 1.
     */
    private void sendMessageToService(Bundle bundle) {
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);

        AppConstants.getVoipServiceManager().sendMessageToService(message);

    }


    /**
     * Message type 3 with action_type 1 resets the call item to the normal call icon. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.d("Transfer_UI", "RecentDetailFragment Inside handleMessage");
        switch (msg.what) {
            case 3:
                if (msg.getData().getInt("action_type") == 1) {
                    if (menuItemCall != null) {
                        menuItemCall.setIcon(R.drawable.ic_call);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
    @Override
    public void contactChange(List<Integer> changedContactIds) {
        if(PermissionUtil.checkContactsPermission(getContext())) {
            contactData = AppCoreInstances.getSbSIPSDKCore().getContactInstance().getRecentDetailsByPhoneNumber(String.valueOf(mContactNumber));

            if (contactData != null && contactData.getId() != null) {
                mContactReferenceNumber = Long.parseLong(contactData.getId());
            } else {
                mContactReferenceNumber = 0;
            }
            updateRecentDetailsUI();
        }
    }
}
