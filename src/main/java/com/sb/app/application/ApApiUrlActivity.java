/*
 * Screen that lets the user view and change the access-point API address and change the app PIN.
 * The configuration switch and the WiFi state decide how the address field behaves, through
 * setDomainContainer. In automatic mode the field is locked and filled with the WiFi default
 * gateway. In manual mode the user edits the field and the value is checked with isIpAddress when
 * focus leaves it. A static Handler lets other code push WiFi connect and disconnect events into
 * this screen while it exists. Dialog callbacks hold the PIN and URL checks, and errors appear as
 * DialogAlert fragments.
 */
package com.sb.app.application;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.app.application.util.DialogAlert;
import com.sb.app.application.util.DialogAlertForChangeApApiUrl;
import com.sb.app.application.util.DialogAlertForChangePin;
import com.sb.app.common.BaseActivity;
import com.sb.sdk.aeroprobe.ApMessageDeviceInformationManager;
import com.sbsoftphonesdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class manage the functionality when on change ap Api Url (domain) on
 * ApApiUrlActivity screen
 *
 */
public class ApApiUrlActivity extends BaseActivity implements Handler.Callback {
    private static final String TAG = "ApApiUrlActivity";

    /**
     * Static so that getIncomingHandler can reach it from outside the activity; it is created once
     * in onCreate and cleared in onDestroy.
     */
    private static Handler incomingHandler;
    View view;

    private TextView mConfigurationMode;
    private EditText mApApiUrlEditText;
    private ConstraintLayout mApApiUrlContainerLayout;
    private ConstraintLayout mPinCodeContainerLayout;

    /**
     * Compiled once in the static block below; isIpAddress relies on both being non-null.
     */
    private static Pattern VALID_IPV4_PATTERN = null;
    private static Pattern VALID_IPV6_PATTERN = null;
    private static final String ipv4Pattern = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
    /**
     * Matches only the full eight-group form, such as "fe80:0:0:0:0:0:0:1"; compressed forms like
     * "::1" do not match. Upper-case hex also matches because the pattern is compiled
     * CASE_INSENSITIVE.
     */
    private static final String ipv6Pattern = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";

