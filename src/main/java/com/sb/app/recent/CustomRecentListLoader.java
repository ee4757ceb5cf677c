package com.sb.app.recent;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.sb.app.application.AppCoreInstances;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomRecentListLoader, it is used to retrieve Contact all recent list in
 * background to avoid blocking user interface.
 * 
 */
public class CustomRecentListLoader extends AsyncTaskLoader<List<RecentListModel>> {

	/**
	 * Read and cleared only while holding this loader's lock, so stopLoading and the finally block
	 * do not interleave.
	 */
	CancellationSignal mCancellationSignal;

	// We hold a reference to the Loader's data here.
	List<RecentListModel> mList;

	/**
	 * Stays 0 when no args are given. 0 matches neither list type, so loadInBackground then
	 * returns an empty list.
	 */
	private int loaderType = 0;

	public CustomRecentListLoader(Context context, Bundle args) {
		super(context);
		if (args != null) {
			// A Bundle without this key also yields 0.
			loaderType = args.getInt(RecentConstants.LOADER_LIST_TYPE);
		}

	}

	@Override
	public List<RecentListModel> loadInBackground() {
		// This method is called on a background thread and should generate a
		// new set of data to be published by the loader.
		{

			Log.i("RecentListFragment", "Inside List<RecentListModel> loadInBackground(): ");
			try {
				List<RecentListModel> listModel = new ArrayList<RecentListModel>();
				List<RecentDataModel> recentDataModelList = new ArrayList<RecentDataModel>();

				switch (loaderType) {
				case RecentConstants.LOADER_LIST_ALL_CALL:
					AppCoreInstances.getSbSIPSDKCore();
					recentDataModelList = SdkCore.getDatabaseObjectInitiator().recentDAOManager.getRecentList();
					break;

				case RecentConstants.LOADER_LIST_MISS_CALL:
					// This is for miss call loader
					AppCoreInstances.getSbSIPSDKCore();
					recentDataModelList = SdkCore.getDatabaseObjectInitiator().recentDAOManager.getRecentListMissedCall();

				default:
					break;
				}

				for (RecentDataModel recentModel : recentDataModelList) {
					RecentListModel recentListModel;
					// The contact is looked up only when the row links to a contact and contacts
					// permission is granted. Otherwise the raw number is shown.
					if (recentModel.getContact_reference() != 0 && PermissionUtil.checkContactsPermission(getContext())) {

						Log.i("RecentListFragment", "CustomRecentListLoader :: recentModel: getContact_reference " + recentModel.getContact_reference());
						AppCoreInstances.getSbSIPSDKCore();
						SoftPhoneContactModel model = SdkCore.getContactInstance().getRecentContactListByID(String.valueOf(recentModel.getContact_reference()));
						String displayName = "";
						// Falls back to the dialled number when the contact has no display name.
						if (model.getDisplayName() != null && !model.getDisplayName().isEmpty()) {
							displayName = model.getDisplayName();
						} else {
							displayName = recentModel.getDestination_phone_number();
						}
						// The label is looked up by the trimmed number. An empty result is shown
						// as "No Label".
						String numberType = model.getTypeByNumber(CommonMethods.trimingPhoneNumber(recentModel.getDestination_phone_number()));
						if (TextUtils.isEmpty(numberType)) {
							numberType = "No Label";
						}
						String imageUri = null;
						if (model.getImageUri() != null) {
							imageUri = model.getImageUri().toString();
						}
						recentListModel = new RecentListModel(displayName, recentModel.getDestination_phone_number(), numberType, imageUri, recentModel);
					} else {// Contact Ref. is 0 or no contacts permission
						String displayName = recentModel.getDestination_phone_number();
						String numberType = new String();
						// Only categories 1 and 2 get a direction label. Any other category keeps
						// an empty label.
						switch (recentModel.getCommunication_type_category()) {
						case 1:
							numberType = "Outgoing";
							break;
						case 2:
							numberType = "Incoming";
							break;

						}
						// Rows without a contact never carry an image.
						recentListModel = new RecentListModel(displayName, recentModel.getDestination_phone_number(), numberType, null, recentModel);
					}

					listModel.add(recentListModel);
				}

				return listModel;
			} catch (RuntimeException o) {
				o.printStackTrace();
				throw o;
			} finally {

				// The lock is held only to clear the signal, so stopLoading is not held up by the
				// load.
				synchronized (this) {
					mCancellationSignal = null;
				}
			}
		}
	}

	/**
	 * Cancels the load in progress.
	 */
	public void stopLoading() {
		super.stopLoading();
		synchronized (this) {
			if (mCancellationSignal != null) {
				mCancellationSignal.cancel();
			}
		}
	}

	/**
	 * Called if the task was canceled before it was completed. Gives the class
	 * a chance to clean up post-cancellation and to properly dispose of the
	 * result.
	 * 
	 * @param data
	 *            The value that was returned by {@link #loadInBackground}, or
	 *            null if the task threw {@link OperationCanceledException}.
	 */
	@Override
	public void onCanceled(List<RecentListModel> data) {

	}

	/**
	 * This implementation of deliverResult simply stores away the result so
	 * that it can be used while unbinding the Loader from its callbacks, plus
	 * calls the superclass's implementation.
	 * 
	 * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
	 */
	@Override
	public void deliverResult(List<RecentListModel> data) {
		if (isReset()) {
			// An async query came in while the loader is stopped. We
			// don't need the result.

			return;

		}

		// Cached even while stopped, so onStartLoading can redeliver it without a reload.
		mList = data;

		if (isStarted()) {

			// If the Loader is in a started state, have the superclass deliver
			// the

			// results to the client.

			super.deliverResult(data);

		}
	}

	/**
	 * Handles a request to start the Loader.
	 */

	@Override
	protected void onStartLoading() {

		// Both checks run. A cached list is shown at once, and a fresh load still starts if the
		// content changed.
		if (mList != null) {

			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mList);

		}

		if (takeContentChanged() || mList == null) {

			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();

		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */

	@Override
	protected void onStopLoading() {

		// Attempt to cancel the current load task if possible.

		cancelLoad();

	}

	// Handles a request to completely reset the Loader.
	@Override
	protected void onReset() {
		// Stops any running load before dropping the cache, so the next start reloads from the
		// database.
		super.onReset();
		onStopLoading();
		mList = null;
	}

}
