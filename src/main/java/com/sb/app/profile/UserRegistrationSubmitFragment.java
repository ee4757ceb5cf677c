/*
 * Shows the sign-in form and hands the typed credentials to a listener. onCreateView binds the
 * fields and pre-fills the user name from the arguments. It also adds a layout listener that hides
 * the app name while the soft keyboard is up, which onDestroyView removes. The login button or
 * Enter on the password field runs inputDataValidation, which shows an error dialog for an empty
 * field. When both fields are filled, validateUserNamePassword saves the user name and sends a
 * UserLoginModel to the listener. onAttach picks the parent fragment as listener if it qualifies,
 * else the activity; onDetach clears it and hides the keyboard.
 */
package com.sb.app.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.util.DialogAlert;
import com.sb.sdk.usersigninmanager.model.UserLoginModel;
import com.sbsoftphonesdk.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UserRegistrationSubmitFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link UserRegistrationSubmitFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserRegistrationSubmitFragment extends Fragment {
    private static final String TAG = "UserSignInSubmit";
    private static final String ARG_PARAM_USER_NAME = "param_user_name";
    private TextView application_name, tvForgotPassword;
    private ImageView app_logo, goDirect_logo;
    private EditText edt_UserName, edt_Password;
    private Button btn_Login;

    /**
     * Fetched again on each Enter press in onSoftKeyboardDonePress.
     */
    InputMethodManager inputMethodManager;

    /**
     * Kept in a field so that onDestroyView can remove the same instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    private OnFragmentInteractionListener mParentOnFragmentInteractionListener;

    private String mParamUserName;

    public UserRegistrationSubmitFragment() {
        // Required empty public constructor
    }

    /**
     * The name may be empty when no previous user name was stored.
     */
    public static UserRegistrationSubmitFragment newInstance(String stringUserName) {
        UserRegistrationSubmitFragment fragment = new UserRegistrationSubmitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_USER_NAME, stringUserName);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created with the fragment, before any view exists; it reads the fields only when clicked.
     */
    View.OnClickListener btnLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!inputDataValidation())
                return;

            validateUserNamePassword();
        }
    };

    /**
     * Passes the current text, which may be empty; the label it is attached to is set GONE in
     * onCreateView.
     */
    View.OnClickListener forgotPasswordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String userName = edt_UserName.getText().toString();
            if(mParentOnFragmentInteractionListener != null) {
                mParentOnFragmentInteractionListener.onClickForgotPassword(userName);
            }
        }
    };



    /**
     * Checks for emptiness only, so whitespace counts as input. The both-empty case is tested
     * first so that it gets its own message; user name "a" with an empty password falls through to
     * the password_empty message.
     */
    private boolean inputDataValidation() {
        String userName = edt_UserName.getText().toString();
        String password = edt_Password.getText().toString();

        if(userName.isEmpty() && password.isEmpty()){
            customInputValidationDialog(AppCoreInstances.getAppContext().getResources().getString(R.string.input_empty_message),
                    AppCoreInstances.getAppContext().getResources().getString(R.string.sign_in_error_title));
            return false;
        }
        else if(userName.isEmpty()){
            customInputValidationDialog(AppCoreInstances.getAppContext().getResources().getString(R.string.email_empty),
                    AppCoreInstances.getAppContext().getResources().getString(R.string.sign_in_error_title));
            return false;
        }
        else if(password.isEmpty()){
            customInputValidationDialog(AppCoreInstances.getAppContext().getResources().getString(R.string.password_empty),
                    AppCoreInstances.getAppContext().getResources().getString(R.string.sign_in_error_title));
            return false;
        }

        return true;
    }

    /**
     * Needs the fragment to be attached, since getActivity() is dereferenced.
     */
    private void customInputValidationDialog(String message, String title) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogAlert dialog = new DialogAlert();

        Bundle bundle = new Bundle();
        bundle.putString("args_title", title);
        bundle.putString("args_message", message);
        bundle.putInt("args_type", 1);

        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "Sign Out Dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.user_registration_submit_fragment, container, false);
        edt_UserName = (EditText) view.findViewById(R.id.edt_user_name);
        edt_UserName.setHintTextColor(getResources().getColor(R.color.dark_gray_transparent));
        // Android default font
        edt_UserName.setTypeface(Typeface.DEFAULT);

        edt_Password = (EditText) view.findViewById(R.id.edt_user_password);
        edt_Password.setHintTextColor(getResources().getColor(R.color.dark_gray_transparent));
        // Android default font
        edt_Password.setTypeface(Typeface.DEFAULT);

        application_name = (TextView) view.findViewById(R.id.application_name);

        app_logo = (ImageView) view.findViewById(R.id.app_logo);
        tvForgotPassword = (TextView) view.findViewById(R.id.forgot_password);
        tvForgotPassword.setOnClickListener(forgotPasswordOnClickListener);
        // Hidden, so the forgot-password listener set above cannot be clicked.
        tvForgotPassword.setVisibility(View.GONE);
        // onSoftKeyboardDonePress is assigned by its field initializer when the fragment is
        // constructed, so it is already set here.
        if (onSoftKeyboardDonePress != null)
            edt_Password.setOnKeyListener(onSoftKeyboardDonePress);

        btn_Login = (Button) view.findViewById(R.id.button_login);
        btn_Login.setOnClickListener(btnLoginOnClickListener);

        if (getArguments() != null) {
            mParamUserName = getArguments().getString(ARG_PARAM_USER_NAME);
        }
        // Without arguments mParamUserName stays null, and setText shows an empty field.
        edt_UserName.setText(mParamUserName);
        // Runs on every layout pass of the tree, so the app name toggles as the keyboard opens and
        // closes.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Hide the application name while the soft keyboard is up
                if (isKeyboardShown(edt_UserName.getRootView())) {
                    application_name.setVisibility(View.GONE);
                } else {
                    application_name.setVisibility(View.VISIBLE);
                }
            }
        };
        edt_UserName.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The observer is fetched again and checked with isAlive(), because calling remove on a
        // dead ViewTreeObserver throws IllegalStateException.
        ViewTreeObserver observer = edt_UserName.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }
        mGlobalLayoutListener = null;
        super.onDestroyView();
    }


    /**
     * Key listeners receive both down and up events, and acting only on ENTER down gives one
     * submission per press. Both paths return false, so the EditText still handles the key itself.
     */
    private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key-down event on the "enter" button
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Perform action on key press
                inputMethodManager = (InputMethodManager) AppCoreInstances.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first, even when validation then fails.
                inputMethodManager.hideSoftInputFromWindow(edt_Password.getApplicationWindowToken(), 0);

                if (!inputDataValidation())
                    return false;

                validateUserNamePassword();
            }
            return false;
        }
    };

    /**
     * Compares how far the visible window frame ends above the root view's bottom with 128 dp
     * converted to pixels. At a density of 2.0 the threshold is 256 px. A root bottom of 1920 with
     * a frame bottom of 1200 gives 720 and counts as shown, while a difference of 0 does not.
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 128;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * The user name is saved and marked as set before any login result arrives, so the next form
     * pre-fills it even after a failed attempt. It is also passed to AppConstants through
     * setmUserPhoneNumber.
     */
    private void validateUserNamePassword(){
        String userName = edt_UserName.getText().toString();
        AppSharedPreferences.setUserName(userName);
        AppSharedPreferences.setIsUsernameSet(true);
        AppConstants.setmUserPhoneNumber(userName);
        String passWord = edt_Password.getText().toString();

        onButtonPressed(userName, passWord);
    }

    /**
     * Without an attached listener the credentials are dropped silently.
     */
    private void onButtonPressed(String userName, String password) {
        UserLoginModel userLoginModel = new UserLoginModel(userName, password);
        if (mParentOnFragmentInteractionListener != null) {
            mParentOnFragmentInteractionListener.onFragmentInteraction(userLoginModel);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Prefer the parent fragment as listener if it implements the interface,
        // otherwise the hosting activity must implement it.
        Fragment fragment = getParentFragment();
        // A parent fragment that implements the interface takes priority; getParentFragment() is
        // null when the fragment sits directly in an activity.
        if (fragment != null && fragment instanceof OnFragmentInteractionListener) {
            mParentOnFragmentInteractionListener = (OnFragmentInteractionListener) fragment;
        } else if (activity != null && activity instanceof OnFragmentInteractionListener) {
            mParentOnFragmentInteractionListener = (OnFragmentInteractionListener) activity;
        } else {
            // Neither the parent fragment nor the activity implements the interface, so attaching
            // fails.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentOnFragmentInteractionListener = null;
        // edt_Password is null if no view was ever created. Otherwise the keyboard is closed on
        // leaving the screen, through the application context's input manager.
        if (edt_Password != null) {
            InputMethodManager imm = (InputMethodManager) AppCoreInstances.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edt_Password.getWindowToken(), 0);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the credentials as a UserLoginModel, which the activity casts back.
         */
        void onFragmentInteraction(Parcelable parcelable);

        void onClickForgotPassword(String userName);
    }

}
