/*
 * Shows a three-tab screen of favorite contacts, device contacts and chat buddies, with the chosen
 * tab stored as a shared-preference value (0 favorites, 1 contacts, 2 buddies).
 * updateViewForSelection reads that value to decide which list, add button, search item and
 * own-number row are visible. initializeNecessaryInstance loads contact and favorite data from the
 * SDK core into fields, which are copied into recycler adapters and refilled on resume, on search
 * text changes and when ContactObserver reports a change. The buddy tab groups roster buddies and
 * discovered router extensions into online and offline lists, held in an insertion-ordered map
 * behind an expandable list. Other components trigger refreshes through the static Handler, which
 * exists only between onCreate and onDestroy and dispatches on the message's what and an
 * "action_type" bundle integer.
 */
package com.sb.app.contact;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.message.ui.BuddyDetailsActivity;
import com.sb.app.message.ui.adapter.BuddyItemAdapter;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.autodiscovery.AutoDiscoveryExtension;
import com.sb.sdk.contactmanager.ContactChangeListener;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.contactmanager.PhoneNumberAndType;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.dbmanager.ContactFavoriteDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.messagemanager.entities.BuddyItem;
import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;
import com.sb.sdk.utilitymanager.Utils;
import com.sbsoftphonesdk.BuildConfig;
import com.sbsoftphonesdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts both as the ContactObserver callback and as the Handler.Callback behind contactListHandler,
 * so both refresh paths run against the same fields of this fragment.
 */
public class ContactListFragment extends Fragment implements ContactChangeListener, android.os.Handler.Callback {

    private static final String TAG = ContactListFragment.class.getSimpleName();

    /**
     * Instance method, so a caller needs an existing fragment to get another; no arguments bundle
     * is attached, so the new fragment's state comes only from onCreate's saved bundle.
     */
    public ContactListFragment newInstance() {
        return new ContactListFragment();
    }

    private View rootView;
    private MainActivity activity;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter contactAdapter;
    private ContactFavoriteViewAdapter favoriteAdapter;

    private ContactListFastScroller contactListFastScroller;
    private StickyIndex indexContainer;
    private ArrayList<SoftPhoneContactModel> dataSet;
    /**
     * Static so other components can reach the live fragment through getHandler; it is assigned in
     * onCreate and set to null in onDestroy, so callers get null while no fragment is alive and
     * must check before sending.
     */
    private static Handler contactListHandler;
    private TextView emptyContactsView;
    private LinearLayout ownNumberLayout;
    private TextView txtViewMyNumber;
    private TextView ownNumberTitle;

    private Menu mMenu = null;

    /**
     * Returns whichever handler the most recent onCreate installed; if two instances exist, the
     * later one wins.
     */
    public static Handler getHandler() {
        return contactListHandler;
    }

    private BuddyDetailsFragmentInteractionListener mListener;

    private FloatingActionButton addContactFAB;

    /**
     * Implemented by the parent fragment or the hosting activity, as looked up in onAttach; the
     * only method called in this class is onAddBuddy, from the add button on tabs other than
     * contacts.
     */
    public interface BuddyDetailsFragmentInteractionListener {

        void onAddBuddy();

        void onDetailsBuddy(XmppBuddy buddy);

        void onDeleteBuddy(XmppBuddy buddy);

        void onToggleBuddyBlock(XmppBuddy buddy, boolean blocked);
    }

    private AppBarLayout mAppBarLayout;
    private Button mFavoriteListBtn;
    private Button mContactListBtn;
    private Button mBuddyListBtn;
    private RelativeLayout mContactListContainer;
    private RelativeLayout mBuddyListContainer;
    private LinearLayout mPermissionBox;

    private TextView mAskContactPermissionButton;

    private RecyclerView recyclerViewFvt;
    private ExpandableListView mBuddiListView;
    private XmppBuddy mxXmppBuddy;
    /**
     * Extra keys put on intents to ContactDetailsActivity: the contact's id, its ContactsContract
     * content URI string, and a boolean that is set to true only when details are opened from a
     * buddy row.
     */
    private String ARG_CONTACT_REFERENCE_ID = "contact_reference_id";
    private String ARG_CONTACT_URI = "contact_uri";
    private String ARG_BUDDY_URI = "buddy_uri";

    // categorize
    private List<BuddyItem> mOnlineBuddyList = new ArrayList<>();
    /**
     * These list objects are shared by reference with expandableListDetail; filterBuddies clears
     * and refills them in place, so the adapter sees the new rows after notifyDataSetChanged
     * without the map being rebuilt.
     */
    private List<BuddyItem> mOfflineBuddyList = new ArrayList<>();
    // auto discovery
    private List<BuddyItem> mOnlineAutoDiscoveryList = new ArrayList<>();
    /**
     * Extensions reported free go to the offline list and all others to the online list, both in
     * fetchAutoDiscoveryExtensionList and in filterAutoDiscoveryExtensions.
     */
    private List<BuddyItem> mOfflineAutoDiscoveryList = new ArrayList<>();

    private BuddyItemAdapter mBuddyItemAdapter;
    private RelativeLayout recyclerRelativelayout;
    private int buddyContextID;

    /**
     * Maps group title to child list; a LinkedHashMap keeps insertion order, and that order
     * becomes the group positions in BuddyItemAdapter: XMPP online, XMPP offline, then discovery
     * online and offline.
     */
    LinkedHashMap<String, List<BuddyItem>> expandableListDetail = new LinkedHashMap<>();
    /**
     * Full favorites, full contacts and the contacts for the current search are kept in separate
     * fields, so clearing a search can restore the full list without a new SDK query.
     */
    private List<ContactFavoriteDataModel> softPhoneFavoriteModels;
    private List<SoftPhoneContactModel> softPhoneContactModels;
    private List<SoftPhoneContactModel> filteredSoftPhoneContactModels;
    /**
     * Group titles built from string resources in initBuddyAdapter; the discovery titles are
     * prefixed with the discovered router's name, and all four are null until initBuddyAdapter has
     * set them.
     */
    private String KEY_AUTO_DISCOVERY_ONLINE;
    private String KEY_XMPP_ONLINE;
    private String KEY_AUTO_DISCOVERY_OFFLINE;
    private String KEY_XMPP_OFFLINE;
    private List<String> expandableListTitle;

    /**
     * Current lower-cased, trimmed search text; saved under "query" in onSaveInstanceState and
     * replayed into the search view when the options menu is rebuilt.
     */
    private String mSearchTerm;
    private SearchView searchView;
    /**
     * True while contact search results are shown; onCreateOptionsMenu hides the search item when
     * the menu is rebuilt in that state.
     */
    private boolean mIsSearchResultView = false;
    private MenuItem searchItem;

