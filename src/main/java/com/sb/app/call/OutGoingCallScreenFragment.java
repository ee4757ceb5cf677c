/*
 * Shows the screen for an outgoing call described by a CallModel passed in the fragment arguments.
 * It renders the call's status text, the dialled number or the matching contact's name and
 * picture, and the hangup, swap and speaker controls. The model is read in onCreate, drawn once in
 * onCreateView, and redrawn through updateComponents whenever the host pushes a fresh model via
 * onActivityInteraction. Button taps never change call state here: each one packs the screen type,
 * call id and an action code into a Bundle and hands it to the interaction listener resolved in
 * onAttach.
 */
package com.sb.app.call;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.application.OnFragmentFromActivityInteractionListener;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.sipmanager.SecureCallProgress;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

import java.io.IOException;

/**
 * Creates an outgoing call screen. 
 */
public class OutGoingCallScreenFragment extends Fragment implements OnFragmentFromActivityInteractionListener {

    /**
     * Set in onCreate by casting getActivity(), so hosting this fragment in anything other than a
     * CallActivity throws ClassCastException there.
     */
    private CallActivity parent;
    public final static String ARG_CALL_MODEL = "call_model";
    /**
     * Cached copy of callModel.getState(); it stays NOT_IN_USE until onCreate reads the model and
     * is refreshed on every changeOutgoingStatus call.
     */
    private SIPCallState mCallState = SIPCallState.NOT_IN_USE;
    /**
     * Source of everything the screen shows; onActivityInteraction replaces it as a whole. Every
     * update method dereferences it, so it must be set before onCreateView runs.
     */
    private CallModel callModel;
    private TextView add_call_button;


    // outgoing call handle

    private View rootView;
    private TextView view_outgoing_call_status;
    private TextView loud_speaker_option_button;
    private TextView transfer_option_button;
    private TextView display_name_outgoing;
    private ImageView contact_image_outgoing;
    private ImageButton hangup_button_outgoing_round;
    private Button hangup_button_outgoing_rectangle, swap_button_outgoing;
    private Button noButton;
    /**
     * True when onCreate ran without saved state; initUICompoments clears it on first inflation.
     */
    private Boolean mInitialCreate;
    /**
     * Receiver of all button actions; it is resolved in onAttach and cleared in onDetach, so
     * sendResponseToParentActivity relies on the fragment being attached.
     */
    private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;
    private ImageView contactImage;
    /**
     * Contact found for the model's contact id; it is looked up only when that id is non-zero and
     * the contacts permission is granted.
     */
    private SoftPhoneContactModel contactData;

