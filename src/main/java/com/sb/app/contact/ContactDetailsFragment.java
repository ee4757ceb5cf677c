/*
 * Shows one device contact's phone numbers, emails, postal addresses and web addresses, and lets
 * the user call a number, edit or delete the contact, and mark it as a favorite. onCreate reads
 * the reference id and URI from the arguments and loads the contact through the SDK core.
 * onCreateView then fills the four lists, reads the favorite state into `pair` and builds the
 * adapters, while onResume fills the name, image and section headers. Favorite changes go to the
 * favorite DAO and always end in setFavoriteContact, which re-queries the row and rebuilds the
 * number adapter. Call requests, delete confirmation and adapter refresh messages come back
 * through the listener, DialogAlert and Handler callbacks this class implements.
 */
package com.sb.app.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.application.util.DialogAlertForChooseFavorite;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.EmailAndType;
import com.sb.sdk.contactmanager.PhoneNumberAndType;
import com.sb.sdk.contactmanager.PostalAddressAndType;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.contactmanager.WebAddressAndType;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.dbmanager.ContactFavoriteDataModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactDetailsFragment extends Fragment implements DialogAlert.OnFinishDialog,
        ContactDetailsNumberAdapter.OnContactNumberListButtonClickListener, Handler.Callback {

    private final static String TAG = ContactDetailsFragment.class.getSimpleName();
    // the fragment initialization parameters
    private static String ARG_CONTACT_REFERENCE_ID = "contact_reference_number";
    private static String ARG_CONTACT_URI = "contact_uri";
    /**
     * Request code passed to startActivityForResult for the contacts editor and matched again in
     * onActivityResult to reload the contact.
     */
    private static final int CONTACT_EDIT_REQ_CODE = 200;

    View rootView;
    private String mContactReferenceId;
    private Uri mContactUri;
    private MenuItem mEditContactMenuItem;
    /**
     * Set in setDataToUIComponents, which runs from onResume, and inserted into the delete
     * confirmation message.
     */
    private String mContactDisplayName;

    ImageView imageViewContactImage, fvtContact;
    TextView textViewContactFullName, textPhoneNoHeader, textEmailHeader,
            textPostalAddressHeader, textWebAddressHeader,
            textPhoneNoLine, textEmailLine, textPostalAddressLine,
            textWebAddressLine;

    AbsListView listViewNumberList, listViewEmailList, listViewAddressList, listViewWebAddressList;

    List<PhoneNumberAndType> listContactPhoneNumberAndType;
    List<EmailAndType> listContactEmailAndType;
    List<PostalAddressAndType> listContactPostalAddress;
    List<WebAddressAndType> listWebAddressAndType;

    ContactDetailsNumberAdapter contactNumberListAdapter;
    ContactDetailsAddressAdapter contactPostalAddressAdapter;
    ContactDetailsEmailAdapter contactEmailListAdapter;
    ContactDetailsWebAddressAdapter contactWebAddressAdapter;

    ContactDetailsActivity activity;
    SoftPhoneContactModel contactData;
    private ProgressBar wait_progressBar;

    private DeleteContact deleteContactTask;
    private int mContactBackgroundColor;
    private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;
    private Boolean mInitialCreate;
    /**
     * Static so other classes can reach the live fragment through getHandler; it is created in
     * onCreate and set to null in onDetach, so callers get null while no instance is attached.
     */
    private static Handler contactDetailsNumberHandler;
    /* for set favorite */
    CoordinatorLayout snackbarCoordinateLayout;
    ContactFavoriteDataModel contactFavoriteDataModel;
    /**
     * Mirrors whether contactFavoriteDataModel is non-null after the last setFavoriteContact call;
     * the favorite icon's click listener uses it to choose between removing and adding.
     */
    boolean isFavoriteContact;
    /* dialog for delete contact */
    DialogAlert dialogAlert;
    /**
     * First value is the favorite flag and second the trimmed default phone, or an empty string
     * when the contact is not a favorite; it is handed to every ContactDetailsNumberAdapter built
     * here.
     */
    Pair<Boolean, String> pair;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param referenceNumber contact reference id.
     * @param compressed      contact uri as string.
     * @return A new instance of fragment ContactDetailsFragment.
     */
    public static ContactDetailsFragment newInstance(String referenceNumber, String compressed) {

        // Both values travel in the arguments Bundle rather than fields, so they are restored when
        // the framework recreates the fragment through the empty constructor.
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        Bundle args = new Bundle();

        args.putString(ARG_CONTACT_REFERENCE_ID, referenceNumber);
        args.putString(ARG_CONTACT_URI, compressed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ContactDetailsFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to this fragment as its Handler.Callback, so messages posted to getHandler() are
        // delivered to handleMessage.
        contactDetailsNumberHandler = new Handler(this);
        activity = (ContactDetailsActivity) getActivity();
        if (getArguments() != null) {
            mContactReferenceId = getArguments().getString(ARG_CONTACT_REFERENCE_ID);
            mContactUri = Uri.parse(getArguments().getString(ARG_CONTACT_URI));
        }
        // The empty lists must exist before the contact is loaded, because setDataToLists only
        // replaces a list when the contact has entries of that kind and later code calls size() on
        // all four.
        initializeNecessaryInstance();
        initializeContactData();
    }

    private void setFavoriteContact(){
        // Looks up the favorite row by reference id; a null result means the contact is not a
        // favorite, which drives the icon, the pair and what the favorite button does next.
        contactFavoriteDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().contactFavoriteDAOManager.getFavoriteContactbyID(mContactReferenceId);
        isFavoriteContact = contactFavoriteDataModel != null;
        fvtContact.setImageResource(isFavoriteContact?R.drawable.ic_favorite_24dp:R.drawable.ic_favorite_gray_24dp);
        if(contactFavoriteDataModel!=null){
            String default_phone = contactFavoriteDataModel.getDefault_phone();
            pair = new Pair<>(isFavoriteContact, CommonMethods.trimingStringBig(default_phone));
            // The number adapter is rebuilt, not just notified, because the pair is a constructor
            // argument; both branches differ only in the pair they pass.
            contactNumberListAdapter = new ContactDetailsNumberAdapter(activity, R.layout.contact_details_row_number, listContactPhoneNumberAndType, pair);
            listViewNumberList.setAdapter(contactNumberListAdapter);
        }
        else {
            pair = new Pair<>(isFavoriteContact, "");
            contactNumberListAdapter = new ContactDetailsNumberAdapter(activity, R.layout.contact_details_row_number, listContactPhoneNumberAndType, pair);
            listViewNumberList.setAdapter(contactNumberListAdapter);
        }
        // Each rebuilt adapter is a new object, so the click listener has to be attached again or
        // call and default-number clicks would not reach this fragment.
        contactNumberListAdapter.setOnContactNumberListButtonClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: views are looked up before the lists are filled, setFavoriteContact
        // needs fvtContact and the number list view, `pair` must be set before initializeAdapters
        // passes it on, and setClickListener needs the adapters to exist.
        rootView = inflater.inflate(R.layout.contact_details_fragment, container, false);
        snackbarCoordinateLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbar_coordinate_layout);
        setHasOptionsMenu(true);
        initializeUIComponent();
        setDataToLists();
        setFavoriteContact();
        initializeAdapters();
        setClickListener();
        return rootView;
    }

    private View initializeUIComponent() {
        imageViewContactImage = (ImageView) rootView.findViewById(R.id.r_contact_image);
        fvtContact = (ImageView) rootView.findViewById(R.id.fvt_contact);
        textViewContactFullName = (TextView) rootView.findViewById(R.id.contact_full_name);
        // Only the name is forced to bold in code; the other views keep their layout styling.
        textViewContactFullName.setTypeface(Typeface.DEFAULT_BOLD);
        textPhoneNoHeader = (TextView) rootView.findViewById(R.id.phone_no);
        textEmailHeader = (TextView) rootView.findViewById(R.id.email);
        textPostalAddressHeader = (TextView) rootView.findViewById(R.id.postal_address);
        textWebAddressHeader = (TextView) rootView.findViewById(R.id.web_address);
        // The line views are separators that setDataToUIComponents hides together with their
        // section headers when a list is empty.
        textPhoneNoLine = (TextView) rootView.findViewById(R.id.line_1);
        textEmailLine = (TextView) rootView.findViewById(R.id.line_5);
        textPostalAddressLine = (TextView) rootView.findViewById(R.id.line_6);
        textWebAddressLine = (TextView) rootView.findViewById(R.id.line_7);

        listViewNumberList = (AbsListView) rootView.findViewById(R.id.number_list);
        listViewEmailList = (AbsListView) rootView.findViewById(R.id.email_list);
        listViewAddressList = (AbsListView) rootView.findViewById(R.id.address_list);
        listViewWebAddressList = (AbsListView) rootView.findViewById(R.id.web_address_list);
        wait_progressBar = (ProgressBar) rootView.findViewById(R.id.wait_progressBar);
        return rootView;
    }

    private void initializeContactData(){
        // Without contacts permission the contact is not read; contactData stays null and the host
        // activity is closed, and setDataToLists and setDataToUIComponents return early on null.
        if(PermissionUtil.checkContactsPermission(getContext())){
            contactData = AppCoreInstances.getSbSIPSDKCore().getContactInstance().getContactDetailsByID(mContactReferenceId);
        }
        else{
            contactData = null;
            activity.finish();
        }
    }

    private void initializeNecessaryInstance() {
        listContactPhoneNumberAndType = new ArrayList<>();
        listContactEmailAndType = new ArrayList<>();
        listContactPostalAddress = new ArrayList<>();
        listWebAddressAndType = new ArrayList<>();
        deleteContactTask = new DeleteContact();
    }

    private void setDataToLists() {
        // A list is only replaced when the contact has at least one entry of that kind, so empty
        // or null SDK lists leave the empty ArrayList from initializeNecessaryInstance in place.
        if(contactData == null) return;
        if(contactData.getNumberAndType()!= null && contactData.getNumberAndType().size()>0)
            listContactPhoneNumberAndType = contactData.getNumberAndType();
        if(contactData.getEmailAddressAndType() != null && contactData.getEmailAddressAndType().size()>0)
            listContactEmailAndType = contactData.getEmailAddressAndType();
        if(contactData.getPostalAddressAndType() != null && contactData.getPostalAddressAndType().size()>0)
            listContactPostalAddress = contactData.getPostalAddressAndType();
        if(contactData.getWebAddressAndType() != null && contactData.getWebAddressAndType().size()>0)
            listWebAddressAndType = contactData.getWebAddressAndType();
    }

    private void setDataToUIComponents(){
        if(contactData == null) return;

        // The image is only loaded when the contact has an image URI and contacts permission is
        // still granted; an IOException while decoding leaves the default image in the view.
        if(contactData.getImageUri()!=null && PermissionUtil.checkContactsPermission(getContext())){
            try {
                imageViewContactImage.setImageBitmap(AppCoreInstances.getSbSIPSDKCore().getContactInstance().imageUriToBitmap(contactData.getImageUri()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        textViewContactFullName.setText(contactData.getDisplayName());
        // Each section hides its header and separator when its list is empty, so a contact with
        // only phone numbers shows only the phone section.
        if(listContactPhoneNumberAndType.size()<= 0){
            textPhoneNoHeader.setVisibility(View.GONE);
            textPhoneNoLine.setVisibility(View.GONE);
        }
        if(listContactEmailAndType.size()<= 0){
            textEmailHeader.setVisibility(View.GONE);
            textEmailLine.setVisibility(View.GONE);
        }
        if(listContactPostalAddress.size()<= 0) {
            textPostalAddressHeader.setVisibility(View.GONE);
            textPostalAddressLine.setVisibility(View.GONE);
        }
        if(listWebAddressAndType.size()<= 0) {
            textWebAddressHeader.setVisibility(View.GONE);
            textWebAddressLine.setVisibility(View.GONE);
        }
        mContactDisplayName = contactData.getDisplayName();
    }

    private void initializeAdapters() {
        // set contact list to its list view adapters
        contactNumberListAdapter = new ContactDetailsNumberAdapter(activity , R.layout.contact_details_row_number, listContactPhoneNumberAndType, pair);
        listViewNumberList.setAdapter(contactNumberListAdapter);
        contactEmailListAdapter = new ContactDetailsEmailAdapter(activity , R.layout.contact_details_row_email, listContactEmailAndType);
        listViewEmailList.setAdapter(contactEmailListAdapter);
        contactPostalAddressAdapter = new ContactDetailsAddressAdapter(activity , R.layout.contact_details_row_address, listContactPostalAddress);
        listViewAddressList.setAdapter(contactPostalAddressAdapter);
        contactWebAddressAdapter = new ContactDetailsWebAddressAdapter(activity , R.layout.contact_details_row_web_address, listWebAddressAndType);
        listViewWebAddressList.setAdapter(contactWebAddressAdapter);
        setListHeight();
    }

    private void setClickListener(){
        contactNumberListAdapter.setOnContactNumberListButtonClickListener(this);
        fvtContact.setOnClickListener(setOrRemoveFavorite);
    }

    /**
     * A favorite contact is removed at once; otherwise the contact's numbers are collected and
     * showDialogAlertForChooseFavorite decides whether the user must pick one.
     */
    View.OnClickListener setOrRemoveFavorite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isFavoriteContact) {
                AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().contactFavoriteDAOManager.delete(contactFavoriteDataModel);
                // Re-querying after the delete finds no row, so the icon turns grey and the pair's
                // default number becomes empty.
                setFavoriteContact();
            }
            else {
                ArrayList<String> phoneNumbers = getPhoneNumber(listContactPhoneNumberAndType);
                showDialogAlertForChooseFavorite(phoneNumbers);
            }
        }
    };

    /* notify the list adapter for any data change */
    private void notifyAdapters(){
        contactNumberListAdapter.notifyDataSetChanged();
        contactEmailListAdapter.notifyDataSetChanged();
        contactPostalAddressAdapter.notifyDataSetChanged();
        contactWebAddressAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the per-list sizing on all four list views in turn.
     */
    private void setListHeight(){
        setListHeight(listViewNumberList);
        setListHeight(listViewEmailList);
        setListHeight(listViewAddressList);
        setListHeight(listViewWebAddressList);
    }

    /**
     * Gives the list view a fixed height equal to the sum of its rows, so every row is shown at
     * once rather than scrolling inside the list's own bounds.
     */
    private void setListHeight(AbsListView absListView) {
        try {
            // Without an adapter there are no rows to measure and the current height is kept.
            if(absListView.getAdapter() == null) return;
            int totalHeight = 0;
            for (int i = 0; i < absListView.getAdapter().getCount(); i++) {
                View listItem = absListView.getAdapter().getView(i, null, absListView);
                // measure(0, 0) measures each row with unspecified width and height, so each row
                // reports its natural size.
                listItem.measure(0, 0);
                // Each row adds 5 pixels, and 20 more are added after the loop; three rows
                // measuring 60 each give 3 × 65 + 20 = 215.
                totalHeight += listItem.getMeasuredHeight() + 5;
            }

            ViewGroup.LayoutParams params = absListView.getLayoutParams();
            totalHeight = totalHeight + 20;
            params.height = totalHeight;
            absListView.setLayoutParams(params);
            absListView.requestLayout();
        }catch (Exception ex){
            // no need to handle this exception
        }
    }

    private void scrollToTop(){
        ScrollView scroll = (ScrollView) rootView.findViewById(R.id.scroll_container);
        // Focus is moved up before scrolling so a focused child lower in the ScrollView does not
        // pull the view back down.
        scroll.requestFocus(View.FOCUS_UP);
        scroll.scrollTo(0,0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Try to use parent fragment first, then fall back to activity.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) parentFragment;
        } else if (activity != null && activity instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static handler stops getHandler from returning a Handler tied to a detached
        // fragment, and clearing the listener drops the reference to the host.
        contactDetailsNumberHandler = null;
        onActivityFromFragmentInteractionListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contact_details_menu, menu);
        mEditContactMenuItem = menu.findItem(R.id.menu_edit_contact);
        // Editing needs the contact URI, so the edit item is hidden when none was passed.
        mEditContactMenuItem.setVisible(mContactUri!=null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit_contact:
                Intent editIntent = new Intent(Intent.ACTION_EDIT, mContactUri);
                // This extra asks the contacts editor to close after saving, so control comes back
                // to onActivityResult with CONTACT_EDIT_REQ_CODE.
                editIntent.putExtra("finishActivityOnSaveCompleted", true);
                startActivityForResult(editIntent, CONTACT_EDIT_REQ_CODE);
                break;
            case R.id.menu_delete_contact:
                // Deletion is not done here; it only starts after the user confirms in the dialog,
                // which calls back onFinishDialog.
                showDeleteConfirmationDialog();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONTACT_EDIT_REQ_CODE:
                // Reloads the contact and its lists and refreshes the adapters; the name and
                // header visibility are redone by onResume, which runs after this callback.
                initializeContactData();
                setDataToLists();
                notifyAdapters();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the name, image and section visibility follow the latest
        // contactData, including after returning from the editor.
        setDataToUIComponents();
    }

    private void showDeleteConfirmationDialog(){
        FragmentManager fragmentManager = getFragmentManager();
        dialogAlert = new DialogAlert();
        dialogAlert.setOnFinishDialog(this);
        Bundle args = new Bundle();
        args.putString("args_title", getResources().getString(R.string.delete_dialog_title_contact));
        // The message is the delete prompt followed by the display name in double quotes and a
        // question mark; args_type 0 is passed through to DialogAlert as given.
        args.putString("args_message", getResources().getString(R.string.delete_dialog_contact)+" \""+mContactDisplayName+"\"?");
        args.putInt("args_type", 0);
        dialogAlert.setArguments(args);
        dialogAlert.show(fragmentManager, "Delete Dialog");
    }

    @Override
    public void onFinishDialog(Bundle args) {
        // A false or missing "TAG_RESULT" means the user declined, and nothing happens.
        boolean bool = args.getBoolean("TAG_RESULT");
        if(bool){
            if(deleteContactTask != null){
                // The task object is created once in onCreate; the activity is finished right
                // after starting it, while the background work goes on.
                deleteContactTask.execute();
            }
            getActivity().finish();
        }
    }

    /**
     * Deletes the favorite row and the device contact, then rewrites each buddy tracker linked to
     * the contact's id, off the main thread, with the progress bar shown while it runs.
     */
    class DeleteContact extends AsyncTask<Void,Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().contactFavoriteDAOManager.delete(contactFavoriteDataModel);
            // The contact is removed through the content resolver at mContactUri, the same URI the
            // edit action uses.
            AppCoreInstances.getAppContext().getContentResolver().delete(mContactUri, null, null);
            /* Reset the buddy trackers linked to this contact */
            List<BuddyListTrackerDataModel> listBuddyListTrackerDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("contact_id", contactData.getId());
            if (listBuddyListTrackerDataModel != null){
                BuddyListTrackerDataModel trackerDataModel ;
                for (BuddyListTrackerDataModel buddyListTrackerDataModel : listBuddyListTrackerDataModel){
                    // Each linked tracker is replaced by a new model holding "0" and the same jid,
                    // and written back with createUpdateTracker.
                    trackerDataModel = new BuddyListTrackerDataModel("0",buddyListTrackerDataModel.getJid());
                    SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.createUpdateTracker(trackerDataModel);
                    Log.d("jdoe","contact id-->> "+contactData.getId());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The null checks cover the case where the view was never created, since the bar is
            // only looked up in onCreateView.
            if(wait_progressBar != null) wait_progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(wait_progressBar != null) wait_progressBar.setVisibility(View.GONE);
        }
    }

    private void makeCall(String phoneNumber) {
        Bundle data = new Bundle();
        // The listener reads "action_type" 5 together with "dial_number" to start a call to that
        // number.
        data.putInt("action_type", 5);
        data.putString("dial_number", phoneNumber);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(data);
    }

    private void transferCall(String phoneNumber) {
        Bundle data = new Bundle();
        // Transfer uses a different key, "response" with value 4, and "transfer_number", and does
        // nothing when no listener is attached.
        data.putInt("response", 4);
        data.putString("transfer_number", phoneNumber);
        if(onActivityFromFragmentInteractionListener!=null)
            onActivityFromFragmentInteractionListener.onFragmentInteraction(data);
    }

    @Override
    public void onClickCall(String phoneNumber) {
        // A call is only placed when microphone permission is already granted; otherwise
        // permission is requested and the user has to tap call again after granting it.
        if(PermissionUtil.checkMicrophonePermission(getContext())){
            makeCall(CommonMethods.trimingStringBig(phoneNumber));
        }
        else {
            requestMicrophonePermissions();
        }
    }
    @Override
    public void onClickMessage(String phoneNumber) {

    }

    @Override
    public void onDefaultChange(String phoneNumber) {
        // Stores the chosen default number in its formatted form, updates the favorite row, and
        // rebuilds the number adapter so the new default is passed in the pair.
        contactFavoriteDataModel.setDefault_phone(CommonMethods.getFormatedPhoneNumber(phoneNumber, getContext()));
        AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().contactFavoriteDAOManager.update(contactFavoriteDataModel);
        setFavoriteContact();
    }

    private void requestPhonePermissions() {

        // The rationale snackbar is shown if any of the three phone permissions needs an
        // explanation; the request uses code 4, the code onRequestPermissionsResult handles for
        // phone.
        if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.CALL_PHONE") ||
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.USE_SIP") ||
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.PROCESS_OUTGOING_CALLS"))
        {
            Log.i(TAG, "Displaying phone permission rationale to provide additional context.");
            Snackbar.make(snackbarCoordinateLayout, R.string.permission_phone_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(getActivity(), PermissionUtil.PERMISSIONS_PHONE, 4);
                        }
                    })
                    .show();
        }
        else {
            ActivityCompat.requestPermissions(getActivity(), PermissionUtil.PERMISSIONS_PHONE, 4);
        }
    }

    private void requestMicrophonePermissions() {

        // Uses the fragment's own requestPermissions with code 3, so the result comes back to this
        // fragment's onRequestPermissionsResult.
        if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.RECORD_AUDIO")){

            Log.i(TAG, "Displaying microphone permission rationale to provide additional context.");
            Snackbar.make(snackbarCoordinateLayout, R.string.permission_microphone_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ContactDetailsFragment.this.requestPermissions( PermissionUtil.PERMISSIONS_MICROPHONE, 3);
                        }
                    })
                    .show();
        }
        else {
            ContactDetailsFragment.this.requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 3) {

            Log.i(TAG, "Received response for microphone permissions request.");
            // All requested microphone permissions need to be checked.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(rootView, R.string.permission_granted_microphone,
                        Snackbar.LENGTH_SHORT).show();
            }
            else {
                Snackbar.make(rootView, R.string.permission_not_granted_microphone,
                        Snackbar.LENGTH_SHORT).show();
            }

        }
        else if ( requestCode == 4 ) {

            Log.i(TAG, "Received response for phone permissions request.");

            // We have requested multiple permissions for Phone, so all of them need to be
            // checked.
            if (PermissionUtil.verifyPermissions(grantResults)) {

                Snackbar.make(rootView, R.string.permission_available_phone,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
            else {
                Log.i(TAG, "Phone permissions were NOT granted.");
                Snackbar.make(rootView, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

        }
        else {

            // Codes other than 3 and 4 are passed to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Returns null before onCreate and after onDetach, so callers must check the result before
     * posting.
     */
    public static Handler getHandler(){
        return contactDetailsNumberHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.d("Transfer_UI","ContactDetailFragment Inside handleMessage");
        switch (msg.what){
            case 3:{
                // Only `what` 3 with "action_type" 1 in its data is handled: the number adapter is
                // rebuilt from the current lists and pair, and its click listener attached again.
                if(msg.getData().getInt("action_type")==1){
                    contactNumberListAdapter = new ContactDetailsNumberAdapter(activity , R.layout.contact_details_row_number, listContactPhoneNumberAndType, pair);
                    listViewNumberList.setAdapter(contactNumberListAdapter);
                    contactNumberListAdapter.setOnContactNumberListButtonClickListener(this);
                }
                break;
            }
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    /* favorite number selection */

    DialogAlertForChooseFavorite mDialogAlertForChooseFavorite;

    private void showDialogAlertForChooseFavorite(ArrayList<String> numbers) {
        // With no numbers a toast is shown and no favorite is made; with several numbers the user
        // picks one in a dialog; with exactly one it becomes the favorite's default number at
        // once.
        if (numbers.size() == 0) {
            CustomToast.makeText(activity, "There is no number.", 0).show();
        } else if (numbers.size() > 1) {
            FragmentManager fragmentManager = getFragmentManager();
            mDialogAlertForChooseFavorite = new DialogAlertForChooseFavorite();
            mDialogAlertForChooseFavorite.setOnFinishDialog(onFinishDialogAlertForChooseFavorite);
            Bundle args = new Bundle();
            args.putString("args_title", getResources().getString(R.string.favorite_contact_message));
            args.putStringArrayList("choose_fvt_number", numbers);
            mDialogAlertForChooseFavorite.setArguments(args);
            mDialogAlertForChooseFavorite.show(fragmentManager, "Choose Favorite Dialog");
        }else {
            // The number is stored formatted by CommonMethods.getFormatedPhoneNumber, and
            // setFavoriteContact then reloads the new row to update the icon and the pair.
            ContactFavoriteDataModel fav = new ContactFavoriteDataModel(mContactReferenceId, CommonMethods.getFormatedPhoneNumber(numbers.get(0), getContext()));
            AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().contactFavoriteDAOManager.create(fav);
            setFavoriteContact();
        }
    }

    /**
     * Called with the number the user picked in the choose-favorite dialog; it creates the
     * favorite row, refreshes the favorite state and closes the dialog.
     */
    DialogAlertForChooseFavorite.OnFinishDialog onFinishDialogAlertForChooseFavorite = new DialogAlertForChooseFavorite.OnFinishDialog() {
        @Override
        public void onFinishDialog(String number) {
            ContactFavoriteDataModel fav = new ContactFavoriteDataModel(mContactReferenceId, CommonMethods.getFormatedPhoneNumber(number, getContext()));
            AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().contactFavoriteDAOManager.create(fav);
            setFavoriteContact();
            mDialogAlertForChooseFavorite.dismiss();
        }
    };

    /**
     * Copies each entry's phone number in list order; an empty list gives an empty result, which
     * leads to the no-number toast.
     */
    private ArrayList<String> getPhoneNumber(List<PhoneNumberAndType> favoriteArray) {
        ArrayList<String> favorites = new ArrayList<>();
        for (PhoneNumberAndType number : favoriteArray) {
            favorites.add(number.getPhoneNumber());
        }
        return favorites;
    }
}
