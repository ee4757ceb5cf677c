/*
 * Binds each Profile in the supplied list to a row that shows its name, type, registration message
 * and a status icon, with register, set-default and expand controls. Each tap becomes a call on
 * the one listener passed to the constructor, and that listener must also implement
 * OnDefaultProfileChangeListener and DeleteProfileFromList. After acting, every handler reports a
 * change through onProfileChanged(true). A static expanded id decides which single row reveals its
 * hidden delete, edit and disable buttons, and changing it redraws the whole list through
 * notifyDataSetChanged.
 */
package com.sb.app.profile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.sdk.profilemanager.Profile;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;

public class EnableListAdapter extends ArrayAdapter<Profile> {

    private final String TAG = EnableListAdapter.class.getSimpleName();
    private final Context mContext;
    /**
     * This is the same list handed to the ArrayAdapter superclass, and getView reads rows from it
     * by position.
     */
    private ArrayList<Profile> data = null;
    /**
     * Holds the id of the one expanded row, or -100 when no row is expanded. Because it is static,
     * every adapter instance shares it, and it keeps its value when the adapter is recreated.
     */
    private static int EXPANDED_ID = -100;
    ProfileListAdapterInterface mListener;
    OnDefaultProfileChangeListener onDefaultProfileChangeInteractionListener;
    DeleteProfileFromList deleteEnableListItemListener;
    /**
     * These match View.VISIBLE and View.GONE and are passed to setVisibility for the hidden
     * layout.
     */
    private final int VISIBLE = 0;
    private final int GONE = 8;
    /**
     * Every click handler sets this to true and nothing resets it, so each onProfileChanged call
     * from this adapter carries true.
     */
    private boolean isDefaultProfileChanged = false;

    /**
     * The listener is cast to OnDefaultProfileChangeListener and DeleteProfileFromList here. A
     * listener lacking either interface therefore throws ClassCastException at construction, not
     * at the first tap.
     */
    public EnableListAdapter(Context context, ArrayList<Profile> data,
            ProfileListAdapterInterface listener) {
        super(context, R.layout.list_row_account_enable, data);
        this.mContext = context;
        this.data = data;
        this.mListener = listener;
        onDefaultProfileChangeInteractionListener = (OnDefaultProfileChangeListener) listener;
        deleteEnableListItemListener = (DeleteProfileFromList) listener;
    }