    private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainActivity or this cast throws; its messaging() flag and
        // xmppConnectionService are read from this field later.
        activity = (MainActivity) getActivity();
        if(savedInstanceState!=null){
            // Restores the term stored under the same "query" key by onSaveInstanceState;
            // onCreateOptionsMenu later feeds it back into the search view.
            mSearchTerm = savedInstanceState.getString("query");

        }
        setHasOptionsMenu(true);
        // Replaces any handler left by an earlier instance; a Handler built this way uses the
        // Looper of the thread running onCreate, so handleMessage runs on that thread.
        contactListHandler = new Handler(this);
        // Data is loaded here, before any view exists, so initializeUIComponent can build adapters
        // from softPhoneContactModels as soon as onCreateView runs.
        initializeNecessaryInstance(null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: views are looked up and adapters built before openContactDetails
        // attaches its touch listener to recyclerView, and the observer is registered last so a
        // contactChange callback finds the views and adapter already set.
        rootView = inflater.inflate(R.layout.contact_list_fragment, container, false);

        initializeUIComponent();
        openContactDetails();
        ContactObserver.registerContactChangeListener(this);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-empty term is stored, so an empty search restores as a null mSearchTerm and
        // onCreateOptionsMenu then skips expanding the search view.
        super.onSaveInstanceState(outState);
        try{
            if(!TextUtils.isEmpty(mSearchTerm)){
                outState.putString("query", mSearchTerm);
            }
        }catch (Exception ignored){

        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // setOwnNumber writes into txtViewMyNumber, which exists only after onCreateView, so it
        // runs here and not in onCreate.
        super.onActivityCreated(savedInstanceState);
        // get own number
        setOwnNumber();
    }

    @Override
    public void onAttach(Activity activity) {
        // A parent fragment takes priority over the host activity for both listener lookups.
        // mListener may stay null when neither implements it, but the second interface is
        // required: without it attaching fails with a ClassCastException.
        super.onAttach(activity);
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof BuddyDetailsFragmentInteractionListener) {
            mListener = (BuddyDetailsFragmentInteractionListener) fragment;
        } else if (activity != null && activity instanceof BuddyDetailsFragmentInteractionListener) {
            mListener = (BuddyDetailsFragmentInteractionListener) activity;
        }

        if (fragment != null && fragment instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) fragment;
        } else if (activity != null && activity instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Reads the default account's profile extension; extensions longer than four characters get a
     * leading plus before formatting, e.g. "1234" is formatted as is while "12345" becomes
     * "+12345". With no profile the label keeps its current text.
     */
    private void setOwnNumber() {
        // The returned value is discarded; the same call precedes each static SdkCore access
        // throughout this class.
        AppCoreInstances.getSbSIPSDKCore();
        int selectedAccountID = SdkCore.getSdkSharedPreference().getDefaultAccountId();
        AppCoreInstances.getSbSIPSDKCore();
        ProfileDataModel profileData = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(selectedAccountID);
        if(profileData!=null) {
            String extension = profileData.getExtension();
            if (extension.length() > 4){
                extension = "+" + extension;
            }
            String mPhoneNumber = CommonMethods.getFormatedPhoneNumber(extension, getContext());

            txtViewMyNumber.setText(mPhoneNumber);
        }
    }

    /**
     * Without contacts permission nothing loads and the fields keep their previous values, which
     * may be null. A null term reloads both the full contact list and all favorites; a non-null
     * term fills only filteredSoftPhoneContactModels and leaves the full list untouched.
     */
    private void initializeNecessaryInstance(String searchTerm) {
        boolean isPermissionGranted = PermissionUtil.checkContactsPermission(getContext());
        if (isPermissionGranted) {
            if(searchTerm==null) {
                AppCoreInstances.getSbSIPSDKCore();
                softPhoneContactModels = SdkCore.getContactInstance().getContactInfo(searchTerm);
                AppCoreInstances.getSbSIPSDKCore();
                softPhoneFavoriteModels = SdkCore.getDatabaseObjectInitiator().contactFavoriteDAOManager.getAllFavoriteContacts();
            }else{
                AppCoreInstances.getSbSIPSDKCore();
                filteredSoftPhoneContactModels = SdkCore.getContactInstance().getContactInfo(searchTerm);
            }
        }
    }

    /**
     * Looks up every view on rootView and wires its listeners; it must run after inflation and
     * before any visibility method, since those use these fields without null checks.
     */
    private void initializeUIComponent() {
        mAppBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);

        if(!activity.messaging()){
            mAppBarLayout.setVisibility(View.GONE);
        }
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerViewFvt = rootView.findViewById(R.id.recyclerViewFvt);
        contactListFastScroller = rootView.findViewById(R.id.fast_scroller);

        indexContainer = rootView.findViewById(R.id.sticky_index_container);
        recyclerRelativelayout = rootView.findViewById(R.id.relativeLaoutOfRecyclerView);
        mContactListContainer = rootView.findViewById(R.id.contact_list_container);
        mBuddyListContainer = rootView.findViewById(R.id.buddy_list_container);
        mPermissionBox = rootView.findViewById(R.id.permission_box);
        mBuddiListView = (ExpandableListView) rootView.findViewById(R.id.buddy_list);
        //scroll Listener
        mBuddiListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItem;
            private LinearLayout lBelow;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;
            }


