/*
 * Shows the in-call keypad for one call. Each key press is reported to the host as a DTMF action
 * and also added to a formatted digits field. The host pushes updates back through
 * onActivityInteraction, which refreshes the timer, the quality icon and the secure-call views.
 * Every outgoing message is a Bundle tagged with call_screen_type 3, the call id and an
 * action_type, and it goes to a listener resolved in onAttach. For secured calls the fragment
 * shows a SAS verification dialog and keeps AppSharedPreferences flags so the dialog can reappear
 * after pause and resume. While the dialog is open it resends a cycling SAS signal letter every
 * ten seconds through a Handler.
 */
package com.sb.app.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.application.OnFragmentFromActivityInteractionListener;
import com.sb.app.application.util.DialogAlertSecureCall;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

import java.io.IOException;

public class DtmfCallScreenFragment extends Fragment implements OnFragmentFromActivityInteractionListener {

  /**
   * Bundle key for the call model, used both in the creation arguments and in each update Bundle
   * the host sends to onActivityInteraction.
   */
  public static final String ARG_CALL_MODEL = "call_model";

  private View rootView;
  private EditText dtmfTextView;
  private TextView mInCallTimerTxtView;
  RelativeLayout relativeLayoutDtmfSecuredCall;

  private LinearLayout button_1, button_2, button_3, button_4, button_5, button_6,
      button_7, button_8, button_9, button_star, button_0, button_hash;
  private TextView hangup_txtView;
  private TextView hide_keypad_txtView;

  private ImageView contact_image_imgageView, call_quality, end_to_end_secure_call, satellite_secure_call;

  // Parent activity
  private CallActivity parent;
  // Call model
  private CallModel callModel;
  private SoftPhoneContactModel contactData;
  private TextView contactNameTextView;
  private TextView tvSecuringCall;
  private Button btnSecureCall;
  /**
   * Set in onCreate to true only when there is no saved state; initUIComponents flips it back to
   * false on the first view creation.
   */
  private Boolean mInitialCreate;

  private TextView codec;

