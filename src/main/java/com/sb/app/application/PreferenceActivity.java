/*
 * Presents the app's settings screen and saves each switch and tone choice through
 * AppSharedPreferences, SDK preferences or NativeDialerManager as soon as it changes. Setting
 * changes that the VoIP service must act on are posted as Messages to VoipService's handler.
 * onCreate looks up the views and attaches listeners, then initPreference loads stored values into
 * the switches, so listeners already attached may fire during that load. The aeroprobe toggle runs
 * an asynchronous flow: a confirmation dialog, a Volley POST, and then the switch state driven by
 * the response. Fields such as inProgressState, isInPauseState, lite_checked_codecs and
 * checkGSMFlag carry state between these callbacks and the lifecycle methods.
 */
package com.sb.app.application;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sb.app.Sound.MessagetoneSelectionManager;
import com.sb.app.Sound.RingtoneSelectionManager;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.application.util.DialogAlertForCheckPin;
import com.sb.app.common.BaseActivity;
import com.sb.app.telecom.NativeDialerManager;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.BuildConfig;
import com.sbsoftphonesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each setting is written as soon as its switch changes, so there is no save step; onResume and
 * initPreference copy stored values back into the views.
 */
public class PreferenceActivity extends BaseActivity {

	private final static String TAG = PreferenceActivity.class.getSimpleName();

	private TextView mRingtoneName, mMessagetoneName, mToneSelectionDialogHeader, mToneStatusHeader;

	private TextView mMergeContactPercentage, mAeroSphereTitle, mAeroSphereSettingLevelTextView;

	private TextView codecOpusLabel;

	private Handler handler;

	private Button mToneDialogOk, mToneDialogCancel;

	private static final String portAndDirectory = ":5001/check_iop";

	private Switch mVibration, mCallScreenContactImage, mContactSync, mMissedCallNotification, mMessageNotification, mSwitchAeroprobe, mDualCall, mTransferCall, mToneEnableDisableSwitch, mSwitchRunInBackground;

	private Switch mSwitchTSL, mSwitchCodecG722, mSwitchCodecG711a, mSwitchCodecG711u, mSwitchCodecGSM, mSwitchCodecG729, mSwitchCodecOPUS, mNativeDialerSwitch;

	private ImageButton mRingtoneArrow, mMessagetoneArrow, mPincodeQArrow;

	private ProgressBar mAeroProbeProgressBar;

	private ConstraintLayout rlayoutAeroprobe, mPinCodeCheckContainer, mNativedialerLayout;

	PreferenceActivity thisActivity;

	/**
	 * True from the moment the aeroprobe POST is sent until a response or error arrives;
	 * endRequestOnBack reads it to decide whether there is a request to cancel.
	 */
	private boolean inProgressState = false;
	/**
	 * Set in onPause and cleared in onResume so that disableAeroSphereMode skips showing its error
	 * dialog while the activity is in the background.
	 */
	private boolean isInPauseState = false;

	/**
	 * Holds the last probe request so that endRequestOnBack can cancel it; checkAeroSphereApi
	 * replaces it on each call.
	 */
	StringRequest postRequest;

	private DialogAlertForCheckPin apPinDialogAlert;

	private DialogAlert apServiceEnableDialogAlert;

	CoordinatorLayout coordinatorLayout;

	/**
	 * Running count of which of G711A, G711U and GSM are enabled. onCreate seeds it from
	 * preferences, and the three codec listeners use it to refuse turning the last one off.
	 */
	private int lite_checked_codecs = 0;

	/**
	 * False only between onCreate and the first onResume, which sets it true; the GSM listener
	 * uses it to choose a 1 ms or a 2000 ms re-enable delay.
	 */
	private boolean checkGSMFlag;

	/**
	 * Static, so one queue is shared by every instance of this activity and created at most once
	 * per process by getVolleyRequestQueue.
	 */
	static RequestQueue volleyRequestQueue;

	/**
	 * Callback for the confirmation dialog shown when the aeroprobe switch is turned on; the
	 * dialog reports the user's choice under the "TAG_RESULT" key.
	 */
	DialogAlert.OnFinishDialog onFinishApServiceEnableDialog = new DialogAlert.OnFinishDialog() {
		@Override
		public void onFinishDialog(Bundle args) {
			boolean result = args.getBoolean("TAG_RESULT");
			// Confirmed: the PIN settings row is greyed out, and the switch is swapped for the
			// progress bar while the POST runs; checkAeroSphereApi's listeners reverse this.
			if(result) {
				// positive button click
				// START PROGREss BAR AND DISABLE UI

				disableUiForAeroSpehereSettings();

				mAeroProbeProgressBar.setVisibility(View.VISIBLE);
				inProgressState = true;
				mSwitchAeroprobe.setVisibility(View.GONE);
				String url = "http://" + AppSharedPreferences.getApApiURL() + portAndDirectory;
				checkAeroSphereApi(url);
			} else {
				// mSwitchAeroprobe is only looked up for the SKYLARAS build type, hence the null
				// check; unchecking it fires apServiceOnCheckedChangeListener with false, which
				// also stores the disabled state.
				if(mSwitchAeroprobe != null) {
					mSwitchAeroprobe.setChecked(false);
				}
				enableUiForAeroSpehereSettings();
				//negative button click
			}
		}
	};

