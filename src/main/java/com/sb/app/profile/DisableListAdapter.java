/*
 * Lists disabled profiles with their name and type, and lets one row at a time expand to show
 * delete, edit and enable buttons. The expanded row is held in the static EXPANDED_ID as a profile
 * id, or -100 for none; the expand button toggles it and calls notifyDataSetChanged so each
 * visible row redraws against the new value. Button presses go to the listener passed to the
 * constructor, which must implement both ProfileListAdapterInterface and DeleteProfileFromList.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.sdk.profilemanager.Profile;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;

public class DisableListAdapter extends ArrayAdapter<Profile> {
    /**
     * Static, so the expanded row is shared by all instances of this adapter and survives creating
     * a new one.
     */
    private static int EXPANDED_ID = -100;
    private final Context mContext;
    private final int VISIBLE;
    private final int GONE;
    private ArrayList<Profile> data;
    ProfileListAdapterInterface mListener;
    DeleteProfileFromList deleteDisableListItemListener;

    public DisableListAdapter(Context context, ArrayList<Profile> list, ProfileListAdapterInterface listener) {
        super(context, R.layout.list_row_account_disable, list);
        mContext = context;
        mListener = listener;
        // The same listener object is cast to the second interface; a listener that does not
        // implement DeleteProfileFromList makes the constructor throw ClassCastException.
        deleteDisableListItemListener = (DeleteProfileFromList) listener;
        data = list;
        VISIBLE = View.VISIBLE;
        GONE = View.GONE;
    }

    /**
     * Start the profile details screen.
     */
    private void startAccountDetails(Profile account) {
        Intent intent = new Intent(mContext, ProfileDetailsActivity.class);
        Log.i("ACCOUNT", account.getName());
        intent.putExtra("profile", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Profile selected_profile = data.get(position);
        String name = selected_profile.getName();

        final int selected_id = selected_profile.getId();

        // Rows are recycled, so the arrow, the panel visibility and the click listeners below are
        // set again on each call rather than kept from the previous binding.
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_row_account_disable, parent, false);
        }
        TextView accountname = (TextView) rowView.findViewById(R.id.accountname_disable);
        accountname.setText(name);

        TextView accountType = (TextView) rowView.findViewById(R.id.accountname_type);
        accountType.setText(selected_profile.getProfileType().getValue());

        // style expand button based on current state
        ImageButton expand_btn = (ImageButton) rowView.findViewById(R.id.expand_button);
        // The arrow points right when this row is expanded and down when it is collapsed.
        if( EXPANDED_ID == selected_id ) {
            expand_btn.setImageResource(R.drawable.arrow_right_1_24);
        } else {
            expand_btn.setImageResource(R.drawable.arrow_down_1_24);
        }
        expand_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with profile 7 expanded, tapping 7 resets the value to -100 and
                // collapses it; tapping profile 9 instead stores 9, collapsing 7 in the same
                // redraw.
                if( EXPANDED_ID == selected_id ) {
                    EXPANDED_ID = -100;
                    notifyDataSetChanged();
                } else {
                    EXPANDED_ID = selected_id;
                    notifyDataSetChanged();
                }
            }
        });

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.hiddenView_disable);
        if( EXPANDED_ID != selected_id ) {
            layout.setVisibility(GONE);
        } else {
            layout.setVisibility(VISIBLE);

            // Button listeners are attached only while the row is expanded, since the buttons sit
            // inside the panel that is otherwise gone.
            Button deleteListItem = (Button) rowView.findViewById(R.id.delete_disableListItem);
            deleteListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDisableListItemListener.deleteProfileFromList(selected_profile);

                }
            });

            Button edit_btn = (Button) rowView.findViewById(R.id.edit_disable);
            edit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAccountDetails(selected_profile);
                }

            });

            Button del_btn = (Button) rowView.findViewById(R.id.enable);
            del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the profile enabled on the object, then lets the listener propagate
                    // the change; with a null listener the change stays on the object alone.
                    selected_profile.setEnabled(true);
                    if( mListener != null ) {
                        mListener.onUpdateProfile(selected_profile);
                    }
                }
            });
        }
        return rowView;
    }

}