  /**
   * Receives every outgoing Bundle; assigned in onAttach and cleared in onDetach.
   */
  private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;
  /**
   * Puts the call model in the arguments, where onCreate reads it back. callModel must be set
   * before onCreateView runs, because view setup dereferences it throughout.
   */
  public static DtmfCallScreenFragment newInstance(CallModel call) {
    DtmfCallScreenFragment fragment = new DtmfCallScreenFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_CALL_MODEL, call);
    fragment.setArguments(args);
    return fragment;
  }


  /**
   * Inserts the key at the cursor, or at the end when the selection start is 0 or -1 (no
   * selection). The whole text is then reformatted with getFormatedPhoneNumber, falling back to
   * the raw text when that returns null or empty. The cursor always moves to the end. For example,
   * text "12" with the cursor at 1 plus key "3" gives "132" before formatting, with the cursor
   * after the last character.
   */
  private void appendText(String appendText) {
    dtmfTextView.setCursorVisible(false);
    String old = dtmfTextView.getText().toString();

    int start = dtmfTextView.getSelectionStart();
    String text = old;

    if (start <= 0) {
      start = dtmfTextView.length();
    }

    StringBuffer buffer = new StringBuffer(text);
    buffer.insert(start, appendText);

    String formatedNumber = CommonMethods.getFormatedPhoneNumber(buffer.toString(), getContext());
    if (formatedNumber == null || formatedNumber.isEmpty()) {
      formatedNumber = buffer.toString();
    }

    dtmfTextView.setText(formatedNumber);
    dtmfTextView.setSelection(formatedNumber.length());
  }


  @Override
  public void onActivityInteraction(Bundle data) {
    // The model is replaced before the switch, so each refresh below reads the host's latest
    // state, and an unknown action_type still updates it.
    callModel = data.getParcelable(ARG_CALL_MODEL);
    switch (data.getInt("action_type")) {
      // Action 3 refreshes the timer and quality, 4 refreshes the secure-call views, and 5 opens
      // the SAS dialog with a tone but without starting the signal loop.
      case 3:
        updateTimer();
        updateCallQuality();
        break;

      case 4:
        updateCallSecureState();
        break;

      case 5:
        showSASDialog(false, true);
        break;
    }

  }

  /**
   * Prefers a parent fragment over the activity as the listener. If neither implements the
   * interface, attaching fails with ClassCastException, so every host must implement
   * OnActivityFromFragmentInteractionListener.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Fragment parentFragment = getParentFragment();
    if (parentFragment != null && parentFragment instanceof OnActivityFromFragmentInteractionListener) {
      this.onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) parentFragment;
    } else if (activity != null && activity instanceof OnActivityFromFragmentInteractionListener) {
      this.onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) activity;
    } else {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the host reference after detaching.
    onActivityFromFragmentInteractionListener = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This cast means the fragment can only be hosted by a CallActivity.
    parent = (CallActivity) getActivity();

    // Set initial create
    if (savedInstanceState != null) {
      mInitialCreate = false;
    } else {
      mInitialCreate = true;
    }

    // Get arguments
    if (getArguments() != null) {
      callModel = getArguments().getParcelable(ARG_CALL_MODEL);

      // The contact lookup by extension runs only with contacts permission. Without it contactData
      // stays null, and updateContactInfo checks for that.
      if (PermissionUtil.checkContactsPermission(getContext())) {
        AppCoreInstances.getSbSIPSDKCore();
        contactData = SdkCore.getContactInstance().getSingleContactInfoByPhone(callModel.getExtension());
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = initUIComponents(inflater, container, savedInstanceState);
    initUIComponentsEvents();

    // The secure strip is looked up only for GODIRECT and FALCONTALK builds, so the same build
    // check must guard its use here. It is then shown only when the call is voice-secured.
    if ((SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK)
        && callModel.isSecuredVoice()) {
      relativeLayoutDtmfSecuredCall.setVisibility(View.VISIBLE);
    }
    return rootView;
  }


  /**
   * Reset to empty on every view creation, so the keypad field starts blank each time the view is
   * rebuilt.
   */
  private String dtmfNumber = "";

  /**
   * Inflates the layout, finds all views, then fills them from the current callModel.
   */
  private View initUIComponents(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.call_incall_dtmf_screen_fragment, container, false);

    if (mInitialCreate) {
      mInitialCreate = !mInitialCreate;
    }

    if (SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK) {
      // Secure-call views are resolved by name with getIdentifier, which returns 0 when the name
      // is absent. Each such field then stays null, which is why later code null-checks them.
      int secure_call_text_id = getResources().getIdentifier("secure_call_text", "id",
          getContext().getPackageName());
      if (secure_call_text_id != 0) {
        tvSecuringCall = (TextView) rootView.findViewById(secure_call_text_id);
      }

      int secure_call_button_id = getResources().getIdentifier("secure_call_button", "id",
          getContext().getPackageName());
      if (secure_call_button_id != 0) {
        btnSecureCall = (Button) rootView.findViewById(secure_call_button_id);
      }


      int end_to_end_secure_call_id = getResources().getIdentifier("end_to_end_secure_call", "id", getContext().getPackageName());
      if (end_to_end_secure_call_id != 0) {
        end_to_end_secure_call = (ImageView) rootView.findViewById(end_to_end_secure_call_id);
        // The end-to-end badge starts hidden; updateCallSecureState decides when to show it.
        end_to_end_secure_call.setVisibility(View.GONE);
      }

      int satellite_secure_call_id = getResources().getIdentifier("satellite_secure_call", "id", getContext().getPackageName());
      if (satellite_secure_call_id != 0) {
        satellite_secure_call = (ImageView) rootView.findViewById(satellite_secure_call_id);
      }

      relativeLayoutDtmfSecuredCall = (RelativeLayout)rootView.findViewById(R.id.secure_view);
    }

    mInCallTimerTxtView = (TextView) rootView.findViewById(R.id.view_incall_timer);
    hangup_txtView = (TextView) rootView.findViewById(R.id.view_call_dtmf_hang);
    hangup_txtView.setTypeface(Typeface.DEFAULT_BOLD);

    hide_keypad_txtView = (TextView) rootView.findViewById(R.id.view_call_dtmf_hidekeyboard);
    hide_keypad_txtView.setTypeface(Typeface.DEFAULT_BOLD);

    contact_image_imgageView = (ImageView) rootView.findViewById(R.id.incall_contactpic);
    codec = (TextView) rootView.findViewById(R.id.media_codec);

    call_quality = (ImageView) rootView.findViewById(R.id.img_call_quality);
    dtmfTextView = (EditText) rootView.findViewById(R.id.dtmftext);
    dtmfNumber = "";

    dtmfTextView.setText(dtmfNumber);
    contactNameTextView = (TextView) rootView.findViewById(R.id.incall_caller_name);
    contactNameTextView.setTypeface(Typeface.DEFAULT_BOLD);

    button_1 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_1);
    button_2 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_2);
    button_3 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_3);
    button_4 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_4);
    button_5 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_5);
    button_6 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_6);
    button_7 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_7);
    button_8 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_8);
    button_9 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_9);
    button_0 = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_0);
    button_star = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_star);
    button_hash = (LinearLayout) rootView.findViewById(R.id.view_dialer_buttons_asterisk);

    // These refreshes run only after every view field is assigned, because each one writes into
    // those views.
    updateContactInfo();
    updateCallQuality();
    updateTimer();
    updateCallSecureState();


    return rootView;
  }

  /**
   * The title defaults to the formatted extension. It becomes the contact's display name only when
   * the contact id is non-zero, permission is granted, onCreate found a contact and the name is
   * non-null.
   */
  private void updateContactInfo() {
    String title_text = CommonMethods.getFormatedPhoneNumber(callModel.getExtension(), getContext());

    if (callModel.getContactId() != 0 && PermissionUtil.checkContactsPermission(getContext())) {
      // Contact id is known
      if (contactData != null) {
        // Set caller name to full name of contact
        if (contactData.getDisplayName() != null)
          title_text = contactData.getDisplayName();

        // Get image thumbnail
        Bitmap imageBitmap = null;
        try {
          AppCoreInstances.getSbSIPSDKCore();
          // An IOException while loading the image just leaves the default picture.
          imageBitmap = SdkCore.getContactInstance().imageUriToBitmap(contactData.getImageUri());
        } catch (IOException e) {
          e.printStackTrace();
        }

        // The photo is shown only when the bitmap loaded and the user's call-screen contact image
        // setting is on.
        if (imageBitmap != null && AppSharedPreferences.getCallScreenContactImageSelection()) {
          // If image thumbnail is not empty use bitmap for contact image
          contact_image_imgageView.setVisibility(View.VISIBLE);
          contact_image_imgageView.setImageBitmap(imageBitmap);
        }
      }
    }

    // Merged calls show the conference label instead of any caller name.
    if (!callModel.isMerged()) {
      // Conference call merged or not
      contactNameTextView.setText(title_text);
    } else {
      contactNameTextView.setText(getActivity().getResources().getString(R.string.call_conference)
      );
    }
  }

  /**
   * Maps the voice quality value to a drawable resolved by name, for example 3 gives
   * call_quality_3, then shows the codec. Any exception, such as missing statistics, is swallowed,
   * so both views keep their earlier content.
   */
  private void updateCallQuality() {
    try {
      int quality = callModel.getCallStatistics().getVoiceQuality().getValue();
      int resourceID = getResources().getIdentifier("call_quality_" + quality, "drawable", getActivity().getApplicationContext().getPackageName());
      call_quality.setImageResource(resourceID);
      codec.setText(callModel.getCallStatistics().getCodec());
    } catch (Exception e) {

    }
  }

  /**
   * Must run after initUIComponents, because it dereferences the views found there. Each key gets
   * its own listener holding the character it sends.
   */
  private void initUIComponentsEvents() {
    hangup_txtView.setOnClickListener(hangupButtonClickListener);
    hide_keypad_txtView.setOnClickListener(hideKeypadButtonOnClickListener);
    call_quality.setOnClickListener(callQualityClickListener);
    dtmfTextView.addTextChangedListener(onTextChanged);
    button_1.setOnClickListener(new CustomOnClickListener("1"));
    button_2.setOnClickListener(new CustomOnClickListener("2"));
    button_3.setOnClickListener(new CustomOnClickListener("3"));
    button_4.setOnClickListener(new CustomOnClickListener("4"));
    button_5.setOnClickListener(new CustomOnClickListener("5"));
    button_6.setOnClickListener(new CustomOnClickListener("6"));
    button_7.setOnClickListener(new CustomOnClickListener("7"));
    button_8.setOnClickListener(new CustomOnClickListener("8"));
    button_9.setOnClickListener(new CustomOnClickListener("9"));
    button_0.setOnClickListener(new CustomOnClickListener("0"));
    button_star.setOnClickListener(new CustomOnClickListener("*"));
    button_hash.setOnClickListener(new CustomOnClickListener("#"));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable(ARG_CALL_MODEL, callModel);
    super.onSaveInstanceState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  // Hide keyboard -> send parent call hide dialpad
  View.OnClickListener hideKeypadButtonOnClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      // Action 1 asks the host to hide the dialpad. Other outgoing codes here are 0 hang up, 2 key
      // press, 3 call quality, 16 SAS signal, and 17 or 18 for the dialog result.
      sendResponseToParentActivity(1, "");
    }
  };

  // Hangup call action
  View.OnClickListener hangupButtonClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      sendResponseToParentActivity(0, "");
    }
  };

  // Call quality
  View.OnClickListener callQualityClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      // LITE builds get an upgrade prompt instead of notifying the host.
      if (SkylarVersion.type == SkylarVersionType.LITE) {
        CustomToast.makeText(getActivity().getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro),
            Toast.LENGTH_LONG).show();
      } else {
        sendResponseToParentActivity(3, "");
      }
    }
  };

  /**
   * Attached to the secure button only while a SAS exists but is unverified. This path plays the
   * tone and also starts the SAS signal loop.
   */
  View.OnClickListener secureCallListener = new View.OnClickListener() {
    public void onClick(View v) {
      showSASDialog(true, true);
    }
  };

  /**
   * Used for the SAS dialog results 17 and 18, which carry no dtmf_value. Otherwise it builds the
   * same Bundle as the two-argument form.
   */
  private void sendResponseToParentActivity(int actionType) {
    Bundle bundle = new Bundle();
    bundle.putInt("call_screen_type", 3);
    bundle.putInt("call_id", callModel.getCallId());
    bundle.putInt("action_type", actionType);

    onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
  }

  // Response to parent activity with string data
  private void sendResponseToParentActivity(int actionType, String data) {
    Bundle bundle = new Bundle();
    bundle.putInt("call_screen_type", 3);
    bundle.putInt("call_id", callModel.getCallId());
    bundle.putInt("action_type", actionType);
    bundle.putString("dtmf_value", data);

    onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
  }

  // Update timer
  private void updateTimer() {
    // Host updates through onActivityInteraction can arrive before onCreateView has assigned this
    // view, hence the null check.
    if (mInCallTimerTxtView != null) {
      mInCallTimerTxtView.setText(CommonMethods
          .getInCallScreenTimeDurationStringFormat(callModel.getCallDuration()));
    }
  }

  private TextWatcher onTextChanged = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    // For text longer than three characters, this re-reads the field. If the field differs from
    // the edited content, it writes the field text back and moves the cursor to the end.
    @Override
    public void afterTextChanged(Editable editable) {
      int length = editable.toString().length();
      if (length > 0) {

        if (length > 3) {
          String oldMessage = dtmfTextView.getText().toString();

          if (!editable.toString().equals(oldMessage)) {
            Log.i("Number_to_call", "Setting number");
            dtmfTextView.setText(oldMessage);
            dtmfTextView.setSelection(dtmfTextView.getText().length());
          }
        }
      }
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    // Cleared first so showSASDialog, which returns early while paused, can run below.
    isActivityOnPause = false;
    // A dialog still open is dismissed; if the screen is off, it is flagged for re-showing on the
    // next resume.
    if (dialogAlertSecureCall != null) {
      dialogAlertSecureCall.dismiss();
      dialogAlertSecureCall = null;
      if (!isScreenOn()) {
        AppSharedPreferences.setShowSASDialogOnResumeForProximity(true);
      }
    }

    if (started) stop();

    // The proximity flag takes precedence. It is consumed and the dialog reshown with no tone and
    // no signal loop.
    if (AppSharedPreferences.getShowSASDialogOnResumeForProximity()) {
      AppSharedPreferences.setShowSASDialogOnResumeForProximity(false);
      showSASDialog(false, false);
    } else {
      // Otherwise, a dialog saved by onPause is reshown only if the user had not answered it and
      // the saved call id matches this call. The saved id and flag are then reset to -1 and false
      // either way.
      if (AppSharedPreferences.getShowSASDialogOnResume() && !AppSharedPreferences.getUserPressedOnSASDialog()) {
        if ((callModel != null) & (callModel.getCallId() == AppSharedPreferences.getCallIdShowSASDialogOnResume())) {
          showSASDialog(false, false);
        }

        AppSharedPreferences.setCallIdOfSASDialogOnResume(-1);
        AppSharedPreferences.setShowSASDialogOnResume(false);
      }
    }
  }

  /**
   * Holds the open SAS dialog; showSASDialog refuses to create a second one while this is set.
   */
  private DialogAlertSecureCall dialogAlertSecureCall;
  /**
   * True between onPause and onResume; blocks showSASDialog so no dialog is shown while paused.
   */
  private boolean isActivityOnPause;

  /**
   * Dismisses an open SAS dialog and records it for onResume. It sets the proximity flag when the
   * screen is off, and stores the call id plus the show-on-resume flag. It also stops the signal
   * loop, so no SAS signal is sent while paused.
   */
  @Override
  public void onPause() {
    super.onPause();
    isActivityOnPause = true;
    if (dialogAlertSecureCall != null) {
      dialogAlertSecureCall.dismiss();
      dialogAlertSecureCall = null;
      if (!isScreenOn()) {
        AppSharedPreferences.setShowSASDialogOnResumeForProximity(true);
      }
      if (callModel != null) {
        AppSharedPreferences.setCallIdOfSASDialogOnResume(callModel.getCallId());
        AppSharedPreferences.setShowSASDialogOnResume(true);
      }
    }

    if (started) stop();
  }

  /**
   * Only voice-secured calls change the views, and progress values other than SRTP and ZRTP leave
   * them untouched.
   */
  private void updateCallSecureState() {
    if (callModel.isSecuredVoice()) {
      switch (callModel.getSecureCallProgress()) {
        default:
          break;
        // SRTP hides the securing text and button and shows the satellite badge.
        case SRTP:
          if (tvSecuringCall != null) tvSecuringCall.setVisibility(View.GONE);
          if (btnSecureCall != null) btnSecureCall.setVisibility(View.GONE);
          if (satellite_secure_call != null) satellite_secure_call.setVisibility(View.VISIBLE);
          break;
        case ZRTP:
          // ZRTP with no SAS yet shows the securing text. Once a SAS exists, a verified call shows
          // the end-to-end badge and detaches the button listener. An unverified call shows the
          // button wired to secureCallListener.
          if (TextUtils.isEmpty(callModel.getSas())) {
            if (tvSecuringCall != null) tvSecuringCall.setVisibility(View.VISIBLE);
            if (btnSecureCall != null) btnSecureCall.setVisibility(View.GONE);
          } else {
            if (tvSecuringCall != null) tvSecuringCall.setVisibility(View.GONE);

            if (callModel.isSasVerified()) {
              if (end_to_end_secure_call != null) end_to_end_secure_call.setVisibility(View.VISIBLE);
              if (btnSecureCall != null) {
                btnSecureCall.setVisibility(View.GONE);
                btnSecureCall.setOnClickListener(null);
              }
            } else {
              if (end_to_end_secure_call != null) end_to_end_secure_call.setVisibility(View.GONE);
              if (btnSecureCall != null) {
                btnSecureCall.setVisibility(View.VISIBLE);
                btnSecureCall.setOnClickListener(secureCallListener);
              }
            }
          }
          break;
      }
    }
  }

  /**
   * Returns early while paused or without a SAS. With the screen off only the tone plays and no
   * dialog is created. Callers are the secure button (true, true), host action 5 (false, true) and
   * onResume (false, false).
   */
  private void showSASDialog(boolean start, boolean sound) {
    if (isActivityOnPause) return;
    if (callModel == null) return;
    if (callModel.getSas() == null) return;
    if (!isScreenOn()) {
      playSASDialogAlertTone();
      return;
    }

    FragmentManager fragmentManager = getFragmentManager();
    if (dialogAlertSecureCall != null) return;

    dialogAlertSecureCall = new DialogAlertSecureCall();
    // Showing a new dialog resets the pressed flag, so onResume treats this dialog as unanswered
    // until onFinishDialog sets it.
    AppSharedPreferences.setUserPressedOnSASDialog(false);
    dialogAlertSecureCall.setOnFinishDialog(onFinishDialogSecureCall);
    dialogAlertSecureCall.setCancelable(false);
    Bundle args = new Bundle();
    args.putString("args_title", getResources().getString(R.string.Secure_call_dialog_title));
    args.putString("args_message", getResources().getString(R.string.Secure_call_dialog_message));
    args.putString("args_sas_code", callModel.getSas());
    args.putInt("args_type", 0);

    dialogAlertSecureCall.setArguments(args);
    dialogAlertSecureCall.show(fragmentManager, "Secure call dialog");

    if (sound) {
      playSASDialogAlertTone();
    }
    // Only the button path passes start true, beginning the periodic SAS signal.
    if (start) startSendingSignal();
  }

  /**
   * Reports 17 when the SAS was confirmed and 18 otherwise. It then stops the signal loop, clears
   * the dialog reference so a later dialog can open, and marks the dialog answered so onResume
   * will not reshow it.
   */
  DialogAlertSecureCall.OnFinishDialog onFinishDialogSecureCall = new DialogAlertSecureCall.OnFinishDialog() {
    @Override
    public void onFinishDialog(boolean is_id_ok) {
      if (is_id_ok) {
        sendResponseToParentActivity(17);
      } else {
        sendResponseToParentActivity(18);
      }
      stop();
      dialogAlertSecureCall = null;
      AppSharedPreferences.setUserPressedOnSASDialog(true);
    }
  };

  /**
   * Plays the beep once and releases the player in its completion callback. Any failure to create
   * or start it is swallowed, so the call screen continues without a tone.
   */
  private void playSASDialogAlertTone() {
    try {
      final MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.beep);
      mp.setLooping(false);
      mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
          player.release();
        }
      });
      mp.start();
    } catch (Exception e) {
      //nothing to do
    }
  }


  /**
   * Sends the key to the host first as action 2 with the character in dtmf_value, then shows it in
   * the local field.
   */
  private class CustomOnClickListener implements View.OnClickListener {
    private String mAppends;

    public CustomOnClickListener(String append) {
      mAppends = append;
    }

    public void onClick(View v) {
      sendResponseToParentActivity(2, mAppends);
      appendText(mAppends);
    }
  }

  /**
   * True while the signal loop should keep rescheduling itself; stop() clears it and removes
   * pending posts.
   */
  private boolean started = false;
  private Handler handler = new Handler();

  /**
   * Sends the current SAS signal as action 16, then reposts itself while started is still true.
   */
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      sendSASSignalToParentActivity(16, callModel.getSasSignal());
      if (started) {
        resend();
      }
    }
  };

  public void stop() {
    started = false;
    handler.removeCallbacks(runnable);
  }

  public void resend() {
    // The delay is 10000 ms, so the signal repeats every ten seconds.
    handler.postDelayed(runnable, 10000);
  }

  /**
   * Advances the stored letter before sending: none stored gives 'A', 'A' gives 'B', 'C' gives
   * 'D', and 'D' wraps to 'A' because 'E' is replaced. The first send is posted at once, later
   * ones every ten seconds.
   */
  public void startSendingSignal() {
    char signal = 'A';
    if (callModel.getSasSignal() != null) {
      signal = (char) (callModel.getSasSignal().charAt(0) + 1);
      if (signal == 'E') {
        signal = 'A';
      }
    }
    callModel.setSasSignal(String.valueOf(signal));
    started = true;
    handler.post(runnable);
  }

  /**
   * Uses PowerManager.isInteractive to tell whether the device screen is on; this needs an
   * attached activity.
   */
  private boolean isScreenOn() {
    PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
    return powerManager.isInteractive(); // check if screen is on
  }

  /**
   * Same Bundle as the other host messages, but the letter goes under sas_signal instead of
   * dtmf_value.
   */
  private void sendSASSignalToParentActivity(int actionType, String data) {
    Bundle bundle = new Bundle();
    bundle.putInt("call_screen_type", 3);
    bundle.putInt("call_id", callModel.getCallId());
    bundle.putInt("action_type", actionType);
    bundle.putString("sas_signal", data);

    onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
  }

}