	/**
	 * Callback for the PIN dialog opened from the PIN settings row; a correct PIN leads to
	 * ApApiUrlActivity.
	 */
	DialogAlertForCheckPin.OnFinishDialog onFinishApPinCheckDialog = new DialogAlertForCheckPin.OnFinishDialog() {
		@Override
		public void onFinishDialogWithResult(String pinText) {

			// A PIN shorter than four characters, for example "12", is rejected before any
			// comparison, using the same error dialog layout as a mismatch but a different
			// message.
			if (pinText.length() < 4) {
				DialogAlert dialogAlert = new DialogAlert();
				Bundle args = new Bundle();
				args.putString("args_title", getResources().getString(R.string.error_pin_title));
				args.putString("args_message", getResources().getString(R.string.error_pin_length_message));
				args.putInt("args_type", 2);
				dialogAlert.setArguments(args);
				dialogAlert.show(getSupportFragmentManager(), "Error Pin Code Length");
			} else if (!AppSharedPreferences.getPinCode("1234").equals(pinText)) {
				DialogAlert dialogAlert = new DialogAlert();
				Bundle args = new Bundle();
				args.putString("args_title", getResources().getString(R.string.error_pin_title));
				args.putString("args_message", getResources().getString(R.string.error_pin_mismatch_message));
				args.putInt("args_type", 2);
				dialogAlert.setArguments(args);
				dialogAlert.show(getSupportFragmentManager(), "PIN Mismatch Error");
			} else {
				startActivity(new Intent(getApplicationContext(), ApApiUrlActivity.class));
			}
		}

		@Override
		public void onFinishDialogWithOutResult() {
			// Dialog dismissed without a result: the soft keyboard is kept hidden.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	};


	/**
	 * Listener on the aeroprobe switch. onResume and initPreference detach it while they set the
	 * switch from preferences, so loading a stored value never starts the enable flow.
	 */
	private CompoundButton.OnCheckedChangeListener apServiceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

			// Turning on does not store anything yet; the stored flag only becomes true after the
			// POST in checkAeroSphereApi succeeds.
			if(b) {
				// phone permission is a prerequisite before starting the service
				if (ContextCompat.checkSelfPermission(PreferenceActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
					requestPhonePermission();
					// Unchecking here re-enters this listener with false, which stores the service
					// as disabled, notifies VoipService and restores the PIN row styling.
					mSwitchAeroprobe.setChecked(false);
					Log.d(TAG, "asking phone permission");
				} else {
					showApServiceEnableDialogAlert();
				}
			} else {
				// stop service
				AppSharedPreferences.setAeroSphereApServiceEnable(false);
				// Turning off stores the flag first and then tells VoipService through a handler
				// message.
				updateAeroSphereApService();
				enableUiForAeroSpehereSettings();
			}
		}
	};

	/**
	 * Greys out the PIN settings row while the aeroprobe service is on or being probed;
	 * enableUiForAeroSpehereSettings undoes it.
	 */
	private void disableUiForAeroSpehereSettings() {
		mPinCodeCheckContainer.setBackground(getResources().getDrawable(R.drawable.bg_grey_round_stroke_2));
		mAeroSphereSettingLevelTextView.setTextColor(getResources().getColor(com.sb.sdk.R.color.gray_dark_extra));
		mPincodeQArrow.setBackground(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_grey_24dp));
	}

