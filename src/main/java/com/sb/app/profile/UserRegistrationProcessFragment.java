/*
 * Carries out a single login or logout through a UserLoginManager and reports the outcome to the
 * hosting activity. newInstance stores the user name, the password and a flag in the arguments.
 * onCreate reads them and builds the manager with this fragment as its event listener. Only when
 * there is no saved state does it call login if the flag is set, or logout with the stored session
 * id otherwise. The manager answers through onUserLoginEvent, which on success records session
 * data in shared preferences and then forwards the response code to the listener bound in onAttach
 * and cleared in onDetach.
 */
package com.sb.app.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.util.ApplicationHelper;
import com.sbsoftphonesdk.R;

import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UserRegistrationProcessFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link UserRegistrationProcessFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserRegistrationProcessFragment extends Fragment implements OnUserLoginEventListener {

    private static final String ARG_PARAM_USER_NAME = "param_user_name";
    private static final String ARG_PARAM_PASSWORD = "param_password";
    private static final String ARG_PARAM_PROCESS = "param_process";
    private static Context context;
    private String mParamUserName, mParamPassword;
    private boolean mParamProcess;
    private OnFragmentInteractionListener mParentOnFragmentInteractionListener;
    private static String TAG="LoginModule";

    /**
     * Created once per fragment instance in onCreate; this fragment receives its events.
     */
    private UserLoginManager userLoginManager;

    public UserRegistrationProcessFragment() {
    }

    /**
     * signInProcess chooses login (true) or logout (false) when the fragment is created.
     */
    public static UserRegistrationProcessFragment newInstance(String stringUserName, String password, boolean  signInProcess) {
        UserRegistrationProcessFragment fragment = new UserRegistrationProcessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_USER_NAME, stringUserName);
        args.putString(ARG_PARAM_PASSWORD, password);
        args.putBoolean(ARG_PARAM_PROCESS, signInProcess);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "UserRegistrationProcessFragment :: onCreate()");

        // Without arguments the fields stay null and the flag stays false, which leads to the
        // logout branch.
        if (getArguments() != null) {
            mParamUserName = getArguments().getString(ARG_PARAM_USER_NAME);
            mParamPassword = getArguments().getString(ARG_PARAM_PASSWORD);
            mParamProcess=getArguments().getBoolean(ARG_PARAM_PROCESS);
        }
        if(userLoginManager==null){
            // getActivity() is available here because onAttach runs before onCreate.
            userLoginManager =new UserLoginManagerImpl(getActivity());
            userLoginManager.setOnUserEventListener(this);
        }

        // A saved state means the fragment is being recreated, so the request is not sent a second
        // time.
        if(savedInstanceState==null){
            if(mParamProcess){
                userLoginManager.login(mParamUserName, mParamPassword, false);
            }else{
                // Any exception from reading the session id or logging out is only printed;
                // nothing is forwarded to the host from here.
                try {
                    userLoginManager.logout(AppSharedPreferences.getSessionId());
                }catch (Exception e){e.printStackTrace();}
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.user_registration_process_fragment, container, false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener, otherwise attaching fails with a
            // ClassCastException naming the activity.
            mParentOnFragmentInteractionListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that an event arriving after detach is dropped by the null check in
        // onUserLoginEvent.
        mParentOnFragmentInteractionListener = null;
    }

    /**********************************************************************************************
     *
     * OnUserLoginEventListener
     *
     * *******************************************************************************************/
    @Override
    public void onUserLoginEvent(boolean signInStatus,
                                 UserRegistrationResponseCode userRegistrationResponseCode, boolean result) {

        Log.d(TAG, "userRegistrationResponseCode: "+userRegistrationResponseCode+", status: "+signInStatus);

        // Session data is written only on a successful sign-in. It covers a session id taken from
        // the thread CPU clock, the current time converted by ApplicationHelper as the last sync
        // time, and the password passed in.
        if(signInStatus){
            AppSharedPreferences.setSessionId(String.valueOf(SystemClock.currentThreadTimeMillis()));
            Date date=new Date();
            date.setTime(System.currentTimeMillis());
            AppSharedPreferences.setLastSyncTime(ApplicationHelper.getJavaToUnixTimestamp(date.getTime()));
            AppSharedPreferences.setUserPassword(mParamPassword);
        }

        // The code is forwarded whether sign-in succeeded or not; the host decides what to show.
        if(mParentOnFragmentInteractionListener!=null){
            mParentOnFragmentInteractionListener.onFragmentInteraction(userRegistrationResponseCode);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(UserRegistrationResponseCode userRegistrationResponseCode);
    }

}
