/*
 * Shows the enabled profiles in a list, or a no-active-account message when the list is empty, and
 * serves as the listener for the list's adapter. newInstance stores the list in the arguments, and
 * onCreate reads it back. onCreateView then builds an EnableListAdapter with this fragment as its
 * callback target. Row actions are forwarded to an OnProfileChangeListener found in onAttach,
 * while change flags go to the host activity captured in onResume.
 */
package com.sb.app.profile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.sdk.profilemanager.Profile;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;
import java.util.Timer;

/**
 * A simple {@link Fragment} subclass.
 */
public class EnabledListFragment extends Fragment
        implements ProfileListAdapterInterface, DeleteProfileFromList,
        EnableListAdapter.OnDefaultProfileChangeListener {
    /**
     * reference to current context.
     */
    private Context context;

    /**
     * list of enable profile.
     */
    private ArrayList<Profile> enableListProfiles;

    /**
     * reference to ListView of sb listing.
     */
    private ListView mEnableListView;

    /**
     * reference to TextView.
     */
    private TextView noActiveAccountMSG;

    /**
     * reference to {@link OnProfileChangeListener}.
     */
    private OnProfileChangeListener mListener;

    /**
     * reference to EnableListAdapter.
     */
    private EnableListAdapter mListAdapter;

    private static final String ARG_PARAM1 = "param1";

    private static final String ARG_PARAM2 = "param2";


    /**
     * the named parameter for extraction of enable profile list.
     */
    public static final String ARG_ENABLELIST_INFO = "enableProfile_info";

    private String mParam1;

    private String mParam2;


    private View view;

    private int connectionCheck_timer_delay = 1000;
    private int connectionCheck_timer_period = 2000;
    private Timer connectionCheck_timer;

    /**
     * The host activity is captured in onResume and stays null until then, yet onProfileChanged
     * calls it directly.
     */
    private DefaultProfileChangeListenerFragmentToActivity profileChangeListener;
    private Thread connectionCheckThread;

    public EnabledListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param enableProfilesList list of enabled profiles.
     * @return A new instance of fragment EnabledListFragment.
     */
    public static EnabledListFragment newInstance(ArrayList<Profile> enableProfilesList) {
        // The list travels as a parcelable array list in the fragment arguments, which the
        // framework restores when it recreates the fragment.
        EnabledListFragment fragment = new EnabledListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ENABLELIST_INFO, enableProfilesList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the list stays null, and onCreateView calls isEmpty on it, so the
        // fragment has to be created through newInstance.
        if (getArguments() != null) {
            enableListProfiles = getArguments().getParcelableArrayList(ARG_ENABLELIST_INFO);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment that implements OnProfileChangeListener takes priority over the
        // activity. If neither implements it, attaching fails with ClassCastException.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof OnProfileChangeListener) {
            mListener = (OnProfileChangeListener) parentFragment;
        } else if (activity != null && activity instanceof OnProfileChangeListener) {
            mListener = (OnProfileChangeListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement ProfileDetailsFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_enable_list, container, false);
        noActiveAccountMSG = (TextView) view.findViewById(R.id.no_active_account);
        mEnableListView = (ListView) view.findViewById(R.id.enable_listview);
        // The fragment passes itself because the adapter casts its listener to all three
        // interfaces this class implements.
        mListAdapter = new EnableListAdapter(context, enableListProfiles, this);
        // When the list is empty, the ListView is hidden and never receives the adapter, although
        // the adapter is still created.
        if (enableListProfiles.isEmpty()) {
            mEnableListView.setVisibility(View.GONE);
            noActiveAccountMSG.setVisibility(View.VISIBLE);
        } else {
            mEnableListView.setAdapter(mListAdapter);
            noActiveAccountMSG.setVisibility(View.GONE);
            mEnableListView.setVisibility(View.VISIBLE);
        }
        // Cancelled in onDestroyView and onDestroy.
        connectionCheck_timer = new Timer();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This cast throws ClassCastException if the host activity does not implement
        // DefaultProfileChangeListenerFragmentToActivity.
        profileChangeListener = (DefaultProfileChangeListenerFragmentToActivity) getActivity();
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
        if (connectionCheck_timer != null) {
            connectionCheck_timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectionCheck_timer.cancel();
    }

    /**
     * Starts the service availability task.
     */
    public void connectionCheck() {
        new ServiceAvailabilityThread().execute();
    }

    @Override
    public void onUpdateProfile(Profile profile) {
        // Forwarding is skipped once onDetach has cleared mListener.
        if (mListener != null) {
            mListener.onUpdateProfileState(profile);
        }
    }

    @Override
    public void registerActiveProfile(Profile profile) {
        // This and the callbacks below hand the profile on unchanged to the matching
        // OnProfileChangeListener method.
        mListener.onRegisterProfile(profile);
    }

    @Override
    public void unregisterActiveProfile(Profile profile) {
        mListener.onUnregisterProfile(profile);
    }

    @Override
    public void setDefaultProfile(Profile profile) {
        mListener.onSetDefaultProfile(profile);
    }

    @Override
    public void deleteProfileFromList(Profile profile) {
        mListener.onRemoveProfile(profile);
    }

    @Override
    public void onProfileChanged(boolean isProfileStatusChangedEvent) {
        // Relays the adapter's flag to the host activity; EnableListAdapter always sends true.
        profileChangeListener.isProfileChanged(isProfileStatusChangedEvent);
    }

    @Override
    public boolean isCallInProgress() {
        // Always reports that no call is in progress.
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to its host after detaching.
        mListener = null;
    }

    /**
     * Its background step does no work. The useful part is onPostExecute, which AsyncTask runs on
     * the main thread, where the adapter is refreshed.
     */
    class RefreshListOnRegChange extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    class ServiceAvailabilityThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * The host activity implements this to learn that a row action changed a profile.
     */
    public interface DefaultProfileChangeListenerFragmentToActivity {
        public void isProfileChanged(boolean isProfileStatusChangedEvent);
    }
}