	private void enableUiForAeroSpehereSettings() {
		mPinCodeCheckContainer.setBackground(getResources().getDrawable(R.drawable.bg_white_round_stroke_2));
		// Restores the label through the PrefLevelTextView style rather than a single colour, so
		// that style's text attributes apply again.
		mAeroSphereSettingLevelTextView.setTextAppearance(getApplicationContext(), R.style.PrefLevelTextView);
		mPincodeQArrow.setBackground(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
	}

	/**
	 * Shared failure path for the probe: unchecking the switch fires its listener, which stores
	 * the disabled state and notifies VoipService, and then an error dialog is shown unless the
	 * activity is paused.
	 */
	private void disableAeroSphereMode() {
		mSwitchAeroprobe.setChecked(false);
		enableUiForAeroSpehereSettings();
		// A dialog fragment shown after the activity has saved its state can throw
		// IllegalStateException, so the alert is skipped while paused.
		if(!isInPauseState) {
			DialogAlert alert = new DialogAlert();
			Bundle args = new Bundle();
			args.putString("args_title", getResources().getString(R.string.error_aerosphere_title));
			args.putString("args_message", getResources().getString(R.string.error_aerosphere_service_unavailable));
			args.putInt("args_type", 2);
			alert.setArguments(args);
			alert.show(getSupportFragmentManager(), "AeroSphere VoipService Unavailabe");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppConstants.setAppForegroundState(false);
		isInPauseState = true;
	}

	/**
	 * Sends a POST to url and sets the aeroprobe service from the reply: a JSON body whose
	 * "status" is exactly "Ok" (case-sensitive) enables the service and stores "tailno". Any other
	 * status, a body without either key, or a network error disables it.
	 */
	public void checkAeroSphereApi(String url) {

		postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {

							JSONObject objectres = new JSONObject(response);
							// getString throws JSONException if "status" or "tailno" is missing,
							// so a reply without a tail number is treated as unavailable even when
							// its status is "Ok".
							String res = objectres.getString("status");
							String tailNo = objectres.getString("tailno");

							if (!res.equals("Ok")) {

								// service not available
								AppSharedPreferences.setAeroSphereApServiceEnable(false);
								disableAeroSphereMode();
							} else {
								// service available, store the returned tail number
								AppSharedPreferences.setTailNo(tailNo);
								AppSharedPreferences.setAeroSphereApServiceEnable(true);
								updateAeroSphereApService();
							}

						} catch (JSONException e) {
							// service not available

							e.printStackTrace();
							AppSharedPreferences.setAeroSphereApServiceEnable(false);
							disableAeroSphereMode();
						}

						// STOP PROGRESS BAR
						mAeroProbeProgressBar.setVisibility(View.GONE);
						inProgressState = false;
						mSwitchAeroprobe.setVisibility(View.VISIBLE);
						// Sets the switch to the stored result; after success it is already
						// checked, so no listener fires.
						mSwitchAeroprobe.setChecked(AppSharedPreferences.isAeroSphereApServiceEnable());
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppSharedPreferences.setAeroSphereApServiceEnable(false);
						disableAeroSphereMode();
						// STOP PROGRESS BAR
						mAeroProbeProgressBar.setVisibility(View.GONE);
						inProgressState = false;
						mSwitchAeroprobe.setVisibility(View.VISIBLE);
						mSwitchAeroprobe.setChecked(false);
					}
				}

		)
		{};
		// Volley DefaultRetryPolicy with a 5000 ms initial timeout, one retry and a backoff
		// multiplier of 1.0: the retry's timeout grows by 5000 × 1.0, giving 10000 ms, so a dead
		// host can hold the progress bar for roughly 15 seconds.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		getVolleyRequestQueue().add(postRequest);
	}

	/**
	 * Creates the shared queue on first use from the application context rather than this
	 * activity, so the static reference does not hold on to a finished activity.
	 */
	RequestQueue getVolleyRequestQueue() {
		if (volleyRequestQueue == null) {
			volleyRequestQueue = Volley.newRequestQueue(AppCoreInstances.getAppContext());
		}
		return volleyRequestQueue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preference);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.preferenceCoordinateLayout);

		// Bound to the main looper; the codec listeners later replace this field with new
		// Handler() instances created on the UI thread.
		handler = new Handler(this.getMainLooper());

		thisActivity = this;

		mRingtoneArrow = (ImageButton) findViewById(R.id.ringtone_arrow);
		mPincodeQArrow = (ImageButton) findViewById(R.id.pincode_arrow);

		mRingtoneName = (TextView) findViewById(R.id.ringtone_name);

		mMessagetoneArrow = (ImageButton) findViewById(R.id.messagetone_arrow);
		mMessagetoneName = (TextView) findViewById(R.id.messagetone_name);

		mVibration = (Switch) findViewById(R.id.vibration_switch);
		mMissedCallNotification = (Switch) findViewById(R.id.missed_call_notification_switch);
		mMessageNotification = (Switch) findViewById(R.id.message_notification_switch);
		mCallScreenContactImage = (Switch) findViewById(R.id.contact_image_switch);
		mContactSync = (Switch) findViewById(R.id.contact_sync_switch);

		codecOpusLabel = (TextView) findViewById(R.id.codec_opus_label);

		// The codec label text depends on the build type, while the switch behind it still reads
		// and writes the OPUS preference.
		if(SkylarVersion.type== SkylarVersionType.SKYLARAS) {
			codecOpusLabel.setText("iSVC");
		}
		else {
			codecOpusLabel.setText("OPUS");
		}

		// When MERGE_CONTACT is off, the contact sync row and its caption are hidden, and
		// initPreference also skips loading that switch.
		if (!BuildConfig.MERGE_CONTACT) {
			ConstraintLayout contContactSyncContainer = (ConstraintLayout) findViewById(R.id.contact_sync_container);
			TextView tvLableMessageForContactSync = (TextView) findViewById(R.id.label_message_for_contact_sync);
			contContactSyncContainer.setVisibility(View.GONE);
			tvLableMessageForContactSync.setVisibility(View.GONE);
		}

		mMergeContactPercentage = (TextView) findViewById(R.id.merge_contact_percentage);
		mDualCall = (Switch) findViewById(R.id.dual_call_switch);
		mTransferCall = (Switch) findViewById(R.id.transfer_call_switch);
		mSwitchRunInBackground = (Switch) findViewById(R.id.run_in_background_switch);

		// Saves the run-in-background flag first; turning it on refreshes the foreground
		// notification, and turning it off stops the VoIP service's foreground state.
		mSwitchRunInBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSharedPreferences.setRunInBackground(isChecked);
				if (isChecked) {
					// Example: with an account present, the text is the default account's name, "
					// - ", and its status value; with no account it stays "Not Configured".
					String displayText = "Not Configured";
					if (AppCoreInstances.getSIPAccountManager().isAccountExist()) {
						int accountId = SdkCore.getSdkSharedPreference().getDefaultAccountId();
						displayText = AppCoreInstances.getSIPAccountManager().getAccount(accountId).getAccountName() +
								" - " + AppCoreInstances.getSIPAccountManager().getAccount(accountId).getStatus().getValue();
					}
					AppCoreInstances.getSIPAccountManager().updateForegroundNotification(displayText);
				} else {
					AppConstants.getVoipServiceManager().getService().stopForegroundService();
				}

			}
		});
		// When mSwitchAeroprobe is null (any build type other than SKYLARAS) or checked, only the
		// explanatory dialog opens, so the PIN dialog is reachable only while the aeroprobe switch
		// exists and is off.
		mPincodeQArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSwitchAeroprobe == null || mSwitchAeroprobe.isChecked()) {
					openDisableAeroSphereModeDialog();
				} else {
					// check Pincode dialog only if aerosphere service is not enabled
					openCheckPinCodeDialog();
				}
			}
		});
		// Tone pickers need storage permission. Without it, the first tap only requests permission
		// (code 2), and the dialog opens on a later tap once permission is granted.
		mRingtoneArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PermissionUtil.checkStoragePermission(SdkCore.getContext())) {
					openRingtoneDialog();
				} else {
					requestStoragePermission();
				}
			}
		});

		mRingtoneName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PermissionUtil.checkStoragePermission(SdkCore.getContext())) {
					openRingtoneDialog();
				} else {
					requestStoragePermission();
				}
			}
		});

		mMessagetoneArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PermissionUtil.checkStoragePermission(SdkCore.getContext())) {
					openMessagetoneDialog();
				} else {
					requestStoragePermission();
				}
			}
		});

		mMessagetoneName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PermissionUtil.checkStoragePermission(SdkCore.getContext())) {
					openMessagetoneDialog();
				} else {
					requestStoragePermission();
				}
			}
		});

		// Vibration is written both to the app's preferences and to the SDK's preference store;
		// initPreference reads it back from the SDK store.
		mVibration.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSharedPreferences.setVibrationSelection(isChecked);
				SdkCore.getSdkSharedPreference().setVibrateSettings(isChecked);
				Log.d(TAG, "On Vibration Selection value: " + SdkCore.getSdkSharedPreference().getVibrateSettings());
			}
		});
		mMissedCallNotification.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSharedPreferences.setMissedCallNotificationSelectionSelection(isChecked);
			}
		});
		mMessageNotification.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSharedPreferences.setMessageNotificationSelection(isChecked);
			}
		});
		mCallScreenContactImage.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSharedPreferences.setCallScreenContactImageSelection(isChecked);
			}
		});

		// isPressed is true only for a user tap, so the programmatic setChecked in initPreference
		// does not store the value or post a contact sync message.
		mContactSync.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isPressed()) {
					AppSharedPreferences.setContactSyncSelection(isChecked);
					// The order matters: the preference is stored before VoipService is notified,
					// so the service handles the message with the new value in place.
					updateMargeContactPercentage(isChecked);
					updateContactSyncService();
				}
			}
		});
		mDualCall.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSharedPreferences.setDualCallSelection(isChecked);
			}
		});
		mTransferCall.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSharedPreferences.setTransferCallSelection(isChecked);
			}
		});

		// The aeroprobe panel, PIN row and switch are only made visible and wired for the SKYLARAS
		// build type; for other types mSwitchAeroprobe stays null.
		mAeroSphereTitle = (TextView) findViewById(R.id.aerosphere_block_title);
		mAeroProbeProgressBar = (ProgressBar) findViewById(R.id.aeroprobe_mode_progressbar);
		mAeroSphereSettingLevelTextView = (TextView) findViewById(R.id.pincode_tv_lebel);
		rlayoutAeroprobe = (ConstraintLayout) findViewById(R.id.aeroprobe_panal);
		mPinCodeCheckContainer = (ConstraintLayout) findViewById(R.id.pincode_container);

		if (SkylarVersion.type == SkylarVersionType.SKYLARAS) {
			rlayoutAeroprobe.setVisibility(View.VISIBLE);
			mPinCodeCheckContainer.setVisibility(View.VISIBLE);
			mAeroSphereTitle.setVisibility(View.VISIBLE);
			mAeroSphereSettingLevelTextView.setVisibility(View.VISIBLE);
			mSwitchAeroprobe = (Switch) findViewById(R.id.aeroprobe_switch);
			// Styles the PIN row from whatever state the layout inflated; initPreference sets the
			// real stored state afterwards.
			if(mSwitchAeroprobe.isChecked()) {
				disableUiForAeroSpehereSettings();
				Log.d(TAG, "switch is checked");
			}
			mSwitchAeroprobe.setOnCheckedChangeListener(apServiceOnCheckedChangeListener);
		}

		// Seeds lite_checked_codecs, for example with G711A and GSM stored on and G711U off it
		// starts at 2.
		if (AppSharedPreferences.isCodecG711A()) {
			lite_checked_codecs++;
		}
		if (AppSharedPreferences.isCodecG711U()) {
			lite_checked_codecs++;
		}
		if (AppSharedPreferences.isCodecGSM()) {
			lite_checked_codecs++;
		}

		mSwitchCodecG722 = (Switch) findViewById(R.id.codec_g722_switch);
		// For the lite build, G722 is forced off in storage and on the switch before the listener
		// is attached, so this reset triggers no listener.
		if (isSkylarLite()) {
			AppSharedPreferences.setCodecG722(false);
			mSwitchCodecG722.setChecked(false);
		}
		mSwitchCodecG722.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Lite build: any toggle shows an upgrade prompt, stores false, and 500 ms later
				// sets the switch back from the stored value.
				if (isSkylarLite()) {
					CustomToast.makeText(getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), Toast.LENGTH_SHORT).show();
					AppSharedPreferences.setCodecG722(false);
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mSwitchCodecG722.setChecked(AppSharedPreferences.isCodecG722());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
				} else {
					// Full build: store, notify VoipService through updateCodec, then lock the
					// switch for 2000 ms so rapid toggles cannot flood the service with codec
					// updates.
					AppSharedPreferences.setCodecG722(isChecked);
					updateCodec();
					mSwitchCodecG722.setEnabled(false);
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mSwitchCodecG722.setEnabled(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 2000);
				}
			}
		});

		mSwitchCodecG711a = (Switch) findViewById(R.id.codec_g711a_switch);
		mSwitchCodecG711a.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The counter moves only when the switch disagrees with the stored value. Example:
				// with G711A and GSM on (count 2), turning G711A off makes it 1, which passes the
				// check below and is saved.
				if (!isChecked && AppSharedPreferences.isCodecG711A()) {
					lite_checked_codecs--;
				} else if (isChecked && !AppSharedPreferences.isCodecG711A()) {
					lite_checked_codecs++;
				}
				// A count of at least 1 means another of the three codecs is still on; otherwise
				// the change is rejected with a toast.
				if (lite_checked_codecs >= 1) {
					AppSharedPreferences.setCodecG711A(isChecked);
					updateCodec();
					mSwitchCodecG711a.setEnabled(false);
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mSwitchCodecG711a.setEnabled(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 2000);
				} else {
					// Rejected: if the stored value is still on, the switch is set back on and the
					// counter is incremented again before the "at least one codec" toast.
					if (AppSharedPreferences.isCodecG711A()) {
						mSwitchCodecG711a.setChecked(AppSharedPreferences.isCodecG711A());
						lite_checked_codecs++;
					}
					CustomToast.makeText(getApplicationContext(), getString(R.string.atleast_one_codec), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mSwitchCodecG711u = (Switch) findViewById(R.id.codec_g711u_switch);
		mSwitchCodecG711u.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same counting rule as G711A, applied to the G711U preference.
				if (!isChecked && AppSharedPreferences.isCodecG711U()) {
					lite_checked_codecs--;
				} else if (isChecked && !AppSharedPreferences.isCodecG711U()) {
					lite_checked_codecs++;
				}
				if (lite_checked_codecs >= 1) {
					AppSharedPreferences.setCodecG711U(isChecked);
					updateCodec();
					mSwitchCodecG711u.setEnabled(false);
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mSwitchCodecG711u.setEnabled(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 2000);
				} else {
					if (AppSharedPreferences.isCodecG711U()) {
						mSwitchCodecG711u.setChecked(AppSharedPreferences.isCodecG711U());
						lite_checked_codecs++;
					}
					CustomToast.makeText(getApplicationContext(), getString(R.string.atleast_one_codec), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Reset in onCreate; onResume sets it true, which changes the GSM re-enable delay below.
		checkGSMFlag = false;
		mSwitchCodecGSM = (Switch) findViewById(R.id.codec_gsm_switch);
		mSwitchCodecGSM.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same counting rule as the other two lite codecs, applied to the GSM preference;
				// note that it is stored through setCodecGMS.
				if (!isChecked && AppSharedPreferences.isCodecGSM()) {
					lite_checked_codecs--;
				} else if (isChecked && !AppSharedPreferences.isCodecGSM()) {
					lite_checked_codecs++;
				}
				if (lite_checked_codecs >= 1) {
					AppSharedPreferences.setCodecGMS(isChecked);
					updateCodec();
					mSwitchCodecGSM.setEnabled(false);
					handler = new Handler();
					// Before the first onResume, the only changes come from initPreference, and
					// the switch is re-enabled after 1 ms; after that, user toggles lock it for
					// 2000 ms like the other codecs.
					if (!checkGSMFlag) {
						checkGSMFlag = true;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									mSwitchCodecGSM.setEnabled(true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1);
					} else {
						checkGSMFlag = true;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									mSwitchCodecGSM.setEnabled(true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 2000);
					}
				} else {
					if (AppSharedPreferences.isCodecGSM()) {
						mSwitchCodecGSM.setChecked(AppSharedPreferences.isCodecGSM());
						lite_checked_codecs++;
					}
					CustomToast.makeText(getApplicationContext(), getString(R.string.atleast_one_codec), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mSwitchCodecG729 = (Switch) findViewById(R.id.codec_g729_switch);
		// Same lite-build treatment as G722: forced off before the listener is attached.
		if (isSkylarLite()) {
			AppSharedPreferences.setCodecG729(false);
			mSwitchCodecG729.setChecked(false);
		}
		mSwitchCodecG729.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Lite build: upgrade prompt, store false, and reset the switch from the stored
				// value after 500 ms.
				if (isSkylarLite()) {
					CustomToast.makeText(getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), Toast.LENGTH_SHORT).show();
					AppSharedPreferences.setCodecG729(false);
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mSwitchCodecG729.setChecked(AppSharedPreferences.isCodecG729());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
				} else {
					// Full build: store, notify VoipService, and lock the switch for 2000 ms.
					AppSharedPreferences.setCodecG729(isChecked);
					updateCodec();
					mSwitchCodecG729.setEnabled(false);
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mSwitchCodecG729.setEnabled(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 2000);
				}
			}
		});
		mSwitchCodecOPUS = (Switch) findViewById(R.id.codec_opus_switch);
		// Same lite-build reset as G722 and G729, done before the listener exists.
		if (isSkylarLite()) {
			AppSharedPreferences.setCodecOPUS(false);
			mSwitchCodecOPUS.setChecked(false);
		}
		mSwitchCodecOPUS.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unlike the other codec switches, OPUS reacts only to user taps, so
				// initPreference forcing it on for an online profile, or the 500 ms reset below,
				// does not re-enter this logic.
				if (buttonView.isPressed())
				{
					if (isSkylarLite())
					{
						CustomToast.makeText(getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), Toast.LENGTH_SHORT).show();
						AppSharedPreferences.setCodecOPUS(false);
						handler = new Handler();
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									mSwitchCodecOPUS.setChecked(AppSharedPreferences.isCodecOPUS());
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}, 500);
					} else
					{
						// With an online profile OPUS may not be switched off: the switch is set
						// back on and nothing is stored or sent.
						if(isOnlineProfile() && !isChecked) {
							buttonView.setChecked(true);
							Toast.makeText(getApplicationContext(), "Can not change this setting while signed in.", Toast.LENGTH_SHORT).show();
							return;
						}
						// Allowed change: store, notify VoipService, and lock the switch for 2000
						// ms.
						AppSharedPreferences.setCodecOPUS(isChecked);
						updateCodec();
						mSwitchCodecOPUS.setEnabled(false);
						handler = new Handler();
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									mSwitchCodecOPUS.setEnabled(true);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}, 2000);
					}
				}
			}
		});

		mNativedialerLayout = (ConstraintLayout) findViewById(R.id.native_dialer_option_layout);
		mNativeDialerSwitch = (Switch) findViewById(R.id.native_dialer_switch);

		// nativeDialerSupport() decides whether the native dialer row exists at all; onResume
		// repeats this check and hides the row again.
		if(nativeDialerSupport()) {

			// The switch is turned on from NativeDialerManager's state before its listener is
			// attached, so this sync does not create a phone account again.
			if(NativeDialerManager.isPhoneNumberValid() &&
					NativeDialerManager.isNativeCallingAccountEnabled()
					) {
				if(!mNativeDialerSwitch.isChecked()) {
					mNativeDialerSwitch.setChecked(true);
				}
			}

			// Makes the broadcast receiver's registration match the switch; the is-registered
			// checks stop a double register or unregister.
			if(mNativeDialerSwitch.isChecked()) {
				if(!NativeDialerManager.isBroadcaseReceiverRegistered()) {
					NativeDialerManager.registerBroadcaseReceiver();
				}
			} else {
				if(NativeDialerManager.isBroadcaseReceiverRegistered()) {
					NativeDialerManager.unregisterBroadcaseReceiver();
				}
			}

			mNativeDialerSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
				@RequiresApi(api = Build.VERSION_CODES.M)
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

					try {

						// No change is allowed while any call is active: the switch is set back to
						// its previous state and an error dialog explains why.
						if(AppCoreInstances.getSIPAccountManager().getTotalCalls() > 0) {
							mNativeDialerSwitch.setChecked(!isChecked);
							DialogAlert alert = new DialogAlert();
							Bundle args = new Bundle();
							args.putString("args_title", getResources().getString(R.string.error_native_dialer_title));
							args.putString("args_message", getResources().getString(R.string.error_native_dialer_service_integration_call_in_progress));
							args.putInt("args_type", 2);
							alert.setArguments(args);
							alert.show(getSupportFragmentManager(), "Call In Progress");
							return;
						}

						String number = NativeDialerManager.getPhoneNumber();

						if (isChecked) {

							// Turning on needs phone state permission; without it, permission is
							// requested (code 4) and the switch is set back off.
							if (ContextCompat.checkSelfPermission(PreferenceActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
								requestPhonePermission();
								mNativeDialerSwitch.setChecked(false);
								return;
							}

							// A phone account can only be created from a valid number; otherwise
							// the switch goes back off with a "SIP account not registered" dialog.
							if(!NativeDialerManager.isPhoneNumberValid()) {
								mNativeDialerSwitch.setChecked(false);
								DialogAlert alert = new DialogAlert();
								Bundle args = new Bundle();
								args.putString("args_title", getResources().getString(R.string.error_native_dialer_title));
								args.putString("args_message", getResources().getString(R.string.error_app_sip_account_not_registered));
								args.putInt("args_type", 2);
								alert.setArguments(args);
								alert.show(getSupportFragmentManager(), "SIP account not registered");
								return;
							}

							// Creates the native dialer phone account for the number read above,
							// then makes sure the receiver is registered.
							NativeDialerManager.createNativeDialerPhoneAccount(number);

							if(!NativeDialerManager.isBroadcaseReceiverRegistered()) {
								NativeDialerManager.registerBroadcaseReceiver();
							}
						}
						else {
							// Turning off removes the account for the same number and unregisters
							// the receiver if it is registered.
							NativeDialerManager.removeNativeDialerPhoneAccount(number);
							if(NativeDialerManager.isBroadcaseReceiverRegistered()) {
								NativeDialerManager.unregisterBroadcaseReceiver();
							}
						}
					} catch (Exception e) {
						// Any exception in either branch leaves the switch off and shows the
						// "service unavailable" dialog.
						Log.wtf(TAG, e.fillInStackTrace());
						mNativeDialerSwitch.setChecked(false);

						DialogAlert alert = new DialogAlert();
						Bundle args = new Bundle();
						args.putString("args_title", getResources().getString(R.string.error_native_dialer_title));
						args.putString("args_message", getResources().getString(R.string.error_native_dialer_service_unavailable));
						args.putInt("args_type", 2);
						alert.setArguments(args);
						alert.show(getSupportFragmentManager(), "SIP account not registered");
					}
				}
			});
		} else {
			mNativedialerLayout.setVisibility(View.GONE);
		}

		initPreference();
	}

	/**
	 * Shows the non-cancelable confirmation dialog whose result arrives in
	 * onFinishApServiceEnableDialog. The instance is kept in a field so onResume can dismiss it
	 * and clear its callback.
	 */
	private void showApServiceEnableDialogAlert() {

		FragmentManager fragmentManager = getSupportFragmentManager();

		apServiceEnableDialogAlert = new DialogAlert();
		apServiceEnableDialogAlert.setOnFinishDialog(onFinishApServiceEnableDialog);
		apServiceEnableDialogAlert.setCancelable(false);
		Bundle args = new Bundle();
		args.putString("args_title", getResources().getString(R.string.enable_aerosphere_dialog_title));
		args.putString("args_message", getResources().getString(R.string.enable_aerosphere_dialog_message));
		args.putInt("args_type", 0);

		apServiceEnableDialogAlert.setArguments(args);
		apServiceEnableDialogAlert.show(fragmentManager, "Enable AeroSphere");

	}

	/**
	 * The request is cancelled after super.onBackPressed, so leaving the screen mid-probe still
	 * stores the service as disabled.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		endRequestOnBack();
	}

	/**
	 * Only acts while a probe is in flight. Cancelling a Volley request stops its listeners from
	 * being delivered, so the progress state is reset here instead.
	 */
	private void endRequestOnBack() {
		if (inProgressState) {
			AppSharedPreferences.setAeroSphereApServiceEnable(false);
			inProgressState = false;
			mSwitchAeroprobe.setChecked(false);
			postRequest.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppConstants.setAppForegroundState(true);
		isInPauseState = false;
		// A confirmation dialog still open when the activity resumes is dismissed, and its
		// callback is cleared so a late result cannot start a probe.
		if(apServiceEnableDialogAlert != null && apServiceEnableDialogAlert.isVisible()) {
			apServiceEnableDialogAlert.dismiss();
			apServiceEnableDialogAlert.setOnFinishDialog(null);
		}
		checkGSMFlag = true;
		if(nativeDialerSupport()) {

			// If the native calling account was disabled outside the app, the switch is turned off
			// and the user is told the configuration is unavailable.
			if (mNativeDialerSwitch.isChecked() && !NativeDialerManager.isNativeCallingAccountEnabled()) {

				mNativeDialerSwitch.setChecked(false);
				DialogAlert alert = new DialogAlert();
				Bundle args = new Bundle();
				args.putString("args_title", getResources().getString(R.string.error_native_dialer_title));
				args.putString("args_message", getResources().getString(R.string.error_native_dialer_configuration));
				args.putInt("args_type", 2);
				alert.setArguments(args);
				alert.show(getSupportFragmentManager(), "Native Dialer Service Unavailabe");
			}

			// Keeps the receiver registration in step with the switch after any change made while
			// the activity was away.
			if (mNativeDialerSwitch.isChecked() && !NativeDialerManager.isBroadcaseReceiverRegistered()) {
				NativeDialerManager.registerBroadcaseReceiver();
			} else if (!mNativeDialerSwitch.isChecked() && NativeDialerManager.isBroadcaseReceiverRegistered()) {
				NativeDialerManager.unregisterBroadcaseReceiver();
			}
		} else {
			mNativedialerLayout.setVisibility(View.GONE);
		}

		// Tone names are refreshed on every resume, since the managers' stored selection may have
		// changed.
		mRingtoneName.setText(RingtoneSelectionManager.getRingtoneName());
		mRingtoneName.setVisibility(View.VISIBLE);
		mMessagetoneName.setText(MessagetoneSelectionManager.getMessagetoneName());
		mMessagetoneName.setVisibility(View.VISIBLE);
		if(SkylarVersion.type == SkylarVersionType.SKYLARAS) {

			// The listener is detached while the switch is set from the stored flag, so that
			// restoring the state does not open the enable dialog or stop the service.
			mSwitchAeroprobe.setOnCheckedChangeListener(null);
			mSwitchAeroprobe.setChecked(AppSharedPreferences.isAeroSphereApServiceEnable());
			mSwitchAeroprobe.setOnCheckedChangeListener(apServiceOnCheckedChangeListener);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
										   @NonNull int[] grantResults) {
		// Request codes: 1 contacts, 2 storage (requestStoragePermission), 3 microphone, 4 phone
		// (requestPhonePermission); any other code goes to the base class.
		if (requestCode == 1) {
			if (PermissionUtil.verifyPermissions(grantResults)) {
				Snackbar.make(coordinatorLayout, R.string.permission_available_contacts,
						Snackbar.LENGTH_SHORT).show();
				// Only a granted contacts result passes the update on through
				// notifyContactPermissionUpdate.
				notifyContactPermissionUpdate("onRequestPermissionsResult");
			} else {
				Snackbar.make(coordinatorLayout, R.string.permissions_not_granted_contact,
						Snackbar.LENGTH_SHORT).show();
			}
		} else if (requestCode == 3) {
			Log.i(TAG, "Received response for microphone permissions request.");

			// Check if the only required permission has been granted
			if (PermissionUtil.verifyPermissions(grantResults)) {
				Snackbar.make(coordinatorLayout, R.string.permission_granted_microphone,
						Snackbar.LENGTH_SHORT).show();

			} else {
				Snackbar.make(coordinatorLayout, R.string.permission_not_granted_microphone,
						Snackbar.LENGTH_SHORT).show();
			}
		}  else if (requestCode == 4) {
			Log.i(TAG, "Received response for phone permissions request.");

			if (PermissionUtil.verifyPermissions(grantResults)) {
				Snackbar.make(coordinatorLayout, R.string.permission_available_phone,
						Snackbar.LENGTH_SHORT).show();
			} else {
				Log.i(TAG, "Phone permissions were NOT granted.");
				Snackbar.make(coordinatorLayout, R.string.permissions_not_granted,
						Snackbar.LENGTH_SHORT).show();
			}
		} else

		if(requestCode == 2) {
			if (PermissionUtil.verifyPermissions(grantResults)) {
				Snackbar.make(coordinatorLayout, R.string.permission_available_storage,
						Snackbar.LENGTH_SHORT).show();
			} else {
				Log.i(TAG, "Phone permissions were NOT granted.");
				Snackbar.make(coordinatorLayout, R.string.permission_not_granted_storage,
						Snackbar.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Copies every stored value into its switch. Listeners are already attached, so any switch
	 * whose stored value differs from its inflated state fires its listener here, apart from the
	 * aeroprobe switch, which is detached first, and the switches guarded by isPressed.
	 */
	private void initPreference() {
		mSwitchRunInBackground.setChecked(AppSharedPreferences.isRunInBackground());
		if(SkylarVersion.type == SkylarVersionType.SKYLARAS) {
			rlayoutAeroprobe.setVisibility(View.VISIBLE);
			mSwitchAeroprobe.setOnCheckedChangeListener(null);
			mSwitchAeroprobe.setChecked(AppSharedPreferences.isAeroSphereApServiceEnable());
			mSwitchAeroprobe.setOnCheckedChangeListener(apServiceOnCheckedChangeListener);
			if (mSwitchAeroprobe.isChecked()) {
				disableUiForAeroSpehereSettings();
				Log.d(TAG, "switch is checked");
			}
		}
		mSwitchCodecG722.setChecked(AppSharedPreferences.isCodecG722());
		mSwitchCodecG711a.setChecked(AppSharedPreferences.isCodecG711A());
		mSwitchCodecG711u.setChecked(AppSharedPreferences.isCodecG711U());
		mSwitchCodecGSM.setChecked(AppSharedPreferences.isCodecGSM());
		mSwitchCodecG729.setChecked(AppSharedPreferences.isCodecG729());

		// With an online profile, OPUS is shown as on whatever its stored value is.
		if(isOnlineProfile()) {
			mSwitchCodecOPUS.setChecked(true);
		} else {
			mSwitchCodecOPUS.setChecked(AppSharedPreferences.isCodecOPUS());
		}
		mVibration.setChecked(SdkCore.getSdkSharedPreference().getVibrateSettings());
		mMissedCallNotification.setChecked(AppSharedPreferences.getMissedCallNotificationSelectionSelection());
		mMessageNotification.setChecked(AppSharedPreferences.getMessageNotificationSelectionSelection());
		mCallScreenContactImage.setChecked(AppSharedPreferences.getCallScreenContactImageSelection());
		// The contact sync switch and merge percentage are loaded only when MERGE_CONTACT is on,
		// matching the row hidden in onCreate.
		if (BuildConfig.MERGE_CONTACT) {
			mContactSync.setChecked(AppSharedPreferences.getContactSyncSelection());
			updateMargeContactPercentage(AppSharedPreferences.getContactSyncSelection());
		}
		mMessagetoneName.setText(MessagetoneSelectionManager.getMessagetoneName());
		mRingtoneName.setText(RingtoneSelectionManager.getRingtoneName());
		mDualCall.setChecked(AppSharedPreferences.isDualCallSelected());
		mTransferCall.setChecked(AppSharedPreferences.isTransferCallSelected());
	}

	/**
	 * If the platform says a rationale should be shown, an indefinite Snackbar asks first and
	 * requests only when OK is tapped; otherwise storage permission is requested straight away
	 * with code 2.
	 */
	private void requestStoragePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			Snackbar.make(coordinatorLayout, R.string.permission_storage_rationale,
					Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityCompat.requestPermissions(thisActivity, PermissionUtil.PERMISSIONS_STORAGE, 2);
				}
			}).show();
		} else {
			ActivityCompat.requestPermissions(thisActivity, PermissionUtil.PERMISSIONS_STORAGE, 2);
		}
	}

	/**
	 * Same rationale-then-request pattern as requestStoragePermission, for phone state permission
	 * with request code 4.
	 */
	private void requestPhonePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission.READ_PHONE_STATE)) {
			Snackbar.make(coordinatorLayout, R.string.permission_phone_rationale,
					Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityCompat.requestPermissions(thisActivity, PermissionUtil.PERMISSIONS_PHONE, 4);
				}
			}).show();
		} else {
			ActivityCompat.requestPermissions(thisActivity, PermissionUtil.PERMISSIONS_PHONE, 4);
		}
	}


	/**
	 * Posts a what=3 Message carrying action_type 12 and the verify-server flag to MainActivity's
	 * handler; when that handler is null the message is silently dropped.
	 */
	private void updateVerifyServer(boolean isChecked) {
		Message msg = new Message();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putInt("action_type", 12);
		bundle.putBoolean("preference_verify_server", isChecked);
		msg.setData(bundle);
		if (MainActivity.getMainActivityHandler() != null) {
			Log.i(this.getClass().getSimpleName(), "PREFERENCE_VERIFY_SERVER");
			msg.setTarget(MainActivity.getMainActivityHandler());
			msg.sendToTarget();
		}
	}

	/**
	 * updateCodec, updateAeroSphereApService and updateContactSyncService build the same what=1
	 * Message with from_which_ui 7 and differ only in action_type (0, 1 and 2). Each is dropped
	 * silently when VoipService has no incoming handler.
	 */
	private void updateCodec() {
		Bundle data = new Bundle();
		data.putInt("from_which_ui", 7);
		data.putInt("action_type", 0);

		Message msg = new Message();
		msg.what = 1;
		msg.setData(data);
		if (VoipService.getIncomingHandler() != null) {
			Log.i(this.getClass().getSimpleName(), "PREFERENCE_ACTIVITY");
			msg.setTarget(VoipService.getIncomingHandler());
			msg.sendToTarget();
		}
	}

	private void updateAeroSphereApService() {
		Bundle data = new Bundle();
		data.putInt("from_which_ui", 7);
		data.putInt("action_type", 1);

		Message msg = new Message();
		msg.what = 1;
		msg.setData(data);
		if (VoipService.getIncomingHandler() != null) {
			Log.i(this.getClass().getSimpleName(), "PREFERENCE_ACTIVITY");
			msg.setTarget(VoipService.getIncomingHandler());
			msg.sendToTarget();
		}
	}

	private void updateContactSyncService() {
		Bundle data = new Bundle();
		data.putInt("from_which_ui", 7);
		data.putInt("action_type", 2);

		Message msg = new Message();
		msg.what = 1;
		msg.setData(data);
		if (VoipService.getIncomingHandler() != null) {
			Log.i(this.getClass().getSimpleName(), "PREFERENCE_ACTIVITY");
			msg.setTarget(VoipService.getIncomingHandler());
			msg.sendToTarget();
		}
	}


	/**
	 * Shows the stored merge percentage only while contact sync is on; for example 42 becomes "42%
	 * merged", since %% in the format prints a literal percent sign.
	 */
	private void updateMargeContactPercentage(boolean isContactSyncChecked) {
		if (mMergeContactPercentage != null) {
			if (isContactSyncChecked) {
				int mergeContactPercentage = AppSharedPreferences.getMergedContactPercentage();
				mMergeContactPercentage.setText(String.format("%s%% merged", String.valueOf(mergeContactPercentage)));
				mMergeContactPercentage.setVisibility(View.VISIBLE);
			} else {
				mMergeContactPercentage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home button goes through onBackPressed, so it also cancels any probe in
		// flight.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds a bottom sheet holding RingtoneSelectionManager's list. OK commits through
	 * storeSelection and Cancel discards through cancelSelection, so changes made in the list stay
	 * pending until one of them is tapped.
	 */
	public void openRingtoneDialog() {

		View _rootView = getLayoutInflater().inflate(R.layout.dialog_tone_selection, null);

		RingtoneSelectionManager.setUpRingtoneListComponent((ListView) _rootView.findViewById(R.id.dialog_tone_list));

		final Dialog mRingtoneSelectionDialog = new Dialog(this, R.style.MaterialDialogSheet);
		mRingtoneSelectionDialog.setContentView(_rootView);
		mRingtoneSelectionDialog.setCancelable(true);

		// Example: on a screen 1920 pixels high, the sheet is (int)(1920 × 0.7) = 1344 pixels
		// tall.
		final int dialogHeight = (int)(getResources().getDisplayMetrics().heightPixels * 0.7);

		mRingtoneSelectionDialog.getWindow().setLayout(

				ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);

		mRingtoneSelectionDialog.getWindow().setGravity(Gravity.BOTTOM);

		// Touches outside the sheet are ignored, while setCancelable(true) above still lets the
		// back key close it.
		mRingtoneSelectionDialog.setCanceledOnTouchOutside(false);

		mRingtoneSelectionDialog.show();

		// The tone dialog fields are shared with openMessagetoneDialog and are overwritten each
		// time either dialog opens.
		mToneEnableDisableSwitch = (Switch) _rootView.findViewById(R.id.dialog_switch_tone);

		mToneEnableDisableSwitch.setChecked(RingtoneSelectionManager.getIsSharedPreferenceRingtoneEnabled());

		mRingtoneName.setText(RingtoneSelectionManager.getRingtoneName());

		mToneStatusHeader = (TextView) _rootView.findViewById(R.id.tone_selection_status_header);

		if (mToneEnableDisableSwitch.isChecked()) {

			mToneStatusHeader.setText("Select ringtone");

		} else {

			mToneStatusHeader.setText("Enable ringtone to choose");

		}

		mToneSelectionDialogHeader = (TextView) _rootView.findViewById(R.id.tone_dialog_header_tv);

		mToneSelectionDialogHeader.setText("Choose application ringtone");

		mToneEnableDisableSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The enabled flag goes to the manager straight away, and the list rows are
				// refreshed to reflect it.
				RingtoneSelectionManager.setIsRingtoneEnabled(isChecked);

				if (isChecked) {

					mToneStatusHeader.setText("Select ringtone");

				} else {

					mToneStatusHeader.setText("Enable ringtone to choose");
				}

				RingtoneSelectionManager.updateVisibleListRows();
			}
		});

		mToneDialogOk = (Button) _rootView.findViewById(R.id.dialog_tone_ok_btn);

		mToneDialogOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Log.d(TAG, "ok pressed");

				// The selection is committed before the name label is refreshed, so the label
				// shows the new ringtone.
				RingtoneSelectionManager.storeSelection();

				mRingtoneName.setText(RingtoneSelectionManager.getRingtoneName());

				mRingtoneSelectionDialog.dismiss();
			}
		});

		mToneDialogCancel = (Button) _rootView.findViewById(R.id.dialog_tone_cancel_btn);

		mToneDialogCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Log.d(TAG, "cancel pressed pressed");

				RingtoneSelectionManager.cancelSelection();

				mRingtoneSelectionDialog.dismiss();

			}
		});

	}

	/**
	 * Opens the PIN entry dialog; the entered text is checked in onFinishApPinCheckDialog.
	 */
	public void openCheckPinCodeDialog() {

		FragmentManager fragmentManager = getSupportFragmentManager();

		apPinDialogAlert = new DialogAlertForCheckPin();
		apPinDialogAlert.setOnFinishDialog(onFinishApPinCheckDialog);

		Bundle args = new Bundle();
		args.putString("args_title", getResources().getString(R.string.check_pin_title));
		args.putInt("args_type", 3);

		apPinDialogAlert.setArguments(args);
		apPinDialogAlert.show(fragmentManager, "Check Pin Dialog");

	}

	/**
	 * Informational dialog shown from the PIN row while the aeroprobe switch is on; it has no
	 * callback and changes no state.
	 */
	public void openDisableAeroSphereModeDialog() {

		DialogAlert disableAeroSphereModeDialog = new DialogAlert();

		Bundle args = new Bundle();
		args.putString("args_title", getResources().getString(R.string.disable_aerosphere_title));
		args.putString("args_message", getResources().getString(R.string.disable_aerosphere_message));
		args.putInt("args_type", 2);

		disableAeroSphereModeDialog.setArguments(args);
		disableAeroSphereModeDialog.show(getSupportFragmentManager(), "Disable AeroSpere Mode Dialog");

	}



	/**
	 * Message tone counterpart of openRingtoneDialog: same 70% bottom sheet and shared dialog
	 * fields, backed by MessagetoneSelectionManager.
	 */
	public void openMessagetoneDialog() {

		View _rootView = getLayoutInflater().inflate(R.layout.dialog_tone_selection, null);

		MessagetoneSelectionManager.setUpMessagetoneListComponent((ListView) _rootView.findViewById(R.id.dialog_tone_list));

		final Dialog mMessagetoneSelectionDialog = new Dialog(this, R.style.MaterialDialogSheet);
		mMessagetoneSelectionDialog.setContentView(_rootView);
		mMessagetoneSelectionDialog.setCancelable(true);

		final int dialogHeight = (int)(getResources().getDisplayMetrics().heightPixels * 0.7);

		mMessagetoneSelectionDialog.getWindow().setLayout(

				ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);

		mMessagetoneSelectionDialog.getWindow().setGravity(Gravity.BOTTOM);

		mMessagetoneSelectionDialog.setCanceledOnTouchOutside(false);

		mMessagetoneSelectionDialog.show();

		mToneEnableDisableSwitch = (Switch) _rootView.findViewById(R.id.dialog_switch_tone);

		mToneEnableDisableSwitch.setChecked(MessagetoneSelectionManager.getIsMessagetoneEnabled());

		mMessagetoneName.setText(MessagetoneSelectionManager.getMessagetoneName());

		mToneStatusHeader = (TextView) _rootView.findViewById(R.id.tone_selection_status_header);

		if (mToneEnableDisableSwitch.isChecked()) {

			mToneStatusHeader.setText("Select message tone");

		} else {

			mToneStatusHeader.setText("Enable message tone to choose");

		}

		mToneSelectionDialogHeader = (TextView) _rootView.findViewById(R.id.tone_dialog_header_tv);

		mToneSelectionDialogHeader.setText("Choose application message tone");

		mToneEnableDisableSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The enabled flag goes to the manager straight away and the visible rows are
				// refreshed.
				MessagetoneSelectionManager.setIsMessagetoneEnabled(isChecked);

				if (isChecked) {

					mToneStatusHeader.setText("Select message tone");

				} else {

					mToneStatusHeader.setText("Enable message tone to choose");
				}

				MessagetoneSelectionManager.updateVisibleListRows();
			}
		});

		mToneDialogOk = (Button) _rootView.findViewById(R.id.dialog_tone_ok_btn);

		mToneDialogOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// Commits the pending message tone before refreshing the label and closing the
				// sheet.
				MessagetoneSelectionManager.storeSelection();

				mMessagetoneName.setText(MessagetoneSelectionManager.getMessagetoneName());

				mMessagetoneSelectionDialog.dismiss();
			}
		});

		mToneDialogCancel = (Button) _rootView.findViewById(R.id.dialog_tone_cancel_btn);

		mToneDialogCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// Discards the pending choice; the stored message tone and its label stay as they
				// were.
				MessagetoneSelectionManager.cancelSelection();

				mMessagetoneSelectionDialog.dismiss();
			}
		});

	}

}