    /**
     * Opens ProfileDetailsActivity with the profile under the "profile" extra.
     * FLAG_ACTIVITY_NEW_TASK lets the start succeed when mContext is not an Activity.
     */
    private void startAccountDetails(Profile profile) {
        Intent intent = new Intent(mContext, ProfileDetailsActivity.class);
        intent.putExtra("profile", profile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Profile selectedProfile = data.get(position);
        String mAccName = selectedProfile.getName();
        final int selectedId = selectedProfile.getId();
        // Recycled rows keep their old views, so every text, icon and listener below is set again
        // for the current position; otherwise a row could show or act on a previous profile.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_account_enable, parent, false);
        }

        final ImageButton expandbuton = (ImageButton) convertView.findViewById(R.id.expand_button);
        final TextView setDefaultAccount = (TextView) convertView
                .findViewById(R.id.accountname_enable);
        setDefaultAccount.setText(mAccName);
        setDefaultAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a copy of the tapped profile is marked default, so the row's own Profile
                // stays unchanged until the listener acts on the copy.
                Profile copy = selectedProfile.copy();
                copy.setDefault(true);
                mListener.setDefaultProfile(copy);
                isDefaultProfileChanged = true;
                onDefaultProfileChangeInteractionListener.onProfileChanged(isDefaultProfileChanged);
            }
        });

        final TextView typeTextView = (TextView) convertView.findViewById(R.id.accountname_type);
        String type = selectedProfile.getProfileType().getValue();
        typeTextView.setText(type);

        final TextView registrationStatusMsg = (TextView) convertView
                .findViewById(R.id.registerstatus_enable);
        registrationStatusMsg.setText(selectedProfile.getRegistrationMessage());

        ImageView profileIconImageView = (ImageView) convertView.findViewById(R.id.acc_icon);
        // Four icons cover the default and registered combinations; for example, a default profile
        // that is not registered gets history_list_ic_red.
        if (selectedProfile.isDefault()) {
            if (selectedProfile.isRegistered()) {
                profileIconImageView.setImageResource(R.drawable.history_list_ic_outgoing_call);
            } else {
                profileIconImageView.setImageResource(
                        R.drawable.history_list_ic_red);
            }
        } else {
            if (selectedProfile.isRegistered()) {
                profileIconImageView.setImageResource(R.drawable.nav_registered_profile);
            } else {
                profileIconImageView.setImageResource(R.drawable.nav_unregistered_profile);
            }
        }
        // The arrow shows expansion state: arrow_right for the row whose id matches EXPANDED_ID
        // and arrow_down for every other row.
        if (EXPANDED_ID == selectedId) {
            expandbuton.setImageResource(R.drawable.arrow_right_1_24);
        } else {
            expandbuton.setImageResource(R.drawable.arrow_down_1_24);
        }
        final Button registerButton = (Button) convertView.findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action follows the state at tap time: a registered profile is unregistered,
                // and any other profile is registered.
                if (selectedProfile.isRegistered()) {
                    Log.i(TAG, "I am Registered");
                    mListener.unregisterActiveProfile(selectedProfile);
                } else {
                    Log.i(TAG, "I am not registered");
                    mListener.registerActiveProfile(selectedProfile);
                }
                isDefaultProfileChanged = true;
                onDefaultProfileChangeInteractionListener.onProfileChanged(isDefaultProfileChanged);
            }
        });
        // The button label, button background and message colour follow the same registered check
        // as the click handler.
        if (selectedProfile.isRegistered()) {
            registerButton.setBackgroundResource(R.drawable.unregister_custom_btn);
            registerButton.setText("Unregister");
            registrationStatusMsg.setTextColor(
                    mContext.getResources().getColor(R.color.color_register_pressed));
        } else {
            registerButton.setBackgroundResource(R.drawable.register_custom_btn);
            registerButton.setText("Register");
            registrationStatusMsg.setTextColor(mContext.getResources().getColor(R.color.color_red));
        }

        expandbuton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with rows for ids 3 and 7 and nothing expanded: tapping 7 sets
                // EXPANDED_ID to 7 and redraws, so only row 7 shows its hidden layout. Tapping 7
                // again restores -100 and collapses it, while tapping 3 instead moves the
                // expansion to row 3.
                if (EXPANDED_ID == selectedId) {
                    EXPANDED_ID = -100;
                    notifyDataSetChanged();
                } else {
                    EXPANDED_ID = selectedId;
                    notifyDataSetChanged();
                }
            }
        });
        final RelativeLayout hiddenLayout = (RelativeLayout) convertView
                .findViewById(R.id.hiddenView_enable);
        if (EXPANDED_ID != selectedId) {
            hiddenLayout.setVisibility(GONE);
        } else {
            hiddenLayout.setVisibility(VISIBLE);
            // These buttons sit inside the hidden layout, so they get listeners only while their
            // row is expanded.
            final Button delete = (Button) convertView.findViewById(R.id.delete_enable);
            final Button edit = (Button) convertView.findViewById(R.id.edit);
            final Button disable = (Button) convertView.findViewById(R.id.disable);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteEnableListItemListener.deleteProfileFromList(selectedProfile);
                    isDefaultProfileChanged = true;
                    onDefaultProfileChangeInteractionListener
                            .onProfileChanged(isDefaultProfileChanged);
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAccountDetails(selectedProfile);
                    isDefaultProfileChanged = true;
                    onDefaultProfileChangeInteractionListener
                            .onProfileChanged(isDefaultProfileChanged);
                }
            });
            disable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends onUpdateProfile a copy marked disabled, unregistered and "Not
                    // Registered", leaving the row's own Profile as it was.
                    Profile duplicateProfile = selectedProfile.copy();
                    duplicateProfile.setEnabled(false);
                    duplicateProfile.setRegistered(false);
                    duplicateProfile.setRegistrationMessage("Not Registered");
                    if (mListener != null) {
                        mListener.onUpdateProfile(duplicateProfile);
                    }
                    isDefaultProfileChanged = true;
                    onDefaultProfileChangeInteractionListener
                            .onProfileChanged(isDefaultProfileChanged);
                }
            });
        }
        return convertView;
    }

    /**
     * Receives a change flag after any row action; this adapter always passes true.
     */
    public interface OnDefaultProfileChangeListener {
        void onProfileChanged(boolean isDefaultProfileChanged);
    }
}
