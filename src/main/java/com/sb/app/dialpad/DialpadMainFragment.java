/*
 * Shows a phone dial pad whose keys play a tone and insert characters into an EditText (the number
 * plate), reformatting the text as a phone number after each edit. A TextWatcher copies the plate
 * text into dialedNumber and refreshes the delete and add-contact buttons, using a contact lookup
 * by number. Pressing call either recalls the last dialed number into an empty plate or clears the
 * plate and passes the number to the listener resolved in onAttach. A static Handler, created in
 * onAttach and cleared in onDetach, lets other code post messages that reset the call icon,
 * refresh the profile menu item or refresh the plate buttons. onAttach must run before
 * onCreateView, and the views must exist before onResume or most handler messages touch them.
 */
package com.sb.app.dialpad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.call.CallModel;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;
import com.sbsoftphonesdk.R;

/**
 * Implements Handler.Callback so that messages posted to the static handler are passed to
 * handleMessage on the thread whose Looper the Handler was created with in onAttach.
 */
public class DialpadMainFragment extends Fragment implements Handler.Callback {

    private static final String TAG = "DialpadMainFragment";

    /**
     * Copy of the plate text, written only by afterTextChanged. It starts empty rather than null
     * so that the length check in onResume works before anything is typed.
     */
    private String dialedNumber = "";
    private CallModel callModel;

    private EditText numberPlate;
    private ImageView backButton, addContactButton;
    private LinearLayout key_1, key_2, key_3, key_4, key_5, key_6, key_7, key_8,  key_9, key_0, key_star, key_hash;
    private ImageButton call_key;

    private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;
    /**
     * Set by the call button just before sendResponseToParentActivity, which sends it as
     * "dial_number".
     */
    private String extensionToCall;
    /**
     * Captured in onCreateOptionsMenu and null until then; updateMenuItem checks for null before
     * using it.
     */
    private MenuItem userProfile;

    private View dialpadMainFragmentView, dialPadDivider;
    private Context context = getActivity();

    /**
     * Static, so only one Handler exists for the class. It belongs to the most recently attached
     * instance and is null once that instance detaches.
     */
    private static Handler dialPadHandler;