    /**
     * Stores the model as a parcelable argument, so it survives fragment re-creation and is read
     * back in onCreate.
     */
    public static OutGoingCallScreenFragment newInstance(CallModel callModel) {
        OutGoingCallScreenFragment fragment = new OutGoingCallScreenFragment();
        Bundle args = new Bundle();
        args.putParcelable(OutGoingCallScreenFragment.ARG_CALL_MODEL, callModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor the framework needs to re-instantiate the fragment; state comes
     * from the arguments instead.
     */
    public OutGoingCallScreenFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment that implements the listener takes priority over the activity, so a
        // nested fragment routes its clicks to that parent.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) parentFragment;
        } else if (activity != null && activity instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) activity;
        } else {
            // When neither host implements the listener, attaching fails at once rather than on
            // the first click.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onActivityFromFragmentInteractionListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = (CallActivity) getActivity();

        // set items according to saved state compared with previous...
        if (savedInstanceState != null) {
            // Saved state is present, so this is a re-creation rather than a first launch.
            mInitialCreate = false;
        } else {
            mInitialCreate = true;
        }

        // set items according to passed in arguments compared with current...
        if (getArguments() != null) {
            // The framework restores the same arguments Bundle on re-creation, so this yields the
            // model given to newInstance.
            callModel = getArguments().getParcelable(ARG_CALL_MODEL);
            try {
                // A missing or unreadable model falls back to NOT_IN_USE through the catch.
                mCallState = callModel.getState();
            } catch (Exception e) {
                mCallState = SIPCallState.NOT_IN_USE;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = initUICompoments(inflater, container, savedInstanceState);
        return rootView;
    }

    private View initUICompoments(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.call_outgoing_screen_fragment, container, false);

        if (mInitialCreate) {
            mInitialCreate = false;
        }

        view_outgoing_call_status = (TextView) rootView.findViewById(R.id.outgoing_call_status);
        loud_speaker_option_button = (TextView) rootView.findViewById(R.id.speaker);
        transfer_option_button = (TextView) rootView.findViewById(R.id.transfer_call);
        add_call_button = (TextView) rootView.findViewById(R.id.add_call);
        display_name_outgoing = (TextView) rootView.findViewById(R.id.outgoing_caller_name);
        display_name_outgoing.setTypeface(Typeface.DEFAULT_BOLD);
        contact_image_outgoing = (ImageView) rootView.findViewById(R.id.incall_contactpic);
        hangup_button_outgoing_round = (ImageButton) rootView.findViewById(R.id.view_call_incall_hang_round);
        hangup_button_outgoing_rectangle = (Button) rootView.findViewById(R.id.view_call_incall_hang_rectangle);
        hangup_button_outgoing_rectangle.setTypeface(Typeface.DEFAULT_BOLD);
        swap_button_outgoing = (Button) rootView.findViewById(R.id.view_call_incall_swap);
        swap_button_outgoing.setTypeface(Typeface.DEFAULT_BOLD);

        loud_speaker_option_button.setOnClickListener(speakerOnClickListener);

        // The default label is the formatted dialled extension; it is replaced only when a contact
        // with a non-null display name is found.
        String displayMessage = CommonMethods.getFormatedPhoneNumber(callModel.getExtension(), getContext());
        // A contact lookup needs both a non-zero contact id and the contacts permission; otherwise
        // the screen shows only the number.
        if (callModel.getContactId() != 0 && PermissionUtil.checkContactsPermission(getContext())) {
            Bitmap profilePicture=null;
            contactData = AppCoreInstances.getSbSIPSDKCore().getContactInstance().getSingleContactInfoByID(String.valueOf(callModel.getContactId()));
            if (contactData != null) {
                if (contactData.getDisplayName() != null) {
                    displayMessage = contactData.getDisplayName();
                }
                try {
                    // An unreadable image URI is logged and leaves the picture null, so the name
                    // still shows without a photo.
                    profilePicture = AppCoreInstances.getSbSIPSDKCore().getContactInstance().imageUriToBitmap(contactData.getImageUri());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The picture is shown only if one was loaded and the call-screen contact image
                // setting is on; otherwise the image view keeps its layout visibility.
                if (profilePicture != null && AppSharedPreferences.getCallScreenContactImageSelection()) {
                    contact_image_outgoing.setVisibility(View.VISIBLE);
                    contact_image_outgoing.setImageBitmap(profilePicture);
                }
            }
        }

        display_name_outgoing.setText(displayMessage);
        // Status, buttons and speaker state are drawn only after every view field is looked up,
        // because these update methods read those fields.
        updateComponents();
        return rootView;
    }

    private void updateDualCallComponent() {
        // In dual-call mode the round hangup button is swapped for a rectangular one, leaving room
        // for a swap button beside it.
        if (callModel.isDualCall()) {
            if (hangup_button_outgoing_round != null) {
                hangup_button_outgoing_round.setVisibility(View.GONE);
            }
            if (hangup_button_outgoing_rectangle != null) {
                hangup_button_outgoing_rectangle.setVisibility(View.VISIBLE);
                hangup_button_outgoing_rectangle.setOnClickListener(hangupCallOnClickListener);
            }
            if (swap_button_outgoing != null) {
                // The swap button appears only when the account manager reports more than one
                // call; with a single call it is hidden.
                if (AppCoreInstances.getSIPAccountManager().getTotalCalls() > 1) {

                    // For the two excluded version types, the swap button is shown but made
                    // non-clickable and greyed, and no swap listener is attached.
                    if (SkylarVersion.type != SkylarVersionType.GODIRECT && SkylarVersion.type != SkylarVersionType.FALCONTALK) {
                        swap_button_outgoing.setVisibility(View.VISIBLE);
                        swap_button_outgoing.setOnClickListener(swapButtonOnClickListener);
                    } else {
                        swap_button_outgoing.setVisibility(View.VISIBLE);
                        swap_button_outgoing.setClickable(false);
                        swap_button_outgoing.setBackgroundColor(getResources().getColor(R.color.gray));
                    }

                } else {
                    swap_button_outgoing.setVisibility(View.GONE);
                }
            }

        } else {

            // Single-call case: only the round hangup button is visible and wired.
            if (swap_button_outgoing != null) {
                swap_button_outgoing.setVisibility(View.GONE);
            }
            if (hangup_button_outgoing_rectangle != null) {
                hangup_button_outgoing_rectangle.setVisibility(View.GONE);
            }
            if (hangup_button_outgoing_round != null) {
                hangup_button_outgoing_round.setVisibility(View.VISIBLE);
                hangup_button_outgoing_round.setOnClickListener(hangupCallOnClickListener);
            }

        }
    }

    private void updateComponents() {
        // Each step reads the current callModel, so onActivityInteraction assigns the new model
        // before calling this method.
        changeOutgoingStatus();
        updateDualCallComponent();
        updateSpeakerStatus();
    }

    private void changeOutgoingStatus() {
        // Any state without a case below falls to default and leaves the label as an empty string.
        mCallState = callModel.getState();
        String statusText = "";
        switch (mCallState) {
            case CALLING:
                statusText = "Calling...";
                break;
            case IN_COMING_CALL:
                statusText = "In Coming Call...";
                break;
            case REMOTE_RINGING:
                statusText = "Ringing...";
                break;
            case NOT_IN_USE:
                statusText = "Not In Use";
                break;
            case CALL_ENDED:
                statusText = "Call Ended";
                break;
            case CALL_FAILED:
                statusText = "Call Failed";
                break;
            default:
                break;
        }


        if (view_outgoing_call_status != null) {
            view_outgoing_call_status.setText(statusText);

        }
    }

    private void updateSpeakerStatus() {
        // Speaker on gives blue text with the active-on icon; speaker off gives white text with
        // the off icon. The icon goes in the top compound drawable slot, since the zeros clear the
        // other three.
        if (callModel.isSpeakerStatus()) {
            if (loud_speaker_option_button != null) {
                loud_speaker_option_button.setTextColor(getActivity().getResources().getColor(R.color.app_color_blue));
                loud_speaker_option_button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_speaker_active_on, 0, 0);
            }
        } else {
            if (loud_speaker_option_button != null) {
                loud_speaker_option_button.setTextColor(getActivity().getResources().getColor(com.sb.sdk.R.color.white));
                loud_speaker_option_button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_ic_speaker_active_off, 0, 0);
            }
        }
    }

