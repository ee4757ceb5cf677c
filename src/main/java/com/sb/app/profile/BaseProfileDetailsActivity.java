/*
 * Abstract base for profile detail screens: it sets the up arrow and fragment manager, closes the
 * screen on the home button, and gives subclasses helpers that talk to the VoIP service and to the
 * local profile database. Each SIP helper builds a Bundle with from_which_ui 6, an action_type
 * code and the account id, wraps it in a Message with what = 1, and hands it to the service
 * manager from AppConstants. updateProfile reads the stored record before overwriting it, so the
 * auto-discovery message can carry the old extension. reloadProfile does the reverse, rebuilding a
 * Profile, its dial plans and its default and registration state from storage.
 */
package com.sb.app.profile;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MenuItem;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.common.BaseActivity;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileMetaDataParser;
import com.sbsoftphonesdk.BuildConfig;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProfileDetailsActivity extends BaseActivity {

    /**
     * Keys for extras passed to profile screens; the offline-mode key is protected, so only this
     * package and subclasses see it.
     */
    protected static final String ARG_OFFLINE_MODE = "offline_mode";
    public static final String ARG_PROFILE = "profile";
    /**
     * Set in onCreate, so it is null until then.
     */
    FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GODIRECT and FALCONTALK builds keep the theme's default up indicator; the others get the
        // white arrow. getSupportActionBar returns null when the theme has no action bar, so every
        // subclass needs one here.
        if (SkylarVersion.type != SkylarVersionType.GODIRECT && SkylarVersion.type != SkylarVersionType.FALCONTALK)
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_white_24dp);
        mFragmentManager = getSupportFragmentManager();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item just finishes this screen instead of navigating to a parent, and
        // returns true so the click is consumed.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Action type 20 asks the service to add the account. The bundle builders are protected, so a
     * subclass can override one; returning null makes the matching send method skip the message.
     */
    protected Bundle addSIPAccountBundle(int acc_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 6);
        bundle.putInt("action_type", 20);
        bundle.putInt("account_id", acc_id);
        return bundle;
    }

    protected void addSIPAccount(int acc_id) {
        // Every send helper follows the same pattern: it builds the bundle, sets what = 1 and
        // passes the Message to the service manager.
        Bundle bundle = addSIPAccountBundle(acc_id);
        if (bundle != null) {
            Message message = new Message();
            message.what = 1;
            message.setData(bundle);
            AppConstants.getVoipServiceManager().sendMessageToService(message);
        }
    }

    /**
     * Same shape as the add bundle, with action type 28 for an update of an existing account.
     */
    protected Bundle updateSIPAccountBundle(int acc_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 6);
        bundle.putInt("action_type", 28);
        bundle.putInt("account_id", acc_id);
        return bundle;
    }

    protected void updateSIPAccount(int acc_id) {
        Bundle bundle = updateSIPAccountBundle(acc_id);
        if (bundle != null) {
            Message message = new Message();
            message.what = 1;
            message.setData(bundle);
            AppConstants.getVoipServiceManager().sendMessageToService(message);
        }
    }

    /**
     * Action type 26 asks the service to unregister the account; nothing is removed from the
     * database here.
     */
    protected Bundle unregisterSIPAccountBundle(int acc_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 6);
        bundle.putInt("action_type", 26);
        bundle.putInt("account_id", acc_id);
        return bundle;
    }

    protected void unregisterSIPAccount(int acc_id) {
        Bundle bundle = unregisterSIPAccountBundle(acc_id);
        if (bundle != null) {
            Message message = new Message();
            message.what = 1;
            message.setData(bundle);
            AppConstants.getVoipServiceManager().sendMessageToService(message);
        }
    }

    /**
     * Action type 40 carries both the new and the old extension, so the receiver can tell which
     * auto-discovered entry to replace.
     */
    protected Bundle updateAutoDiscoverdExtensionBundle(String new_extension, String display_name, String cabin, String old_extension) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 6);
        bundle.putInt("action_type", 40);
        bundle.putString("auto_discovered_extension", new_extension);
        bundle.putString("auto_discovered_display_name", display_name);
        bundle.putString("auto_discovered_cabin", cabin);
        bundle.putString("auto_discovered_old_extension", old_extension);
        return bundle;
    }

    protected void updateProfile(Profile profile) {
        // Assumes a stored record exists for this profile id; the result is used without a null
        // check.
        ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(profile.getId());
        if (BuildConfig.AUTO_DISCOVERY) {
            // Must be read before setExtension below overwrites it; otherwise the old and new
            // extensions in the message would be the same.
            String oldExtension = profileDataModel.getExtension();
            String cabin = ProfileMetaDataParser.getCabin(profile.getMetaData());
            Bundle bundle = updateAutoDiscoverdExtensionBundle(profile.getPhoneNumber(), profile.getDisplayName(), cabin, oldExtension);
            if (bundle != null) {
                Message message = new Message();
                message.what = 1;
                message.setData(bundle);
                AppConstants.getVoipServiceManager().sendMessageToService(message);
            }
        }
        // Fields not copied here, such as the ZRTP and secure-message flags that reloadProfile
        // reads, keep their stored values.
        profileDataModel.setProfile_state(profile.isEnabled());
        profileDataModel.setProfile_name(profile.getName());
        profileDataModel.setExtension(profile.getPhoneNumber());
        profileDataModel.setPassword(profile.getPassword());
        profileDataModel.setServer_address(profile.getDomain());
        profileDataModel.setServer_port(profile.getPort());
        profileDataModel.setIn_band(profile.isInBand());
        profileDataModel.setOut_band(profile.isOutBand());
        profileDataModel.setSecured(profile.isSecuredCall());
        profileDataModel.setSecuredAccount(profile.isSecuredAccount());
        profileDataModel.setIs_registered(profile.isRegistered());
        profileDataModel.setRegistration_msg(profile.getRegistrationMessage());
        profileDataModel.setSip_profile_type(profile.getSipProfileType());
        profileDataModel.setMeta_data(profile.getMetaData());
        profileDataModel.setDisplay_name(profile.getDisplayName());
        profileDataModel.setRing_group(profile.getRingGroup());
        profileDataModel.setProfile_type(profile.getProfileType());

        Log.i("AccIssue", "updateProfile-> " + profileDataModel.toString());

        // Save updated profile details in local database
        AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.update(profileDataModel);
    }

    /**
     * Rebuilds a Profile, including its dial plans, from the local database.
     *
     * @param profileId id of the stored profile
     * @return profile
     */
    protected Profile reloadProfile(int profileId) {
        // As in updateProfile, a record must exist for this id or the next line fails on null.
        ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(profileId);
        Profile profile = new Profile(profileDataModel.getId(), profileDataModel.getProfile_name(), profileDataModel.getExtension(), profileDataModel.getPassword(),
                profileDataModel.getServer_address(), profileDataModel.getServer_port(), profileDataModel.isSecured(), profileDataModel.isUseZrtp(),
                profileDataModel.isSecuredAccount(), profileDataModel.isIn_band(), profileDataModel.isOut_band(), profileDataModel.getSip_profile_type(), profileDataModel.getProfile_type(),
                profileDataModel.isSecure_message(), profileDataModel.getDisplay_name(), profileDataModel.getRing_group());

        ArrayList<DialPlan> listOfDialPlans = new ArrayList<>();
        // Dial plans are looked up through the profile record, and each one is copied into a
        // DialPlan with its owning profile's id.
        List<DialPlanDataModel> dialPlanDataModels = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getDialPlans(profileDataModel);
        for (DialPlanDataModel dialPlanDataModel : dialPlanDataModels) {
            DialPlan dialPlan = new DialPlan(dialPlanDataModel.getId(), dialPlanDataModel.getName(), dialPlanDataModel.getMatch_number(),
                    dialPlanDataModel.getRemove_prefix(), dialPlanDataModel.getAdd_prefix(), dialPlanDataModel.getPriority(),
                    dialPlanDataModel.getProfile().getId());
            listOfDialPlans.add(dialPlan);
        }
        // An empty result becomes null rather than an empty list. For example, a profile with zero
        // stored plans ends up with getDialPlans-style callers seeing null.
        if (listOfDialPlans.size() > 0)
            profile.setDialPlans(listOfDialPlans);
        else
            profile.setDialPlans(null);
        // The default flag is only ever set to true, when the id matches the default account id in
        // shared preferences; otherwise the Profile keeps whatever its constructor gave it.
        if (AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId() == profileDataModel.getId())
            profile.setDefault(true);
        // The constructor does not take enabled state, registration status or meta data, so they
        // are applied after it.
        profile.setEnabled(profileDataModel.isProfile_state());
        profile.setRegistered(profileDataModel.is_registered());
        profile.setRegistrationMessage(profileDataModel.getRegistration_msg());
        profile.setMetaData(profileDataModel.getMeta_data());
        return profile;
    }

    protected void removeSIPDialPlan(DialPlan dialPlan) {
        // Looks up the stored record by id and deletes it from the local database only; no message
        // goes to the VoIP service.
        DialPlanDataModel dialPlanDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().dialPlanDAOManager.getDialPlan(dialPlan.getId());
        AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().dialPlanDAOManager.delete(dialPlanDataModel);
    }
}
