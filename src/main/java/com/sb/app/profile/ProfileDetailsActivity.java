/*
 * Shows one account profile either as editable details or as its dial-plan list, in a single
 * fragment container switched by two tab buttons, with the active tab kept in isDetailsView. The
 * profile comes from the intent extras, or from saved state when the intent has none; with no
 * profile the screen acts as "New Account" and hides the tab selector. Each resume calls
 * loadFragment, which styles the tabs and swaps the fragment. Fragment callbacks create or update
 * the profile, then add or update its SIP and XMPP accounts by profile type and finish. The XMPP
 * account is resolved in onBackendConnected from the saved JID, or else from the JID that onStart
 * parsed.
 */
package com.sb.app.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.utils.XmppUri;
import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;

public class ProfileDetailsActivity extends BaseProfileDetailsActivity implements DetailsFragment.ProfileDetailsFragmentInteractionListener, DialplanFragment.DialPlanInterfaceRemoveFromDatabase {


    public static final String ARG_PROFILE = "profile";
    public static final String ARG_XMPP_JID = "jid";
    public static final String ARG_XMPP_INIT = "init";
    public static final String ARG_XMPP_ACCOUNT_INIT_MODE = "initmode";
    public static final String ARG_XMPP_ACCOUNT = "xmpp_account";
    /**
     * Dial plans of the current profile, handed to DialplanFragment; re-read from a freshly loaded
     * profile each time the dial-plan tab loads.
     */
    ArrayList<DialPlan> dialPlanArrayList;
    private static final String SAVE_INSTANCE_ARG_IS_DETAILS_VIEW = "is_details_view";
    private Profile profileObject = null;
    /**
     * True selects the details tab. Saved across recreation; a fresh start always begins on
     * details.
     */
    private boolean isDetailsView = true;
    private RelativeLayout selectorContainer;
    FragmentManager manager;
    private ArrayList<DialPlan> deleteDialplanListItems;
    Button btnAccountDetails;
    Button btnDialplanList;

    @Override
    protected void refreshUiReal() {
        refreshUi();

    }

    /**
     * Bare JID string written by onSaveInstanceState; it stays null unless an account had been
     * resolved before the state was saved.
     */
    private String mSavedInstanceXmppAccount;
    private boolean mSavedInstanceXmppAccountInit = false;
    private XmppAccount mXmppAccount;
    /**
     * Set in onStart and replaced by the saved value in onBackendConnected when a saved account
     * JID parses.
     */
    private boolean mInitMode = false;
    private Jid jidToEdit;



    @Override
    protected void processFingerprintVerification(XmppUri uri) {
        //does nothing
    }



    //on backend connection has been established - do stuff
    @Override
    public void onBackendConnected() {

        xmppConnectionService.getNotificationService().setIsInForeground(true);

        // A saved account takes precedence over the JID from the intent. If the saved string fails
        // to parse, the account stays null and mInitMode keeps the value onStart gave it.
        if (this.mSavedInstanceXmppAccount != null) {
            Jid jid;
            try {
                jid = Jid.fromString(this.mSavedInstanceXmppAccount);
                this.mXmppAccount = xmppConnectionService.findAccountByJid(jid);
                this.mInitMode = this.mSavedInstanceXmppAccountInit;
            } catch (final InvalidJidException ignored) {
                //does nothing
                this.mXmppAccount = null;
            }
        } else if (jidToEdit != null) {
            this.mXmppAccount = xmppConnectionService.findAccountByJid(jidToEdit);
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);

        manager = getSupportFragmentManager();

        btnAccountDetails = (Button) findViewById(R.id.button_account_details);
        btnDialplanList = (Button) findViewById(R.id.button_dialplan);
        btnAccountDetails.setOnClickListener(accountDetailsOnClickListener);
        btnDialplanList.setOnClickListener(dialPlanOnClickListener);
        selectorContainer = (RelativeLayout) findViewById(R.id.call_selector_container);

        //get the profile data object
        Bundle arguments = getIntent().getExtras();
        // Restores state after recreation; the profile falls back to the intent copy if none was
        // saved.
        if (savedInstanceState != null) {
            profileObject = savedInstanceState.getParcelable(ARG_PROFILE);
            if (profileObject == null && arguments != null) profileObject = arguments.getParcelable(ARG_PROFILE);
            isDetailsView = savedInstanceState.getBoolean(SAVE_INSTANCE_ARG_IS_DETAILS_VIEW);
            mSavedInstanceXmppAccount = savedInstanceState.getString(ARG_XMPP_ACCOUNT);
            mSavedInstanceXmppAccountInit = savedInstanceState.getBoolean(ARG_XMPP_ACCOUNT_INIT_MODE, false);
        } else {
            isDetailsView = true;
        }

        //profile object has been passed - it's an existing profile
        if (arguments != null) {
            // Intent extras win over saved state: when both hold a profile, the intent's copy
            // replaces the restored one.
            profileObject = arguments.getParcelable(ARG_PROFILE);

            if (profileObject == null && savedInstanceState != null) {
                profileObject = savedInstanceState.getParcelable(ARG_PROFILE);
            }
        }

        if (profileObject != null) {
            Log.i("DialPlan", "ProfileDetailsActivity->onCreate()->" + profileObject.toString());
            //show the object for the accounts
            setTitle(profileObject.getName());
            // Caches the dial plans so the dial-plan tab can show them before any reload.
            dialPlanArrayList = profileObject.getDialPlans();

        } else {
            //new profile
            setTitle("New Account");
            // Hiding the selector keeps the dial-plan tab out of reach until the profile exists.
            selectorContainer.setVisibility(View.GONE);
            Log.i("DialPlan", "ProfileDetailsActivity->onCreate()-> profileObject is null");
        }

    }

