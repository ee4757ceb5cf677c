/*
 * Turns a list of recent-history records into rows for a details list, choosing the row kind from
 * the record's communication type and category. Only call records get a built row: it is inflated
 * fresh for each position and filled with status, duration, date and time. The row is highlighted
 * when the record's id appears in RecentDetailsFragment's static deletedObjectList. Message
 * records return the recycled convertView unchanged.
 */
package com.sb.app.recent;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;
import com.sbsoftphonesdk.R;

import java.util.List;

public class RecentDetailsListAdapter extends ArrayAdapter<RecentDataModel> {

	private final Context context;

	/**
	 * The same list object handed to the superclass, so get(position) reads the items the adapter
	 * counts.
	 */
	private final List<RecentDataModel> listRecentDataModels;

	public RecentDetailsListAdapter(Context context, int resource, List<RecentDataModel> objects) {

		super(context, resource, objects);

		this.context = context;

		this.listRecentDataModels = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Stays null unless one of the type and category branches below matches.
		View view = null;

		RecentDataModel recentDataModel = listRecentDataModels.get(position);

		if (recentDataModel.getCommunication_type() == DatabaseFieldConstants.RECENT.COMMUNICATION_TYPE_CODE.MESSAGE.getValue()) {

			if (recentDataModel.getCommunication_type_category() == DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.IN_MESSAGE.getValue()) {

				view = getReceivedMessageDetailView(convertView, parent, recentDataModel);

			} else if (recentDataModel.getCommunication_type_category() == DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.OUT_MESSAGE.getValue()) {

				view = getSentMessageDetailView(convertView, parent, recentDataModel);

			}

		} else if (recentDataModel.getCommunication_type() == DatabaseFieldConstants.RECENT.COMMUNICATION_TYPE_CODE.CALL.getValue()) {

			view = getCallDetailsView(convertView, parent, recentDataModel);

		}

		return view;
	}

	/**
	 * Inflates a new row on every call and ignores convertView.
	 */
	private View getCallDetailsView(View convertView, ViewGroup parent, RecentDataModel recentDataModel) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.recent_details_call_row, parent, false);
		TextView messageCallStatusTextView = (TextView) rowView.findViewById(R.id.message_call_status);
		messageCallStatusTextView.setTypeface(Typeface.DEFAULT_BOLD);
		TextView messageCallDuration = (TextView) rowView.findViewById(R.id.call_duration);
		TextView communicationDateTextView = (TextView) rowView.findViewById(R.id.communication_date_string);
		communicationDateTextView.setTypeface(Typeface.DEFAULT_BOLD);
		TextView communicationTimeTextView = (TextView) rowView.findViewById(R.id.call_date_time);

		// Outgoing and incoming calls show the formatted duration. A missed call recolors the
		// status and hides the duration. Any other category keeps the layout's default text.
		if (recentDataModel.getCommunication_type_category() == DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.OUT_GOING_CALL.getValue()) {
			messageCallStatusTextView.setText(context.getResources().getString(R.string.outgoing_call));
			String duration = CommonMethods.getDurationTimeStampFormat(recentDataModel.getDuration());
			messageCallDuration.setText(duration);
		} else if (recentDataModel.getCommunication_type_category() == DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.IN_COMING_CALL.getValue()) {
			messageCallStatusTextView.setText(context.getResources().getString(R.string.incoming_call_without_dot));
			String duration = CommonMethods.getDurationTimeStampFormat(recentDataModel.getDuration());
			messageCallDuration.setText(duration);
		} else if (recentDataModel.getCommunication_type_category() == DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.MISS_CALL.getValue()) {
			messageCallStatusTextView.setText(context.getResources().getString(R.string.missed_call));
			messageCallStatusTextView.setTextColor(context.getResources().getColor(R.color.missed_call_recent_list_text));
			messageCallDuration.setVisibility(View.GONE);
		}

		// Date and time both come from the same start_timer value, through two different
		// formatters.
		String communicationDate = CommonMethods.getStartCallTimeStampFormatRecentDetails_Date(recentDataModel.getStart_timer());
		communicationDateTextView.setText(communicationDate);

		String callTime = CommonMethods.getStartCallTimeStampFormatRecentDetails_Time(recentDataModel.getStart_timer());
		communicationTimeTextView.setText(callTime);

		// Linear scan by id: with ids 4 and 9 marked for deletion, the row for id 9 is highlighted
		// and the row for id 5 is not.
		boolean isSelected = false;

		// Highlight rows that are marked for deletion
		if (RecentDetailsFragment.deletedObjectList.size() > 0) {

			for (RecentDataModel recentDataModelLocal : RecentDetailsFragment.deletedObjectList) {

				if (recentDataModelLocal.getId() == recentDataModel.getId()) {

					isSelected = true;

					break;
				}
			}
		}

		if (isSelected) {

			// The background is set in both branches, so a row never keeps a highlight from an
			// earlier state.
			rowView.setBackgroundResource(R.color.app_color_hover);

		} else {

			rowView.setBackgroundResource(R.color.transparent);

		}

		return rowView;
	}

	/**
	 * Returns convertView as passed in, which is null when the list has no recycled row to offer.
	 */
	private View getSentMessageDetailView(View convertView, ViewGroup parent, RecentDataModel recentDataModel) {
		return convertView;
	}

	private View getReceivedMessageDetailView(View convertView, ViewGroup parent, RecentDataModel recentDataModel) {
		return convertView;
	}
}
