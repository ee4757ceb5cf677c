/*
 * Shows the history of one phone number, with the contact reference, number and metadata supplied
 * by the launch extras. RecentDetailsFragment is rebuilt from these fields on each resume, and on
 * Up or back while records are pending deletion. Before each rebuild the contact reference is
 * matched against the device contacts when contacts permission is granted. The fragment reports
 * actions through onFragmentInteraction, which deletes records through the SDK DAO or sends
 * Bundles to the VoIP service manager as messages with what = 1. A receiver registered in onCreate
 * and unregistered in onDestroy finishes the activity on the finish-all broadcast.
 */
package com.sb.app.recent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.common.BaseActivity;
import com.sb.app.recent.RecentConstants.RecentDetailsActivityBroadcastTypeConstants;
import com.sb.app.recent.RecentConstants.RecentDetailsConstants;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

public class RecentDetailsActivity extends BaseActivity implements OnActivityFromFragmentInteractionListener, Handler.Callback {

	private String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "finish_all_activities_activity_action";

	private FinishActivityBroadcastReceiver finishActivityBroadcastReceiver;

	public class FinishActivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
				finish();
			}
		}
	}

	/**
	 * Device contact id for mContactNumber, or 0 when none is linked; updateRecentDetailsFragment
	 * rewrites it before every rebuild.
	 */
	private int mContactReferenceNumber;

	private String mContactNumber;
	private String metaData;
	private Toolbar toolbar;
	/**
	 * Static, so all instances share it: onCreate replaces it and onDestroy sets it to null.
	 */
	private static Handler recentDetailsActivityHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_details_activity);
		updateToolbar();
		Log.i("RecentDetailActivity: ", "onCreate");
		recentDetailsActivityHandler = new Handler();

		// this is to get all the data when user click to the one of the list
		// items from recent list fragment
		Bundle extras = getIntent().getExtras();
		// Missing keys leave the reference at 0 and the number and metadata null.
		if (extras != null) {
			mContactReferenceNumber = extras.getInt(RecentDetailsConstants.ARG_CONTACT_REFERENCE_NUMBER);
			mContactNumber = extras.getString(RecentDetailsConstants.ARG_CONTACT_NUMBER);
			metaData = extras.getString(RecentDetailsConstants.ARG_CONTACT_DATA_MODEL);

		}

		if (savedInstanceState == null) {
			// The fragment is added here only on a fresh start and only when the layout has the
			// pager_details container; onResume then rebuilds it again.
			if (findViewById(R.id.pager_details) != null) {
				if (savedInstanceState != null) {
					return;
				}

				updateRecentDetailsFragment();
			}

		}

		// Registered on every create and unregistered in onDestroy, so the receiver lives exactly
		// as long as this activity.
		finishActivityBroadcastReceiver = new FinishActivityBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		registerReceiver(finishActivityBroadcastReceiver, intentFilter);
	}

	/**
	 * To update the RecentDetailsFragment after reloading the new list.
	 * 
	 */
	private void updateRecentDetailsFragment() {

		Log.i("RecentDetailActivity: ", "updateRecentDetailsFragment()");

		String contactIdLocal = null;
		// Without contacts permission the lookup is skipped and contactIdLocal stays null, which
		// drives the branches below.
		if (PermissionUtil.checkContactsPermission(getApplicationContext())) {

			AppCoreInstances.getSbSIPSDKCore();
			contactIdLocal = SdkCore.getContactInstance().getContactIDByPhoneNumber(mContactNumber);

		}

		// is the contact reference is 0(Contact is not done) and get the
		// contact by the phone number from Contact-Sdk from Android
		if (mContactReferenceNumber == 0) {
			// With a stored reference of 0, a lookup result of "57" sets it to 57, while null
			// keeps it at 0.
			if (contactIdLocal != null) {
				// Integer.parseInt throws NumberFormatException if the lookup returns a
				// non-numeric id.
				mContactReferenceNumber = Integer.parseInt(contactIdLocal);
			}
		} else {
			// A non-zero stored reference survives only as what the lookup now returns: null (also
			// when permission is missing) or "0" clears it to 0, while "57" replaces it with 57.
			if (contactIdLocal != null) {
				if (contactIdLocal.equals("0")) {
					mContactReferenceNumber = 0;
				} else {
					mContactReferenceNumber = Integer.parseInt(contactIdLocal);
				}

			} else {
				mContactReferenceNumber = 0;
			}

		}

		FragmentManager fragmentManager = getSupportFragmentManager();

		// Replacing the container's fragment with a fresh instance built from the current fields
		// is how this screen refreshes its data.
		RecentDetailsFragment detailsFragment = RecentDetailsFragment.newInstance(mContactReferenceNumber, mContactNumber, metaData);

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.pager_details, detailsFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the false written in onPause, so the flag tracks whether this screen is in
		// front.
		AppConstants.setAppForegroundState(true);
		// this is to update recent details fragment , this is to refresh data
		// on screen
		updateRecentDetailsFragment();

	}

	@Override
	protected void onStart() {
		Log.i("RecentDetailActivity: ", "onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.i("RecentDetailActivity: ", "onPause");
		super.onPause();
		AppConstants.setAppForegroundState(false);
		// After clearing the foreground flag, the service gets a Bundle holding only message_type
		// 0.
		Bundle bundle = new Bundle();
		bundle.putInt("message_type", 0);
		sendMessageToService(bundle);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		recentDetailsActivityHandler = null;
		if (finishActivityBroadcastReceiver != null) {
			unregisterReceiver(finishActivityBroadcastReceiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {

		case android.R.id.home:

			// While RecentDetailsFragment's static deletedObjectList is non-empty, Up rebuilds the
			// fragment instead of navigating to the parent.
			if (RecentDetailsFragment.deletedObjectList.size() > 0) {
				updateRecentDetailsFragment();
			} else {
				NavUtils.navigateUpFromSameTask(this);

			}
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(menuItem);

	}

	@Override
	public void onBackPressed() {

		// Same rule as Up: pending deletions cause a rebuild rather than leaving the screen.
		if (RecentDetailsFragment.deletedObjectList.size() > 0) {
			updateRecentDetailsFragment();

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Writes the same three keys that onCreate reads from the launch extras.
		outState.putInt(RecentDetailsConstants.ARG_CONTACT_REFERENCE_NUMBER, mContactReferenceNumber);
		outState.putString(RecentDetailsConstants.ARG_CONTACT_NUMBER, mContactNumber);
		outState.putString(RecentDetailsConstants.ARG_CONTACT_DATA_MODEL, metaData);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onFragmentInteraction(Bundle res) {

		// For every response except CHANGE_ACTIONBAR_HOME_ICON this block sends the service an
		// empty Bundle. The second block then acts on the same response, so MAKE_CALL produces an
		// empty message followed by the dial message. A missing RESPONSE key reads as 0, which is
		// SEND_MESSAGE.
		if (res != null) {
			int response = res.getInt(RecentDetailsConstants.RESPONSE);
			Log.i("onOptionsItem", "RecentDetailActivity :: responseType: " + response);
			Bundle bundle = new Bundle();
			boolean toSendToService = true;
			switch (response) {
			case RecentDetailsConstants.ResponseType.SEND_MESSAGE:
				break;
			case RecentDetailsConstants.ResponseType.READ_MESSAGE:
				break;
			case RecentDetailsConstants.ResponseType.CHANGE_ACTIONBAR_HOME_ICON:
				String iconType = res.getString(RecentDetailsConstants.ICON_TYPE);
				int itemSize = res.getInt(RecentDetailsConstants.SELECTED_ITEM_SIZE);

				toSendToService = false;
				break;
			}

			if (toSendToService) {

				sendMessageToService(bundle);
			}
		}

		if (res != null) {
			int response = res.getInt(RecentDetailsConstants.RESPONSE);
			switch (response) {
			case RecentDetailsConstants.ResponseType.SEND_MESSAGE:
				break;
			case RecentDetailsConstants.ResponseType.READ_MESSAGE:
				break;

			case RecentDetailsConstants.ResponseType.REMOVE_RECENT_ITEM:
				// Deletes the record first, so the rebuilt fragment no longer shows it.
				int id = res.getInt(RecentDetailsConstants.RECENT_ITEM_ROW_ID);
				deleteSingleRecord(id);
				updateRecentDetailsFragment();
				Log.i("InsideHistory", String.valueOf(id));

				break;
			case RecentDetailsConstants.ResponseType.CHANGE_ACTIONBAR_HOME_ICON:
				break;
			case RecentDetailsConstants.ResponseType.MAKE_CALL:

				sendMessageToService(res.getString(RecentDetailsConstants.DIAL_NUMBER));
				break;

			}
		}

	}

	/**
	 * Fetches the row whose ID column equals the given id, then passes that model to the DAO's
	 * delete. AppCoreInstances.getSbSIPSDKCore() runs before each static SdkCore access.
	 */
	private void deleteSingleRecord(int deletableRecordId) {
		AppCoreInstances.getSbSIPSDKCore();
		RecentDataModel dataModel = SdkCore.getDatabaseObjectInitiator().recentDAOManager.getRecentBySingleIntegerParameter(
				DatabaseFieldConstants.RECENT.FIELD_NAME.ID_INTEGER.getValue(), deletableRecordId);

		AppCoreInstances.getSbSIPSDKCore();
		SdkCore.getDatabaseObjectInitiator().recentDAOManager.delete(dataModel);
	}

	/**
	 * Every service request in this class uses what = 1; the Bundle fields tell the requests
	 * apart, here from_which_ui 2 and action_type 2 together with the number to dial.
	 */
	private void sendMessageToService(String dialNumber) {
		Bundle bundle = new Bundle();
		bundle.putInt("from_which_ui", 2);
		bundle.putInt("action_type", 2);
		bundle.putString("dial_number", dialNumber);
		Message msg = new Message();
		msg.what = 1;
		msg.setData(bundle);
		Log.i("onOptionsItem", "RecentDetailActivity :: onChangeDialPlanPriority :: Final Message: " + msg);
		AppConstants.getVoipServiceManager().sendMessageToService(msg);
	}

	private void sendMessageToService(Bundle bundle) {
		Message msg = new Message();
		msg.what = 1;
		msg.setData(bundle);
		AppConstants.getVoipServiceManager().sendMessageToService(msg);
	}

	private void sendMessageToServiceToStartRouterDiscovery() {
		Bundle bundle = new Bundle();
		bundle.putInt("from_which_ui", 3);
		bundle.putInt("action_type", 42);

		Message msg = new Message();
		msg.what = 1;
		msg.setData(bundle);
		AppConstants.getVoipServiceManager().sendMessageToService(msg);
	}

	/**
	 * Must run after setContentView because it looks up tool_bar in the inflated layout. Setting
	 * it as the action bar with Up enabled makes the Up item arrive in onOptionsItemSelected as
	 * android.R.id.home.
	 */
	private void updateToolbar() {
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(R.string.title_history_details);
		toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Returning false lets a Handler that uses this callback still run its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		Bundle bundle = msg.getData();
		if (bundle != null) {
			int broadcastType = bundle.getInt(RecentDetailsActivityBroadcastTypeConstants.BROADCAST_TYPE_RECENT_DETAILS_ACTIVITY);
			switch (broadcastType) {

			case RecentDetailsActivityBroadcastTypeConstants.TYPE_UPDATE_RECENT_DETAILS_LIST:

				updateRecentDetailsFragment();
				break;

			default:
				break;
			}
		}
		return false;
	}
}
