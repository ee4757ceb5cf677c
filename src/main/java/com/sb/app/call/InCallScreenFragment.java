/*
 * Shows the in-call screen for one call and drives it. It reads a CallModel from its arguments and
 * inflates the call layout. It then paints the hold, mute, speaker, transfer, add/merge/split,
 * swap, timer, quality and security views from that model and from the active and inactive calls
 * held by the SIP account manager. The host pushes a fresh model through onActivityInteraction
 * with an action number that picks what to repaint, and each button click goes back to the host as
 * a Bundle with this call's id and an action number, so the host carries out the call actions. For
 * secured calls it shows a SAS dialog, keeps it across pause and resume through shared-preference
 * flags, and while a check runs repeats a rotating SAS signal to the host on a Handler.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.application.OnFragmentFromActivityInteractionListener;
import com.sb.app.application.util.DialogAlertSecureCall;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.sipmanager.SecureCallProgress;
import com.sb.sdk.sipmanager.VoipProtocol;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

import java.io.IOException;

public class InCallScreenFragment extends Fragment implements OnFragmentFromActivityInteractionListener
{

    /**
     * Bundle key for the parcelled CallModel. The same key is used in the factory arguments, in
     * the bundles the host pushes to onActivityInteraction, and in the saved instance state.
     */
    public static final String ARG_CALL_MODEL = "call_model";

    /**
     * Set true once onCreateView has built and wired the views, and back to false in onDestroy.
     */
    private boolean isCallActivityChangeListenerActive = false;
    private View rootView;
    private TextView codec;

    private TextView tvContactName;
    private ImageView contactImage;
    private TextView tvCallTimer;
    private TextView dtmfCallScreen;
    /**
     * The option buttons are TextViews whose top compound drawable and text colour together show
     * their state, so the update methods always change both.
     */
    private TextView holdButton;
    private TextView muteButton;
    private TextView loud_speaker_option_button;
    private TextView tvSecuringCall;
    /**
     * Both hang-up buttons share one listener; updateDualCallComponents shows the round one for a
     * merged conference and the rectangular one for an unmerged dual call.
     */
    private ImageButton hangupButton_round;
    private Button hangupButton_rectangle;
    private Button swap_button_outgoing;
    /**
     * btnSecureCall, tvSecuringCall, end_to_end_secure_call and satellite_secure_call are found by
     * resource name at runtime, and each stays null when the inflated layout has no view of that
     * name.
     */
    private Button btnSecureCall;
    private TextView addButton;
    private ImageView call_quality;
    private TextView transferButton;
    private ImageView end_to_end_secure_call;
    private ImageView satellite_secure_call;

    /**
     * Container for the security indicators; onCreateView shows it for a secured single call, or
     * for a merged pair only when both calls are secured.
     */
    private RelativeLayout relativeLayoutSecuredCall;

    /**
     * True when onCreate received no saved state; initComponents resets it to false.
     */
    private Boolean mInitialCreate; // Whether this fragment is created freshly
    /**
     * Replaced on every onActivityInteraction call, so every update method reads the model the
     * host pushed last.
     */
    private CallModel callModel;
    /**
     * The hosting activity, cast in onCreate, so hosting this fragment in any other Activity type
     * throws ClassCastException there.
     */
    private CallActivity parent;
    /**
     * Contact record loaded in onCreate; it stays null when the call has no contact id, when
     * contacts permission is missing, or when the lookup throws.
     */
    private SoftPhoneContactModel contactData;

    /**
     * Receiver of every outgoing action bundle. It is taken from the parent fragment if that
     * implements the interface, otherwise from the activity, and is cleared in onDetach.
     */
    private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * @return A new instance of fragment InCallScreenFragment.
     */
    public static InCallScreenFragment newInstance(CallModel callModel)
    {
        InCallScreenFragment fragment = new InCallScreenFragment();
        Bundle args = new Bundle();
        // onCreate reads the model back from these arguments under ARG_CALL_MODEL, and
        // onCreateView needs it there.
        args.putParcelable(ARG_CALL_MODEL, callModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the host's latest model before looking at action_type, so even an unknown action
     * replaces callModel without repainting anything. Action 2 repaints every view, 3 refreshes
     * only the timer and quality, 4 re-evaluates the security views and the buttons that depend on
     * them, and 5 opens the SAS dialog with a tone but without starting the signal loop.
     */
    @Override
    public void onActivityInteraction(Bundle bundle)
    {
        callModel = bundle.getParcelable(ARG_CALL_MODEL);
        switch (bundle.getInt("action_type"))
        {
            case 2:
                updateComponents();
                break;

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

            default:
                break;
        }
    }

    /**
     * Resolves the listener, with a parent fragment taking precedence over the activity. If
     * neither implements the interface, attaching fails with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) parent;
        } else if (activity != null && activity instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException((activity.toString()) +  " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clears the listener; both send methods dereference it, so clicks and signal sends need the
     * fragment attached.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        onActivityFromFragmentInteractionListener = null;
    }

    /**
     * Loads the model from the arguments and, for a call tied to a contact id with contacts
     * permission granted, fetches that contact's record for updateContactInfo. Any exception in
     * this block is swallowed and leaves contactData null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        parent = (CallActivity)getActivity();
        mInitialCreate = savedInstanceState != null ? false : true;

        try
        {
            if(getArguments() != null)
            {
                callModel = getArguments().getParcelable(ARG_CALL_MODEL);
                // A contact id of 0 skips the contact lookup entirely.
                if(callModel.getContactId() != 0)
                {
                    if (PermissionUtil.checkContactsPermission(getContext()))
                    {
                        // Called before the static SdkCore accessor is used; its return value is
                        // discarded. The same pair appears in updateContactInfo.
                        AppCoreInstances.getSbSIPSDKCore();
                        contactData = SdkCore.getContactInstance().getSingleContactInfoByID(String.valueOf(callModel.getContactId()));
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * initComponents already paints every view once through updateComponents; after it the
     * listeners are wired and the security container's visibility is decided.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = initComponents(inflater, container);
        initComponentsEvents();
        isCallActivityChangeListenerActive = true;

        // With a merged call and two calls present, both the active and inactive calls must be
        // secured; for example, a secured call merged with an unsecured one hides the container.
        if (callModel.isMerged() && AppCoreInstances.getSIPAccountManager().getTotalCalls() > 1)
        {
            boolean active = AppCoreInstances.getSIPAccountManager().getActiveCallModel().isSecuredVoice();
            boolean inactive = AppCoreInstances.getSIPAccountManager().getInActiveCallModel().isSecuredVoice();
            if (active && inactive)
                relativeLayoutSecuredCall.setVisibility(View.VISIBLE);
            else
                relativeLayoutSecuredCall.setVisibility(View.GONE);
        }
        else
        {
            // A single or unmerged call follows only its own secured flag.
            if (callModel.isSecuredVoice())
                relativeLayoutSecuredCall.setVisibility(View.VISIBLE);
            else
                relativeLayoutSecuredCall.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Inflates without attaching to container, because the fragment manager attaches the view that
     * onCreateView returns.
     */
    private View initComponents(LayoutInflater inflater, ViewGroup container)
    {
        rootView = inflater.inflate(R.layout.call_incall_screen_fragment, container, false);

        if(mInitialCreate)
        {
            mInitialCreate = false;
        }

        tvContactName  = rootView.findViewById(R.id.incall_caller_name);
        tvContactName.setTypeface(Typeface.DEFAULT_BOLD);
        contactImage  = rootView.findViewById(R.id.incall_contactpic);

        // getIdentifier returns 0 when the app package has no id of that name, so this field and
        // the other name-resolved ones stay null for layouts without those views.
        int id_textView = getResources().getIdentifier("secure_call_text", "id", getContext().getPackageName());
        if (id_textView != 0)
        {
            tvSecuringCall = rootView.findViewById(id_textView);
        }

        int id_btn = getResources().getIdentifier("secure_call_button", "id", getContext().getPackageName());
        if (id_btn != 0)
        {
            btnSecureCall = rootView.findViewById(id_btn);
        }

        tvCallTimer  = rootView.findViewById(R.id.view_incall_timer);
        dtmfCallScreen  = rootView.findViewById(R.id.dtmfkeypad);
        holdButton = rootView.findViewById(R.id.hold);
        muteButton  = rootView.findViewById(R.id.mute);
        transferButton = rootView.findViewById(R.id.transfer_call);
        hangupButton_round = rootView.findViewById(R.id.view_call_incall_hang_round);
        hangupButton_rectangle = rootView.findViewById(R.id.view_call_incall_hang_rectangle);
        loud_speaker_option_button  = rootView.findViewById(R.id.speaker);
        swap_button_outgoing  = rootView.findViewById(R.id.view_call_incall_swap);
        addButton  = rootView.findViewById(R.id.add_call);
        codec  = rootView.findViewById(R.id.media_codec);
        call_quality = rootView.findViewById(R.id.img_call_quality);

        int id_security_call = getResources().getIdentifier("end_to_end_secure_call", "id", getContext().getPackageName());
        if (id_security_call != 0)
        {
            end_to_end_secure_call = rootView.findViewById(id_security_call);
            // The end-to-end icon starts invisible; updateCallSecureState shows it only after the
            // ZRTP SAS is verified.
            end_to_end_secure_call.setVisibility(View.INVISIBLE);
        }

        int id_satellite = getResources().getIdentifier("satellite_secure_call", "id", getContext().getPackageName());
        if (id_satellite != 0)
        {
            satellite_secure_call = rootView.findViewById(id_satellite);
        }

        relativeLayoutSecuredCall = rootView.findViewById(R.id.secure_view);

        // Paints every view from callModel before initComponentsEvents runs, so callModel must
        // already be set and every lookup above must be finished.
        updateComponents();

        return rootView;
    }

    /**
     * Wires the listeners that never change. The add and swap buttons get theirs from the update
     * methods, because which action they send depends on call state.
     */
    private void initComponentsEvents()
    {
        holdButton.setOnClickListener(holdButtonClickListener);
        dtmfCallScreen.setOnClickListener(dtmfClickListener);
        muteButton.setOnClickListener(muteButtonClickListener);
        loud_speaker_option_button.setOnClickListener(speakerStateChangeOnClickListener);
        hangupButton_round.setOnClickListener(hangupButtonClickListener);
        hangupButton_rectangle.setOnClickListener(hangupButtonClickListener);
        call_quality.setOnClickListener(callQualityClickListener);
        transferButton.setOnClickListener(transferOnClickListener);
    }

    /**
     * Blue with the on icon while the model reports mute, white with the off icon otherwise.
     */
    private void updateMuteButton()
    {
        if(callModel.isMuteStatus())
        {
            muteButton.setTextColor(getResources().getColor(R.color.app_color_blue));
            muteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_mute_active_on, 0, 0);
        }
        else
        {
            muteButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
            muteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_mute_active_off, 0, 0);
        }
    }

    /**
     * In the GODIRECT and FALCONTALK builds, hold is greyed and unclickable only while a secured
     * ZRTP call still waits for its SAS. Every other case leaves it clickable, blue when held and
     * white when not. Example: a secured ZRTP call with an empty SAS disables hold, and the same
     * call re-enables it once a SAS string arrives.
     */
    private void updateHoldButton()
    {
        if(SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK)
        {
            if (callModel.isSecuredVoice() && callModel.getSecureCallProgress() != SecureCallProgress.NOT_SECURED)
            {
                if (isInSecuringCallState())
                {
                    holdButton.setClickable(false);
                    holdButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                    holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_hold_inactive, 0, 0);
                }
                else
                {
                    holdButton.setClickable(true);
                    if (callModel.isHoldStatus())
                    {
                        holdButton.setTextColor(getResources().getColor(R.color.app_color_blue));
                        holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_hold_active_on, 0, 0);
                    }
                    else
                    {
                        holdButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                        holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_hold_active_off, 0, 0);
                    }
                }
            }
            else
            {
                holdButton.setClickable(true);
                if (callModel.isHoldStatus())
                {
                    holdButton.setTextColor(getResources().getColor(R.color.app_color_blue));
                    holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_hold_active_on, 0, 0);
                }
                else
                {
                    holdButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                    holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_hold_active_off, 0, 0);
                }
            }
        }
        else
        {
            holdButton.setClickable(true);
            if(callModel.isHoldStatus())
            {
                holdButton.setTextColor(getResources().getColor(R.color.app_color_blue));
                holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_hold_active_on, 0, 0);
            }
            else
            {
                holdButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_hold_active_off, 0, 0);
            }
        }
    }

    /**
     * Only the GODIRECT and FALCONTALK builds change the transfer button here; other builds keep
     * the state it already has. A secured ZRTP call or a merged dual call gets the inactive icon
     * and is disabled, and every other case is enabled. Example: a secured SRTP call on its own is
     * enabled, while a secured ZRTP call is disabled whether or not its SAS is known.
     */
    private void updateTransferButton()
    {
        if(SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK)
        {
            if (callModel.isSecuredVoice() && callModel.getSecureCallProgress() != SecureCallProgress.NOT_SECURED)
            {
                if (callModel.getSecureCallProgress() != SecureCallProgress.ZRTP && !(callModel.isDualCall() && callModel.isMerged()))
                {
                    transferButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_transfer, 0, 0);
                    transferButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                    transferButton.setEnabled(true);
                }
                else
                {
                    transferButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_transfer_inactive, 0, 0);
                    transferButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                    transferButton.setEnabled(false);
                }
            }
            else
            {
                if (callModel.isDualCall() && callModel.isMerged())
                {
                    transferButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_transfer_inactive, 0, 0);
                    transferButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                    transferButton.setEnabled(false);
                }
                else if (callModel.getProtocol() == VoipProtocol.SIP)
                {
                    transferButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_transfer, 0, 0);
                    transferButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                    transferButton.setEnabled(true);
                }
                else
                {
                    transferButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_transfer, 0, 0);
                    transferButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                    transferButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Only acts in the GODIRECT and FALCONTALK builds. An unmerged dual call gets an enabled merge
     * button unless a secured call is involved and the pair fails isSecureMergable or is still
     * negotiating. A merged dual call is left as updateDualCallComponents set it. A single call
     * gets add-call, disabled only while ZRTP negotiation is pending. This method uses setEnabled,
     * whereas updateDualCallComponents toggles setClickable on the same button.
     */
    private void updateAddButton()
    {
        if(SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK)
        {
            if(callModel.isDualCall())
            {
                if(!callModel.isMerged())
                {
                    if (isAnyCallSecuredVoice())
                    {
                        if(isSecureMergable() && !isInSecuringCallState())
                        {
                            addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_merge_active, 0, 0);
                            addButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                            addButton.setEnabled(true);
                            // The merge listener is attached here because the same view sends add,
                            // merge or split depending on call state.
                            addButton.setOnClickListener(mergeButtonClickListener);
                        }
                        else
                        {
                            addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_merge_inactive, 0, 0);
                            addButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                            addButton.setEnabled(false);
                        }
                    }
                    else
                    {
                        addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_merge_active, 0, 0);
                        addButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                        addButton.setEnabled(true);
                        addButton.setOnClickListener(mergeButtonClickListener);
                    }
                }
            }
            else
            {
                if (callModel.isSecuredVoice() && callModel.getSecureCallProgress() != SecureCallProgress.NOT_SECURED)
                {
                    if (isInSecuringCallState())
                    {
                        addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_add_call_inactive, 0, 0);
                        addButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                        addButton.setEnabled(false);
                    }
                    else
                    {
                        addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_add_call_active, 0, 0);
                        addButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                        addButton.setEnabled(true);
                        addButton.setOnClickListener(addCallButtonClickListener);
                    }
                }
                else
                {
                    addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_add_call_active, 0, 0);
                    addButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                    addButton.setEnabled(true);
                    addButton.setOnClickListener(addCallButtonClickListener);
                }
            }
        }
    }

    /**
     * Swap needs more than one call with both the active and inactive calls IN_CALL; otherwise it
     * is hidden. The two secure builds also hide it for a merged call and, on a secured call,
     * while ZRTP negotiation is pending. Other builds show it whenever the two-call condition
     * holds.
     */
    private void updateSwapButton()
    {
        // findViewById returns null when the layout lacks the view, so layouts without a swap
        // button skip all of this.
        if (swap_button_outgoing != null)
        {
            if(AppCoreInstances.getSIPAccountManager().getTotalCalls() > 1 &&
                    AppCoreInstances.getSIPAccountManager().getInActiveCallModel().getState() == SIPCallState.IN_CALL &&
                    AppCoreInstances.getSIPAccountManager().getActiveCallModel().getState() == SIPCallState.IN_CALL)
            {
                if(SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK)
                {
                    if (callModel.isSecuredVoice() && callModel.getSecureCallProgress() != SecureCallProgress.NOT_SECURED)
                    {
                        if(!isInSecuringCallState() && !callModel.isMerged())
                        {
                            swap_button_outgoing.setVisibility(View.VISIBLE);
                            swap_button_outgoing.setOnClickListener(swapButtonOnClickListener);
                        }
                        else
                            swap_button_outgoing.setVisibility(View.GONE);
                    }
                    else
                    {
                        if(!callModel.isMerged())
                        {
                            swap_button_outgoing.setVisibility(View.VISIBLE);
                            swap_button_outgoing.setOnClickListener(swapButtonOnClickListener);
                        }
                        else
                            swap_button_outgoing.setVisibility(View.GONE);
                    }
                }
                else
                {
                    swap_button_outgoing.setVisibility(View.VISIBLE);
                    swap_button_outgoing.setOnClickListener(swapButtonOnClickListener);
                }
            }
            else
            {
                swap_button_outgoing.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Blue with the on icon when the model reports speaker on, white with the off icon otherwise.
     */
    private void updateSpeakerButton() throws Exception
    {
        if(callModel.isSpeakerStatus())
        {
            loud_speaker_option_button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_speaker_active_on, 0, 0);
            loud_speaker_option_button.setTextColor(getResources().getColor(R.color.app_color_blue));
        }
        else
        {
            loud_speaker_option_button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_speaker_active_off, 0, 0);
            loud_speaker_option_button.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
        }
    }

    /**
     * The DTMF button always shows its active icon, whatever the call state.
     */
    private void updateDTMFButton()
    {
        dtmfCallScreen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_dtmf_keypad_active, 0, 0);
    }

    /**
     * An ended call shows a fixed Ending... text, a duration of 0 or more is formatted by
     * CommonMethods, and a negative duration hides the timer while keeping its space (INVISIBLE,
     * not GONE). Example: -1 hides it, while 0 shows the formatted zero duration.
     */
    private void updateTimer()
    {
        if(tvCallTimer != null)
        {
            if(callModel.getState() == SIPCallState.CALL_ENDED)
            {
                tvCallTimer.setVisibility(View.VISIBLE);
                tvCallTimer.setText("Ending...");
            }
            else if(callModel.getCallDuration() >= 0)
            {
                tvCallTimer.setVisibility(View.VISIBLE);
                tvCallTimer.setText(CommonMethods.getInCallScreenTimeDurationStringFormat(callModel.getCallDuration()));
            }
            else
                tvCallTimer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts from the formatted extension and replaces it with the contact's display name when a
     * record with a name was loaded. The photo is shown only when it converts to a bitmap and the
     * call-screen image preference is on. This method never hides contactImage, so a photo set
     * earlier stays visible.
     */
    private void updateContactInfo()
    {
        String formatedExtension = CommonMethods.getFormatedPhoneNumber(callModel.getExtension(), getContext());

        Log.d(getClass().getSimpleName(), "contact_id: " + callModel.getContactId());

        if(callModel.getContactId() != 0 && PermissionUtil.checkContactsPermission(getContext()))
        {
            if (contactData != null)
            {
                if (contactData.getDisplayName() != null)
                    formatedExtension = contactData.getDisplayName();

                Bitmap bitmap = null;
                try
                {
                    AppCoreInstances.getSbSIPSDKCore();
                    bitmap = SdkCore.getContactInstance().imageUriToBitmap(contactData.getImageUri());
                }
                catch (IOException e)
                {
                    // A failed image conversion is only printed; the name below is still applied.
                    e.printStackTrace();
                }

                if(bitmap != null && AppSharedPreferences.getCallScreenContactImageSelection())
                {
                    contactImage.setVisibility(View.VISIBLE);
                    contactImage.setImageBitmap(bitmap);
                }
            }
        }

        tvContactName.setText(formatedExtension);
    }

    /**
     * Chooses one of three layouts. A merged dual call becomes a conference with split, one round
     * hang-up, the conference title and transfer disabled. An unmerged dual call may offer merge
     * and gets the rectangular hang-up. A single call gets the add-call button. updateComponents
     * runs updateCallSecureState after this, and its updateAddButton call may overwrite the add
     * button's icon and enabled state.
     */
    private void updateDualCallComponents() throws Exception
    {
        if(callModel.isDualCall())
        {
            if(callModel.isMerged())
            {
                addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_split_active, 0, 0);
                addButton.setTextColor(getResources().getColor(R.color.app_color_blue));
                addButton.setText(getResources().getString(R.string.split_call));
                addButton.setOnClickListener(splitButtonClickListener);
                swap_button_outgoing.setVisibility(View.GONE);
                hangupButton_rectangle.setVisibility(View.GONE);
                hangupButton_round.setBackground(getResources().getDrawable(R.drawable.call_cd_end_button_round_bg));
                hangupButton_round.setVisibility(View.VISIBLE);
                // Replaces the caller name with the conference label; updateContactInfo is not
                // called on this path.
                tvContactName.setText(getResources().getString(R.string.call_conference));

                transferButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_transfer_inactive, 0, 0);
                transferButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                transferButton.setEnabled(false);
            }
            else
            {
                // Merge is offered only when the model allows it; without that flag the add button
                // keeps whatever icon, label and listener it already had.
                if(callModel.isMergeEnabled())
                {
                    if(SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK)
                    {
                        if (isAnyCallSecuredVoice())
                        {
                            // When a secured call is involved, merge is active only if
                            // isSecureMergable holds and no ZRTP negotiation is pending; otherwise
                            // the merge icon is greyed and clicks are blocked.
                            if(isSecureMergable() && !isInSecuringCallState())
                            {
                                addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_merge_active, 0, 0);
                                addButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                                addButton.setClickable(true);
                                addButton.setOnClickListener(mergeButtonClickListener);
                            }
                            else
                            {
                                addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_merge_inactive, 0, 0);
                                addButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                                addButton.setClickable(false);
                            }
                        }
                        else
                        {
                            addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_merge_active, 0, 0);
                            addButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                            addButton.setClickable(true);
                            addButton.setOnClickListener(mergeButtonClickListener);
                        }
                    }
                    else
                    {
                        addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_merge_active, 0, 0);
                        addButton.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
                        addButton.setClickable(true);
                        addButton.setOnClickListener(mergeButtonClickListener);
                    }
                    addButton.setText(getResources().getString(R.string.merge_call));
                }
                // Swap is recomputed here because its visibility depends on both calls, not only
                // on this one.
                updateSwapButton();
                hangupButton_round.setVisibility(View.GONE);
                hangupButton_rectangle.setVisibility(View.VISIBLE);
                updateContactInfo();
            }
        }
        else
        {
            if(SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK)
            {
                addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_add_call_active, 0, 0);
                addButton.setText(getResources().getString(R.string.add_call));
                addButton.setOnClickListener(addCallButtonClickListener);
            }
            else
            {
                addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_add_call_active, 0, 0);
                addButton.setText(getResources().getString(R.string.add_call));
                addButton.setOnClickListener(addCallButtonClickListener);
            }

           updateContactInfo();
        }
    }

    /**
     * True only for a ZRTP call whose SAS is still null or empty; every other progress value, SRTP
     * included, returns false. Example: ZRTP with a null SAS gives true, and ZRTP with a SAS
     * string gives false.
     */
    private boolean isInSecuringCallState()
    {
        if (callModel.getSecureCallProgress() == SecureCallProgress.ZRTP)
        {
            return TextUtils.isEmpty(callModel.getSas());
        }
        return false;
    }

    /**
     * Looks at both calls held by the account manager rather than at callModel, so with one call
     * or none it returns false even when that call is secured.
     */
    private boolean isAnyCallSecuredVoice()
    {
        if(AppCoreInstances.getSIPAccountManager().getTotalCalls() > 1)
        {
            CallModel active = AppCoreInstances.getSIPAccountManager().getActiveCallModel();
            CallModel inActive = AppCoreInstances.getSIPAccountManager().getInActiveCallModel();
            return active.isSecuredVoice() || inActive.isSecuredVoice();
        }
        else
            return false;
    }

    /**
     * The pair is mergeable when both calls use ZRTP with verified SAS, or when neither uses ZRTP.
     * Example: ZRTP verified with SRTP gives false, SRTP with an unsecured call gives true, and
     * two ZRTP calls with one unverified SAS give false.
     */
    private boolean isSecureMergable()
    {
        CallModel active = AppCoreInstances.getSIPAccountManager().getActiveCallModel();
        CallModel inActive = AppCoreInstances.getSIPAccountManager().getInActiveCallModel();

        return areBothZRTP(active, inActive) || areNoZRTP(active, inActive);
    }

    private boolean areBothZRTP(CallModel active, CallModel inActive)
    {
        return  active.getSecureCallProgress() == SecureCallProgress.ZRTP &&
                inActive.getSecureCallProgress() == SecureCallProgress.ZRTP &&
                active.isSasVerified() &&
                inActive.isSasVerified();
    }

    private boolean areNoZRTP(CallModel active, CallModel inActive)
    {
        return active.getSecureCallProgress() != SecureCallProgress.ZRTP && inActive.getSecureCallProgress() != SecureCallProgress.ZRTP;
    }

    /**
     * Picks the quality icon by building a drawable name from the voice quality value; value 3,
     * for example, looks up call_quality_3 in the application package. It then shows the codec
     * name. Any exception here is swallowed, leaving the previous icon and codec text in place.
     */
    private void updateCallQuality()
    {
        try
        {
            int qualityVal = callModel.getCallStatistics().getVoiceQuality().getValue();
            int imgRsrc = getResources().getIdentifier("call_quality_" + qualityVal, "drawable", getActivity().getApplicationContext().getPackageName());
            call_quality.setImageResource(imgRsrc);

            codec.setText(callModel.getCallStatistics().getCodec());

        }
        catch(Exception ex)
        {

        }
    }

    /**
     * For a secured call, ZRTP without a SAS shows the securing text, and ZRTP with a SAS shows
     * the end-to-end icon once verified, otherwise the secure button that opens the SAS dialog.
     * SRTP shows the satellite icon, and other progress values change no security view. An
     * unsecured call hides the text, button and satellite icon. Hold, transfer, add and swap are
     * then recomputed, because each depends on secure progress. The name-resolved fields are used
     * directly, so this expects a layout that contains those views.
     */
    private void updateCallSecureState()
    {
        if (callModel.isSecuredVoice())
        {
            switch (callModel.getSecureCallProgress())
            {
                case ZRTP:
                    if (TextUtils.isEmpty(callModel.getSas()))
                    {
                        tvSecuringCall.setVisibility(View.VISIBLE);
                        btnSecureCall.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvSecuringCall.setVisibility(View.GONE);
                        if (callModel.isSasVerified())
                        {
                            end_to_end_secure_call.setVisibility(View.VISIBLE);
                            btnSecureCall.setVisibility(View.GONE);
                            btnSecureCall.setOnClickListener(null);
                        }
                        else
                        {
                            end_to_end_secure_call.setVisibility(View.GONE);
                            btnSecureCall.setVisibility(View.VISIBLE);
                            // An unverified SAS lets the user reopen the dialog through
                            // secureCallListener, which also starts the signal loop.
                            btnSecureCall.setOnClickListener(secureCallListener);
                        }
                    }
                    break;

                case SRTP:
                    tvSecuringCall.setVisibility(View.GONE);
                    btnSecureCall.setVisibility(View.GONE);
                    satellite_secure_call.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
        else
        {
            tvSecuringCall.setVisibility(View.GONE);
            btnSecureCall.setVisibility(View.GONE);
            satellite_secure_call.setVisibility(View.GONE);
        }

        updateHoldButton();
        updateTransferButton();
        updateAddButton();
        updateSwapButton();
    }

    /**
     * Repaints everything in a fixed order. A throw from any step is swallowed and skips every
     * later step. The security step runs last, so its recomputed hold, add and swap state wins
     * over what the earlier steps set.
     */
    private void updateComponents()
    {
        try
        {
            updateSpeakerButton();
            updateHoldButton();
            updateMuteButton();
            updateDTMFButton();
            updateTimer();
            updateCallQuality();
            updateDualCallComponents();
            updateCallSecureState();
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Returns without a dialog while paused, without a model or SAS, or when one is already
     * showing. With the screen off it plays only the tone, even when playTone is false, and starts
     * no signal. Otherwise it resets the user-pressed preference, shows a non-cancelable dialog
     * carrying the SAS, and then beeps and starts the signal loop as the flags ask.
     */
    private void showSASDialog(boolean startSignal, boolean playTone)
    {
        if (isActivityOnPause)
            return;

        if (callModel == null)
            return;

        if (callModel.getSas() == null)
            return;

        if (!isScreenOn())
        {
            playSASDialogAlertTone();
            return;
        }

        FragmentManager fm = getFragmentManager();

        // The screen check comes before this check, so with the screen off a beep plays even while
        // a dialog is already up.
        if (dialogAlertSecureCall != null)
            return;

        // Holding the reference blocks a second dialog until onFinishDialog, onPause or onResume
        // clears it.
        dialogAlertSecureCall = new DialogAlertSecureCall();

        AppSharedPreferences.setUserPressedOnSASDialog(false);
        dialogAlertSecureCall.setOnFinishDialog(onFinishDialogSecureCall);
        // Not cancelable, so it ends only through its finish callback or a dismiss from onPause or
        // onResume.
        dialogAlertSecureCall.setCancelable(false);

        Bundle args = new Bundle();
        args.putString("args_title", getResources().getString(R.string.Secure_call_dialog_title));
        args.putString("args_message", getResources().getString(R.string.Secure_call_dialog_message));
        args.putString("args_sas_code", callModel.getSas());
        args.putInt("args_type", 0);
        dialogAlertSecureCall.setArguments(args);
        dialogAlertSecureCall.show(fm, "Secure call dialog");

        if (playTone)
            playSASDialogAlertTone();

        if (startSignal)
            startSendingSignal();
    }



    /**
     * Creates a new player for each beep and releases it when playback completes.
     * MediaPlayer.create returns null when it cannot prepare the sound, and the exception that
     * follows is swallowed, so a failed beep is silent.
     */
    private void playSASDialogAlertTone()
    {
        try
        {
            MediaPlayer player = MediaPlayer.create(this.getContext(), R.raw.beep);
            player.setLooping(false);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    mp.release();
                }
            });
            player.start();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sends 1 when speaker is on and 2 when off; the button repaints only after the host pushes an
     * updated model.
     */
    View.OnClickListener speakerStateChangeOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(callModel.isSpeakerStatus())
                sendResponseToParentActivity(1);
            else
                sendResponseToParentActivity(2);
        }
    };

    View.OnClickListener swapButtonOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            sendResponseToParentActivity(3);
        }
    };

    /**
     * Sends 4 when held and 5 when not. The guard is the negation of the case that
     * updateHoldButton greys out, so both agree on when hold is blocked.
     */
    View.OnClickListener holdButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Hold is ignored while a secured call is still being negotiated.
            if(SkylarVersion.type != SkylarVersionType.GODIRECT && SkylarVersion.type != SkylarVersionType.FALCONTALK ||
               !callModel.isSecuredVoice() ||
               callModel.getSecureCallProgress() == SecureCallProgress.NOT_SECURED ||
               !isInSecuringCallState())
            {
                if(callModel.isHoldStatus())
                    sendResponseToParentActivity(4);
                else
                    sendResponseToParentActivity(5);
            }
        }
    };

    View.OnClickListener transferOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            sendResponseToParentActivity(15);
        }
    };

    /**
     * Sends 8 when muted and 9 when not.
     */
    View.OnClickListener muteButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(callModel.isMuteStatus())
            {
                sendResponseToParentActivity(8);
            } else
            {
                sendResponseToParentActivity(9);
            }
        }
    };

    /**
     * Both hang-up buttons send 0.
     */
    View.OnClickListener hangupButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            sendResponseToParentActivity(0);
        }
    };

    /**
     * Sends 10; updateAddButton and updateDualCallComponents attach it only when the view acts as
     * add-call.
     */
    View.OnClickListener addCallButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            sendResponseToParentActivity(10);
        }
    };

    /**
     * Sends 11; attached only when the add view is showing merge.
     */
    View.OnClickListener mergeButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            sendResponseToParentActivity(11);
        }
    };

    /**
     * Sends 12; attached only for a merged conference.
     */
    View.OnClickListener splitButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            sendResponseToParentActivity(12);
        }
    };

    View.OnClickListener dtmfClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            sendResponseToParentActivity(13);
        }
    };

    /**
     * LITE builds show an upgrade toast instead of sending 14.
     */
    View.OnClickListener callQualityClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (SkylarVersion.type == SkylarVersionType.LITE)
            {
                CustomToast.makeText(getActivity().getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), 1).show();
            }
            else
            {
                sendResponseToParentActivity(14);
            }
        }
    };

    /**
     * Unlike action 5 from the host, this path also starts the SAS signal loop.
     */
    View.OnClickListener secureCallListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            showSASDialog(true, true);
        }
    };

    /**
     * Reports the user's choice as 17 for verified and 18 otherwise, stops the signal loop, and
     * clears the reference so a later showSASDialog can open a new dialog. It also records that
     * the user answered, so onResume will not reopen it.
     */
    DialogAlertSecureCall.OnFinishDialog onFinishDialogSecureCall = new DialogAlertSecureCall.OnFinishDialog()
    {
        @Override
        public void onFinishDialog(boolean userPressedVerified)
        {
            if(userPressedVerified)
            {
                sendResponseToParentActivity(17);
            }
            else
            {
                sendResponseToParentActivity(18);
            }

            stop();
            dialogAlertSecureCall = null;
            AppSharedPreferences.setUserPressedOnSASDialog(true);
        }
    };

    /**
     * Dismisses any dialog still referenced and stops a running signal loop, then may reopen the
     * SAS dialog without tone or signal. The proximity flag takes precedence. Otherwise the
     * general flag reopens it only if the user has not answered and the stored call id equals this
     * call's id; in that branch the stored id is reset to -1 and the flag cleared whether or not
     * the ids matched.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        isActivityOnPause = false;

        if (dialogAlertSecureCall != null)
        {
            dialogAlertSecureCall.dismiss();
            dialogAlertSecureCall = null;

            if (!isScreenOn())
                AppSharedPreferences.setShowSASDialogOnResumeForProximity(true);
        }

        if (started)
            stop();

        if (AppSharedPreferences.getShowSASDialogOnResumeForProximity())
        {
            AppSharedPreferences.setShowSASDialogOnResumeForProximity(false);
            showSASDialog(false, false);
        }
        else if (AppSharedPreferences.getShowSASDialogOnResume())
        {
            if (!AppSharedPreferences.getUserPressedOnSASDialog())
            {
                boolean callIdMatch = ((callModel != null) & (callModel.getCallId() == AppSharedPreferences.getCallIdShowSASDialogOnResume()));
                if (callIdMatch)
                    showSASDialog(false, false);

                AppSharedPreferences.setCallIdOfSASDialogOnResume(-1);
                AppSharedPreferences.setShowSASDialogOnResume(false);
            }
        }
    }

    /**
     * Takes down a showing dialog and leaves shared-preference flags so onResume can restore it:
     * the proximity flag if the screen is off, and this call's id with the resume flag when a
     * model exists. The signal loop also stops, so no SAS signal is sent while paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        isActivityOnPause = true;

        if (dialogAlertSecureCall != null)
        {
            dialogAlertSecureCall.dismiss();
            dialogAlertSecureCall = null;

            if (!isScreenOn())
                AppSharedPreferences.setShowSASDialogOnResumeForProximity(true);

            if (callModel != null)
            {
                AppSharedPreferences.setCallIdOfSASDialogOnResume(callModel.getCallId());
                AppSharedPreferences.setShowSASDialogOnResume(true);
            }
        }

        if (started)
            stop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isCallActivityChangeListenerActive = false;
    }


    //sending signals to update a peer with current SAS status
    private static final int signal_delay = 10000; // send signal every 'signal_delay' milliseconds.
    /**
     * True between startSendingSignal and stop; the runnable re-posts itself only while it is
     * true.
     */
    private boolean started = false;
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, so the
     * runnable and its sends run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Sends action 16 with the model's current signal letter, then posts itself again after
     * signal_delay while started. A stop between sends removes the pending post.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            sendSASSignalToParentActivity(16, callModel.getSasSignal());

            if (started)
                resend();
        }
    };

    /**
     * Safe to call repeatedly; it only clears the flag and removes any pending post of the
     * runnable.
     */
    public void stop()
    {
        started = false;
        handler.removeCallbacks(runnable);
    }

    public void resend()
    {
        handler.postDelayed(runnable, signal_delay);
    }

    /**
     * Advances the model's signal letter before the first send. A null signal starts at A, and
     * each later start moves one letter on, wrapping after D. Example: A becomes B, and D becomes
     * E, which is wrapped to A, so successive starts give A, B, C, D, A. The first send is posted
     * at once, then repeats every signal_delay milliseconds.
     */
    public void startSendingSignal()
    {
        String s;
        s = callModel.getSasSignal();

        if (s != null)
        {
            // Only the first character counts, so a longer stored signal is reduced to one letter.
            char c = callModel.getSasSignal().charAt(0);
            c++;
            if (c == 'E')
                c = 'A';
            s = String.valueOf(c);
        }
        else
        {
            s = "A";
        }

        callModel.setSasSignal(s);

        started = true;
        handler.post(runnable);
    }

    /**
     * Relies on PowerManager.isInteractive and needs an attached activity; showSASDialog, onPause
     * and onResume use it to tell a dark screen from a visible one.
     */
    private boolean isScreenOn()
    {
        PowerManager manager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        return manager.isInteractive();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Saves the current model under the same key the factory uses for the arguments.
        savedInstanceState.putParcelable(ARG_CALL_MODEL, callModel);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Every outgoing action has this shape: call_screen_type 2, this call's id and the action
     * code, handed to the listener resolved in onAttach.
     */
    private void sendResponseToParentActivity(int resultCode)
    {
        Bundle result = new Bundle();
        result.putInt("call_screen_type", 2);
        result.putInt("call_id", callModel.getCallId());
        result.putInt("action_type", resultCode);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(result);
    }

    /**
     * Same shape as sendResponseToParentActivity, plus the sas_signal string the runnable sends
     * with action 16.
     */
    private void sendSASSignalToParentActivity(int resultCode, String signal)
    {
        Bundle result = new Bundle();
        result.putInt("call_screen_type", 2);
        result.putInt("call_id", callModel.getCallId());
        result.putInt("action_type", resultCode);
        result.putString("sas_signal", signal);

        onActivityFromFragmentInteractionListener.onFragmentInteraction(result);
    }

    /**
     * Set in onPause and cleared in onResume; showSASDialog does nothing while it is true.
     */
    private boolean isActivityOnPause;
    /**
     * The one SAS dialog this fragment may show; a non-null value means a dialog is up and blocks
     * another.
     */
    private DialogAlertSecureCall dialogAlertSecureCall;

}