    /**
     * Returns null while no instance is attached, so callers must check before posting.
     */
    public static Handler getHandler() {
        return dialPadHandler;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Handler(this) binds to the Looper of the thread running onAttach and sends messages to
        // handleMessage below.
        dialPadHandler = new Handler(this);
        // A parent fragment that implements the listener takes priority over the activity. When
        // neither implements it, attaching fails with ClassCastException.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) parentFragment;
        } else if (activity != null && activity instanceof OnActivityFromFragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (OnActivityFromFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both references are dropped so the static handler no longer points at a detached
        // fragment and no interaction is sent after detach.
        dialPadHandler = null;
        onActivityFromFragmentInteractionListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated before listeners are wired, because initUIComponentsEvents
        // dereferences every view field. setHasOptionsMenu then causes onCreateOptionsMenu to be
        // called.
        dialpadMainFragmentView = initDialpadMainFragment(inflater, container, savedInstanceState);
        initUIComponentsEvents();
        setHasOptionsMenu(true);
        return dialpadMainFragmentView;
    }

    private View initDialpadMainFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        dialpadMainFragmentView = inflater.inflate(R.layout.dialpad_fragment, container, false);
        numberPlate = (EditText) dialpadMainFragmentView.findViewById(R.id.number_plate_edit_text);
        backButton = (ImageView) dialpadMainFragmentView.findViewById(R.id.button_del);
        addContactButton = (ImageView) dialpadMainFragmentView.findViewById(R.id.contact_add);
        dialPadDivider = dialpadMainFragmentView.findViewById(R.id.dialpad_divider);
        key_1 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_1);
        key_2 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_2);
        key_3 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_3);
        key_4 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_4);
        key_5 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_5);
        key_6 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_6);
        key_7 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_7);
        key_8 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_8);
        key_9 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_9);
        key_0 = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_0);
        key_star = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_star);
        key_hash = (LinearLayout) dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_asterisk);
        call_key = (ImageButton) dialpadMainFragmentView.findViewById(R.id.dialer_call_button);

        return dialpadMainFragmentView;
    }

    private void initUIComponentsEvents() {

        backButton.setOnClickListener(btnDeleteOnClickListener);
        backButton.setOnLongClickListener(btnDeleteOnLongClickListener);
        numberPlate.addTextChangedListener(onTextChanged);
        addContactButton.setOnClickListener(btnAddContactOnClickListener);

        // Without contacts permission the add-contact button starts invisible. onResume and
        // updateDialpadNumberPlate check the permission again later.
        if (!PermissionUtil.checkContactsPermission(getContext())) {
            addContactButton.setVisibility(View.INVISIBLE);
        }

        key_1.setOnClickListener(new CustomOnClickListener("1"));
        key_2.setOnClickListener(new CustomOnClickListener("2"));
        key_3.setOnClickListener(new CustomOnClickListener("3"));
        key_4.setOnClickListener(new CustomOnClickListener("4"));
        key_5.setOnClickListener(new CustomOnClickListener("5"));
        key_6.setOnClickListener(new CustomOnClickListener("6"));
        key_7.setOnClickListener(new CustomOnClickListener("7"));
        key_8.setOnClickListener(new CustomOnClickListener("8"));
        key_9.setOnClickListener(new CustomOnClickListener("9"));
        key_0.setOnClickListener(new CustomOnClickListener("0"));
        key_star.setOnClickListener(new CustomOnClickListener("*"));
        key_hash.setOnClickListener(new CustomOnClickListener("#"));
        // Only the zero key has a long-press action. Because that listener returns true, the
        // ordinary click does not follow, so a long press inserts "+" without a tone or a "0".
        key_0.setOnLongClickListener(long_press_zero);

        call_key.setOnClickListener(btnCallOnClickListener);
        numberPlate.setOnLongClickListener(numberPlateOnLongClickListener);
        // Let the number plate handle touches while keeping the soft keyboard hidden
        numberPlate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent me) {
                // The view processes the touch itself first, so cursor placement still works.
                // Returning true consumes the event so it is not handled a second time.
                v.onTouchEvent(me);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        });
    }

    private View.OnLongClickListener long_press_zero = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Goes through the same insert-and-format path as a key press. For example, plate "12"
            // with no cursor set becomes "12+" before formatting.
            appendText("+");
            return true;
        }
    };

    private View.OnLongClickListener numberPlateOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Makes the cursor and text selection available for copy or paste. Returning false
            // lets the EditText's own long-click handling, such as the selection menu, run
            // afterwards.
            numberPlate.setCursorVisible(true);
            numberPlate.setTextIsSelectable(true);
            return false;
        }
    };

    /**
     * One instance per key; each holds the character its key inserts.
     */
    private class CustomOnClickListener implements View.OnClickListener {

        private String mAppends;

        public CustomOnClickListener(String appendChar) {
            this.mAppends = appendChar;
        }

        @Override
        public void onClick(View v) {
            AppCoreInstances.getSbSIPSDKCore();
            // The tone is selected by the same character string that is then inserted.
            SdkCore.getSoundManager().startDialPadKeyTone(mAppends);
            appendText(mAppends);
        }
    }

    /**
     * Inserts at the selection start, but a position of 0 or -1 falls back to the end, so a
     * character is never inserted at the front. For example, "555" with the cursor at 1 plus "2"
     * gives "5255", while a cursor at 0 gives "5552". The result is then formatted, and the cursor
     * always ends at the end of the text.
     */
    private void appendText(String appendChar) {
        // The cursor is hidden on each key press; a long press on the plate shows it again.
        numberPlate.setCursorVisible(false);

        int cursorPosition = numberPlate.getSelectionStart();
        if (cursorPosition <= 0) {
            cursorPosition = numberPlate.length();
        }
        StringBuffer str = new StringBuffer(numberPlate.getText().toString());
        str.insert(cursorPosition, appendChar);

        String formattedNum = CommonMethods.getFormatedPhoneNumber(str.toString(), getContext());
        // When the formatter returns null or empty, the unformatted string is kept so a keystroke
        // is never lost.
        if (formattedNum == null || formattedNum.isEmpty())
            formattedNum = str.toString();

        // setText triggers afterTextChanged, which updates dialedNumber and the top buttons.
        numberPlate.setText(formattedNum);
        numberPlate.setSelection(formattedNum.length());
    }

    private final View.OnClickListener btnDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Removes the last character of the trimmed text, whatever the cursor position. For
            // example, "12" becomes "1" and is then reformatted.
            String currentNumeric = CommonMethods.trimingStringBig(numberPlate.getText().toString());
            // When one character is left, the buttons are hidden before the text becomes empty.
            if (currentNumeric.length() == 1) {
                hideTopContainer();
            }
            // An empty plate is left unchanged.
            if (currentNumeric.length() > 0) {
                StringBuffer str = new StringBuffer(currentNumeric);
                str.deleteCharAt(currentNumeric.length() - 1);
                String formattedNum = CommonMethods.getFormatedPhoneNumber(str.toString(), getContext());
                if (formattedNum == null || formattedNum.isEmpty())
                    formattedNum = str.toString();

                numberPlate.setText(formattedNum);
                numberPlate.setSelection(formattedNum.length());
                numberPlate.setCursorVisible(false);
            }
        }
    };

    private View.OnLongClickListener btnDeleteOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Clears the whole plate; the watcher then takes the empty branch and hides the top
            // buttons. Returning true stops the single-character delete from also running.
            numberPlate.setText("");
            numberPlate.setCursorVisible(false);
            return true;
        }
    };

    private TextWatcher onTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for every change, including programmatic setText calls made elsewhere in this
            // class.
            dialedNumber = s.toString();
            updateDialpadNumberPlate();
        }
    };

    /**
     * With empty text it hides the buttons and returns. Otherwise it shows them, and when contacts
     * permission is granted it looks up the number. A null contact ID means the number is not
     * stored, so add-contact is active; a known number gets the inactive icon and is not
     * clickable.
     */
    private void updateDialpadNumberPlate() {
        if (dialedNumber == null || dialedNumber.isEmpty()) {
            hideTopContainer();
            return;
        }
        int length = dialedNumber.toString().length();

        String strContactID = null;
        // The lookup only runs with contacts permission; without it strContactID stays null and
        // the button is hidden below.
        if (PermissionUtil.checkContactsPermission(getContext())) {
            AppCoreInstances.getSbSIPSDKCore();
            strContactID = SdkCore.getContactInstance().getContactIDByPhoneNumber(dialedNumber);
        }

        if (length > 0) {
            showTopContainer();
            backButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_dialpad_delete_number_inactive));
            backButton.setFocusable(true);

            if (PermissionUtil.checkContactsPermission(getContext())) {
                if (strContactID == null) {
                    addContactButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_contact_ic_active));
                    addContactButton.setClickable(true);
                } else {
                    addContactButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_contact_ic_inactive));
                    addContactButton.setClickable(false);
                }
            } else {
                addContactButton.setVisibility(View.INVISIBLE);
                addContactButton.setClickable(false);
            }

            // Text longer than 3 characters is reformatted. setText is only called when the
            // formatted text differs from dialedNumber, because setText fires afterTextChanged
            // again; equal text therefore ends that recursion.
            if (length > 3) {
                String formattedNum = CommonMethods.getFormatedPhoneNumber(numberPlate.getText().toString(), getContext());
                String currentNumeric = dialedNumber.toString();
                if (!((currentNumeric.equals(formattedNum)))) {
                    numberPlate.setText(formattedNum);
                    numberPlate.setSelection(numberPlate.getText().length());
                }
            }

        } else {
            hideTopContainer();
        }
    }

    /**
     * Needs microphone permission, otherwise it requests it. With an empty plate it fills in the
     * last dialed number and does not call, so a second press dials. With text present it stores
     * the number, clears the plate and sends action_type 1.
     */
    View.OnClickListener btnCallOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (PermissionUtil.checkMicrophonePermission(getContext())) {
                String strExtension = CommonMethods.trimingStringBig(numberPlate.getText().toString());
                if ((strExtension == null) || (strExtension.length() == 0)) {
                    String lastDialedNumber;
                    // This version type reads the last dialed number from its own store.
                    if (SkylarVersion.type == SkylarVersionType.AVIATION) {
                        lastDialedNumber = AppSharedPreferences.getLastDialedNumberAviation();
                    } else {
                        lastDialedNumber = AppSharedPreferences.getLastDialedNumber();
                    }
                    numberPlate.setText(CommonMethods.getFormatedPhoneNumber(lastDialedNumber, getContext()));
                } else {
                    numberPlate.setText("");
                    // The number is taken from strExtension, which was read before the plate was
                    // cleared.
                    extensionToCall = strExtension;
                    sendResponseToParentActivity(1);
                }
            } else {
                requestMicrophonePermissions();
            }
        }
    };

    /**
     * Opens the system insert-or-edit contact screen with the plate text prefilled as the phone
     * number. Nothing happens when the plate is empty.
     */
    View.OnClickListener btnAddContactOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String number = numberPlate.getText().toString();
            if (number.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                // This extra asks the contacts app to return once the contact is saved.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                // Request code 100 is the value checked in onActivityResult.
                getActivity().startActivityForResult(intent, 100);
            }
        }
    };

    private void updateMenuItem() {
        // The menu may not be inflated yet when a message with action 7 arrives.
        if (userProfile == null) return;
        // Follows the same rules as onCreateOptionsMenu: only GODIRECT and FALCONTALK show the
        // item, and for FALCONTALK in cabin mode only once a cabin account is configured.
        if (SkylarVersion.type != SkylarVersionType.GODIRECT && SkylarVersion.type != SkylarVersionType.FALCONTALK) {
            userProfile.setVisible(false);
        } else if (SkylarVersion.type == SkylarVersionType.FALCONTALK && SdkSharedPreferences.getIsCabinMode()) {
            userProfile.setVisible(SdkSharedPreferences.getIsCabinAccountConfigured());
        } else {
            userProfile.setVisible(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code used by the add-contact button is handled; after a successful save
        // the watcher is registered on the plate.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                numberPlate.addTextChangedListener(onTextChanged);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The Bundle carries the action code and the stored number. The listener must be non-null,
     * which holds only between onAttach and onDetach.
     */
    private void sendResponseToParentActivity(int actionType) {
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", actionType);
        bundle.putString("dial_number", extensionToCall);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    private void requestMicrophonePermissions() {
        // When a rationale is due, a Snackbar stays up until OK is pressed and then requests
        // permission with code 3. That code matches the microphone branch of
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {

            Snackbar.make(dialpadMainFragmentView, R.string.permission_microphone_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
                        }
                    })
                    .show();

        } else {
            ActivityCompat.requestPermissions(getActivity(), PermissionUtil.PERMISSIONS_MICROPHONE, 3);
        }
    }

    private void requestPhonePermissions() {
        // A rationale is shown if any one of the three phone permissions needs one. The request
        // uses code 4, matching the second branch of onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.USE_SIP) ||
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS)) {

            Snackbar.make(dialpadMainFragmentView, R.string.permission_phone_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(PermissionUtil.PERMISSIONS_PHONE, 4);
                        }
                    })
                    .show();

        } else {
            requestPermissions(PermissionUtil.PERMISSIONS_PHONE, 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 3 and 4 only report the outcome in a Snackbar and do not retry the call; any other
        // code goes to super.
        if (requestCode == 3) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(dialpadMainFragmentView, R.string.permission_granted_microphone, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(dialpadMainFragmentView, R.string.permission_not_granted_microphone, Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Snackbar.make(dialpadMainFragmentView, R.string.permission_available_phone, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(dialpadMainFragmentView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A global transfer flag switches the call button to the transfer icon. A handler message
        // with action 1 sets the normal icon back.
        if (AppConstants.isFromTransfer) {
            call_key.setImageDrawable(getResources().getDrawable(R.drawable.call_ic_transfer));
        } else {
            call_key.setImageDrawable(getResources().getDrawable(R.drawable.dialpad_ic_call_button));
        }

        // Permission is checked again on resume because it may have changed while the fragment was
        // in the background. With a number present, the contact lookup runs again to choose the
        // add-contact icon.
        if (!PermissionUtil.checkContactsPermission(getContext())) {
            addContactButton.setVisibility(View.INVISIBLE);
            addContactButton.setClickable(false);
        } else if (dialedNumber.toString().length() > 0) {
            addContactButton.setVisibility(View.VISIBLE);
            addContactButton.setClickable(true);

            if (dialedNumber == null || dialedNumber.isEmpty()) {
                return;
            }
            AppCoreInstances.getSbSIPSDKCore();
            String strContactID = SdkCore.getContactInstance().getContactIDByPhoneNumber(dialedNumber);

            if (strContactID == null) {
                addContactButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_contact_ic_active));
                addContactButton.setClickable(true);
            } else {
                addContactButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_contact_ic_inactive));
                addContactButton.setClickable(false);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Only what == 3 is handled, with action_type read from the message data. Action 1
        // restores the call icon (guarded in case the views do not exist yet), 7 refreshes the
        // profile menu item, 6 refreshes the plate buttons, and any other value is ignored.
        // Returning false lets the Handler's own handleMessage run as well.
        if (msg.what == 3) {
            int consumedActionType = msg.getData().getInt("action_type");
            switch (consumedActionType) {
                case 1:
                    if (call_key != null) {
                        call_key.setImageDrawable(getResources().getDrawable(R.drawable.dialpad_ic_call_button));
                    }
                    break;

                case 7:
                    updateMenuItem();
                    break;

                case 6:
                    updateDialpadNumberPlate();
                    break;
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dialpad, menu);
        // The item is kept so updateMenuItem can change its visibility later under the same rules.
        userProfile = menu.findItem(R.id.user_profiles);

        // Visibility depends on the version type. For one type in cabin mode, the item is shown
        // only once a cabin account is configured.
        if (SkylarVersion.type == SkylarVersionType.GODIRECT) {
            userProfile.setVisible(true);
        } else if (SkylarVersion.type == SkylarVersionType.FALCONTALK) {
            if (SdkSharedPreferences.getIsCabinMode()) {
                userProfile.setVisible(SdkSharedPreferences.getIsCabinAccountConfigured());
            } else {
                userProfile.setVisible(true);
            }
        } else {
            userProfile.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens profile selection but still returns the result of super, so other handlers are not
        // blocked.
        if (item.getItemId() == R.id.user_profiles) {
            showUserProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showUserProfile() {
        // The global flag is set before the drawer opens, and the selection listener is then
        // installed. This relies on MainActivity's static drawer layout already existing.
        AppConstants.profileSelection = true;
        MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
        MainActivity.setNavigationDrawerAccountSelectionListener();
    }

    private void showTopContainer() {
        // Showing enables clicking on add-contact and focus on delete.
        addContactButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        addContactButton.setClickable(true);
        backButton.setFocusable(true);
    }

    private void hideTopContainer() {
        // INVISIBLE rather than GONE keeps the buttons' layout space, so the plate does not shift.
        // The delete button also loses focusability.
        addContactButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        addContactButton.setClickable(false);
        backButton.setFocusable(false);
    }
}
