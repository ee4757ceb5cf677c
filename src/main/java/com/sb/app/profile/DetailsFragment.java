/*
 * Edits one account Profile: onCreate reads it from the arguments, onCreateView fills the form or
 * marks the form as new when none was passed, and the save menu item runs saveUserDetails.
 * saveUserDetails validates the fields, copies them back into the Profile and hands it to a
 * listener as a create or an update. onAttach picks the listener from the parent fragment first,
 * then the host activity. When turned on, the secure-voice and TLS switches open a confirmation
 * DialogAlert, and onFinishDialog writes the answer back to the switch that the dialog tag names.
 */
package com.sb.app.profile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.application.util.RegexUtil;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sbsoftphonesdk.R;

/**
 * A {@link Fragment} subclass to show details of an account.
 * Use the {@link DetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DetailsFragment extends Fragment implements DialogAlert.OnFinishDialog, RadioGroup.OnCheckedChangeListener {
    /**
     * Bundle key under which newInstance stores the Profile and onCreate reads it back.
     */
    public static final String ARG_ACCOUNT_INFO = "account_info";
    public static final String XMPP_ARG_ACCOUNT_INFO = "xmpp_account_info";
    /**
     * Dialog tags double as routing keys: showAlertDialog passes one to DialogAlert.show, and
     * onFinishDialog switches on the returned tag to pick which switch gets the answer.
     */
    private static final String DIALOG_TAG_TLS = "TLS Dialog";
    private static final String DIALOG_TAG_SECURE_CLL = "Secured Call Dialog";
    public String TAG = "AccountDetailsFragment";

    /**
     * Receives the saved Profile. It is set in onAttach and cleared in onDetach, so
     * saveUserDetails checks it for null before calling.
     */
    private ProfileDetailsFragmentInteractionListener mListener;
    private EditText mEditTextAccountName;
    private EditText mEditTextPhoneNumber;
    private EditText mEditTextPassword;
    private EditText mEditTextDomain;
    private Switch mSwitchSecureVoice;
    private Switch mSwitchTLS;
    private Switch mSwitchInband;
    private Switch mSwitchRFC;
    private RelativeLayout mDomainContainer;
    private TextView mBreakLine;
    /**
     * Host activity cast in onCreate. onCreateView calls messaging() on it, so the fragment only
     * works inside ProfileDetailsActivity.
     */
    ProfileDetailsActivity activity;

    /**
     * Profile being edited. Null means a new account until saveUserDetails creates one, and
     * onDestroy drops it.
     */
    private Profile profileModelObject;

    /**
     * Set once in onCreateView from whether a Profile was passed, and decides between
     * onCreateProfile and onUpdateProfile on save.
     */
    private boolean isNew;
    private Button mDialogSaveOrUpdateButton;

    /**
     * The confirmation dialog currently shown, kept so that showAlertDialog can dismiss it before
     * opening another.
     */
    DialogAlert dialogAlert;

    Menu mMenu;
    MenuItem addItem, deleteDialplanItem, checkIcon;
    private LinearLayout accountTypeGroup;
    ConstraintLayout sipGroup;
    RadioGroup reg_account_type_group;
    RadioButton type_sip, type_xmpp, type_both;
    private TextView mRequiredPass;

    public DetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DetailsFragment.
     */
    public static DetailsFragment newInstance(Profile profile) {
        // The Profile travels as a Parcelable argument, so it comes back with the fragment's
        // arguments when the system recreates the fragment.
        DetailsFragment fragment = new DetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_ACCOUNT_INFO, profile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws ClassCastException if the host is any other kind of activity.
        activity = (ProfileDetailsActivity) getActivity();
        if (getArguments() != null) {
            profileModelObject = getArguments().getParcelable(ARG_ACCOUNT_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_account_details, container, false);
        // Required for onCreateOptionsMenu to be called, which is where the save item comes from.
        setHasOptionsMenu(true);

        accountTypeGroup = mView.findViewById(R.id.account_type_group);
        // The account type choice is hidden when the host reports no messaging support.
        if (!activity.messaging()){
            accountTypeGroup.setVisibility(View.GONE);
        }

        reg_account_type_group = mView.findViewById(R.id.reg_account_type_group);
        // Registered before radioButtonSet runs below, so checking a button while filling an
        // existing profile already updates the SIP group and the password hint.
        reg_account_type_group.setOnCheckedChangeListener(this);

        type_sip = mView.findViewById(R.id.type_sip);
        type_xmpp = mView.findViewById(R.id.type_xmpp);
        type_both = mView.findViewById(R.id.type_both);

        sipGroup = mView.findViewById(R.id.sip_group);

        mEditTextAccountName = (EditText) mView.findViewById(R.id.edit_text_displayname);
        mEditTextPhoneNumber = (EditText) mView.findViewById(R.id.edit_text_phoneNumber);
        mEditTextPassword = (EditText) mView.findViewById(R.id.edit_text_password);
        mEditTextDomain = (EditText) mView.findViewById(R.id.edit_text_domain);
        mRequiredPass = mView.findViewById(R.id.required_pass);
        mSwitchSecureVoice = (Switch) mView.findViewById(R.id.security_voice);
        mSwitchTLS = (Switch) mView.findViewById(R.id.switch_tls);
        mSwitchInband = (Switch) mView.findViewById(R.id.inband_switch);
        mSwitchRFC = (Switch) mView.findViewById(R.id.rfc_switch);
        mDomainContainer = (RelativeLayout) mView.findViewById(R.id.domain_container);
        mBreakLine = (TextView) mView.findViewById(R.id.breakline_002);

        // For an existing profile, every stored value is copied into the form. The switch
        // listeners are attached only after this block, so setting the switches here opens no
        // dialog and shows no upgrade toast.
        if (profileModelObject != null) {
            Log.i("User", "Profile: " + profileModelObject.toString());
            isNew = false;
            mEditTextAccountName.setText(profileModelObject.getName());
            mEditTextPhoneNumber.setText(profileModelObject.getPhoneNumber());
            mEditTextPassword.setText(profileModelObject.getPassword());
            mEditTextDomain.setText(profileModelObject.getDomain());
            radioButtonSet(profileModelObject.getProfileType());

            if (profileModelObject.isSecuredCall()) {
                mSwitchSecureVoice.setChecked(true);
            } else {
                mSwitchSecureVoice.setChecked(false);
            }

            if (profileModelObject.isSecuredAccount()) {
                mSwitchTLS.setChecked(true);
            } else {
                mSwitchTLS.setChecked(false);
            }

            if (profileModelObject.isInBand()) {
                mSwitchInband.setChecked(true);
            } else {
                mSwitchInband.setChecked(false);
            }

            if (profileModelObject.isOutBand()) {
                mSwitchRFC.setChecked(true);
            } else {
                mSwitchRFC.setChecked(false);
            }

        } else {
            isNew = true;
        }

        // On the LITE build the switch is forced back off at once and again 500 ms later through a
        // Handler. On other builds, turning it on asks for confirmation, and onFinishDialog then
        // keeps or reverts the choice.
        mSwitchSecureVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (SkylarVersion.type == SkylarVersionType.LITE) {
                    CustomToast.makeText(getActivity().getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), Toast.LENGTH_SHORT).show();
                    mSwitchSecureVoice.setChecked(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mSwitchSecureVoice.setChecked(false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 500L);
                } else {
                    if (isChecked) {
                        showSecuredVoiceDialogMessage();
                    }
                }
            }
        });

        // Same gating as the secure-voice switch, but it shows the TLS confirmation dialog.
        mSwitchTLS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (SkylarVersion.type == SkylarVersionType.LITE) {
                    CustomToast.makeText(getActivity().getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), Toast.LENGTH_SHORT).show();
                    mSwitchTLS.setChecked(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mSwitchTLS.setChecked(false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 500L);
                } else {
                    if (isChecked) {
                        showTlsConfirmDialogMessage();
                    }
                }
            }
        });

        return mView;
    }

    /**
     * Checks the button for the stored type. For a pure XMPP or SIP profile it also disables the
     * other single type, so the only other choice left is both. A null type throws
     * NullPointerException from the enum switch.
     */
    private void radioButtonSet(ProfileType profileType) {
        switch (profileType) {
            case SIP_XMPP:
                type_both.setChecked(true);
                break;

            case XMPP:
                type_xmpp.setChecked(true);
                type_sip.setEnabled(false);
                break;

            case SIP:
                type_sip.setChecked(true);
                type_xmpp.setEnabled(false);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment that implements the listener wins over the activity. If neither
        // implements it, attaching fails with ClassCastException.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof ProfileDetailsFragmentInteractionListener) {
            mListener = (ProfileDetailsFragmentInteractionListener) parentFragment;
        } else if (activity != null && activity instanceof ProfileDetailsFragmentInteractionListener) {
            mListener = (ProfileDetailsFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement ProfileDetailsFragmentInteractionListener");
        }
    }

    /**
     * Any dialog still open is dismissed first, so only the newest confirmation stays up, and its
     * result comes back through onFinishDialog with the given tag.
     */
    private void showAlertDialog(String title, String detailMsg, String dialogTag) {
        FragmentManager fm = getFragmentManager();

        if (dialogAlert != null) {
            dialogAlert.dismiss();
        }
        dialogAlert = new DialogAlert();

        dialogAlert.setOnFinishDialog(this);
        Bundle mBundle = new Bundle();
        mBundle.putString("args_title", title);
        mBundle.putString("args_message", detailMsg);
        mBundle.putInt("args_type", 0);
        dialogAlert.setArguments(mBundle);
        dialogAlert.show(fm, dialogTag);
    }

    private void showSecuredVoiceDialogMessage() {
        showAlertDialog(getResources().getString(R.string.secured_call), getResources().getString(R.string.secured_call_message), DIALOG_TAG_SECURE_CLL);
    }

    private void showTlsConfirmDialogMessage() {
        showAlertDialog(getResources().getString(R.string.tls), getResources().getString(R.string.tls_message), DIALOG_TAG_TLS);
    }

    /**
     * Returns true only when the profile reached the listener path. An empty phone or a password
     * containing spaces shows a toast but fails only at the final field check further down. A
     * missing XMPP password or a bad domain returns false at once.
     */
    private boolean saveUserDetails() {
        String userName = this.mEditTextAccountName.getText().toString();
        // Phone and domain are trimmed; the name and password are used exactly as typed.
        String phone = this.mEditTextPhoneNumber.getText().toString().trim();
        String password = this.mEditTextPassword.getText().toString();
        String domain = this.mEditTextDomain.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            CustomToast.makeText(getActivity(), "Registration Error\nMissing extension", Toast.LENGTH_SHORT).show();
        }

        if (password.contains(" ")) {
            CustomToast.makeText(getActivity(), "Registration Error\nThe password you have provided cannot contain spaces.", Toast.LENGTH_SHORT).show();
        }

        if (type_xmpp.isChecked() && TextUtils.isEmpty(password)) {
            CustomToast.makeText(getActivity(), "Registration Error\nMissing password", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(type_sip.isChecked());

        // A domain that fails RegexUtil's pattern gets a second chance: all whitespace is removed,
        // and the result must be non-empty and match Patterns.WEB_URL. When the pattern passes,
        // the trimmed text is kept as it is.
        if (!RegexUtil.checkDomainPattern(mEditTextDomain.getText().toString().trim())) {
            domain = mEditTextDomain.getText().toString().replaceAll("\\s+", "").trim();

            if (TextUtils.isEmpty(domain)) {
                CustomToast.makeText(getActivity(), "Registration Error\nMissing domain", Toast.LENGTH_SHORT).show();
                return false;
            } else if (!Patterns.WEB_URL.matcher(domain).matches()) {
                CustomToast.makeText(getActivity(), "Registration Error\nDoesn't look like a valid domain", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        String port = "";
        // The port is the text after the first colon, so host.org:5060 gives 5060, and the domain
        // keeps the port as well. Without a colon the port stays empty.
        if (!TextUtils.isEmpty(domain) && domain.contains(":")) {
            port = domain.split(":")[1];
        }

        boolean securedCall = mSwitchSecureVoice.isChecked();
        boolean securedAccount = mSwitchTLS.isChecked();

        boolean inBand = mSwitchInband.isChecked();
        boolean outBand = mSwitchRFC.isChecked();

        // Check all fields are ok or not
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(domain) && !password.contains(" ")) {
            // A Profile object is created here for a new account; an existing one is edited in
            // place.
            if (profileModelObject == null) {
                profileModelObject = new Profile();
            }

            // A blank display name falls back to the phone number, so an empty name with phone
            // 1001 saves the name 1001.
            if (!TextUtils.isEmpty(userName))
                profileModelObject.setName(userName);
            else
                profileModelObject.setName(phone);

            profileModelObject.setPhoneNumber(phone);
            profileModelObject.setPassword(password);
            profileModelObject.setDomain(domain);
            profileModelObject.setPort(port);
            profileModelObject.setSecuredCall(securedCall);
            profileModelObject.setSecuredAccount(securedAccount);
            profileModelObject.setInBand(inBand);
            profileModelObject.setOutBand(outBand);
            // Type precedence: XMPP if that button is checked, else SIP_XMPP if both is checked,
            // otherwise SIP, which also covers the case where no button is checked.
            profileModelObject.setProfileType(type_xmpp.isChecked() ? ProfileType.XMPP : type_both.isChecked() ? ProfileType.SIP_XMPP : ProfileType.SIP);

            Log.i(getClass().getSimpleName(), "saveUserDetails()-> isNew: " + isNew + ", " + profileModelObject.toString());

            // Only the create path shows the success toast.
            if (isNew) {
                if (mListener != null) {
                    CustomToast.makeText(getActivity(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                    mListener.onCreateProfile(profileModelObject);
                }
                Log.d(TAG, "setting new profile with phone number: " + phone);
            } else {
                if (mListener != null) {
                    mListener.onUpdateProfile(profileModelObject);
                }
                Log.d(TAG, "updating existing profile: " + phone);
            }

            // In background mode the foreground notification is refreshed. A new account gets
            // empty text; an existing one gets the typed name plus the SIP account's current
            // status, looked up by profile id. A blank typed name therefore gives " - " followed
            // by the status.
            if (AppSharedPreferences.isRunInBackground()) {
                // Show the account status in the foreground notification
                String foregroundNotificationMsg = "";

                if (!isNew) {
                    foregroundNotificationMsg = userName + " - "
                            + AppCoreInstances.getSIPAccountManager().getAccount(profileModelObject.getId()).getStatus().getValue();
                }

                AppCoreInstances.getSIPAccountManager().updateForegroundNotification(foregroundNotificationMsg);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Dropping the Profile here means a recreated fragment depends on onCreate reading it
        // again from the arguments.
        this.profileModelObject = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only the save item stays visible; the delete and check items from the shared menu are
     * hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_account_details, menu);
        mMenu = menu;
        addItem = mMenu.findItem(R.id.menu_save_settings);
        deleteDialplanItem = mMenu.findItem(R.id.menu_deleteDialplan_settings);
        checkIcon = mMenu.findItem(R.id.menu_checkIcon_settings);
        deleteDialplanItem.setVisible(false);
        checkIcon.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save_settings) {
            // A failed validation returns false, which reports the item as not consumed.
            return saveUserDetails();
        }

        return super.onOptionsItemSelected(item);
    }

    public interface ProfileDetailsFragmentInteractionListener {
        void onCreateProfile(Profile updatedProfile);

        void onUpdateProfile(Profile updatedProfile);
    }

    @Override
    public void onFinishDialog(Bundle mData) {
        boolean frag_result = mData.getBoolean("TAG_RESULT");
        String frag_dialogTag = mData.getString("TAG_DIALOG_TAG");
        switch (frag_dialogTag) {
            case DIALOG_TAG_SECURE_CLL:
                mSwitchSecureVoice.setChecked(frag_result);
                break;

            case DIALOG_TAG_TLS:
                mSwitchTLS.setChecked(frag_result);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.type_sip:
                sipGroup.setVisibility(View.VISIBLE);
                mRequiredPass.setVisibility(View.GONE);
                break;

            case R.id.type_xmpp:
                sipGroup.setVisibility(View.GONE);
                mRequiredPass.setVisibility(View.VISIBLE);
                break;

            case R.id.type_both:
                sipGroup.setVisibility(View.VISIBLE);
                break;
        }
    }
}
