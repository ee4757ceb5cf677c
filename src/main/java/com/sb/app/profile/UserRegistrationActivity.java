/*
 * Hosts the sign-in flow in a single fragment container, swapping between a credential form
 * (UserRegistrationSubmitFragment) and a processing fragment that performs a login or a logout. At
 * creation the stored session flag picks the first screen. With no active session it shows the
 * form; with an active one it shows the processing fragment with empty credentials and sign-in
 * off, which logs out. The form reports typed credentials through
 * onFragmentInteraction(Parcelable), and non-empty ones start the processing fragment. Its result
 * comes back through onFragmentInteraction(UserRegistrationResponseCode): success opens
 * MainActivity and finishes this one, while each error code reopens the form and shows a matching
 * dialog.
 */
package com.sb.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.application.util.DialogAlert;
import com.sb.sdk.SdkCore;
import com.sb.sdk.usersigninmanager.model.UserLoginModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sbsoftphonesdk.R;

public class UserRegistrationActivity extends AppCompatActivity implements
        UserRegistrationSubmitFragment.OnFragmentInteractionListener,
        UserRegistrationProcessFragment.OnFragmentInteractionListener,
        DialogAlert.OnFinishDialog{

    /**
     * Last model received from the form; it is kept after the processing fragment starts.
     */
    UserLoginModel userLoginModel=null;
    private String TAG ="LoginModule";
    /**
     * User name pre-filled into the form, updated to the submitted one just before a login starts.
     */
    private String mUserName="";
    DialogAlert networkNoAvailableErrorDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_registration_activity);


        // Defaults to true, and the catch also sets true, so a preference read that throws takes
        // the logout path rather than showing the form.
        boolean isSessionActive=true;
        try {
            isSessionActive= AppSharedPreferences.getSessionIsActive();
        }catch (Exception e){isSessionActive=true;}

        if(!isSessionActive){
            startUserLoginFragment();
        }else{
            // Empty credentials with signInProcess false make the processing fragment call logout
            // with the stored session id instead of login.
            startUserLoginProcessFragment("","",false);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppCoreInstances.getSbSIPSDKCore();
        // Runs on every destruction, including the finish() that follows a successful sign-in.
        SdkCore.getSdkSharedPreference().setMissedCallNotificationState(false);
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen with a HOME intent instead of finishing, so this
        // activity stays in its task and the flow cannot be backed out of.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**************************************
     *
     * UserRegistrationSubmitFragment
     *
     ***************************************/
    private void startUserLoginFragment(){
        // If the flag cannot be read it stays false, and the form opens with an empty user name.
        boolean getLastIsUsernameSet=false;
        try {
            getLastIsUsernameSet = AppSharedPreferences.getIsUsernameSet();
        }catch (Exception e){e.printStackTrace();}

        if(getLastIsUsernameSet){
            try {
                mUserName = AppSharedPreferences.getUserName();
            }catch (Exception e){}
        }else{
            mUserName="";
        }
        // Begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace() leaves only this fragment in the container and discards any processing
        // fragment still there; a new instance is built on every call.
        ft.replace(R.id.activity_user_registration_fragment_container, UserRegistrationSubmitFragment.newInstance(mUserName));
        ft.commit();
    }

    private void startUserLoginProcessFragment(String userName, String password, boolean  signInProcess){
        // Begin the transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each call creates a fresh fragment whose onCreate sends a request when there is no saved
        // state, so every call here issues one login or logout.
        ft.replace(R.id.activity_user_registration_fragment_container, UserRegistrationProcessFragment.newInstance(userName, password, signInProcess));
        ft.commit();
    }

    /************************************************************************************************
     *
     * dialog
     *
     *************************************************************************************************/
    private void showWrongCredentialsDialog(){

        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogAlert dialog = new DialogAlert();
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(R.string.error_title));
        bundle.putString("args_message", getResources().getString(R.string.wrong_email_password_dialog_message));
        bundle.putInt("args_type", 1);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "Sign Out Dialog");

    }

    private void showSignInNetworkErrorDialog(){

        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogAlert dialog = new DialogAlert();
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(R.string.sign_in_error_title));
        bundle.putString("args_message", getResources().getString(R.string.sign_in_network_error_message));
        bundle.putInt("args_type", 1);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "Sign In Failed");
    }

    private void showSignInEmailPasswordErrorDialog(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogAlert dialog = new DialogAlert();
        Bundle bundle = new Bundle();
        // Strings are resolved through the SDK core's context rather than through this activity's
        // resources.
        bundle.putString("args_title", SdkCore.getContext().getResources().getString(R.string.sign_in_error_title));
        bundle.putString("args_message", SdkCore.getContext().getResources().getString(R.string.wrong_email_password_dialog_message));
        bundle.putInt("args_type", 1);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "Sign Out Dialog");

    }


    @Override
    public void onFinishDialog(Bundle data) {
        // Only clears the stored dialog reference; the bundle passed back is ignored.
        if(networkNoAvailableErrorDialog!=null) {
            networkNoAvailableErrorDialog = null;
        }
    }

    /**************************************
     *
     * Main Activity
     *
     ***************************************/

    private void startMainActivity(){
        // The resync flag is cleared before MainActivity starts.
        AppConstants.setDoReSyncAccount(false);
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an already running MainActivity forward in the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        // Finishing here keeps this screen out of the back stack once signed in.
        close();
    }

    private void close(){
        finish();
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // UserRegistrationSubmitFragment.OnFragmentInteractionListener
    //
    /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onFragmentInteraction(Parcelable parcelable) {
        // The cast assumes the form sends a UserLoginModel; any other Parcelable throws
        // ClassCastException.
        userLoginModel = (UserLoginModel) parcelable;
        // Rechecks emptiness even though the form validates first; a null or empty value in either
        // field shows the email/password dialog instead of starting a login.
        if(!CommonMethods.isNullOrEmpty(userLoginModel.getPassword()) && !CommonMethods.isNullOrEmpty(userLoginModel.getUserName())) {
            mUserName = userLoginModel.getUserName();
            startUserLoginProcessFragment(userLoginModel.getUserName(), userLoginModel.getPassword(), true);
        }else {
            showSignInEmailPasswordErrorDialog();
        }
    }

    @Override
    public void onClickForgotPassword(String userName) {
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // UserRegistrationProcessFragment.OnFragmentInteractionListener
    //
    /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onFragmentInteraction(UserRegistrationResponseCode userRegistrationResponseCode) {
        // ADD_PROFILE_SUCCESS_OK leaves the processing fragment in place. Each error case reopens
        // the form, pre-filled as in startUserLoginFragment, and then shows its own dialog.
        switch (userRegistrationResponseCode){
            case SUCCESS_OK: {
                startMainActivity();
                break;
            }
            case ADD_PROFILE_SUCCESS_OK:{
                break;
            }
            case ERROR_BAD_REQUEST: {
                startUserLoginFragment();
                showSignInEmailPasswordErrorDialog();
                break;
            }
            case ERROR_UNAUTHORIZED:{
                startUserLoginFragment();
                showWrongCredentialsDialog();
                break;
            }
            case ERROR_SERVICE_UNAVAILABLE: {
                startUserLoginFragment();
                showSignInNetworkErrorDialog();
                break;
            }
        }
    }
}