    /**
     * Each tab button flips isDetailsView first, because loadFragment branches on it.
     */
    View.OnClickListener accountDetailsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileDetailsActivity.this.setDetailsView(true);
            loadFragment();
        }
    };

    View.OnClickListener dialPlanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileDetailsActivity.this.setDetailsView(false);
            loadFragment();
        }
    };

    /**
     * Called on every resume, on tab clicks and after dial plans are deleted; it only redraws
     * whichever tab is currently selected.
     */
    private void loadFragment() {
        if (isDetailsView()) {
            btnAccountDetails.setBackgroundResource(R.drawable.tab_left_selector_active);
            btnAccountDetails.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
            btnDialplanList.setBackgroundResource(R.drawable.tab_right_selector_inactive);
            btnDialplanList.setTextColor(getResources().getColor(R.color.call_selector_selected_text_color));
            showDetailsFragment();

        } else {
            btnAccountDetails.setBackgroundResource(R.drawable.tab_left_selector_inactive);
            btnAccountDetails.setTextColor(getResources().getColor(R.color.call_selector_selected_text_color));
            btnDialplanList.setBackgroundResource(R.drawable.tab_right_selector_active);
            btnDialplanList.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));

            if (profileObject != null) {
                //need to refresh
                profileObject = reloadProfile(profileObject.getId());
                dialPlanArrayList = profileObject.getDialPlans();
            }

            showDialPlanFragment();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent() != null) {
            try {
                // Re-parsed on every start. A parse failure or a NullPointerException leaves
                // jidToEdit null.
                jidToEdit = Jid.fromString(getIntent().getStringExtra(ARG_XMPP_JID));
            } catch (final InvalidJidException | NullPointerException ignored) {
                //no valid jid was passed
                jidToEdit = null;
            }
            // Example: with no valid JID extra, jidToEdit is null, so init mode is true even when
            // ARG_XMPP_INIT is false.
            mInitMode = getIntent().getBooleanExtra(ARG_XMPP_INIT, false) || this.jidToEdit == null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app as foreground while this screen is resumed; onPause clears it.
        AppConstants.setAppForegroundState(true);
        loadFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppConstants.setAppForegroundState(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the profile and the selected tab so onCreate can restore them.
        outState.putParcelable(ARG_PROFILE, profileObject);
        outState.putBoolean(SAVE_INSTANCE_ARG_IS_DETAILS_VIEW, isDetailsView());

        // XMPP keys are written only once an account is resolved; otherwise onBackendConnected
        // falls back to jidToEdit after recreation.
        if (this.mXmppAccount != null) {
            outState.putString(ARG_XMPP_ACCOUNT, this.mXmppAccount.getJid().toBareJid().toString());
            outState.putBoolean(ARG_XMPP_ACCOUNT_INIT_MODE, this.mInitMode);
        }
        super.onSaveInstanceState(outState);
    }


    private void closeActivity() {
        finish();
    }

    // *************************************
    // *****FRAGMENT FUNCTIONS*************
    // *************************************
    private void showDetailsFragment() {
        DetailsFragment fragment = DetailsFragment.newInstance(profileObject);

        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment != null) {
            //always up to date view
            transaction.replace(R.id.group, fragment, DetailsFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    private void showDialPlanFragment() {
        // Passes the cached dial-plan list together with the profile id.
        DialplanFragment fragment = DialplanFragment.newInstance(dialPlanArrayList, profileObject.getId());

        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment != null) {
            //always up to date view
            transaction.replace(R.id.group, fragment, DialplanFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    @Override
    public void onCreateProfile(Profile pObject) {

        // The profile is stored in the app database first, and its generated id links the SIP and
        // XMPP accounts created below.
        ProfileDataModel profile = addProfileAppDb(pObject);
        int profile_id = profile.getId();
        switch (pObject.getProfileType()) {
            case SIP:
                addSIPAccount(profile_id);
                break;
            case XMPP:
                addXmppAccount(profile.getExtension(), profile.getPassword(), profile.getServer_address(), profile_id);
                break;
            // A combined profile gets both accounts, SIP first.
            case SIP_XMPP:
                addSIPAccount(profile_id);
                addXmppAccount(profile.getExtension(), profile.getPassword(), profile.getServer_address(), profile_id);
                break;
        }

        closeActivity();
    }


    @Override
    public void onUpdateProfile(Profile pObject) {

        Log.i(getClass().getSimpleName(), "onUpdateProfile()-> " + pObject);

        AppCoreInstances.getSbSIPSDKCore();


        // Reads the stored copy before updateProfile overwrites it, so the old and new values can
        // still be compared.
        ProfileDataModel profileFromDbAppDb = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(pObject.getId());
        //connection settings changed - drop the current registration
        if(!profileFromDbAppDb.getServer_address().equals(pObject.getDomain()) || !profileFromDbAppDb.getServer_port().equals(pObject.getPort()) ||
                !profileFromDbAppDb.getExtension().equals(pObject.getPhoneNumber()) || !profileFromDbAppDb.getPassword().equals(pObject.getPassword()) ||
                profileFromDbAppDb.isSecuredAccount() != pObject.isSecuredAccount() || pObject.isSecuredCall() != profileFromDbAppDb.isSecured()){
            // A change to domain, port, extension, password, account security or call security
            // unregisters the SIP account before it is updated. Example: a port change from 5060
            // to 5061 unregisters it.
            unregisterSIPAccount(pObject.getId());
        }

        // Saved before the accounts are updated; the SIP update gets only the profile id.
        updateProfile(pObject);

        switch (pObject.getProfileType()) {
            case SIP:
                updateSIPAccount(pObject.getId());
                break;
            case XMPP:
                updateXMPPAccount(pObject.getPhoneNumber(), pObject.getPassword(), pObject.getDomain(), pObject.getId());
                break;
            case SIP_XMPP:
                updateSIPAccount(pObject.getId());
                updateXMPPAccount(pObject.getPhoneNumber(), pObject.getPassword(), pObject.getDomain(), pObject.getId());
                break;
        }

        CustomToast.makeText(this, "Updated Successfully", Toast.LENGTH_LONG).show();

        closeActivity();
    }



    private boolean isDetailsView() {
        return isDetailsView;
    }

    private void setDetailsView(boolean detailsView) {
        this.isDetailsView = detailsView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home finishes the screen and reports the item as handled; other items go to the
        // superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public void onBackPressed() {

        // On the dial-plan tab, when AppConstants.isListSelected is 1, Back shows the dial-plan
        // list again instead of leaving the screen.
        if (isDetailsView() == false) {



            if (AppConstants.isListSelected == 1){
                showDialPlanFragment();
            }else{
                super.onBackPressed();
            }

        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void deleteDialPlanFromDatabase(ArrayList<DialPlan> dialPlanArrayList) {
        // Removes each selected dial plan, then loadFragment reloads the profile so the list drops
        // the removed items.
        for (int i = 0; i < dialPlanArrayList.size(); i++) {
            removeSIPDialPlan(dialPlanArrayList.get(i));
            Log.i("DialPlanItem", dialPlanArrayList.get(i).getName());
        }
        loadFragment();
    }

    @Override
    public void reloadDialPlanList() {
        // Shows the cached list without reloading the profile from the database.
        showDialPlanFragment();
    }
}