    static {
        try {
            VALID_IPV4_PATTERN = Pattern.compile(ipv4Pattern, Pattern.CASE_INSENSITIVE);
            VALID_IPV6_PATTERN = Pattern.compile(ipv6Pattern, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
        }
    }

    DialogAlert dialogAlertDomain;
    private Switch mConfigurationSwitch;
    private DialogAlertForChangePin apPinChangeDialogAlert;
    private DialogAlertForChangeApApiUrl apUrlChangeDialogAlert;
    private ImageView mChangePinArrow;

    private TextView mDomainLabel;
    private ApMessageDeviceInformationManager mDeviceInfoManager;

    /**
     * Handles the PIN-change dialog result. Every field must be at least 4 characters, the old PIN
     * must equal the stored one, and the two new entries must match. Each failing check shows its
     * own error dialog, and the stored PIN is only written when all checks pass.
     */
    DialogAlertForChangePin.OnFinishDialog onFinishApPinCheckDialog = new DialogAlertForChangePin.OnFinishDialog() {
        @Override
        public void onFinishDialogWithResult(String pinToMatch, String newPin, String confirmNewPin) {
            if (pinToMatch.length() >= 4 && newPin.length() >= 4 && confirmNewPin.length() >= 4) {
                // The stored PIN is read through AppSharedPreferences.getPinCode with the argument
                // "1234"; a mismatch falls to the wrong-PIN error branch below.
                if (pinToMatch.equals(AppSharedPreferences.getPinCode("1234"))) {
                    if (newPin.equals(confirmNewPin)) {
                        AppSharedPreferences.setPinCode(confirmNewPin);
                        Toast.makeText(getApplicationContext(), "PIN code has been changed", Toast.LENGTH_SHORT).show();
                    } else {
                        DialogAlert dialogAlert = new DialogAlert();
                        Bundle bundle = new Bundle();
                        bundle.putString("args_title", getResources().getString(R.string.error_pin_title));
                        bundle.putString("args_message", getResources().getString(R.string.error_new_pin_mismatch_message));
                        bundle.putInt("args_type", 2);
                        dialogAlert.setArguments(bundle);
                        dialogAlert.show(getSupportFragmentManager(), "PIN Mismatch Error");
                    }
                } else {
                    DialogAlert dialogAlert = new DialogAlert();
                    Bundle bundle = new Bundle();
                    bundle.putString("args_title", getResources().getString(R.string.error_pin_title));
                    bundle.putString("args_message", getResources().getString(R.string.error_pin_mismatch_message));
                    bundle.putInt("args_type", 2);
                    dialogAlert.setArguments(bundle);
                    dialogAlert.show(getSupportFragmentManager(), "PIN Mismatch Error");
                }
            } else {
                DialogAlert dialogAlert = new DialogAlert();
                Bundle bundle = new Bundle();
                bundle.putString("args_title", getResources().getString(R.string.error_pin_title));
                bundle.putString("args_message", getResources().getString(R.string.error_pin_length_message));
                bundle.putInt("args_type", 2);
                dialogAlert.setArguments(bundle);
                dialogAlert.show(getSupportFragmentManager(), "Error Pin Code Length");
            }
        }

        @Override
        public void onFinishDialogWithOutResult() {
            // On cancel, forces the soft keyboard hidden so it does not stay open over this screen
            // after the dialog closes.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    };

    DialogAlertForChangeApApiUrl.OnFinishDialog onFinishApUrlDialog = new DialogAlertForChangeApApiUrl.OnFinishDialog() {
        @Override
        public void onFinishDialog(String newApApiUrl) {
            // On a valid address, only the user-changed flag is written here; the field is then
            // refreshed from the stored preference rather than from newApApiUrl.
            if (isIpAddress(newApApiUrl)) {
                AppSharedPreferences.setUserChangedApiUrl(true);
                mApApiUrlEditText.setText(AppSharedPreferences.getApApiURL());
                Toast.makeText(getApplicationContext(), "Domain has been changed", Toast.LENGTH_SHORT).show();
            } else {
                DialogAlert alertFailDialog = new DialogAlert();
                Bundle bundle = new Bundle();
                bundle.putString("args_title", getResources().getString(R.string.error_domain_title));
                bundle.putString("args_message", getResources().getString(R.string.error_domain_message));
                bundle.putInt("args_type", 2);
                alertFailDialog.setArguments(bundle);
                alertFailDialog.show(getSupportFragmentManager(), "Invalid Domain Error");
            }

        }
    };

    View.OnClickListener mApApiUrlContainerLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openApAPiUrlChangeDialog();
        }
    };

    private CompoundButton.OnCheckedChangeListener configurationOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Only a user-pressed switch moving to unchecked turns automatic domain mode off. Any
            // other change, including a programmatic one, sets it on, which is why onResume
            // detaches this listener before calling setChecked.
            if (buttonView.isPressed() && !isChecked) {
                AppSharedPreferences.setAeroSphereDomainConfig(false);
            } else {
                AppSharedPreferences.setAeroSphereDomainConfig(true);
            }
            // Re-applies the field state at once so the new mode and the current WiFi state are
            // shown without waiting for onResume.
            setDomainContainer(getWifiConnectionStatus());
        }
    };


    /**
     * Validate ip address with regular expression
     *
     * @param ip ip address for validation
     * @return true valid ip address, false invalid ip address
     */
    public static boolean isIpAddress(String ip) {
        Matcher matcher = VALID_IPV4_PATTERN.matcher(ip);
        if (matcher.matches()) {
            return true;
        }

        matcher = VALID_IPV6_PATTERN.matcher(ip);
        return matcher.matches();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand and kept in view so that onResume and onBackPressed can
        // clear focus on it; it is only attached at the end through setContentView.
        view = getLayoutInflater().inflate(R.layout.activity_ap_api_url, null);

        mDeviceInfoManager = new ApMessageDeviceInformationManager();
        mDeviceInfoManager.initDeviceInfoModel();

        // Only the first instance creates the handler. It is bound to this activity as its
        // callback until onDestroy sets it back to null.
        if (incomingHandler == null) {
            incomingHandler = new Handler(this);
        }
        mPinCodeContainerLayout = (ConstraintLayout) view.findViewById(R.id.pincode_change_container);
        mChangePinArrow = (ImageView) view.findViewById(R.id.change_pin_arrow);

        mApApiUrlEditText = (EditText) view.findViewById(R.id.ap_api_url);

        mApApiUrlEditText.setText(AppSharedPreferences.getApApiURL());

        mApApiUrlContainerLayout = (ConstraintLayout) view.findViewById(R.id.apApiUrl_change_container);
        mConfigurationSwitch = (Switch) view.findViewById(R.id.configuration_switch);
        mDomainLabel = (TextView) view.findViewById(R.id.ap_api_url_tv_lebel);
        mConfigurationSwitch.setOnCheckedChangeListener(configurationOnCheckedChangeListener);

        mApApiUrlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs on focus loss, and only with WiFi connected and automatic mode
                // off. A valid trimmed address is saved. An invalid one is replaced by the stored
                // value and an error dialog is shown.
                if (!hasFocus) {
                    hideKeyboard(v);
                    if (getWifiConnectionStatus() && !AppSharedPreferences.getAeroSphereDomainConfig()) {
                        if (isIpAddress(mApApiUrlEditText.getText().toString().trim())) {
                            AppSharedPreferences.setApApiURL(mApApiUrlEditText.getText().toString().trim());
                        } else {
                            mApApiUrlEditText.setText(AppSharedPreferences.getApApiURL());

                            dialogAlertDomain = new DialogAlert();
                            Bundle bundle = new Bundle();
                            bundle.putString("args_title", getResources().getString(R.string.error_domain_title));
                            bundle.putString("args_message", getResources().getString(R.string.error_domain_message));
                            bundle.putInt("args_type", 2);
                            dialogAlertDomain.setArguments(bundle);
                            dialogAlertDomain.show(getSupportFragmentManager(), "Invalid Domain Error");

                            // Marks a dialog as open; onBackPressed refuses to leave the screen
                            // while this flag is true.
                            AppConstants.dialogVisible = true;
                        }


                    }
                }
            }
        });

        mChangePinArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPinCodeChangeDialog();
            }
        });

        setContentView(view);
    }


    public void openDisableConfigurationModeDialog() {
        DialogAlert disableConfigurationMode = new DialogAlert();
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(R.string.disable_configuration_mode_title));
        bundle.putString("args_message", getResources().getString(R.string.disable_configuration_mode_message));
        bundle.putInt("args_type", 2);
        disableConfigurationMode.setArguments(bundle);
        disableConfigurationMode.show(getSupportFragmentManager(), "Disable AeroSpere Mode Dialog");
    }

    /**
     * Applies the four combinations of mode and WiFi state. In automatic mode the field is always
     * disabled and grey; with WiFi it stores the gateway as the API URL, and without WiFi it shows
     * a placeholder. In manual mode the field is editable only with WiFi. Note that automatic mode
     * with WiFi overwrites the saved URL.
     */
    private void setDomainContainer(boolean wifiStatus) {
        if (AppSharedPreferences.getAeroSphereDomainConfig()) {
            mApApiUrlEditText.setTextColor(Color.GRAY);
            mApApiUrlEditText.setEnabled(false);
            if (wifiStatus) {
                AppSharedPreferences.setApApiURL(getDefaultGateway());
                mApApiUrlEditText.setText(AppSharedPreferences.getApApiURL());
            } else {
                mApApiUrlEditText.setText("WiFi not connected");
            }
        } else {
            if (wifiStatus) {
                mApApiUrlEditText.setEnabled(true);
                mApApiUrlEditText.setTextColor(getResources().getColor(com.sb.sdk.R.color.black));
                mApApiUrlEditText.setText(AppSharedPreferences.getApApiURL());
            } else {
                mApApiUrlEditText.setText("WiFi not connected");
                mApApiUrlEditText.setEnabled(false);
                mApApiUrlEditText.setTextColor(Color.GRAY);
            }
        }
    }


    private void openPinCodeChangeDialog() {

        FragmentManager fm = getSupportFragmentManager();
        apPinChangeDialogAlert = new DialogAlertForChangePin();
        apPinChangeDialogAlert.setOnFinishDialog(onFinishApPinCheckDialog);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(R.string.change_pin_title));
        bundle.putInt("args_type", 3);
        apPinChangeDialogAlert.setArguments(bundle);
        apPinChangeDialogAlert.show(fm, "Change Pin Dialog");

    }

    /**
     * The current stored URL is passed to the dialog as its message argument; the result comes
     * back through onFinishApUrlDialog.
     */
    private void openApAPiUrlChangeDialog() {
        FragmentManager fm = getSupportFragmentManager();
        apUrlChangeDialogAlert = new DialogAlertForChangeApApiUrl();
        apUrlChangeDialogAlert.setOnFinishDialog(onFinishApUrlDialog);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(R.string.change_url_title));
        bundle.putString("args_message", AppSharedPreferences.getApApiURL());
        bundle.putInt("args_type", 3);
        apUrlChangeDialogAlert.setArguments(bundle);
        apUrlChangeDialogAlert.show(fm, "Change Url Dialog");

    }

    public ApApiUrlActivity() {
        super();
    }


    /**
     * Returns null before the first onCreate and after onDestroy, so senders must check for null.
     */
    public static Handler getIncomingHandler() {
        return incomingHandler;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing focus first fires the focus listener, so a pending manual edit is validated
        // before the field is refreshed below.
        view.clearFocus();
        // Detaching the listener around setChecked stops the programmatic check from running the
        // listener, which would otherwise rewrite the mode preference.
        mConfigurationSwitch.setOnCheckedChangeListener(null);
        mConfigurationSwitch.setChecked(AppSharedPreferences.getAeroSphereDomainConfig());
        mConfigurationSwitch.setOnCheckedChangeListener(configurationOnCheckedChangeListener);
        setDomainContainer(getWifiConnectionStatus());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        incomingHandler = null;
    }

    /* (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message inputMessage) {
        Bundle data = inputMessage.getData();
        switch (data.getInt("action_type")) {
            case 1:
                setDomainContainer(true);
                break;
            case 2:
                setDomainContainer(false);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * True only when the WiFi network info exists and is in the CONNECTED state; a missing
     * ConnectivityManager or missing network info yields false. It uses the context field
     * inherited from BaseActivity.
     */
    private boolean getWifiConnectionStatus() {
        boolean wifiStatus = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = null;
        if (connManager != null) {
            mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) {
                wifiStatus = true;
            }
        }
        return wifiStatus;
    }


    /**
     * Builds a fresh device-information model on each call instead of reusing the one from
     * onCreate, so the gateway is read at the time of the call. The returned value is then stored
     * as the API URL by setDomainContainer.
     */
    private String getDefaultGateway() {
        mDeviceInfoManager = null;
        mDeviceInfoManager = new ApMessageDeviceInformationManager();
        mDeviceInfoManager.initDeviceInfoModel();
        String defaultGateway = mDeviceInfoManager.getDeviceInfoModel().getConn().getGateway();
        return defaultGateway;
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing focus runs the focus-change check first. That check may open an error dialog
        // and set dialogVisible, which then blocks the exit below.
        view.clearFocus();
        if ((AppConstants.dialogVisible) == false) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button follows the same path as the back key. Every item is reported as
        // handled because the method always returns true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