            private void isScrollCompleted() {
                if (this.currentScrollState == SCROLL_STATE_IDLE) {
                    if (AppSharedPreferences.getFavoriteContactAndBuddySelectionValue() != 2) {
                        addContactFAB.show();
                    }
                } else {
                    if (this.currentScrollState == SCROLL_STATE_FLING) {
                        addContactFAB.hide();
                    }
                }
            }
        });
        registerForContextMenu(mBuddiListView);
        emptyContactsView = rootView.findViewById(R.id.no_contacts);
        ownNumberLayout = rootView.findViewById(R.id.own_number);
        txtViewMyNumber = rootView.findViewById(R.id.text_own_number);
        txtViewMyNumber.setTypeface(Typeface.DEFAULT_BOLD);
        ownNumberTitle = rootView.findViewById(R.id.own_number_title);
        ownNumberTitle.setTypeface(Typeface.DEFAULT_BOLD);

        mAskContactPermissionButton = rootView.findViewById(R.id.ask_contact_permission_button);
        mAskContactPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks again only while permission is still missing; taps after it has been
                // granted do nothing.
                boolean permissionGranted = PermissionUtil.checkContactsPermission(getActivity());
                if (!permissionGranted) {
                    requestContactsPermissions();
                }
            }
        });

        // The own-number row is made visible only for these version types; for the rest it keeps
        // the layout's default visibility.
        if (SkylarVersion.type == SkylarVersionType.AVIATION || SkylarVersion.type == SkylarVersionType.GODIRECT
                || SkylarVersion.type == SkylarVersionType.SKYLARAS || SkylarVersion.type == SkylarVersionType.FALCONTALK
                ){
            ownNumberLayout.setVisibility(View.VISIBLE);}
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llm);

        LinearLayoutManager llmFvt = new LinearLayoutManager(activity);
        llmFvt.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        recyclerViewFvt.setLayoutManager(llmFvt);

        recyclerViewFvt.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The contacts list shows the add button when idle and hides it while dragged; a fling
        // after a drag leaves it hidden until the list settles.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        addContactFAB.show();
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        addContactFAB.hide();
                        break;
                    }
                }
            }
        });
        // addContactFAB is assigned here, after the scroll listeners that use it are attached, but
        // before any scroll event can reach them.
        addContactFAB = rootView.findViewById(R.id.add_fab);
        addContactFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the contacts tab (selection 1) this opens the system contact editor through
                // ACTION_INSERT; on any other tab it calls onAddBuddy, which needs mListener to
                // have been found in onAttach.
                if (AppSharedPreferences.getFavoriteContactAndBuddySelectionValue() == 1) {
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    startActivity(intent);
                } else {
                    mListener.onAddBuddy();
                }
            }
        });
        // Each tab button stores its selection (0, 1 or 2), redraws through
        // updateViewForSelection, then sets that tab's empty-state text.
        mFavoriteListBtn = (Button) rootView.findViewById(R.id.fvt_list_btn);
        mFavoriteListBtn.setTypeface(Typeface.DEFAULT_BOLD);
        mFavoriteListBtn.setOnClickListener(favoriteListBtnOnClickListener);

        mContactListBtn = (Button) rootView.findViewById(R.id.contact_list_btn);
        mContactListBtn.setTypeface(Typeface.DEFAULT_BOLD);
        mContactListBtn.setOnClickListener(contactListBtnOnClickListener);

        mBuddyListBtn = (Button) rootView.findViewById(R.id.buddy_list_btn);
        mBuddyListBtn.setTypeface(Typeface.DEFAULT_BOLD);
        mBuddyListBtn.setOnClickListener(buddyListBtnOnClickListener);


        initAdapters();

    }

    /**
     * Favorite and buddy adapters are rebuilt on every call, while the contact adapter is built
     * only once because later changes refill its data set in place; if the contact list was empty
     * then, contactAdapter stays null and the next call tries again.
     */
    private void initAdapters() {

        initFavoriteAdapter();
        if (contactAdapter == null) {
            initContactAdapter();
        }
        initBuddyAdapter();
    }

    /**
     * Builds one upper-cased initial per contact in list order, so entry i is the letter of
     * adapter position i; e.g. names "anna", "Bob", "bea" give A, B, B. The sticky index relies on
     * that positional match.
     */
    private char[] getIndexList(List<SoftPhoneContactModel> dataSet) {
        char[] indexList = new char[dataSet.size()];
        int count = 0;
        for(SoftPhoneContactModel softPhoneContactModel : dataSet){
            indexList[count] = Character.toUpperCase(softPhoneContactModel.getDisplayName().charAt(0));
            count++;
        }

        return indexList;
    }
    /**
     * Works like getIndexList but first resolves each favorite's contact id to its contact through
     * the SDK, one lookup per favorite, before taking the initial.
     */
    private char[] getIndexListFvt(List<ContactFavoriteDataModel> dataSet) {
        char[] indexList = new char[dataSet.size()];
        int count = 0;
        for (ContactFavoriteDataModel contactFavoriteDataModel : dataSet){

            SoftPhoneContactModel softPhoneContactModel;
            AppCoreInstances.getSbSIPSDKCore();
            softPhoneContactModel = SdkCore.getContactInstance().getContactListByID(contactFavoriteDataModel.getContact_id());
            indexList[count] = Character.toUpperCase(softPhoneContactModel.getDisplayName().charAt(0));
            count++;
        }

        return indexList;
    }
    private void requestContactsPermissions() {
        // If the system says a rationale should be shown for reading or writing contacts, an
        // indefinite Snackbar explains why and requests only when the user taps OK; otherwise the
        // request goes out at once. Both paths use request code 1 with
        // PermissionUtil.PERMISSIONS_CONTACT, so the result is delivered to the activity's
        // permission callback.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_CONTACTS) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CONTACTS)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.

            Snackbar.make(this.getView(), R.string.permission_contacts_rationale, Snackbar.LENGTH_INDEFINITE).
                    setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(activity, PermissionUtil.PERMISSIONS_CONTACT,
                                    1);
                        }
                    }).show();

        } else {

            // Request the permission
            ActivityCompat.requestPermissions(activity, PermissionUtil.PERMISSIONS_CONTACT,
                    1);
        }
    }

    View.OnClickListener favoriteListBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setSelectionType(0);
            updateViewForSelection();
            emptyContactsView.setText(getResources().getString(R.string.no_favorite_found));
        }
    };
    View.OnClickListener contactListBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setSelectionType(1);
            updateViewForSelection();
            emptyContactsView.setText(getResources().getString(R.string.no_contact_found));
        }
    };
    View.OnClickListener buddyListBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setSelectionType(2);
            updateViewForSelection();
            emptyContactsView.setText(getResources().getString(R.string.no_buddy_available));
        }
    };

    /**
     * Registers a touch-based item click helper each time the view is created; it reads the
     * adapter at click time, so a tap resolves against whatever data reInitializeContactAdapter
     * last put in.
     */
    private void openContactDetails() {
        recyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(
                activity,
                new RecyclerViewOnItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(final View view, int position) {
                        RecyclerViewAdapter recyclerViewAdapter = (RecyclerViewAdapter) recyclerView.getAdapter();
                        SoftPhoneContactModel model = recyclerViewAdapter.getContact(position);
                        openUserDetails(view, model);
                    }
                }
        ));
    }
    /**
     * Tapping a favorite dials its default number instead of opening details: separators are
     * stripped, e.g. "12-34 56" becomes "123456", and the number goes in a message with what 1 and
     * the keys from_which_ui, action_type and dial_number to the VoIP service manager.
     */
    private void openContactFvtDetails() {
        recyclerViewFvt.addOnItemTouchListener(new RecyclerViewOnItemClickListener(
                activity,
                new RecyclerViewOnItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(final View view, int position) {
                        final ContactFavoriteViewAdapter recyclerViewAdapter = (ContactFavoriteViewAdapter) recyclerViewFvt.getAdapter();
                        ContactFavoriteDataModel model = recyclerViewAdapter.getFavoriteContact(position);
                        String phoneNumber = model.getDefault_phone();
                        phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
                        Bundle outerBundle = new Bundle();
                        outerBundle.putInt("from_which_ui", 3);
                        outerBundle.putInt("action_type", 2);
                        outerBundle.putString("dial_number", phoneNumber);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.setData(outerBundle);
                        AppConstants.getVoipServiceManager().sendMessageToService(msg);
                    }
                }

        ));
    }

    private void openUserDetails(View view, SoftPhoneContactModel model ) {
        Bundle arguments = new Bundle();
        final Uri contactURI = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                model.getId());
        arguments.putString(ARG_CONTACT_REFERENCE_ID, model.getId());
        arguments.putString(ARG_CONTACT_URI, contactURI.toString());
        startActivity(new Intent(getActivity(), ContactDetailsActivity.class).putExtras(arguments));
    }

    /**
     * No menu is inflated without contacts permission, which leaves searchView and searchItem
     * null; setSearchView checks both for that reason. The search view starts hidden on the
     * favorites tab (0) and visible on the others.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean isPermissionGranted = PermissionUtil.checkContactsPermission(getContext());
        if(isPermissionGranted){
            inflater.inflate(R.menu.contact_list_menu, menu);
            mMenu = menu;

            searchItem = menu.findItem(R.id.menu_contact_search);
            if(mIsSearchResultView){
                searchItem.setVisible(false);
            }
            if (Utils.hasHoneycomb()) {
                SearchManager searchManager = (SearchManager) getActivity()
                        .getSystemService(Context.SEARCH_SERVICE);
                searchView = (SearchView) searchItem.getActionView();
                if(AppSharedPreferences.getFavoriteContactAndBuddySelectionValue()==0){
                    setSearchView(false);
                }else {
                    setSearchView(true);
                }
                // Looks up the platform SearchView's inner text field, search icon and close icon
                // by their android resource names, to recolor the text and swap both icons.
                int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView searchTextView = (TextView) searchView.findViewById(searchTextId);
                searchTextView.setTextColor(Color.WHITE);
                int searchIconID = getResources().getIdentifier("android:id/search_button", null, null );
                ((ImageView) searchView.findViewById(searchIconID)).setImageResource(R.drawable.ic_search);
                int closeIcon = getResources().getIdentifier("android:id/search_close_btn", null,   null  );
                ((ImageView) searchView.findViewById(closeIcon)).setImageResource(R.drawable.ic_search_close);
                int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

                AutoCompleteTextView searchTextView1 = (AutoCompleteTextView) searchView.findViewById(id);
                // Reflection on TextView internals sets a custom cursor drawable and clears the
                // three selection handle drawables; any failure, such as a field missing on some
                // platform version, is caught and only logged, leaving the default look.
                try {
                    // Sets a custom cursor drawable on the search text field
                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    mCursorDrawableRes.set(searchTextView1, R.drawable.cursor_drawable);

                    // This sets the text selection highlight handle
                    Field fEditor = TextView.class.getDeclaredField("mEditor");
                    fEditor.setAccessible(true);
                    Object editor = fEditor.get(searchTextView1);
                    Field fHandle = editor.getClass().getDeclaredField("mSelectHandleLeft");
                    Field fHandleRight = editor.getClass().getDeclaredField("mSelectHandleRight");
                    Field fHandleCenter = editor.getClass().getDeclaredField("mSelectHandleCenter");
                    fHandle.setAccessible(true);
                    fHandleRight.setAccessible(true);
                    fHandleCenter.setAccessible(true);
                    //This sets the text highlight resource ID to 0 or @null which will make it invisible on white background
                    fHandle.set(editor, 0);
                    fHandleRight.set(editor, 0);
                    fHandleCenter.set(editor, 0);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting only drops focus; filtering already happens on every text
                        // change.
                        searchView.clearFocus();
                        return true;

                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // The query is lower-cased and trimmed, so "  Ann " searches "ann". An
                        // empty result restores the full contact list; on the buddy tab the groups
                        // are refiltered as well, and the empty string then matches every shown
                        // buddy, because every name contains "".
                        query = query.toLowerCase().trim();
                        if (!TextUtils.isEmpty(query)) {
                            setContactSearchQuery(true,query);
                        } else {
                            setContactSearchQuery(false,null);
                        }
                        if(AppSharedPreferences.getFavoriteContactAndBuddySelectionValue() == 2){
                            buddyFilter(query);
                            showBuddyListView(expandableListDetail);
                        }
                        // Stored even when empty, so a cleared search leaves an empty string here,
                        // which updateViewForSelection treats like null for contacts.
                        mSearchTerm = query;
                        return true;
                    }
                });

                // Touching either list hides the keyboard; returning false lets the list still
                // handle the touch itself.
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        return false;
                    }
                });
                recyclerViewFvt.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        return false;
                    }
                });
                // Restore a saved search query
                if (mSearchTerm != null) {
                    // Expand searchView if required
                    if(Utils.hasICS()){
                        searchItem.expandActionView();
                        searchItem.setVisible(true);
                    }
                    // Replaying the saved term with submit set to true fires onQueryTextChange,
                    // which reruns the search as if the term had been typed.
                    searchView.setQuery(mSearchTerm, true);
                }
            }
        }

    }

    /**
     * this function is to set contact, buddy list according to the shared preference value
     */
    private void setSelectionType(int value){
        // Only persists the value; callers must also call updateViewForSelection for the screen to
        // change.
        AppSharedPreferences.setFavoriteContactAndBuddySelectionValue(value);

    }


    /**
     * check the value of group/favorite type and accordingly change the view
     */

    private void updateViewForSelection(){
        // Three branches keyed on the stored selection: 0 favorites, 1 contacts, and 2 or any
        // other value buddies. Each sets the tab drawables and colors, the search item, the
        // own-number row and the visible container, loading data first if its field is still null.
        if (AppSharedPreferences.getFavoriteContactAndBuddySelectionValue() == 0){
            setSearchView(false);
            ownNumberLayout.setVisibility(View.GONE);
            recyclerViewFvt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            mContactListContainer.setVisibility(View.GONE);
            mFavoriteListBtn.setBackgroundResource(R.drawable.tab_left_selector_active);
            mFavoriteListBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_selected_text_color));
            mContactListBtn.setBackgroundResource(R.drawable.tab_middle_selector_inactive);
            mContactListBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));
            mBuddyListBtn.setBackgroundResource(R.drawable.tab_right_selector_inactive);
            mBuddyListBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));

            emptyContactsView.setText(getResources().getString(R.string.no_favorite_found));
            if(softPhoneFavoriteModels==null) {
                initializeNecessaryInstance(null);
            }
            reInitializeFavoriteAdapter(softPhoneFavoriteModels);
            showFavoriteListView(softPhoneFavoriteModels);
            addContactFAB.hide();
            indexContainer.setVisibility(View.GONE);
            contactListFastScroller.setVisibility(View.GONE);
        } else if (AppSharedPreferences.getFavoriteContactAndBuddySelectionValue() == 1){
            setSearchView(true);
            ownNumberLayout.setVisibility(View.VISIBLE);
            recyclerViewFvt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mContactListContainer.setVisibility(View.VISIBLE);
            recyclerViewFvt.setVisibility(View.GONE);
            mFavoriteListBtn.setBackgroundResource(R.drawable.tab_left_selector_inactive);
            mFavoriteListBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));
            mContactListBtn.setBackgroundResource(R.drawable.tab_middle_selector_active);
            mContactListBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_selected_text_color));
            mBuddyListBtn.setBackgroundResource(R.drawable.tab_right_selector_inactive);
            mBuddyListBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));

            emptyContactsView.setText(getResources().getString(R.string.no_contact_found));
            // With a search term set, the filtered list is shown; it is fetched here only while
            // still null, otherwise the list from the last search is reused.
            if(mSearchTerm!=null && !mSearchTerm.isEmpty()){
                if(filteredSoftPhoneContactModels ==null) {
                    initializeNecessaryInstance(mSearchTerm);
                }
                reInitializeContactAdapter(filteredSoftPhoneContactModels);
                showContactListView(filteredSoftPhoneContactModels);

            }else {
                if (softPhoneContactModels == null) {
                    initializeNecessaryInstance(null);
                }
                reInitializeContactAdapter(softPhoneContactModels);
                showContactListView(softPhoneContactModels);
            }
            if (PermissionUtil.checkContactsPermission(getContext())) {
                addContactFAB.show();
            } else {
                addContactFAB.hide();
            }
        } else {
            mFavoriteListBtn.setBackgroundResource(R.drawable.tab_left_selector_inactive);
            mFavoriteListBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));
            mContactListBtn.setBackgroundResource(R.drawable.tab_middle_selector_inactive);
            mContactListBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));
            mBuddyListBtn.setBackgroundResource(R.drawable.tab_right_selector_active);
            mBuddyListBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_selected_text_color));
            mContactListContainer.setVisibility(View.GONE);
            emptyContactsView.setText(getResources().getString(R.string.no_buddy_available));

            recyclerViewFvt.setVisibility(View.GONE);
            // The buddy container is shown only if router auto discovery was not cancelled, or a
            // session is active outside cabin mode; filterBuddies and showBuddyListView apply the
            // same test.
            if(!SdkSharedPreferences.getIsRouterAutoDiscoveryCancelled()
                    || (AppSharedPreferences.getSessionIsActive() && !(SdkSharedPreferences.getIsCabinMode()))){
                mBuddyListContainer.setVisibility(View.VISIBLE);
            }
            ownNumberLayout.setVisibility(View.GONE);
            setSearchView(true);
            buddyFilter(mSearchTerm);
            showBuddyListView(expandableListDetail);
        }
    }

    /**
     * Refills the XMPP groups and, in builds with auto discovery enabled, the extension groups for
     * the query, then notifies the adapter once; mBuddyItemAdapter must already exist from
     * initBuddyAdapter.
     */
    private void buddyFilter(String query) {
        filterBuddies(query);
        if(BuildConfig.AUTO_DISCOVERY) {
            filterAutoDiscoveryExtensions(query);
        }
        mBuddyItemAdapter.notifyDataSetChanged();
    }


    /**
     * Instantiate a new adapter, and link it to the RecyclerView - Contact details
     */


    private void initContactAdapter() {
        // Built only with permission and at least one contact. The adapter gets a new ArrayList
        // copy, so clearing its data set later cannot empty softPhoneContactModels. The sticky
        // index gets initials for the same list and is linked to the recycler view and fast
        // scroller, which keeps all three in step while scrolling.
        boolean isPermissionGranted = PermissionUtil.checkContactsPermission(getContext());
        if(isPermissionGranted){
            if (this.softPhoneContactModels != null&& this.softPhoneContactModels.size()>0) {

                contactAdapter = new RecyclerViewAdapter(new ArrayList<>(this.softPhoneContactModels), activity);
                recyclerView.setAdapter(contactAdapter);
                indexContainer.setDataSet(getIndexList(softPhoneContactModels));

                indexContainer.setOnScrollListener(recyclerView);

                indexContainer.subscribeForScrollListener(contactListFastScroller);
                contactListFastScroller.setRecyclerView(recyclerView);
                contactListFastScroller.setStickyIndex(indexContainer.getStickyIndex());
            }
        }

    }
    private void initFavoriteAdapter() {
        // Same rules as the contact adapter: permission and a non-empty favorites list, with a
        // copy handed to the adapter. Otherwise favoriteAdapter keeps its previous value, and
        // reInitializeFavoriteAdapter does nothing while it is null.
        boolean isPermissionGranted = PermissionUtil.checkContactsPermission(getContext());
        if(isPermissionGranted){
            if (this.softPhoneFavoriteModels != null && this.softPhoneFavoriteModels.size()>0) {

                favoriteAdapter = new ContactFavoriteViewAdapter(new ArrayList<>(this.softPhoneFavoriteModels), activity);
                recyclerViewFvt.setAdapter(favoriteAdapter);
            }
        }
    }


    private void initBuddyAdapter() {
        // Rebuilds the group map from scratch on each call. XMPP groups are added only while a
        // session is active outside cabin mode; discovery groups only when the build enables auto
        // discovery, discovery was not cancelled, and either cabin mode is off or a cabin account
        // is configured. The existing list objects are reused, so filters that refill them keep
        // feeding the new adapter.
        Log.d(TAG," initBuddyAdapter getSessionIsActive() "+AppSharedPreferences.getSessionIsActive());
        Log.d(TAG," initBuddyAdapter getIsCabinMode() "+SdkSharedPreferences.getIsCabinMode());
        Log.d(TAG," initBuddyAdapter BuildConfig.AUTO_DISCOVERY "+BuildConfig.AUTO_DISCOVERY);
        Log.d(TAG," initBuddyAdapter getIsRouterAutoDiscoveryCancelled "+SdkSharedPreferences.getIsRouterAutoDiscoveryCancelled());
        if(mOfflineBuddyList ==null) {
            mOfflineBuddyList = new ArrayList<>();
        }
        if(mOnlineBuddyList ==null) {
            mOnlineBuddyList = new ArrayList<>();
        }
        expandableListDetail= new LinkedHashMap<>();
        if(AppSharedPreferences.getSessionIsActive() && !(SdkSharedPreferences.getIsCabinMode())) {
            KEY_XMPP_ONLINE = getResources().getString(R.string.key_xmpp_online_text);
            KEY_XMPP_OFFLINE = getResources().getString(R.string.key_xmpp_offline_text);

            expandableListDetail.put(KEY_XMPP_ONLINE, mOnlineBuddyList);
            expandableListDetail.put(KEY_XMPP_OFFLINE, mOfflineBuddyList);
            Log.d(TAG,KEY_XMPP_ONLINE+" size "+mOnlineBuddyList.size());
            Log.d(TAG,KEY_XMPP_OFFLINE+" size "+mOfflineBuddyList.size());
        }

        if (BuildConfig.AUTO_DISCOVERY && !SdkSharedPreferences.getIsRouterAutoDiscoveryCancelled() &&
                (!(SdkSharedPreferences.getIsCabinMode()) ||(SdkSharedPreferences.getIsCabinMode() && SdkSharedPreferences.getIsCabinAccountConfigured()))) {

            if (mOfflineAutoDiscoveryList == null) {
                mOfflineAutoDiscoveryList = new ArrayList<>();
            }
            if (mOnlineAutoDiscoveryList == null) {
                mOnlineAutoDiscoveryList = new ArrayList<>();
            }
            // Titles join the router name and a resource suffix, so a change of router name
            // changes the keys, and a map built under the old name no longer contains the current
            // keys.
            KEY_AUTO_DISCOVERY_ONLINE = SdkSharedPreferences.getAutoDiscoveredRouterName() + getResources().getString(R.string.key_autodiscovery_online_text);
            KEY_AUTO_DISCOVERY_OFFLINE = SdkSharedPreferences.getAutoDiscoveredRouterName() + getResources().getString(R.string.key_autodiscovery_offline_text);

            fetchAutoDiscoveryExtensionList();
            expandableListDetail.put(KEY_AUTO_DISCOVERY_ONLINE, mOnlineAutoDiscoveryList);
            expandableListDetail.put(KEY_AUTO_DISCOVERY_OFFLINE, mOfflineAutoDiscoveryList);
            Log.d(TAG, KEY_AUTO_DISCOVERY_ONLINE + " size " + mOnlineAutoDiscoveryList.size());
            Log.d(TAG, KEY_AUTO_DISCOVERY_OFFLINE + " size " + mOfflineAutoDiscoveryList.size());
        }
        // With neither group pair added, the empty-state text is shown; the adapter is still set,
        // with zero groups.
        if(expandableListDetail.isEmpty()){
            emptyContactsView.setVisibility(View.VISIBLE);
        }
        // Titles are taken in the map's insertion order, which is the adapter's group order; with
        // all four groups present, positions 0 and 2 are the two online groups, so the even-index
        // rule below opens online groups and closes offline ones.
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        mBuddyItemAdapter = new BuddyItemAdapter(this.activity, expandableListTitle, expandableListDetail);
        mBuddiListView.setAdapter(mBuddyItemAdapter);
        // Expand even groups, collapse odd ones
        for(int i=0; i < mBuddyItemAdapter.getGroupCount(); i++)
            if(i%2 == 0){
                mBuddiListView.expandGroup(i);
            }else {
                mBuddiListView.collapseGroup(i);
            }

        mBuddyItemAdapter.refreshSettings();
        mBuddiListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Placeholder rows of EmptyBuddyNoticeItem are ignored and discovery extensions
                // open their own details screen. An XMPP buddy looks up the tracker row for its
                // JID local part: a matching row whose contact id is not "0" links to a device
                // contact, whose details open; otherwise the buddy details open. Without a tracker
                // row nothing opens.
                final Object object = mBuddiListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if(object instanceof EmptyBuddyNoticeItem){
                    return false;
                }
                BuddyItem buddyItem = (BuddyItem) object;
                if (buddyItem instanceof AutoDiscoveryExtension) {
                    AutoDiscoveryExtension discoveryExtension = (AutoDiscoveryExtension) buddyItem;
                    switchToAutoDiscoveryExtensionDetails(discoveryExtension);
                } else if(buddyItem instanceof XmppBuddy){
                    XmppBuddy xmppBuddy = (XmppBuddy) buddyItem;
                    AppCoreInstances.getSbSIPSDKCore();
                    List<BuddyListTrackerDataModel> buddyListTrackerDataModels = SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("jid",buddyItem.getJid().getLocalpart());
                    if(buddyListTrackerDataModels==null||buddyListTrackerDataModels.isEmpty()){
                        return false;
                    }

                    String trackerJid = buddyListTrackerDataModels.get(0).getJid();
                    String contact_id = buddyListTrackerDataModels.get(0).getContact_id();
                    // "0" is the contact id filterBuddies writes when it first creates a tracker
                    // row for a buddy with no linked contact.
                    if((buddyItem.getJid().getLocalpart().equals(trackerJid))&&!contact_id.equals("0")){
                        switchToContactDetails(contact_id);

                    }else{
                        switchToBuddyDetails(xmppBuddy,null);
                    }
                }
                // Returning false in every case leaves the click unconsumed, so the list's default
                // group handling still runs.
                return false;
            }
        });
    }


    /**
     * Passes the account's bare JID, the buddy's full JID string and the fingerprint argument,
     * which the only caller in this class passes as null.
     */
    private void switchToBuddyDetails(XmppBuddy xmppBuddy, String fingurePrint) {
        Intent buddyDetails = new Intent(getActivity(), BuddyDetailsActivity.class);
        buddyDetails.setAction("view_contact");
        buddyDetails.putExtra("account", xmppBuddy.getAccount().getJid().toBareJid().toString());
        buddyDetails.putExtra("mXmppBuddy", xmppBuddy.getJid().toString());
        buddyDetails.putExtra("fingerprint", fingurePrint);
        startActivity(buddyDetails);

    }

    private void switchToAutoDiscoveryExtensionDetails(AutoDiscoveryExtension discoveryExtension) {
        Intent extensionDetailsIntent = new Intent(getActivity(), AutoDiscoveryExtensionDetailsActivity.class);
        // The extension object itself goes in as an extra, so putExtra only compiles because
        // AutoDiscoveryExtension is Parcelable or Serializable.
        extensionDetailsIntent.putExtra("auto_disocovery_extension", discoveryExtension);
        startActivity(extensionDetailsIntent);

    }

    /**
     * Returns false as soon as any of the contact's numbers equals param exactly, and true when
     * none match or the contact has no numbers; comparison is plain string equality, so "123" and
     * "1 23" differ.
     */
    private boolean isNewExtension(SoftPhoneContactModel model, String param) {
        for (PhoneNumberAndType phoneNumberAndType : model.getNumberAndType()) {
            if(phoneNumberAndType.getPhoneNumber().equals(param)){
               return false;
            }
        }
        return true;
    }

    /**
     * Resolves a tracker's contact id to its contact and opens details the way openUserDetails
     * does, adding ARG_BUDDY_URI set to true.
     */
    private void switchToContactDetails(String param) {
        SoftPhoneContactModel softPhoneContactModel;
        AppCoreInstances.getSbSIPSDKCore();
        softPhoneContactModel = SdkCore.getContactInstance().getContactListByID(param);
        Log.wtf("topu", "softPhoneContactModel: "+softPhoneContactModel.toString());
        Bundle arguments = new Bundle();
        final Uri contactURI = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                softPhoneContactModel.getId());
        arguments.putString(ARG_CONTACT_REFERENCE_ID, softPhoneContactModel.getId());
        arguments.putString(ARG_CONTACT_URI, contactURI.toString());
        arguments.putBoolean(ARG_BUDDY_URI,true );
        startActivity(new Intent(getActivity(), ContactDetailsActivity.class).putExtras(arguments));

    }


    /**
     * Runs only when messaging is on and the map, titles and both lists exist; otherwise the lists
     * keep their old contents but are still sorted at the end. Disabled accounts are skipped. For
     * each roster buddy, the first tracker row with a matching JID copies the linked contact's
     * display name, and its photo when one exists, onto the buddy.
     */
    private void filterBuddies(String query) {
        Log.d(TAG," filterBuddies for "+query);
        if((activity.messaging()) && expandableListDetail!=null && expandableListTitle!=null
                && mOnlineBuddyList != null && mOfflineBuddyList!=null){
            mOnlineBuddyList.clear();
            mOfflineBuddyList.clear();
            if(activity != null && activity.xmppConnectionService!=null) {
                List<XmppAccount> xmppAccounts = activity.xmppConnectionService.getAccounts();
                for (XmppAccount account : xmppAccounts) {
                    if (account.getStatus() == XmppAccount.State.DISABLED) {
                        continue;
                    }
                    Log.wtf("topu", "filterBuddies");
                    List<XmppBuddy> xmppBuddies = account.getRoster().getContacts();
                    for (XmppBuddy buddy : xmppBuddies) {
                        List<BuddyListTrackerDataModel> buddyListTrackerDataModels;
                        AppCoreInstances.getSbSIPSDKCore();
                        buddyListTrackerDataModels = SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("jid", buddy.getJid().getLocalpart());
                        // A buddy without a tracker row gets one with contact id "0". The list
                        // fetched before the insert stays empty, so the name lookup below only
                        // happens on a later pass.
                        if (buddyListTrackerDataModels.size() == 0) {
                            BuddyListTrackerDataModel buddyListTrackerDataModel = new BuddyListTrackerDataModel("0", buddy.getJid().getLocalpart());
                            AppCoreInstances.getSbSIPSDKCore();
                            SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.createUpdateTracker(buddyListTrackerDataModel);
                            Log.wtf("topu", "Adding Buddy list");
                        }
                        if (!buddyListTrackerDataModels.isEmpty()) {
                            BuddyListTrackerDataModel buddyListTrackerDataModel;
                            for (BuddyListTrackerDataModel dataModel : buddyListTrackerDataModels) {
                                buddyListTrackerDataModel = dataModel;
                                String trackerJid = buddyListTrackerDataModel.getJid();
                                if (trackerJid.equals(buddy.getJid().getLocalpart())) {

                                    String contact_id = buddyListTrackerDataModel.getContact_id();
                                    SoftPhoneContactModel softPhoneContactModel;
                                    AppCoreInstances.getSbSIPSDKCore();
                                    softPhoneContactModel = SdkCore.getContactInstance().getContactListByID(contact_id);
                                    buddy.setSystemName(softPhoneContactModel.getDisplayName());
                                    if (softPhoneContactModel.getImageUri() != null) {
                                        buddy.setPhotoUri(String.valueOf(softPhoneContactModel.getImageUri()));
                                    }
                                    break;
                                }
                            }
                        }
                        // A non-null query, including the empty string from a cleared search,
                        // matches case-insensitively against the display name or JID local part,
                        // e.g. "ali" matches "Alice" or local part "ali.k"; a null query defers to
                        // the buddy's own match method. Matching buddies shown in the roster go
                        // online when their shown status is ONLINE and offline otherwise.
                        if(query!=null) {
                            if ((buddy.showInRoster()) && (buddy.getDisplayName().toLowerCase().contains(query.toLowerCase()) || buddy.getJid().getLocalpart().toLowerCase().contains(query.toLowerCase()))) {
                                if (buddy.getShownStatus().equals(Presence.Status.ONLINE)) {
                                    mOnlineBuddyList.add(buddy);
                                } else {
                                    mOfflineBuddyList.add(buddy);
                                }
                                if (!SdkSharedPreferences.getIsRouterAutoDiscoveryCancelled() || (AppSharedPreferences.getSessionIsActive() && !(SdkSharedPreferences.getIsCabinMode())))
                                    mBuddyListContainer.setVisibility(View.VISIBLE);
                                emptyContactsView.setVisibility(View.GONE);
                            }
                        }else {
                            if ((buddy.showInRoster() && (buddy.match(this.activity, query)))) {
                                if (buddy.getShownStatus().equals(Presence.Status.ONLINE)) {
                                    mOnlineBuddyList.add(buddy);
                                } else {
                                    mOfflineBuddyList.add(buddy);
                                }
                                if (!SdkSharedPreferences.getIsRouterAutoDiscoveryCancelled() || (AppSharedPreferences.getSessionIsActive() && !(SdkSharedPreferences.getIsCabinMode())))
                                    mBuddyListContainer.setVisibility(View.VISIBLE);
                                emptyContactsView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // The same list objects go back under the same keys, which changes nothing when
                // present and adds the groups when initBuddyAdapter left them out.
                expandableListDetail.put(KEY_XMPP_ONLINE, mOnlineBuddyList);
                expandableListDetail.put(KEY_XMPP_OFFLINE, mOfflineBuddyList);
            }
        }
        // Sorting by the natural order of BuddyItem, which Collections.sort requires to be
        // Comparable, keeps both groups ordered after every refill.
        Collections.sort(mOnlineBuddyList);
        Collections.sort(mOfflineBuddyList);
    }

    /**
     * Returns early, leaving the discovery lists untouched, if messaging is off or the map, titles
     * or lists are missing. Otherwise the router name picks the extension source; an unrecognized
     * name keeps the local empty list, and an empty source returns after both lists were cleared,
     * so those groups show empty.
     */
    private void filterAutoDiscoveryExtensions(String query) {
        if(!(activity.messaging())){
            return;
        }

        if(expandableListDetail==null|| expandableListTitle==null){
            return;
        }
        if(mOnlineAutoDiscoveryList == null || mOfflineAutoDiscoveryList==null){
            return;
        }
        mOnlineAutoDiscoveryList.clear();
        mOfflineAutoDiscoveryList.clear();
        final ArrayList<AutoDiscoveryExtension> autoDiscoveryExtensions = new ArrayList<>();
        String id = SdkSharedPreferences.getAutoDiscoveredRouterName();
        ArrayList<AutoDiscoveryExtension> extensions = autoDiscoveryExtensions ;
        if(id.equals(AutoDiscoveryExtension.CabinType.CG_710_LEGACY.getValue())){
            extensions = AppCoreInstances.getSIPAccountManager().getCg710LegacyExtension();
        }else if(id.equals(AutoDiscoveryExtension.CabinType.CG_710_FC.getValue())){
            extensions = AppCoreInstances.getSIPAccountManager().getCnx900Extension();
        }else if(id.equals(AutoDiscoveryExtension.CabinType.CNX_900.getValue())){
            extensions = AppCoreInstances.getSIPAccountManager().getCnx900Extension();
        }else if(id.equals(AutoDiscoveryExtension.CabinType.AXXESS.getValue())){
            extensions = AppCoreInstances.getSIPAccountManager().getAxxessExtension();
        }else if(id.equals(AutoDiscoveryExtension.CabinType.SDR.getValue())){
            extensions = AppCoreInstances.getSIPAccountManager().getSdrExtension();
        }
        if(extensions.size()==0){
            return;
        }

        // Extension numbers are matched with a case-sensitive contains and display names
        // case-insensitively; e.g. query "12" matches extension "1204". Free extensions go to the
        // offline list and the rest to the online list.
        if(query!=null) {
            for (AutoDiscoveryExtension extension : extensions) {
                if((extension.getExtension().contains(query))||(extension.getDisplayName()!=null&&extension.getDisplayName().toLowerCase().contains(query.toLowerCase()))) {
                    if (extension.isFree()) {
                        mOfflineAutoDiscoveryList.add(extension);
                    } else {
                        mOnlineAutoDiscoveryList.add(extension);
                    }
                }
            }
        }else{
            for (AutoDiscoveryExtension extension : extensions) {
                if (extension.isFree()) {
                    mOfflineAutoDiscoveryList.add(extension);
                } else {
                    mOnlineAutoDiscoveryList.add(extension);
                }
            }
        }
        expandableListDetail.put(KEY_AUTO_DISCOVERY_ONLINE, mOnlineAutoDiscoveryList);
        expandableListDetail.put(KEY_AUTO_DISCOVERY_OFFLINE, mOfflineAutoDiscoveryList);

    }

    /**
     * Same source selection as filterAutoDiscoveryExtensions, but with no query and no guards: it
     * clears both discovery lists directly, so they must be non-null before the call. The adapter
     * is notified only if it already exists.
     */
    private void fetchAutoDiscoveryExtensionList() {
        mOnlineAutoDiscoveryList.clear();
        mOfflineAutoDiscoveryList.clear();
            String id = SdkSharedPreferences.getAutoDiscoveredRouterName();
            final ArrayList<AutoDiscoveryExtension> autoDiscoveryExtensions = new ArrayList<>();
            ArrayList<AutoDiscoveryExtension> extensions = autoDiscoveryExtensions ;
            if(id.equals(AutoDiscoveryExtension.CabinType.CG_710_LEGACY.getValue())){
                extensions = AppCoreInstances.getSIPAccountManager().getCg710LegacyExtension();
            }else if(id.equals(AutoDiscoveryExtension.CabinType.CG_710_FC.getValue())){
                extensions = AppCoreInstances.getSIPAccountManager().getCnx900Extension();
            }else if(id.equals(AutoDiscoveryExtension.CabinType.CNX_900.getValue())){
                extensions = AppCoreInstances.getSIPAccountManager().getCnx900Extension();
            }else if(id.equals(AutoDiscoveryExtension.CabinType.AXXESS.getValue())){
                extensions = AppCoreInstances.getSIPAccountManager().getAxxessExtension();
            }else if(id.equals(AutoDiscoveryExtension.CabinType.SDR.getValue())){
                extensions = AppCoreInstances.getSIPAccountManager().getSdrExtension();
            }
            for (AutoDiscoveryExtension extension : extensions) {
                if (extension.isFree()) {
                    mOfflineAutoDiscoveryList.add(extension);
                } else {
                    mOnlineAutoDiscoveryList.add(extension);
                }
            }
        if (mBuddyItemAdapter != null) {
            mBuddyItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the buddy container first in every case. Without permission only the permission box is
     * shown and the lists keep their previous visibility; with permission, an empty or null list
     * shows the favorites empty text instead of the list area.
     */
    void showFavoriteListView(List<ContactFavoriteDataModel> softPhoneFvtModels) {
        hideBuddyListView();
        boolean isPermissionGranted = PermissionUtil.checkContactsPermission(getContext());
        if(isPermissionGranted){
            mPermissionBox.setVisibility(View.GONE);
            boolean fvtContactAvailable = (softPhoneFvtModels != null && softPhoneFvtModels.size() > 0);
            if (fvtContactAvailable) {
                emptyContactsView.setVisibility(View.GONE);
                mPermissionBox.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerViewFvt.setVisibility(View.VISIBLE);
                recyclerRelativelayout.setVisibility(View.VISIBLE);

            } else {
                emptyContactsView.setText(getContext().getString(R.string.no_favorite_found));
                emptyContactsView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                recyclerViewFvt.setVisibility(View.GONE);
                recyclerRelativelayout.setVisibility(View.GONE);
            }
        } else {

            mPermissionBox.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Show ListView widget
     */
    void showContactListView(List<SoftPhoneContactModel> filteredSoftPhoneContactModels) {
        hideBuddyListView();
        boolean isPermissionGranted = PermissionUtil.checkContactsPermission(getContext());
        if (isPermissionGranted) {
            mPermissionBox.setVisibility(View.GONE);

            // show FAB
            addContactFAB.show();

            boolean contactsAvailable = (filteredSoftPhoneContactModels != null && filteredSoftPhoneContactModels.size() > 0);
            if (contactsAvailable) {
                emptyContactsView.setVisibility(View.GONE);
                mPermissionBox.setVisibility(View.GONE);
                mContactListContainer.setVisibility(View.VISIBLE);
                recyclerViewFvt.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                indexContainer.setVisibility(View.VISIBLE);
                contactListFastScroller.setVisibility(View.VISIBLE);
                recyclerRelativelayout.setVisibility(View.VISIBLE);

            } else {

                emptyContactsView.setText(getContext().getString(R.string.no_contact_found));
                emptyContactsView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                recyclerViewFvt.setVisibility(View.GONE);
                indexContainer.setVisibility(View.GONE);
                contactListFastScroller.setVisibility(View.GONE);
                mContactListContainer.setVisibility(View.GONE);
                recyclerRelativelayout.setVisibility(View.GONE);
            }
        } else {
            // hide FAB
            addContactFAB.hide();
            indexContainer.setVisibility(View.GONE);

            mPermissionBox.setVisibility(View.VISIBLE);

        }
    }

    void showBuddyListView(HashMap fragmentMap) {
        // hasExtensions becomes false only when none of the four groups is both present in the map
        // and non-empty; e.g. a map holding only XMPP groups with two online buddies counts as
        // having content. The parameter is used only for key checks, while sizes come from the
        // fields.
        boolean hasExtensions = true;
        if (!((fragmentMap.containsKey(KEY_XMPP_ONLINE)) && (!mOnlineBuddyList.isEmpty())) &&
                !((fragmentMap.containsKey(KEY_XMPP_OFFLINE)) && (!mOfflineBuddyList.isEmpty())) &&
                !((fragmentMap.containsKey(KEY_AUTO_DISCOVERY_ONLINE)) && (!mOnlineAutoDiscoveryList.isEmpty())) &&
                !((fragmentMap.containsKey(KEY_AUTO_DISCOVERY_OFFLINE)) && (!mOfflineAutoDiscoveryList.isEmpty()))
        ) {
            hasExtensions = false;
        }
        mContactListContainer.setVisibility(View.GONE);

        addContactFAB.hide();

        mPermissionBox.setVisibility(View.GONE);
        indexContainer.setVisibility(View.GONE);
        recyclerRelativelayout.setVisibility(View.GONE);
        contactListFastScroller.setVisibility(View.GONE);
        if (hasExtensions) {
            // Even with content, the empty text is shown instead when discovery was cancelled and
            // no session is active outside cabin mode.
            if (SdkSharedPreferences.getIsRouterAutoDiscoveryCancelled() && !(AppSharedPreferences.getSessionIsActive() && !(SdkSharedPreferences.getIsCabinMode()))) {
                emptyContactsView.setVisibility(View.VISIBLE);
            } else {
                emptyContactsView.setVisibility(View.GONE);
                mBuddyListContainer.setVisibility(View.VISIBLE);
            }
        } else {
            emptyContactsView.setVisibility(View.VISIBLE);
            mBuddyListContainer.setVisibility(View.GONE);
        }
    }

    void hideBuddyListView() {
        mBuddyListContainer.setVisibility(View.GONE);
    }


    /**
     * Refills the existing adapter in place and does nothing without an adapter or permission; a
     * null list leaves the adapter empty. On the contacts tab with results the list is shown, but
     * the index and fast scroller are hidden; showContactListView, when it runs afterwards, turns
     * them back on.
     */
    private void reInitializeContactAdapter(List<SoftPhoneContactModel> iFilteredSoftPhoneContactModels) {
        boolean isPermissionGranted = PermissionUtil.checkContactsPermission(getContext());
        if(contactAdapter!=null && isPermissionGranted){
            contactAdapter.getDataSet().clear();

            if (iFilteredSoftPhoneContactModels != null ){
                contactAdapter.getDataSet().addAll(iFilteredSoftPhoneContactModels);
                boolean contactsAvailable = (iFilteredSoftPhoneContactModels != null && iFilteredSoftPhoneContactModels.size() > 0);
                if(AppSharedPreferences.getFavoriteContactAndBuddySelectionValue() == 1) {
                    if (contactsAvailable) {
                        emptyContactsView.setVisibility(View.GONE);
                        mPermissionBox.setVisibility(View.GONE);

                        mContactListContainer.setVisibility(View.VISIBLE);
                        recyclerViewFvt.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerRelativelayout.setVisibility(View.VISIBLE);
                        indexContainer.setVisibility(View.GONE);
                        contactListFastScroller.setVisibility(View.GONE);

                    }
                }
            }
            contactAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Refills the favorites adapter in place, or leaves it empty for a null list; on the favorites
     * tab with entries it shows the favorites list and hides the contact index, fast scroller and
     * contact container.
     */
    private void reInitializeFavoriteAdapter(List<ContactFavoriteDataModel> iFilteredSoftPhoneFavoriteModels) {
        boolean isPermissionGranted = PermissionUtil.checkContactsPermission(getContext());
        if(favoriteAdapter!=null && isPermissionGranted){
            favoriteAdapter.getDataSetFvt().clear();
            if (iFilteredSoftPhoneFavoriteModels != null) {
                favoriteAdapter.getDataSetFvt().addAll(iFilteredSoftPhoneFavoriteModels);
            }

            boolean fvtContactAvailable = (iFilteredSoftPhoneFavoriteModels != null && iFilteredSoftPhoneFavoriteModels.size() > 0);
           if(AppSharedPreferences.getFavoriteContactAndBuddySelectionValue() == 0) {
               if (fvtContactAvailable) {
                   emptyContactsView.setVisibility(View.GONE);
                   mPermissionBox.setVisibility(View.GONE);

                   mContactListContainer.setVisibility(View.GONE);
                   recyclerViewFvt.setVisibility(View.VISIBLE);
                   recyclerView.setVisibility(View.GONE);
                   recyclerRelativelayout.setVisibility(View.VISIBLE);
                   indexContainer.setVisibility(View.GONE);
                   contactListFastScroller.setVisibility(View.GONE);

               }
           }
            favoriteAdapter.notifyDataSetChanged();
        }

    }

    /**
     * On the favorites tab a search only swaps visibility and does not filter. Otherwise the SDK
     * is queried with the term, the contact adapter refilled, and the empty text, containers and
     * fast scroller set by whether any result came back, with the index hidden while filtered.
     * Clearing restores the full list and shows the index again.
     */
    public void setContactSearchQuery(boolean searchForQuery, String query) {
        if(searchForQuery) {
            if(AppSharedPreferences.getFavoriteContactAndBuddySelectionValue() == 0){
                mContactListContainer.setVisibility(View.GONE);
                recyclerViewFvt.setVisibility(View.VISIBLE);
            }else {
                AppCoreInstances.getSbSIPSDKCore();
                filteredSoftPhoneContactModels = SdkCore.getContactInstance().getContactInfo(query);
                reInitializeContactAdapter(filteredSoftPhoneContactModels);
                indexContainer.setVisibility(View.GONE);
                searchView.setFocusable(true);
                emptyContactsView.setVisibility(filteredSoftPhoneContactModels.size() > 0 ? View.GONE : View.VISIBLE);
                mContactListContainer.setVisibility(filteredSoftPhoneContactModels.size() > 0 ? View.VISIBLE : View.GONE);
                mBuddyListContainer.setVisibility(filteredSoftPhoneContactModels.size() > 0 ? View.VISIBLE : View.GONE);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
                mIsSearchResultView = true;
                contactListFastScroller.setVisibility(filteredSoftPhoneContactModels.size() > 0 ? View.VISIBLE : View.GONE);
            }
        }else {

            reInitializeContactAdapter(softPhoneContactModels);
            indexContainer.setVisibility(View.VISIBLE);
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
            mIsSearchResultView = false;
        }
    }

    @Override
    public void onResume() {
        // Reloads contacts and favorites each time the screen resumes, picking up any changes,
        // then redraws the current tab with the existing adapters before initAdapters rebuilds the
        // favorite and buddy adapters.
        super.onResume();
        initializeNecessaryInstance(null);
        updateViewForSelection();
        initAdapters();
    }

    @Override
    public void onDestroy() {
        // Unregisters before clearing the static handler, so neither the observer nor other
        // components holding only getHandler reach a destroyed fragment through these paths.
        ContactObserver.unregisterContactChangeListener(this);
        contactListHandler = null;
        super.onDestroy();
    }

    @Override
    public void contactChange(List<Integer>  contactId) {
        Log.d("Contact_Search", "contactChange: searchTerm: "+mSearchTerm);
        initializeNecessaryInstance(null);
        if (mSearchTerm != null && !mSearchTerm.isEmpty()) {
            AppCoreInstances.getSbSIPSDKCore();
            filteredSoftPhoneContactModels = SdkCore.getContactInstance().getContactInfo(mSearchTerm);
            Log.d("Contact_Search", "emptyContactsView: "+(emptyContactsView!=null));
            if (emptyContactsView != null) {
                if (filteredSoftPhoneContactModels != null && filteredSoftPhoneContactModels.size() >= 1) {
                    emptyContactsView.setVisibility(View.GONE);
                } else {
                    emptyContactsView.setVisibility(View.VISIBLE);
                    Log.d("Contact_Search", "emptyContactsView:863");
                }
            }
            if (contactAdapter != null) {
                contactAdapter.getDataSet().clear();
                if (filteredSoftPhoneContactModels != null) {
                    contactAdapter.getDataSet().addAll(filteredSoftPhoneContactModels);
                }
            }
        } else {
            if (emptyContactsView != null) {
                if (softPhoneContactModels != null && softPhoneContactModels.size() >= 1) {
                    emptyContactsView.setVisibility(View.GONE);
                } else {
                    emptyContactsView.setVisibility(View.VISIBLE);
                    Log.d("Contact_Search", "emptyContactsView:880");
                }
            }
            if (contactAdapter != null) {
                contactAdapter.getDataSet().clear();
                if (softPhoneContactModels != null) {
                    contactAdapter.getDataSet().addAll(softPhoneContactModels);
                }
            }
            Log.d("Contact", "contactChange: searchTerm: "+mSearchTerm);
        }
        if (softPhoneContactModels != null) {
            if (indexContainer != null) {
                indexContainer.setDataSet(getIndexList(softPhoneContactModels));

            }
        }

        if (contactAdapter instanceof RecyclerViewAdapter) {
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();

        switch (msg.what) {
            case 3:
                switch (bundle.getInt("action_type")) {
                    case 1:
                        setOwnNumber();
                        break;
                    case 2:
                        initAdapters();
                        getActivity().invalidateOptionsMenu();
                        break;
                    case 3:
                        if(mBuddyItemAdapter!=null) {
                            mBuddyItemAdapter.refreshSettings();
                        }
                        break;
                    case 4:
                        updateViewForSelection();
                        break;
                    case 6:
                        initBuddyAdapter();
                        break;
                    case 8:
                        resetSearch();
                        break;
                }
                break;
            case 2:
                switch (bundle.getInt("action_type")) {
                    case 5:
                        Log.d(TAG,"AUTO_DISCOVERY_LIST_UPDATE_NOTIFY");
                            bundle.getParcelableArrayList("contact_list_data");
                            // While discovery is active, missing lists trigger a full group
                            // rebuild before the extensions are refetched; once cancelled, both
                            // lists are emptied and the buddy container hidden unless a session
                            // outside cabin mode still uses it.
                            if(!SdkSharedPreferences.getIsRouterAutoDiscoveryCancelled()) {
                                if(mOnlineAutoDiscoveryList == null || mOfflineAutoDiscoveryList == null) {
                                    initBuddyAdapter();
                                }

                                fetchAutoDiscoveryExtensionList();

                            }else {
                                if(!(mOnlineAutoDiscoveryList == null && mOfflineAutoDiscoveryList == null )) {
                                    mOnlineAutoDiscoveryList.clear();
                                    mOfflineAutoDiscoveryList.clear();
                                }
                                if (!(AppSharedPreferences.getSessionIsActive() && !(SdkSharedPreferences.getIsCabinMode()))) {
                                    hideBuddyListView();
                                }
                            }
                            break;

                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Both targets stay null until onCreateOptionsMenu has run with permission, so calls before
     * that change nothing.
     */
    public void setSearchView(boolean visible) {

        if (searchView != null) {
            searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if(searchItem != null){
            searchItem.setVisible(visible);
        }
    }
    /**
     * Collapses the search view only when it exists and is focusable; mSearchTerm is not reset
     * directly here.
     */
    private void resetSearch() {

        if(searchView != null && searchView.isFocusable()){

            searchView.clearFocus();
            searchView.onActionViewCollapsed();
        }


    }
}
