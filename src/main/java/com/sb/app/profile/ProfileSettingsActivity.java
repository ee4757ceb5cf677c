/*
 * Shows the user's profiles as two switchable lists, enabled and disabled, each drawn by a
 * fragment that replaces whatever sits in the R.id.group container. Fragment callbacks run through
 * OnProfileChangeListener: they update the stored profile, send account create, delete, register
 * or unregister requests to the VoIP service as what-1 Messages carrying a Bundle, and move the
 * default account to another enabled profile when needed. A static Handler that dispatches to this
 * activity exists only between onResume and onPause, and it reloads the lists when the service
 * reports a registration change. When the screen closes, through finish or back, the changed flag
 * set by the enabled-list fragment is returned to the caller as a result extra.
 */
package com.sb.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.common.BaseActivity;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileSettingsActivity extends com.sb.app.common.BaseActivity
implements OnProfileChangeListener, Handler.Callback, EnabledListFragment.DefaultProfileChangeListenerFragmentToActivity {
	private static final String	TAG = ProfileSettingsActivity.class.getSimpleName();
	/**
	 * Shared with other code through getHandler(); it is non-null only between onResume and
	 * onPause, so a sender has to check for null before posting.
	 */
	private static Handler mHandler;
	/**
	 * Selected tab: true shows enabled profiles and false shows disabled ones; it starts as true
	 * and survives recreation through the saved-instance bundle.
	 */
	private boolean isActiveProfile = true;
	private static final String SAVE_INSTANCE_ARG_IS_ACTIVE_PROFILE = "is_active_profile";
	Button btnActiveProfile;
	Button btnInactiveProfile;
	/**
	 * Written only by the fragment callback isProfileChanged(boolean), and read when the result is
	 * built on finish or back.
	 */
	private boolean isProfileChanged;
	private boolean checkDefaultProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Restores the tab chosen before a rotation or recreation; on a fresh launch the field
		// keeps its default of true.
		if (savedInstanceState != null) {
			isActiveProfile = savedInstanceState.getBoolean(SAVE_INSTANCE_ARG_IS_ACTIVE_PROFILE);
		}
		Log.d(TAG, "onCreate()->isActiveProfile: "+isActiveProfile());
		btnActiveProfile = (Button)findViewById(R.id.button_acticve);
		btnInactiveProfile = (Button)findViewById(R.id.button_inacticve);
		btnActiveProfile.setOnClickListener(activeCallOnClickListener);
		btnInactiveProfile.setOnClickListener(inactiveCallOnClickListener);
		// The changed flag is cleared when the screen is created, so it covers all changes made
		// while the screen is open.
		isProfileChanged = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads, so the selected tab comes back after
		// recreation.
		outState.putBoolean(SAVE_INSTANCE_ARG_IS_ACTIVE_PROFILE, isActiveProfile());
	}

	@Override
	public void onResume() {
		super.onResume();
		AppConstants.setAppForegroundState(true);
		Log.d(TAG, "onResume()->isActiveProfile: "+isActiveProfile());
		// The field is static, so an existing handler is kept and only a null one is replaced;
		// onPause always clears it, so each resume normally creates a new one.
		if(mHandler == null) {
			mHandler = new Handler(this);
		}
		// Reloading on every resume rebuilds the list fragment, so it reflects edits made while
		// another screen was on top, such as a profile added through the details screen.
		reloadProfileList();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()->isActiveProfile: "+isActiveProfile());
		// With the handler cleared, service messages cannot reach handleMessage, so fragments are
		// not reloaded while the activity is paused.
		mHandler = null;
		super.onPause();
		AppConstants.setAppForegroundState(false);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()->isActiveProfile: "+isActiveProfile());
		super.onDestroy();
	}

	private boolean isActiveProfile() {
		return isActiveProfile;
	}

	private void setActiveProfile(boolean isActiveProfile) {
		this.isActiveProfile = isActiveProfile;
	}

	public static Handler getHandler() {
		return mHandler;
	}

	/**
	 * Styles the two buttons as a segmented control, giving the selected side the plain background
	 * and white text and the other side the click background with the selected-text color. It then
	 * swaps in a freshly built list fragment, so every call reads the profiles again through
	 * getProfileList.
	 */
	private void reloadProfileList(){
		if(isActiveProfile()){
			btnActiveProfile.setBackgroundResource(R.drawable.call_selector_left);
			btnInactiveProfile.setBackgroundResource(R.drawable.call_selector_right_click);
			btnInactiveProfile.setTextColor(getResources().getColor(R.color.call_selector_selected_text_color));
			btnActiveProfile.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
			showEnabledProfileList();
		}else{
			btnInactiveProfile.setBackgroundResource(R.drawable.call_selector_right);
			btnActiveProfile.setBackgroundResource(R.drawable.call_selector_left_click);
			btnActiveProfile.setTextColor(getResources().getColor(R.color.call_selector_selected_text_color));
			btnInactiveProfile.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
			showDisabledProfileList();
		}
	}

	/**
	 * The two tab listeners only flip the flag and redraw; no profile data changes here.
	 */
	View.OnClickListener activeCallOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			setActiveProfile(true);
			reloadProfileList();
		}
	};

	View.OnClickListener inactiveCallOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			setActiveProfile(false);
			reloadProfileList();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_add_profile) {
			checkSkylarVersion();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// The result must be set before super.finish(), otherwise the caller would not receive it.
		checkIsProfileChanged();
		super.finish();
	}

	/**
	 * Puts the changed flag under the extra key "Message" with result code 2, replacing any result
	 * set earlier.
	 */
	private void checkIsProfileChanged(){
		Log.d(TAG, "Something has changed in default profile "+isProfileChanged);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("Message",isProfileChanged);
		setResult(2,returnIntent);
	}
	private void showEnabledProfileList()
	{
		Fragment fragment = null;
		// A new fragment instance is built from the current enabled list on every call rather than
		// reusing the one already shown.
		fragment = EnabledListFragment.newInstance(getProfileList(true));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(fragment != null){
			// replace removes the fragment currently in the group container, whichever list it
			// shows, and tags the new one with its class name.
			transaction.replace(R.id.group, fragment,EnabledListFragment.class.getSimpleName());
			transaction.commit();
		}
	}

	private void showDisabledProfileList(){
		Fragment fragment = null;
		fragment = DisabledListFragment.newInstance(getProfileList(false));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(fragment != null){
			transaction.replace(R.id.group, fragment,DisabledListFragment.class.getSimpleName());
			transaction.commit();
		}
	}

	@Override
	public void onBackPressed() {
		checkIsProfileChanged();
		super.onBackPressed();
	}

	/**
	 * Gates the add-profile menu item by product type. LITE allows adding only when there are no
	 * profiles at all, enabled or disabled; for example, one disabled profile is enough to show
	 * the upgrade toast instead. PRO and GODIRECT always open the details screen, and any other
	 * type does nothing.
	 */
	private void checkSkylarVersion() {
		if (SkylarVersion.type == SkylarVersionType.LITE) {
			ArrayList<Profile> enabledProfileList = getProfileList(true);
			ArrayList<Profile> disabledProfileList = getProfileList(false);
			if (enabledProfileList.size() <= 0 && disabledProfileList.size() <= 0) {
				startProfileDetailsActivity(null);
			} else {
				CustomToast.makeText(getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), Toast.LENGTH_LONG).show();
			}
		} else if (SkylarVersion.type == SkylarVersionType.PRO || SkylarVersion.type == SkylarVersionType.GODIRECT) {
			startProfileDetailsActivity(null);
		}
	}

	/**
	 * The only caller passes null, and null is put explicitly under the "profile" extra; a
	 * non-null profile would not be added to the intent.
	 */
	private void startProfileDetailsActivity(Profile mProfile) {
		Intent intent = new Intent(ProfileSettingsActivity.this,
				ProfileDetailsActivity.class);
		if (mProfile == null) {
			intent.putExtra("profile", (Profile) null);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// Service request: source UI 5, action 20/22/24/26 = create/delete/register/unregister the account.
	private Bundle addSIPAccountBundle(int profileId) {
		// The three ints form the request that the VoIP service reads; the same three keys are
		// used by the remove, register and unregister builders, and only the action type differs.
		Bundle data = new Bundle();
		data.putInt("from_which_ui", 5);
		data.putInt("action_type", 20);
		data.putInt("account_id", profileId);
		return data;
	}

	private void addSIPAccount(int profileId) {
		Bundle data = addSIPAccountBundle(profileId);
		if (data != null) {
			Log.d(TAG, "profileId data not null");
			// Each request is wrapped in a Message with what 1 and handed to the VoIP service
			// manager; the same pattern recurs in the remove, register and unregister senders.
			Message registerMsg = new Message();
			registerMsg.what = 1;
			registerMsg.setData(data);
			AppConstants.getVoipServiceManager().sendMessageToService(registerMsg);
		} else {
			Log.d(TAG, "profileId data IS NULL");
		}
	}

	private Bundle removeSIPAccountBundle(int profileId) {
		Bundle data = new Bundle();
		data.putInt("from_which_ui", 5);
		data.putInt("action_type", 22);
		data.putInt("account_id", profileId);
		return data;
	}

	private void removeSIPAccount(int profileId) {
		AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId();

		// Sends the delete request (action 22) for this profile id.
		Bundle bundle = removeSIPAccountBundle(profileId);
		if (bundle != null) {
			Message message = new Message();
			message.what = 1;
			message.setData(bundle);
			AppConstants.getVoipServiceManager().sendMessageToService(message);
		}
	}

	private Bundle registerSIPAccountBundle(int profileId) {
		Bundle data = new Bundle();
		data.putInt("from_which_ui", 5);
		data.putInt("action_type", 24);
		data.putInt("account_id", profileId);
		return data;
	}

	private void registerSIPAccount(Profile profile) {
		Log.d(TAG, "I am in registerSIPAccount");
		// Only the profile id is sent; the service receives no other profile fields.
		Bundle data = registerSIPAccountBundle(profile.getId());
		if (data != null) {
			Log.d(TAG, "data not NULL");
			Message message = new Message();
			message.what = 1;
			message.setData(data);
			AppConstants.getVoipServiceManager().sendMessageToService(message);
		} else {
			Log.d(TAG, "data IS NULL");
		}
	}

	private Bundle unregisterSIPAccountBundle(int profileId) {
		Bundle data = new Bundle();
		data.putInt("from_which_ui", 5);
		data.putInt("action_type", 26);
		data.putInt("account_id", profileId);
		return data;
	}

	private void unregisterSIPAccount(Profile profile) {
		Bundle data = unregisterSIPAccountBundle(profile.getId());
		if (data != null) {
			Message message = new Message();
			message.what = 1;
			message.setData(data);
			AppConstants.getVoipServiceManager().sendMessageToService(message);
		}
	}

	/**
	 * Loads the stored row by profile id, copies over each field that differs from the in-memory
	 * profile, and writes the whole row back with a single update. When no row exists for the id,
	 * nothing is written. The stored name, extension, password, server address and registration
	 * message must be non-null, because equals is called on them.
	 */
	private void updateProfileDatabase(Profile profile) {
		ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore()
				.getDatabaseObjectInitiator().profileDAOManager
				.getProfile(profile.getId());

		if (profileDataModel != null) {
			if (!profileDataModel.getProfile_name().equals(profile.getName())) {
				profileDataModel.setProfile_name(profile.getName());
			}
			if (!profileDataModel.getExtension().equals(
					profile.getPhoneNumber())) {
				profileDataModel.setExtension(profile.getPhoneNumber());
			}
			if (!profileDataModel.getPassword().equals(profile.getPassword())) {
				profileDataModel.setPassword(profile.getPassword());
			}
			if (profileDataModel.isProfile_state() != profile.isEnabled()) {
				profileDataModel.setProfile_state(profile.isEnabled());
			}
			if (!profileDataModel.getServer_address().equals(
					profile.getDomain())) {
				profileDataModel.setServer_address(profile.getDomain());
			}
			if (profileDataModel.isIn_band() != profile.isInBand()) {
				profileDataModel.setIn_band(profile.isInBand());
			}
			if (profileDataModel.isOut_band() != profile.isOutBand()) {
				profileDataModel.setOut_band(profile.isOutBand());
			}
			if (profileDataModel.isSecured() != profile.isSecuredCall()) {
				profileDataModel.setSecured(profile.isSecuredCall());
			}
			if (profileDataModel.is_registered() != profile.isRegistered()) {
				profileDataModel.setIs_registered(profile.isRegistered());
			}
			if (!profileDataModel.getRegistration_msg().equals(
					profile.getRegistrationMessage())) {
				profileDataModel.setRegistration_msg(profile
						.getRegistrationMessage());
			}
			Log.d(TAG, "Inside updateProfileDatabase : "+profileDataModel.isProfile_state());
			Log.d(TAG, "updateProfileDatabase()->"+profile);
			Log.d(TAG, "updateProfileDatabase()->"+profileDataModel.toString());
			AppCoreInstances.getSbSIPSDKCore()
					.getDatabaseObjectInitiator().profileDAOManager.update(profileDataModel);

		} else {
			Log.d(TAG, "profile data model is null");
		}

	}

	/**
	 * Runs only when the account manager reports that an account exists. A profile flagged as
	 * default is first saved as the default account id in the SDK preferences. The account
	 * manager's default is then set from the account looked up by the profile id, whether or not
	 * the flag is set, and the list is reloaded. Any exception along the way is printed and
	 * swallowed, and in that case the list is not reloaded.
	 */
	private void setDefaultProfile(Profile profile) {
		if (AppCoreInstances.getSIPAccountManager().isAccountExist()) {
			Log.i(getClass().getSimpleName(), "setDefaultProfile-> "+profile);
			try {
				if (profile.isDefault()) {
					SdkCore sdkCore = AppCoreInstances.getSbSIPSDKCore();
					sdkCore.getSdkSharedPreference().setDefaultAccountId(
							profile.getId());
				}
				Account account = AppCoreInstances.getSIPAccountManager()
						.getAccount(profile.getId());

				AppCoreInstances.getSIPAccountManager().setDefaultAccount(
						account.getId());

				reloadProfileList();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void removeProfile(Profile profile) {
		ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore()
				.getDatabaseObjectInitiator().profileDAOManager
				.getProfile(profile.getId());
		if (profileDataModel != null) {
			// Dial plans that belong to the profile are deleted before the profile row itself.
			if(profileDataModel.getDialPlans()!=null) {
				for (DialPlanDataModel dialPlan : profileDataModel.getDialPlans()) {
					SdkCore sdkCore = AppCoreInstances.getSbSIPSDKCore();
					sdkCore.getDatabaseObjectInitiator().dialPlanDAOManager.delete(dialPlan);
				}
			}
			SdkCore sdkCore = AppCoreInstances.getSbSIPSDKCore();
			sdkCore.getDatabaseObjectInitiator().profileDAOManager.delete(profileDataModel);
		}
		// If the removed profile was the default, the first profile now returned by
		// getProfileList(true) takes over; for example, removing the default A with enabled [B, C]
		// makes a copy of B default.
		if(profile.isDefault()) {
			List<Profile> profileList = getProfileList(true);
			if (profileList != null && profileList.size() > 0) {
				Profile updatedProfile = profileList.get(0).copy();
				updatedProfile.setDefault(true);
				setDefaultProfile(updatedProfile);
			}
		}
	}

	@Override
	public void onUpdateProfileState(Profile profile) {
		Log.d(TAG, "Inside onUpdateProfileState");
		// The stored row is updated before any account request is sent, so the database already
		// carries the new enabled state.
		updateProfileDatabase(profile);
		if (profile.isEnabled()) {
			Log.d(TAG, "profile.isEnabled() is true");
			// Enabling: SIP creates and registers the account, XMPP adds the XMPP account, and any
			// other type does both.
			if (profile.getProfileType() == ProfileType.SIP) {

				addSIPAccount(profile.getId());
				registerSIPAccount(profile);
				final List<Profile> profiles = getProfileList(true);
				// The profile becomes default only when exactly one profile is enabled; for
				// example, enabling the first profile gives size 1 and makes it default, while
				// enabling a second leaves the existing default alone.
				if(profiles != null && profiles.size() == 1) {
					// The new Handler uses the calling thread's looper and runs the task 100 ms
					// later; the list it uses is the one read now, not read again when the task
					// runs.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Profile updatedProfile = profiles.get(0).copy();
							updatedProfile.setDefault(true);
							setDefaultProfile(updatedProfile);
						}
					}, 100);
				}
			} else if (profile.getProfileType() == ProfileType.XMPP) {
				addXmppAccount(profile.getPhoneNumber(), profile.getPassword(),
						profile.getDomain(), profile.getId());
			} else {
				addSIPAccount(profile.getId());
				registerSIPAccount(profile);
				final List<Profile> profiles = getProfileList(true);
				if(profiles != null && profiles.size() == 1) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Profile updatedProfile = profiles.get(0).copy();
							updatedProfile.setDefault(true);
							setDefaultProfile(updatedProfile);
						}
					}, 100);
				}
				addXmppAccount(profile.getPhoneNumber(), profile.getPassword(),
						profile.getDomain(), profile.getId());
			}

		} else {
			// Disabling: SIP removes the account, XMPP deletes the XMPP account, and any other
			// type does both.
			if (profile.getProfileType() == ProfileType.SIP) {
				removeSIPAccount(profile.getId());
				// Only a default profile that is being disabled hands the default role to the
				// first enabled profile, again after a 100 ms delay.
				if(profile.isDefault()) {
					final List<Profile> profiles = getProfileList(true);
					if (profiles != null && profiles.size() > 0) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Profile updatedProfile = profiles.get(0).copy();
								updatedProfile.setDefault(true);
								setDefaultProfile(updatedProfile);
							}
						}, 100);
					}
				}
			} else if (profile.getProfileType() == ProfileType.XMPP) {
				deleteXmppAccount(profile.getId());
			} else {
				removeSIPAccount(profile.getId());
				if(profile.isDefault()) {
					final List<Profile> profiles = getProfileList(true);
					if(profiles != null && profiles.size() > 0) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Profile updatedProfile = profiles.get(0).copy();
								updatedProfile.setDefault(true);
								setDefaultProfile(updatedProfile);
							}
						}, 100);
					}
				}
				deleteXmppAccount(profile.getId());
			}

		}
		// Redraws the current tab; any default reassignment posted above happens later and reloads
		// again through setDefaultProfile.
		reloadProfileList();
	}

	@Override
	public void onRemoveProfile(Profile profile) {
		// The database rows, including any default reassignment, are handled first, and the
		// service requests for the profile's type follow; types without a case send no request.
		removeProfile(profile);
		switch (profile.getProfileType()) {
		case SIP:
			removeSIPAccount(profile.getId());
			break;
		case XMPP:
			deleteXmppAccount(profile.getId());
			break;
		case SIP_XMPP:
			removeSIPAccount(profile.getId());
			deleteXmppAccount(profile.getId());
			break;
		default:
			break;
		}
		reloadProfileList();
	}

	@Override
	public void onRegisterProfile(Profile profile) {
		// Only SIP profiles are registered; every other type is ignored.
		switch (profile.getProfileType()) {
		case SIP:
			registerSIPAccount(profile);
			break;
		default:
			break;
		}
	}
	@Override
	public void onUnregisterProfile(Profile profile) {
		switch (profile.getProfileType()) {
		case SIP:
			unregisterSIPAccount(profile);
			break;
		default:
			break;
		}
	}
	@Override
	public void onSetDefaultProfile(Profile profile) {
		// Only SIP profiles can be made default here; other types are neither stored nor changed.
		if (profile.getProfileType() == ProfileType.SIP) {
			updateProfileDatabase(profile);
			setDefaultProfile(profile);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		// Message from the service (what 3) reporting a registration change (action 0)
		if (msg.what == 3) {
			int actionType = bundle.getInt("action_type");
			if (actionType == 0) {

				Log.d("SipAccount", "ProfileSettingsActivity->handleMessage->REG");
				reloadProfileList();
			}
		}
		// Returning false lets the Handler's own handleMessage run as well, which for a plain
		// Handler does nothing.
		return false;
	}

	@Override
	public void isProfileChanged(boolean profileChanged) {
		// Overwrites rather than accumulates, so a later false call clears an earlier true.
		isProfileChanged = profileChanged;
	}

	@Override
	protected void refreshUiReal() {
		// XMPP profile states are refreshed before the list fragment is rebuilt, so the new
		// fragment reads the updated states.
		updateXmppProfilesState();
		reloadProfileList();
	}

	@Override
	public void onBackendConnected() {
		// Marks the notification service as in the foreground once the backend connection is
		// available, then refreshes XMPP states and the list.
		xmppConnectionService.getNotificationService().setIsInForeground(true);
		updateXmppProfilesState();
		reloadProfileList();
	}
}