    private boolean isSecureEnabled() {
        if(callModel.isSecuredVoice() && (callModel.getSecureCallProgress() == SecureCallProgress.ZRTP
                || callModel.getSecureCallProgress() == SecureCallProgress.SRTP) && !TextUtils.isEmpty(callModel.getSas()))
            return true;
        else
            return false;
    }

    private void sendResponseToParentActivity(int actionType) {
        // The keys call_screen_type, call_id and action_type form the contract with the listener,
        // and call_id names the call the action targets.
        Bundle bundle = new Bundle();
        // 1 marks the outgoing call screen
        bundle.putInt("call_screen_type", 1);
        bundle.putInt("call_id", callModel.getCallId());
        bundle.putInt("action_type", actionType);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    /**
     * Click listeners; action types: 0 hangup, 1 swap, 2 speaker off, 3 speaker on.
     */
    private final View.OnClickListener speakerOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Requests the opposite of the current state: 2 (off) when the speaker is on, 3 (on)
            // when it is off. The button's look is not changed here; it follows the model on the
            // next updateComponents.
            if (callModel.isSpeakerStatus()) {
                sendResponseToParentActivity(2);
            } else {
                sendResponseToParentActivity(3);
            }
        }
    };

    /**
     * Wired to whichever hangup button is visible, so both round and rectangular taps send action
     * 0.
     */
    private final View.OnClickListener hangupCallOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            sendResponseToParentActivity(0);
        }
    };


    /**
     * Attached only in dual-call mode when swapping is allowed; it sends action 1.
     */
    private final View.OnClickListener swapButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            sendResponseToParentActivity(1);
        }
    };

    @Override
    public void onActivityInteraction(Bundle bundle) {
        // The host sends the new model under the same ARG_CALL_MODEL key, and it is assigned
        // before the redraw so updateComponents reflects it.
        callModel = bundle.getParcelable(ARG_CALL_MODEL);
        updateComponents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the latest model pushed by the host, not the original argument, under
        // ARG_CALL_MODEL.
        outState.putParcelable(ARG_CALL_MODEL, callModel);
        super.onSaveInstanceState(outState);
    }


}
