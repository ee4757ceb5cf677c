/*
 * Shows the call history in a tab and loads its rows through a LoaderManager loader under
 * LOADER_ID, using a list type ("All Calls" or "Missed Calls") read from AppSharedPreferences.
 * Each reload goes through updateListData. onLoadFinished then fills the adapter and posts a
 * runnable that decides whether the collapsing toolbar may scroll and whether the no-history text
 * shows. A plain tap opens a details screen. The long-click listener set in onCreateView starts a
 * multi-select mode: it keeps selectedViewPosition and deletedObjectList in step, swaps the click
 * listener and shows the done, call and delete menu items, and removeDeleteMode undoes all of it.
 * Deleting asks a DialogAlert first, and its onFinishDialog callback removes the selected records
 * and reloads.
 */
package com.sb.app.recent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.application.SlidingTabLayoutView;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.contactmanager.ContactChangeListener;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentListFragment extends Fragment implements AdapterView.OnItemClickListener, DialogAlert.OnFinishDialog, MainActivity.CheckRecentListItemSelected, AdapterView.OnItemLongClickListener,
        LoaderManager.LoaderCallbacks<List<RecentListModel>>, ContactChangeListener, Handler.Callback {

    private static final String TAG = RecentListFragment.class.getSimpleName();

    /**
     * Set in onAttach from the parent fragment or the activity, and set to null in onDetach.
     * makeCall and transferCall call it directly, so they only work while the fragment is
     * attached.
     */
    private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;

    /**
     * Static, so other code can reach it through getHandler. It is created in onCreate with this
     * fragment as its callback and set to null in onDetach, so callers can get null before
     * onCreate or after detach.
     */
    private static Handler recentListHandler;

    /**
     * Overwritten by every newInstance call, so it holds the most recently built fragment, which
     * need not be the one on screen.
     */
    private static RecentListFragment mInstance;
    /**
     * Shared by all instances; setUserVisibleHint calls it each time this tab becomes visible.
     */
    private static SlidingTabLayoutView.ViewUpdater viewUpdater;

    private View rootView;
    private Context mContext;
    private RecentListAdapter mAdapter;
    /**
     * Anchor view for the microphone-permission rationale snackbar.
     */
    CoordinatorLayout snackbarCoordinateLayout;

    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TITLE = "section_title";
    /**
     * Returns the static handler, which is null whenever no instance has been created or the last
     * one was detached.
     */
    public static Handler getHandler() {
        return recentListHandler;
    }

    /**
     * The section number and title go into the arguments bundle, so onCreate can read them back
     * after the framework rebuilds the fragment through the empty constructor.
     */
    public static RecentListFragment newInstance(int sectionNumber, String sectionTitle) {
        RecentListFragment fragment = new RecentListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_TITLE, sectionTitle);
        fragment.setArguments(args);
        mInstance = fragment;
        return fragment;
    }

    public static RecentListFragment getInstance() {
        return mInstance;
    }

    /**
     * The framework rebuilds fragments through this public no-argument constructor, so all setup
     * has to come from the arguments and the lifecycle methods.
     */
    public RecentListFragment() {

    }

    /**
     * Read from the arguments in onCreate; changeActionBarIcon puts it into its bundle.
     */
    private int mSectionNumber;
    private String mTitle;

    /**
     * Holds the last delete confirmation dialog so onPause can dismiss it if it is still visible.
     */
    private DialogAlert dialogAlert;

    // The List View is made up here because we use it in multiple functions.
    private AbsListView mListView;

    // This is used to show a progress spinner
    private RelativeLayout inprogressLoadData;

    /**
     * Obtained in onCreateView. Loads are started only while the fragment is added.
     */
    private LoaderManager loaderManager = null;
    /**
     * Increases by one each time updateListData starts or restarts the loader.
     */
    private int loaderInitCount = 0;
    /**
     * Runs in parallel with deletedObjectList: index i in one matches index i in the other. The
     * selection listener removes the same index from both to keep the pairing.
     */
    private ArrayList<Integer> selectedViewPosition = null;
    /**
     * Static and public, but onCreate creates it again, so each new instance starts with an empty
     * selection.
     */
    public static ArrayList<RecentDataModel> deletedObjectList;
    /**
     * The options menu captured in onCreateOptionsMenu. Until that happens, hideOrVisibleMenuItem
     * does nothing.
     */
    private Menu hideOrVisibleMenu = null;

    private Button mAllRecentCallBtn;
    private Button mMissedRecentCallBtn;
    private CollapsingToolbarLayout mRecentListCollapsingToolbar;
    private AppBarLayout mAppBarLayout;
    /**
     * Looked up once the menu is inflated. Its icon depends on AppConstants.isFromTransfer.
     */
    private MenuItem menuItemCall = null;

    /**
     * Posted from onLoadFinished so that it runs after the list has laid out its rows. If the
     * final row is visible and its bottom lies inside the list, the list fits on screen. Nested
     * scrolling and the toolbar scroll flags are then turned off, so the toolbar cannot collapse
     * over a short list. Otherwise the toolbar scrolls away and re-enters as soon as the user
     * scrolls back.
     */
    Runnable setIsListViewScrollable = new Runnable() {
        @Override
        public void run() {
            int lastItem = mListView.getLastVisiblePosition();
            if (lastItem == mListView.getCount() - 1 && mListView.getChildAt(lastItem) != null && mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight()) {
                mListView.setNestedScrollingEnabled(false);
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mRecentListCollapsingToolbar.getLayoutParams();
                params.setScrollFlags(0);
                mRecentListCollapsingToolbar.setLayoutParams(params);
                Log.d(TAG, "List has not filled the screen");
            } else {
                mListView.setNestedScrollingEnabled(true);
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mRecentListCollapsingToolbar.getLayoutParams();
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                mRecentListCollapsingToolbar.setLayoutParams(params);
                Log.d(TAG, "List has filled the screen");
            }
            // Checked after the fit test, so an empty list always ends with scrolling off. The app
            // bar is hidden only for "All Calls". With an empty "Missed Calls" list it stays
            // visible, so the user can still switch back to All.
            if (mListView.getCount() == 0) {
                mListView.setNestedScrollingEnabled(false);
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mRecentListCollapsingToolbar.getLayoutParams();
                params.setScrollFlags(0);
                mRecentListCollapsingToolbar.setLayoutParams(params);
                if (AppSharedPreferences.getRecentCallListType().equals("All Calls"))
                    mAppBarLayout.setVisibility(View.INVISIBLE);

                mNoHistory.setVisibility(View.VISIBLE);
                Log.d(TAG, "List is empty");
            } else {
                mAppBarLayout.setVisibility(View.VISIBLE);
                mNoHistory.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Reads the arguments, creates the selection lists before any view listener can use them, and
     * creates the static handler. Contact changes are observed only when the contacts permission
     * is already granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // LoaderManager starts logging activity
        LoaderManager.enableDebugLogging(true);

        // Without this, the framework does not call onCreateOptionsMenu, hideOrVisibleMenu stays
        // null and the select-mode menu items never appear.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            mTitle = getArguments().getString(ARG_SECTION_TITLE);
        }

        selectedViewPosition = new ArrayList<Integer>();
        deletedObjectList = new ArrayList<RecentDataModel>();

        // register Contact Changes Listener
        if (PermissionUtil.checkContactsPermission(getContext()))
            ContactObserver.registerContactChangeListener(this);

        // A new handler is created for each instance, replacing the previous static one, so
        // messages sent through getHandler reach the latest fragment.
        recentListHandler = new Handler(this);
    }

    /**
     * Binds the views, wires the category buttons and list listeners, and starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.recent_list_fragment, container, false);
        snackbarCoordinateLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbar_coordinate_layout);
        mListView = (AbsListView) rootView.findViewById(R.id.list);
        inprogressLoadData = (RelativeLayout) rootView.findViewById(R.id.progress_container);

        mRecentListCollapsingToolbar = (CollapsingToolbarLayout ) rootView.findViewById(R.id.toolbar_layout);
        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mRecentListCollapsingToolbar.getLayoutParams();
        // The toolbar starts fixed. The posted runnable turns scrolling on only after a load shows
        // the list does not fit.
        params.setScrollFlags(0);
        mRecentListCollapsingToolbar.setLayoutParams(params);
        mAppBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        mAllRecentCallBtn = (Button) rootView.findViewById(R.id.recent_all_btn);
        mAllRecentCallBtn.setTypeface(Typeface.DEFAULT_BOLD);
        // Any active selection is cleared first, so positions from the old list are not applied to
        // the new one. Then the type is stored, the list reloads and the buttons are restyled. The
        // string passed to updateListData only names the caller; the type comes from the
        // preference stored just before.
        mAllRecentCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConstants.isRecentListItemSelected == 1)
                    removeDeleteMode(false);
                AppSharedPreferences.setRecentCallListType("All Calls");
                updateListData("menu_item_all");
                updateRecentListCategoryToolbar();
            }
        });

        mMissedRecentCallBtn = (Button) rootView.findViewById(R.id.recent_missed_btn);
        mMissedRecentCallBtn.setTypeface(Typeface.DEFAULT_BOLD);
        // Same steps as the All button, but it stores "Missed Calls" so the reload asks the loader
        // for missed calls.
        mMissedRecentCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConstants.isRecentListItemSelected == 1)
                    removeDeleteMode(false);
                AppSharedPreferences.setRecentCallListType("Missed Calls");

                updateListData("menu_item_all");

                updateRecentListCategoryToolbar();
            }
        });

        // Single choice only; multi-select is handled separately through selectedViewPosition and
        // row backgrounds.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        // The long-click listener set here is enableDeleteOption, which starts select mode.
        // removeDeleteMode puts the same pair of listeners back.
        mListView.setOnItemLongClickListener(enableDeleteOption);
        // Assigned before any load can finish, because the posted runnable shows or hides this
        // view.
        mNoHistory = (TextView) rootView.findViewById(R.id.no_history);
        loaderManager = getLoaderManager();

        // The first load happens here. onResume calls updateListData again, which restarts the
        // loader.
        updateListData("menu_item_all");
        updateRecentListCategoryToolbar();

        return rootView;
    }


    private TextView mNoHistory;

    /**
     * Can be called before onCreateView, so the list is checked for null. When the tab is hidden,
     * every visible row loses its selection highlight, but the selection lists are left as they
     * are.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (viewUpdater != null)
                viewUpdater.updateView(false, 0);
        } else {
            if (mListView != null) {
                for (int i = 0; i <= mListView.getChildCount() - 1 ;i++){
                    View view = mListView.getChildAt(i);
                    view.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        }
    }

    /**
     * Static setter, so the updater applies to whichever instance becomes visible next.
     */
    public static void setViewUpdater(SlidingTabLayoutView.ViewUpdater viewUpdater1) {
        viewUpdater = viewUpdater1;
    }

    /**
     * Only the exact value "All Calls" styles the left button as active. Any other stored value
     * styles Missed as active.
     */
    private void updateRecentListCategoryToolbar() {
        if (AppSharedPreferences.getRecentCallListType().equals("All Calls")) {
            mAllRecentCallBtn.setBackgroundResource(R.drawable.tab_left_selector_active);
            mAllRecentCallBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_selected_text_color));
            mMissedRecentCallBtn.setBackgroundResource(R.drawable.tab_right_selector_inactive);
            mMissedRecentCallBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));
        } else {
            mAllRecentCallBtn.setBackgroundResource(R.drawable.tab_left_selector_inactive);
            mAllRecentCallBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_unselected_text_color));
            mMissedRecentCallBtn.setBackgroundResource(R.drawable.tab_right_selector_active);
            mMissedRecentCallBtn.setTextColor(getResources().getColor(R.color.top_tab_selector_selected_text_color));
        }
    }

    /**
     * Maps the stored list type to the loader argument: "Missed Calls" gives LOADER_LIST_MISS_CALL
     * and "All Calls" gives LOADER_LIST_ALL_CALL. Any other stored value leaves the bundle without
     * "loader_list_type".
     */
    public void updateListData(String menuItemListType) {
        String listType = AppSharedPreferences.getRecentCallListType();
        Bundle bundle = new Bundle();
        if (listType.equals("Missed Calls")) {
            Log.d(TAG, listType);
            bundle.putInt("loader_list_type", RecentConstants.LOADER_LIST_MISS_CALL);
        } else if (listType.equals("All Calls")) {
            Log.d(TAG, listType);
            bundle.putInt("loader_list_type", RecentConstants.LOADER_LIST_ALL_CALL);
        }

        // Before the fragment is added, nothing is loaded and the views stay as they are.
        if (isAdded()) {
            // A reset loader is initialized again, otherwise the loader is restarted with the new list type.
            mListView.setVisibility(View.INVISIBLE);
            inprogressLoadData.setVisibility(View.VISIBLE);
            Loader loader = null;
            if (loaderManager != null) {
                loader = loaderManager.getLoader(RecentConstants.LOADER_ID);
            }
            if (loader != null && loader.isReset()) {
                loaderManager.initLoader(RecentConstants.LOADER_ID, bundle, this);
            } else {
                // restartLoader discards any loader already running under LOADER_ID and queries
                // again with the new bundle. initLoader alone would keep returning the old result.
                loaderManager.restartLoader(RecentConstants.LOADER_ID, bundle, this);
            }
            // Counted only for requests actually made while added.
            loaderInitCount++;
        }
    }

    /**
     * The call item is shown only when exactly one row is selected, which matches the
     * single-record check in onOptionsItemSelected.
     */
    private void showOrHideMenuItemCall() {
        if (selectedViewPosition.size() == 1)
            hideOrVisibleMenuItem(new int[]{R.id.menu_item_call}, new String[]{"show"});
        else
            hideOrVisibleMenuItem(new int[]{R.id.menu_item_call}, new String[]{"hide"});
    }

    /**
     * Sets isRecentListItemSelected back to 0 and clears row backgrounds, but leaves both
     * selection lists unchanged.
     */
    private void refreshListView() {
        AppConstants.isRecentListItemSelected = 0;
        View itemView;
        // Stored positions are turned into child indexes by subtracting the first visible
        // position. Rows scrolled off screen give null and are skipped.
        if (selectedViewPosition.size() > 0) {
            for (int i = 0; i < selectedViewPosition.size(); i++) {
                itemView = mListView.getChildAt(selectedViewPosition.get(i) - mListView.getFirstVisiblePosition());
                if (itemView != null)
                    itemView.setBackgroundResource(R.color.transparent);
            }
        }
    }

    /**
     * refreshListView has to run before the clear, because it reads selectedViewPosition to find
     * the rows to un-highlight. Restoring the two listeners sends taps back to the details screen
     * and makes long-click start select mode again. If showDeleteIcon is true, the menu items keep
     * their current visibility.
     */
    private void removeDeleteMode(boolean showDeleteIcon) {
        AppConstants.isRecentListItemSelected = 0;
        refreshListView();
        if (selectedViewPosition != null)
            selectedViewPosition.clear();
        if (deletedObjectList != null)
            deletedObjectList.clear();
        if (mListView != null) {
            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(enableDeleteOption);
        }

        changeActionBarIcon("navigation", 0);

        if (!showDeleteIcon) {
            hideOrVisibleMenuItem(new int[]{R.id.menu_item_done, R.id.menu_item_call, R.id.menu_item_delete}, new String[]{"hide", "hide", "hide"});
            AppConstants.isRecentListItemSelected = 0;
        }
    }

    /**
     * Only asks for confirmation. The records are removed in onFinishDialog once the user answers.
     */
    private void deleteSelectedItem() {
        AppConstants.isRecentListItemSelected = 0;
        showDeleteConfirmationDialog(deletedObjectList.size());
    }

    /**
     * Does nothing when no record is selected.
     */
    private void unSelectAllItemForDelete() {
        if (deletedObjectList.size() > 0)
            removeDeleteMode(false);
    }

    /**
     * Any exception thrown inside the loop is swallowed, so rows added before the failure stay
     * selected.
     */
    private void selectAllItemForDelete() {
        try {
            if (AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().recentDAOManager.getRecentList().size() > 0) {
                for (int i = 1; i <= AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().recentDAOManager.getRecentList().size(); i++) {
                    deletedObjectList.add((RecentDataModel) mListView.getItemAtPosition(i));
                    selectedViewPosition.add(i);
                    mListView.getChildAt(i).setBackgroundResource(R.color.app_color_hover);
                }
                showOrHideMenuItemCall();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * menuItem and visibleOrHide are parallel arrays: entry i of the second decides item i of the
     * first. A "hide" entry hides the item; any other entry shows it. Ids missing from the menu
     * are skipped.
     */
    private void hideOrVisibleMenuItem(int[] menuItem, String[] visibleOrHide) {
        if (hideOrVisibleMenu != null) {
            MenuItem _menu;
            for (int i = 0; i < menuItem.length; i++) {
                _menu = hideOrVisibleMenu.findItem(menuItem[i]);
                if (_menu != null) {
                    if (visibleOrHide[i] == "hide")
                        _menu.setVisible(false);
                    else
                        _menu.setVisible(true);
                }
            }
        }
    }

    /**
     * The menu is kept for later visibility changes. The call icon shows a transfer symbol when
     * AppConstants.isFromTransfer is set, and the long-click listener repeats this choice in case
     * the flag changed since the menu was built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        hideOrVisibleMenu = menu;
        inflater.inflate(R.menu.menu_recent_list_fragment, menu);
        menuItemCall = menu.findItem(R.id.menu_item_call);

        if(menuItemCall!=null) {
            if (AppConstants.isFromTransfer) {
                menuItemCall.setIcon(R.drawable.ic_transfer_call_menu_item);
            } else {
                menuItemCall.setIcon(R.drawable.ic_call);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * A call is placed only with microphone permission and exactly one selected record. Without
     * permission, the permission is requested and this tap places no call. The superclass result
     * is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_call:
                if (PermissionUtil.checkMicrophonePermission(getContext())) {
                    if (deletedObjectList.size() == 1)
                        makeCall(deletedObjectList.get(0));
                } else {
                    requestMicrophonePermissions();
                }
                break;
            case R.id.menu_item_delete:
                deleteSelectedItem();
                break;
            case R.id.menu_item_done:
                removeDeleteMode(false);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A listening parent fragment wins over the activity. If neither implements the interface,
     * attaching fails with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Getting the listener from parent fragment
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) parentFragment;
        } else if (activity != null && activity instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * After this, getHandler returns null and makeCall can no longer reach a listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        onActivityFromFragmentInteractionListener = null;
        recentListHandler = null;
    }

    /**
     * Active only in select mode. Tapping a row that is already selected removes it from both
     * lists at the same index. For example, positions [2, 5] and a tap on 5 remove index 1,
     * leaving [2]. Removing the last one leaves select mode.
     */
    AdapterView.OnItemClickListener enableSelectedModeToDelete = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (selectedViewPosition.size() > 0) {
                AppConstants.isRecentListItemSelected = 1;
                for (int i = 0; i < selectedViewPosition.size(); i++) {
                    if (selectedViewPosition.get(i) == position) {
                        selectedViewPosition.remove(i);
                        deletedObjectList.remove(i);
                        changeActionBarIcon("check", deletedObjectList.size());
                        v.setBackgroundResource(R.color.transparent);
                        if (selectedViewPosition.size() == 0)
                            removeDeleteMode(false);
                        showOrHideMenuItemCall();
                        return;
                    }
                }
            }
            // A row not yet selected is added to both lists at the end, which keeps the two
            // indexes paired.
            deletedObjectList.add(((RecentListModel) mListView.getItemAtPosition(position)).getRecentDataModel());
            selectedViewPosition.add(position);
            v.setBackgroundResource(R.color.app_color_hover);
            changeActionBarIcon("check", deletedObjectList.size());
            showOrHideMenuItemCall();
        }
    };

    /**
     * Enters select mode with the pressed row as the first selection. Further long-clicks are
     * turned off, and taps switch to toggling selection instead of opening details.
     */
    AdapterView.OnItemLongClickListener enableDeleteOption = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            AppConstants.isRecentListItemSelected = 1;
            selectedViewPosition.add(position);
            deletedObjectList.add(((RecentListModel) mListView.getItemAtPosition(position)).getRecentDataModel());
            view.setBackgroundResource(R.color.app_color_hover);

            mListView.setOnItemLongClickListener(null);

            if (menuItemCall != null) {
                if (AppConstants.isFromTransfer) {
                    menuItemCall.setIcon(R.drawable.ic_transfer_call_menu_item);
                } else {
                    menuItemCall.setIcon(R.drawable.ic_call);
                }
            }

            mListView.setOnItemClickListener(enableSelectedModeToDelete);
            hideOrVisibleMenuItem(new int[]{R.id.menu_item_done, R.id.menu_item_call, R.id.menu_item_delete}, new String[]{"show", "show", "show"});
            changeActionBarIcon("check", deletedObjectList.size());
            return true;
        }
    };

    /**
     * Clears the missed-call count for the tapped number, then opens RecentDetailsActivity with
     * the contact reference, the number and the record's metadata.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, final int position, long id) {
        v.setSelected(false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        RecentListModel recentListModel = (RecentListModel) mListView.getItemAtPosition(position);

        RecentDataModel recentDataModel = recentListModel.getRecentDataModel();
        resetMissedCallNotificationCount(recentDataModel.getDestination_phone_number());
        bundle.putInt("contact_reference_number", (int) recentDataModel.getContact_reference());
        bundle.putString("contact_number", recentDataModel.getDestination_phone_number());
        bundle.putString("contact_recent_data_model", recentDataModel.getMeta_data());
        intent.putExtras(bundle);
        intent.setClass(getActivity(), RecentDetailsActivity.class);
        startActivity(intent);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Registers this fragment with AppConstants for select-mode callbacks and reloads on every
     * resume, so changes made elsewhere, such as deletions on the details screen, appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " onResume called...");
        AppConstants.checkRecentListItemSelected = this;
        AppConstants.isRecentListItemSelected = 0;
        updateListData("onResume");
        updateRecentListCategoryToolbar();
    }

    /**
     * Any open delete dialog is dismissed and select mode is left, so a selection never survives a
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialogAlert != null && dialogAlert.isVisible())
            dialogAlert.dismiss();
        removeDeleteMode(false);
    }

    /**
     * Unregisters whether or not onCreate registered, because registration depended on the
     * contacts permission.
     */
    @Override
    public void onDestroy() {
        AppConstants.checkRecentListItemSelected = null;
        // unregister Contact Changes Listener
        ContactObserver.unregisterContactChangeListener(this);
        super.onDestroy();
    }

    /**
     * Offers Call or Delete for the pressed row through openOptionsDialog.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        openOptionsDialog((((RecentListModel) mListView.getItemAtPosition(position)).getRecentDataModel()));
        return true;
    }

    /**
     * The preference holds either the string "0" or a JSON map from phone number to count. For
     * example, {"100":3} becomes {"100":0} when 100 is tapped. A number missing from the map
     * leaves the preference untouched.
     */
    private void resetMissedCallNotificationCount(String destinationPhoneNumber) {
        String missedCallNotificationCount = AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getMissedCallNotificationCount();
        if (missedCallNotificationCount.equals("0"))
            return;
        HashMap<String, Integer> missedCallCountObject = new Gson().fromJson(missedCallNotificationCount, new TypeToken<HashMap<String, Integer>>() {
        }.getType());
        if (missedCallCountObject.containsKey(destinationPhoneNumber)) {
            missedCallCountObject.put(destinationPhoneNumber, 0);
            AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setMissedCallNotificationCount(new Gson().toJson(missedCallCountObject));
        }
    }

    /**
     * Sets the text only when the list's empty view is a TextView; any other empty view is left
     * unchanged.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = mListView.getEmptyView();
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    private void onSelectionCleared() {
        mListView.clearChoices();
    }

    /**
     * Any exception, such as when no view has focus, is swallowed, and the keyboard state stays as
     * it was.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
        }
    }

    /**
     * Choice 0 calls and choice 1 deletes. Cancel only closes the dialog. Deleting from here does
     * not reload the list; the row stays until the next updateListData.
     */
    private void openOptionsDialog(final RecentDataModel recentDataModel) {
        final CharSequence[] items = {"Call", "Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.OptionsDialogTheme);
        builder.setTitle("Options").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        makeCall(recentDataModel);
                        break;
                    case 1:
                        deleteSingleRecord(recentDataModel);
                        break;
                    default:
                        break;
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Asks the host to dial: action_type 2 plus the number under "dial_number".
     */
    private void makeCall(RecentDataModel recentDataModel) {
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 2);
        bundle.putString("dial_number", recentDataModel.getDestination_phone_number());
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    /**
     * Sends the same action_type 2 as makeCall but puts the number under "transfer_number", so the
     * host can tell the two requests apart only by that key.
     */
    private void transferCall(RecentDataModel recentDataModel) {
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 2);
        bundle.putString("transfer_number", recentDataModel.getDestination_phone_number());
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    /**
     * Deletes by phone-number column, so every stored row with that number goes, not just the
     * pressed row. The AVIATION and GODIRECT types use a variant that takes no group-by data.
     */
    private void deleteSingleRecord(RecentDataModel recentDataModel) {
        if (SkylarVersion.type == SkylarVersionType.AVIATION || SkylarVersion.type == SkylarVersionType.GODIRECT) {
            AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().recentDAOManager.deleteByColumnAviation(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue(), recentDataModel.getDestination_phone_number());
        } else {
            AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().recentDAOManager.deleteByColumn(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue(), recentDataModel.getDestination_phone_number(), recentDataModel.getGroup_by_data());
        }
    }

    /**
     * An existing adapter is reattached and refreshed before the new query runs. forceLoad starts
     * the query right away, without waiting for the loader to be started.
     */
    @Override
    public Loader<List<RecentListModel>> onCreateLoader(int id, Bundle args) {
        // Only LOADER_ID exists. Any other id returns null.
        if (id == RecentConstants.LOADER_ID) {
            if (mAdapter != null) {
                if (mListView != null)
                    mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            CustomRecentListLoader customRecentListLoader = new CustomRecentListLoader(AppCoreInstances.getAppContext(), args);
            customRecentListLoader.forceLoad();
            return customRecentListLoader;
        }
        return null;
    }

    /**
     * The first result creates the adapter, and later results replace its contents. The progress
     * view is hidden and the list shown before the scroll check is posted, so the check measures
     * visible rows.
     */
    @Override
    public void onLoadFinished(Loader<List<RecentListModel>> loader, List<RecentListModel> data) {
        if (loader.getId() == RecentConstants.LOADER_ID) {
            if (mAdapter == null) {
                mAdapter = new RecentListAdapter(getActivity().getBaseContext(), data);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.clear();
                mAdapter.addAll(data);
                mListView.setAdapter(mAdapter);
            }
            inprogressLoadData.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.post(setIsListViewScrollable);
        }
    }

    /**
     * Empties the adapter so it no longer shows rows from the reset loader.
     */
    @Override
    public void onLoaderReset(Loader<List<RecentListModel>> loader) {
        if (loader.getId() == RecentConstants.LOADER_ID) {
            mAdapter.clear();
        }
    }

    /**
     * Resolves the theme's preferred list row height and converts it to pixels using the display
     * metrics.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);

        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return (int) typedValue.getDimension(metrics);
    }

    /**
     * One record uses the single-item text. More than one builds the message from start text, the
     * count and end text, so a count of 3 gives start + " 3 " + end. args_type 0 is passed to
     * DialogAlert with the title and message.
     */
    private void showDeleteConfirmationDialog(int count) {
        FragmentManager fragmentManager = getFragmentManager();
        dialogAlert = new DialogAlert();
        dialogAlert.setOnFinishDialog(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(R.string.delete_dialog_title_history));
        String details = getResources().getString(R.string.delete_dialog_details_history);
        if (count > 1) {
            details = getResources().getString(R.string.delete_dialog_message_multiple_start) + " " + count + " ";
            details += getResources().getString(R.string.delete_dialog_message_multiple_end);
        }
        bundle.putString("args_message", details);
        bundle.putInt("args_type", 0);
        dialogAlert.setArguments(bundle);

        // AlertDialog will be create from onCreateDialog();
        dialogAlert.show(fragmentManager, "Delete Dialog");
    }

    /**
     * TAG_RESULT true deletes every selected record. The list is reloaded and select mode cleared
     * whether or not the user confirmed.
     */
    @Override
    public void onFinishDialog(Bundle res) {
        boolean isOK = res.getBoolean("TAG_RESULT");
        if (isOK) {
            int recordSize = deletedObjectList.size();
            for (int i = 0; i < recordSize; i++) {
                deleteSingleRecord(deletedObjectList.get(i));
            }
        }
        updateListData("onFinishDialog");
        removeDeleteMode(false);
    }

    /**
     * Collects the icon name, selection count and section number under the keys the host reads.
     */
    private void changeActionBarIcon(String iconName, int size) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, mSectionNumber);
        bundle.putInt("recent_list_fragment_response", 3);
        bundle.putString("action_bar_icon", iconName);
        bundle.putInt("item_size", size);
    }

    /**
     * Reloads so contact names shown in the history reflect the change.
     */
    @Override
    public void contactChange(List<Integer> updatedContactIdList) {
        updateListData("contactChange");
    }

    /**
     * Only message 3 is handled. action_type 1 resets the call icon and leaves select mode, and 2
     * only leaves select mode. Exceptions are swallowed, for example when the menu has not been
     * built yet. Returning false lets the Handler run its own handleMessage as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                Bundle data = msg.getData();
                int actionType = data.getInt("action_type");
                switch (actionType) {
                    case 1:
                        try {
                            menuItemCall.setIcon(R.drawable.ic_call);
                            if (AppConstants.isRecentListItemSelected == 1)
                                removeDeleteMode(false);
                        } catch (Exception ex) {
                        }
                        break;
                    case 2:
                        try {

                            if (AppConstants.isRecentListItemSelected == 1)
                                removeDeleteMode(false);
                        } catch (Exception ex) {
                        }
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Called back through AppConstants.checkRecentListItemSelected; it always leaves select mode
     * and hides the select-mode items.
     */
    @Override
    public void isRecentListItemSelected() {
        removeDeleteMode(false);
    }

    /**
     * Both paths request the microphone permission with request code 3. When a rationale is due,
     * the request waits until the user presses OK on the indefinite snackbar.
     */
    private void requestMicrophonePermissions() {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying microphone permission rationale to provide additional context.");
            Snackbar.make(snackbarCoordinateLayout, R.string.permission_microphone_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
                }
            }).show();
        } else {
            // Microphone permission has not been granted yet. Request it directly.
            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
        }
    }

}
