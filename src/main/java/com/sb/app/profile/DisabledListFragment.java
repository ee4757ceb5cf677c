/*
 * Shows the user's disabled profiles in a list, or a message when there are none, and relays the
 * adapter's row actions to the host. The fragment serves as both listener interfaces of
 * DisableListAdapter: enabling a profile goes out as onUpdateProfileState and deleting as
 * onRemoveProfile on the OnProfileChangeListener found in onAttach. fromRefreshListOnRegChange
 * re-applies the empty-or-list choice against the current contents of the list.
 */
package com.sb.app.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.sdk.profilemanager.Profile;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DisabledListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DisabledListFragment extends Fragment implements ProfileListAdapterInterface, DeleteProfileFromList {
    /**
     * Bundle key for the disabled profiles passed to newInstance and read back in onCreate.
     */
    public static final String ARG_DISABLELIST_INFO = "enableProfile_info";

    private Context context;

    private ListView mDisableListView;
    private DisableListAdapter mListAdapter;
    private ArrayList<Profile> disableListProfiles;
    private TextView noInactiveAccount;
    private RelativeLayout inactiveUserSettings;
    private View view;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnProfileChangeListener mListener;

    public DisabledListFragment() {
        // Required empty public constructor
    }

    public static DisabledListFragment newInstance(ArrayList<Profile> disableList) {
        DisabledListFragment fragment = new DisabledListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_DISABLELIST_INFO, disableList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            disableListProfiles = getArguments().getParcelableArrayList(ARG_DISABLELIST_INFO);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context=getActivity();
        view = inflater.inflate(R.layout.fragment_disable_list, container, false);
        mDisableListView = (ListView) view.findViewById(R.id.disable_listview);
        noInactiveAccount=(TextView)view.findViewById(R.id.no_inactive_account);


        // This fragment is passed as the listener, which satisfies the adapter's cast to
        // DeleteProfileFromList.
        mListAdapter = new DisableListAdapter(context, disableListProfiles, this);

        // The size check needs a list from the arguments; an empty list shows the
        // no-inactive-account message in place of the list.
        if (disableListProfiles.size() == 0) {
            mDisableListView.setVisibility(View.GONE);
            noInactiveAccount.setVisibility(View.VISIBLE);
        } else
        {
            mDisableListView.setAdapter(mListAdapter);
            mDisableListView.setVisibility(View.VISIBLE);
            noInactiveAccount.setVisibility(View.GONE);
        }
        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Set activity listener if this fragment is attached to an activity
        Fragment pFrag = getParentFragment();
        // The parent fragment is preferred over the activity; if neither implements
        // OnProfileChangeListener, attaching fails with ClassCastException.
        if (pFrag != null && pFrag instanceof OnProfileChangeListener) {
            mListener = (OnProfileChangeListener) pFrag;
        } else if (activity != null && activity instanceof OnProfileChangeListener) {
            mListener = (OnProfileChangeListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement ProfileDetailsFragmentInteractionListener");
        }

    }
    /**
     * DisableListAdapter calls only onUpdateProfile, so the other ProfileListAdapterInterface
     * methods have empty bodies here and isCallInProgress reports false.
     */
    @Override
    public void registerActiveProfile(Profile profile) {

    }

    @Override
    public void onResume() {
        super.onResume();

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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void fromRefreshListOnRegChange(){
        // Returns early when no list arrived in the arguments, since there is nothing to size.
        if(disableListProfiles==null){
            return;
        }
        // For an empty list the list view is hidden and the message is shown, with its text set
        // here.
        if (disableListProfiles.size()==0) {
            noInactiveAccount.setVisibility(View.VISIBLE);
            mDisableListView.setVisibility(View.GONE);
            noInactiveAccount.setText("No Inactive MAccount");
        }
        else
        {
            // Re-attaching the adapter redraws the rows, and the list is shown in place of the message.
            mDisableListView.setAdapter(mListAdapter);
            mDisableListView.setVisibility(View.VISIBLE);
            noInactiveAccount.setVisibility(View.GONE);

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that updates arriving after detach are dropped by the null check in
        // onUpdateProfile.
        mListener = null;

    }

    @Override
    public void unregisterActiveProfile(Profile profile) {

    }

    @Override
    public boolean isCallInProgress() {
        return false;
    }

    @Override
    public void setDefaultProfile(Profile profile) {

    }


    /**
     * Forwards profile updates to the listener.
     */
    @Override
    public void onUpdateProfile(Profile profile) {
        // Skips the forward when detached, because onDetach clears mListener.
        if (mListener != null) {
            mListener.onUpdateProfileState(profile);
        }

    }

    @Override
    public void deleteProfileFromList(Profile profile) {
        // Calls the listener without a null check, so a delete must arrive while the fragment is
        // attached.
        mListener.onRemoveProfile(profile);

    }
}
