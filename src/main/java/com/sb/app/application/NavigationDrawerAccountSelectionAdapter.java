/*
 * Adapter that shows each Profile as a navigation-drawer row with its name, formatted phone number
 * and a SIP registration icon. getView reads the profile at the row position from the same list
 * handed to the ArrayAdapter. Tapping a row does not act locally: it posts a message carrying that
 * position to MainActivity's handler.
 */
package com.sb.app.application;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sbsoftphonesdk.R;

import java.util.List;

public class NavigationDrawerAccountSelectionAdapter extends
		ArrayAdapter<Profile> {

	/**
	 * Same list instance passed to super, so positions used here match the adapter's own item
	 * positions.
	 */
	private List<Profile> profileList;

	private LayoutInflater mInflater;

	public NavigationDrawerAccountSelectionAdapter(Context context,
			int resource, List<Profile> profiles) {
		super(context, resource, profiles);
		this.profileList = profiles;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated for every call; convertView is not reused.
		convertView = mInflater.inflate(R.layout.navigation_drawer_account_selection, parent, false);
		
		FrameLayout profileRelativeLayout = (FrameLayout) convertView
				.findViewById(R.id.profile);

		TextView accountRow = (TextView) convertView
				.findViewById(R.id.account_row);

		accountRow.setTypeface(Typeface.DEFAULT_BOLD);

		TextView accountRowExt = (TextView) convertView
				.findViewById(R.id.account_row_ext);


		CustomImageView statusView = (CustomImageView) convertView
				.findViewById(R.id.status_view);

		Profile profile = profileList.get(position);

		accountRow.setText(profile.getName());
		// For example 12345 becomes +12345, while 1234 (too short) and +4412 (already has a plus)
		// are left unchanged.
		String phoneNumber = profile.getPhoneNumber();
		// Prefix numbers longer than 4 digits with "+" when missing
		phoneNumber = (!phoneNumber.contains("+") && phoneNumber.length() > 4)
				? String.format("+%s", phoneNumber) : phoneNumber;
		accountRowExt.setText(CommonMethods.getFormatedPhoneNumber(phoneNumber,getContext()));

		// If the account manager, the account for this profile id or its status is null, the
		// NullPointerException is caught and the status icon keeps whatever the layout defines.
		try {
			Log.i("CHECKLOGMESSAGE", String.valueOf(AppCoreInstances.getSIPAccountManager().isAccountExist()));
			if (AppCoreInstances.getSIPAccountManager().isAccountExist()) {

				// Status text is compared case-insensitively, so any value other than Registered,
				// including in-progress states, gets the unregistered icon.
				if (AppCoreInstances.getSIPAccountManager()
						.getAccount(profile.getId()).getStatus().getValue()
						.equalsIgnoreCase("Registered")) {
					statusView.setImageResource(R.drawable.nav_registered_profile);
				} else {
					statusView
							.setImageResource(R.drawable.nav_unregistered_profile);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		
		// position is captured from getView, so each row's listener reports the index it was built
		// for.
		profileRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positionMessageToMainActivity(position);
			}
		});

		return convertView;

	}

	/**
	 * The bundle carries an action type and the tapped row position for MainActivity's handler to
	 * read. If that handler is null, the message is dropped and the tap has no effect.
	 */
	private void positionMessageToMainActivity(int position) {
		Message message = new Message();
		message.what = 3;

		Bundle positionBundle = new Bundle();

		positionBundle.putInt("action_type", 11);
		positionBundle.putInt("profile_list_adapter_position", position);

		message.setData(positionBundle);

		if (MainActivity.getMainActivityHandler() != null) {
			message.setTarget(MainActivity.getMainActivityHandler());
			message.sendToTarget();
		}

	}

}
