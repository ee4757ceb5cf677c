/*
 * Shows a profile's dial plans in a list, lets the user open or add a plan, and manages deleting
 * several plans at once. The adapter reports long-press selections through the delete-item
 * callbacks, which collect plans in mDialPlanListItems and show the delete and check icons in the
 * options menu. The delete icon hands the collected plans to the host's
 * deleteDialPlanFromDatabase, and the check icon cancels the selection; both reset the static
 * isLongClicked and trackDialplan that the adapter reads. The host, found in onAttach as either
 * the parent fragment or the activity, performs the deletes and the list reloads.
 */
package com.sb.app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.app.application.AppConstants;
import com.sb.sdk.profilemanager.DialPlan;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DialplanFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DialplanFragment extends Fragment implements DialPlanListAdapter.DialplanListAdapterInterfaceDeleteItem {
	private static final String ARG_DIALPLANDETAILS_INFO = "dialplan_details_info";
	public static final String ARG_DIAL_PLAN_LIST_INFO = "dial_planList_info";
	public static final String ARG_PROFILE_ID = "profileId";

	private Context mContext;
	private ArrayList<DialPlan> mDialPlanList;
	private int mProfileId;

	Menu mMenu;
	FloatingActionButton btnSaveDialplanFAB;

	MenuItem deleteDialplanItem;
	DialPlanInterfaceRemoveFromDatabase dialPlanInterfaceRemoveFromDatabaseListener;

	DialPlan dialPlanObject;
	MenuItem checkIcon;
	MenuItem saveItem;
	private MenuItem deleteDialPlanItem;
	private ArrayList<DialPlan> mDialPlanListItems;
	int flag = 0;
	RelativeLayout dialplanListRow;
	/**
	 * These two are static so the adapter can read and write them without a reference to this
	 * fragment; they outlive any one instance, which is why onResume, reStore and
	 * changeDialPlanListCondition reset them. trackDialplan is -1 when no row is selected,
	 * otherwise the index of the last row selected.
	 */
	public static boolean isLongClicked;
	public static int trackDialplan = -1;




	/**
	 * Passes the list and profile id through the arguments bundle, which onCreate reads back.
	 */
	public static DialplanFragment newInstance(ArrayList<DialPlan> dialPlanList, int profileId) {
		DialplanFragment fragment = new DialplanFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARG_DIAL_PLAN_LIST_INFO, dialPlanList);
		args.putInt(ARG_PROFILE_ID, profileId);
		fragment.setArguments(args);
		return fragment;
	}

	public DialplanFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mDialPlanList = getArguments().getParcelableArrayList(ARG_DIAL_PLAN_LIST_INFO);
			mProfileId = getArguments().getInt(ARG_PROFILE_ID);


		}


	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Set activity listener if this fragment is attached to an activity
		Fragment pFrag = getParentFragment();
		// The parent fragment is checked before the activity, so a nested fragment's parent wins;
		// a host that implements neither makes attaching throw ClassCastException.
		if (pFrag != null && pFrag instanceof DialPlanInterfaceRemoveFromDatabase) {
			dialPlanInterfaceRemoveFromDatabaseListener = (DialPlanInterfaceRemoveFromDatabase) pFrag;
		} else if (activity != null && activity instanceof DialPlanInterfaceRemoveFromDatabase) {
			dialPlanInterfaceRemoveFromDatabaseListener = (DialPlanInterfaceRemoveFromDatabase) activity;
		} else {
			throw new ClassCastException(activity.toString() + " must implement DialPlanInterfaceRemoveFromDatabase");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.fragment_dialplan, container, false);
		TextView noDialPlan = (TextView) view.findViewById(R.id.no_dialplan);
		ListView listView = (ListView) view.findViewById(R.id.dialplanlist);

		mContext = getActivity();
		setHasOptionsMenu(true);
		// Only a null list shows the empty message; a non-null list, even an empty one, gets the
		// adapter.
		DialPlanListAdapter adapter = new DialPlanListAdapter(mContext, mDialPlanList, this);
		if (mDialPlanList == null) {
			listView.setVisibility(View.GONE);
			noDialPlan.setVisibility(View.VISIBLE);
		} else {
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			noDialPlan.setVisibility(View.GONE);

		}



		btnSaveDialplanFAB = (FloatingActionButton) view.findViewById(R.id.save_dialplan_fab);
		//set button click listener


		btnSaveDialplanFAB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addNewDialPlanDetail();

			}
		});


		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
							 MenuInflater inflater) {
		// All three items start hidden; deleteItemFromList shows the delete and check icons once a
		// row is selected.
		inflater.inflate(R.menu.menu_account_details, menu);
		MenuItem saveItem = menu.findItem(R.id.menu_save_settings);
		checkIcon = menu.findItem(R.id.menu_checkIcon_settings);
		deleteDialPlanItem = menu.findItem(R.id.menu_deleteDialplan_settings);
		deleteDialPlanItem.setVisible(false);
		saveItem.setVisible(false);
		checkIcon.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.menu_deleteDialplan_settings) {
			changeDialPlanListCondition();
			return true;
		} else if (id == R.id.menu_checkIcon_settings) {
			reStore();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cancels selection mode without deleting anything: it clears the static flags so taps open
	 * details again, hides the icons, drops the collected plans and asks the host to reload, which
	 * redraws the rows in their unselected look.
	 */
	private void reStore() {
		AppConstants.isListSelected = 0;
		isLongClicked = false;
		flag = 0;
		DialplanFragment.trackDialplan = -1;
		deleteDialPlanItem.setVisible(false);
		checkIcon.setVisible(false);
		mDialPlanListItems = new ArrayList<DialPlan>();
		dialPlanInterfaceRemoveFromDatabaseListener.reloadDialPlanList();
	}

	private void changeDialPlanListCondition() {
		AppConstants.isListSelected = 0;
		isLongClicked = false;
        flag = 0;
		DialplanFragment.trackDialplan = -1;
		deleteDialPlanItem.setVisible(false);
		checkIcon.setVisible(false);

		// Reads the first collected plan for logging, so this path expects at least one plan to
		// have been selected.
		Log.i("DialPlanItemGG",mDialPlanListItems.get(0).getName());
		dialPlanInterfaceRemoveFromDatabaseListener.deleteDialPlanFromDatabase(mDialPlanListItems);
		// A new list is assigned rather than the old one cleared, so the list object already
		// handed to the host keeps its contents.
		mDialPlanListItems = new ArrayList<DialPlan>();
		// Only the row passed in the most recent deleteItemFromList call is set back to white
		// here.
		dialplanListRow.setBackgroundColor(Color.WHITE);




	}

	@Override
	public void onResume() {
		super.onResume();
        // Resets static state left from an earlier screen, and creates the selection list, so
        // deleteItemFromList relies on onResume having run before any row is selected.
        DialplanFragment.trackDialplan = -1;
		DialplanFragment.isLongClicked = false;
		mDialPlanListItems = new ArrayList<DialPlan>();
		AppConstants.isListSelected = 0;

	}

	private void addNewDialPlanDetail() {
		Intent intent = new Intent(mContext, DialPlanDetailActivity.class);
		// New plans open the same detail screen as existing ones, flagged true and carrying a
		// freshly constructed plan that already has this profile's id.
		intent.putExtra("new_dial_plan", true);
		DialPlan dialPlan1 = new DialPlan();
		dialPlan1.setProfileId(mProfileId);
		intent.putExtra("dialplan_details_info",dialPlan1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}



	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released here and set again by onAttach the next time the fragment is attached.
		dialPlanInterfaceRemoveFromDatabaseListener = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void deleteItemFromList(DialPlan dialPlanObject, RelativeLayout relativeLayout) {
		// isListSelected and flag are set to 1 while a selection exists; reStore and
		// changeDialPlanListCondition set both back to 0.
		AppConstants.isListSelected = 1;
		this.dialPlanObject = dialPlanObject;
        flag = 1;
		mDialPlanListItems.add(dialPlanObject);
		this.dialplanListRow = relativeLayout;
		deleteDialPlanItem.setVisible(true);
		checkIcon.setVisible(true);

	}

	@Override
	public void clearItemFromList(DialPlan dialPlan, RelativeLayout relativeLayout) {
		// Removes the first plan equal to the given one; the row argument is not used.
		mDialPlanListItems.remove(dialPlan);

	}

	@Override
	public void hideActionBarIconForDialPlan() {
		deleteDialPlanItem.setVisible(false);
		checkIcon.setVisible(false);


	}

	@Override
	public void resetDialPlanListItem() {
		// Called by the adapter when the last selected row is deselected, so the host rebuilds the
		// list.
		dialPlanInterfaceRemoveFromDatabaseListener.reloadDialPlanList();


	}


	public interface DialPlanInterfaceRemoveFromDatabase {
		void deleteDialPlanFromDatabase(ArrayList<DialPlan> dialPlan);

		void reloadDialPlanList();


	}

}
