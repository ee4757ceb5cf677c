/*
 * Shows the incoming-call screen for one call, whose CallModel arrives as a parcelable argument.
 * When the view is built it shows the caller, using the contact's name and photo when they can be
 * found. The answer and hang-up buttons report back to a listener, which is the parent fragment if
 * it implements the interface and otherwise the hosting activity. Answering first needs microphone
 * permission. If that permission is missing, the tap starts a permission request instead, and the
 * user must tap answer again once it is granted.
 */
package com.sb.app.call;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.application.OnFragmentFromActivityInteractionListener;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

import java.io.IOException;

public class IncomingCallFragment extends Fragment implements OnFragmentFromActivityInteractionListener {

    private static final String TAG = IncomingCallFragment.class.getSimpleName();

    /**
     * True only when the fragment was created without saved state. initUIComponents clears it the
     * first time a view is built.
     */
    private Boolean mInitialCreate;
    private ImageButton hangupButton;
    private ImageButton answareButton;
    private ImageView contactImage;
    private TextView incomingExtention;
    private TextView contactName;
    private View rootView;

    private SoftPhoneContactModel contactData;

    public static final String ARG_CALL_MODEL = "call_model";

    private CallModel callModel;
    /**
     * The hosting activity, cast in onCreate. The permission code uses it to toggle
     * doStartBackToCallWidget.
     */
    private CallActivity parent;
    private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;

    public IncomingCallFragment() {
    }

    /**
     * Puts the model in the arguments bundle so it is restored when the system recreates the
     * fragment. onCreate reads it back under the same key.
     */
    public static IncomingCallFragment newInstance(CallModel callModel) {
        IncomingCallFragment fragment = new IncomingCallFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CALL_MODEL, callModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks for the listener on the parent fragment first and then on the activity. If neither
     * implements it, attaching fails with a ClassCastException, so the fragment cannot run without
     * a listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Fragment parent = getParentFragment();
        if (parent != null && parent instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) parent;
        } else if (activity != null && activity instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach, so a button click after detach would find no listener to call.
        onActivityFromFragmentInteractionListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast fails if the fragment is hosted by any activity other than CallActivity.
        parent = (CallActivity) getActivity();

        if (savedInstanceState != null) {
            mInitialCreate = false;
        } else {
            mInitialCreate = true;
        }

        if (getArguments() != null) {
            callModel = getArguments().getParcelable(ARG_CALL_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = initUIComponents(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * With the microphone granted, the tap reports action 0 (answer). Without it, the tap only
     * requests the permission and does not answer.
     */
    View.OnClickListener answerButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(PermissionUtil.checkMicrophonePermission(getContext())){
                sendResponseToParentActivity(0);
            }else {
                requestMicrophonePermissions();
            }

        }
    };

    View.OnClickListener hangupButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(1);
        }
    };

    /**
     * callModel must already be set from the arguments, because the extension is read without a
     * null check. The text falls back to the formatted extension. It becomes the contact's display
     * name only when the call carries a non-zero contact id, the contacts permission is granted
     * and the lookup returns a contact.
     */
    private View initUIComponents(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.call_incoming_screen_fragment, container, false);
        if (mInitialCreate) {
            // Initial creation.
            mInitialCreate = false;
        }

        contactImage = (ImageView) rootView.findViewById(R.id.incomingcall_bg);

        answareButton = (ImageButton) rootView.findViewById(R.id.incoming_answare_button_in);
        answareButton.setOnClickListener(answerButtonClickListener);

        hangupButton = (ImageButton) rootView.findViewById(R.id.incoming_hangup_button);
        hangupButton.setOnClickListener(hangupButtonClickListener);

        incomingExtention = (TextView) rootView.findViewById(R.id.incoming_caller_number_lebel);
        incomingExtention.setTypeface(Typeface.DEFAULT_BOLD);
        // Example: a call from an unknown number (contact id 0) skips the block below and shows
        // just this formatted number.
        String showingNumber = CommonMethods.getFormatedPhoneNumber(callModel.getExtension(),getContext());

        if(callModel.getContactId() != 0 && PermissionUtil.checkContactsPermission(getContext())){

            AppCoreInstances.getSbSIPSDKCore();
            contactData = SdkCore.getContactInstance().getSingleContactInfoByID(String.valueOf(callModel.getContactId()));

            Bitmap profiletbitmap = null;

            if(contactData != null) {
                showingNumber = "" + contactData.getDisplayName();

                // If the photo fails to load with an IOException, the bitmap stays null and the
                // layout's default background is kept.
                try {
                    AppCoreInstances.getSbSIPSDKCore();
                    profiletbitmap = SdkCore.getContactInstance().imageUriToBitmap(contactData.getImageUri());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }


            // The photo replaces the background only when it loaded and the user setting for
            // contact images on the call screen is enabled.
            if((profiletbitmap != null) && AppSharedPreferences.getCallScreenContactImageSelection()) {
                contactImage.setImageBitmap(profiletbitmap);

                contactImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }


        }


        incomingExtention.setText(showingNumber);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key used for the arguments.
        outState.putParcelable(ARG_CALL_MODEL, callModel);
        super.onSaveInstanceState(outState);
    }

    /**
     * Packs the call id and the chosen action into a bundle for the listener. The action is 0 for
     * answer and 1 for hang-up, and the screen type is always 0 here.
     */
    private void sendResponseToParentActivity(int action_type) {
        Bundle args = new Bundle();
        args.putInt("call_screen_type", 0);
        args.putInt("call_id", callModel.getCallId());
        args.putInt("action_type", action_type);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(args);
    }

    /**
     * Asks for the phone permissions straight away only when none of the three needs a rationale.
     * Otherwise it first shows an indefinite snackbar, and the request runs when the user taps OK.
     * Request code 4 marks the phone group in onRequestPermissionsResult.
     */
    private void requestPhonePermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.USE_SIP)
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            ActivityCompat.requestPermissions(getActivity(), PermissionUtil.PERMISSIONS_PHONE, 4);

        } else {
            Log.i(TAG, "Displaying phone permission rationale to provide additional context.");

            Snackbar.make(rootView, R.string.permission_phone_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(getActivity(), PermissionUtil.PERMISSIONS_PHONE, 4);
                        }
                    })
                    .show();
        }
    }

    /**
     * Uses the fragment's own requestPermissions, so the result comes back to this fragment under
     * request code 3. doStartBackToCallWidget is cleared before each request, whether the
     * rationale snackbar is shown or not.
     */
    private void requestMicrophonePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Displaying microphone permission rationale to provide additional context.");

            Snackbar.make(rootView, R.string.permission_microphone_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(parent != null)
                            parent.doStartBackToCallWidget = false;
                            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
                        }
                    })
                    .show();
        } else {
            if(parent != null)
            parent.doStartBackToCallWidget = false;
            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Restored on any permission result before the request code is checked. This undoes the
        // flag cleared before the request.
        if (parent != null)
            parent.doStartBackToCallWidget = true;

        if (requestCode == 3) {
            Log.i(TAG, "Received response for microphone permissions request.");

            // A grant only shows a snackbar and does not answer the call.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(rootView, R.string.permission_granted_microphone, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(rootView, R.string.permission_not_granted_microphone, Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4) {
            Log.i(TAG, "Received response for phone permissions request.");

            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(rootView, R.string.permission_available_phone, Snackbar.LENGTH_SHORT).show();
            } else {
                Log.i(TAG, "Phone permissions were NOT granted.");
                Snackbar.make(rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }

        } else {
            // Any other request code is passed to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityInteraction(Bundle data) {

    }
}
