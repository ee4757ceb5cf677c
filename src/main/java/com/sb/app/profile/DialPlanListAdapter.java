/*
 * Renders each dial plan as a rounded list row and turns taps and long presses into either opening
 * the plan's detail screen or building a multi-row selection. A long press starts the selection:
 * it marks the row, counts it, and hands the plan and row to the listener, which collects the
 * selected plans. While DialplanFragment.trackDialplan is -1 a tap opens details; once a long
 * press has set it, taps toggle rows in and out of the selection. Selection state lives partly in
 * this adapter's counter and partly in static fields of DialplanFragment, which the fragment
 * resets.
 */
package com.sb.app.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.sdk.profilemanager.DialPlan;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;

public class DialPlanListAdapter extends ArrayAdapter<DialPlan> {
	private final Context mContext;
	private final ArrayList<DialPlan> values;
	DialplanListAdapterInterfaceDeleteItem mDialplanListener;
	/**
	 * Number of rows currently selected, shared by every row this adapter builds; when a tap
	 * brings it down to 0 the listener hides the action icons and reloads the list.
	 */
	private int countDialplanItem;
	private DialPlan obj;


	public DialPlanListAdapter(
			Context context,
			ArrayList<DialPlan> list,
			DialplanListAdapterInterfaceDeleteItem dialplanListAdapterInterfaceDeleteItem) {
		super(context, R.layout.list_row_dialplan, list);
		mContext = context;
		values = list;
		mDialplanListener = dialplanListAdapterInterfaceDeleteItem;

		countDialplanItem = 0;
	}


	/**
	 * Opens the detail screen for an existing plan by passing new_dial_plan false and the plan at
	 * listIndex under the same extra key the fragment uses for new plans.
	 */
	private void showDialPlanDetails(int listIndex) {
		Intent intent = new Intent(mContext, DialPlanDetailActivity.class);
		intent.putExtra("new_dial_plan", false);
		intent.putExtra("dialplan_details_info", values.get(listIndex));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int[] listPosition = new int[1];
		listPosition[0] = 0;

		obj = values.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is not used, so each row starts
		// with its default background and selection state.
		View rowView = inflater.inflate(R.layout.list_row_dialplan, parent, false);

		final RelativeLayout fullRow = (RelativeLayout) rowView.findViewById(R.id.row);
		// The position is stored as the row's tag and read back in both listeners to pick the plan
		// from values.
		fullRow.setTag(position);

		final TextView dialPlanText = (TextView) rowView.findViewById(R.id.dialplan_row);
		final TextView arrowView = (TextView) rowView.findViewById(R.id.arow);

		fullRow.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				DialplanFragment.isLongClicked = true;
				int i = (int) fullRow.getTag();

				// An already selected row ignores further long presses, so the counter and the
				// listener's list do not take the same row twice this way.
				if (v.isSelected()) {
					return true;
				}
				v.setSelected(true);
				countDialplanItem++;
				// The selected (gray) background matches the row's place in the list. Example with
				// 3 plans: position 0 gets the first-item border, position 2 the end-item border
				// and position 1 the middle one; a lone plan gets its own single-item border.
				if (position == 0) {
					if (position == 0 && values.size() == 1) {
						fullRow.setBackgroundResource(R.drawable.border_row_dailpan_first_list_item_position_1);
					} else
						fullRow.setBackgroundResource(R.drawable.border_row_gray_dialplan_first_list_item);
				} else if (position == values.size() - 1) {
					fullRow.setBackgroundResource(R.drawable.border_row_gray_dialplan_end_list_item);
				} else {
					fullRow.setBackgroundResource(R.drawable.border_row_gray_dialplan_middle_list_item);
				}
				mDialplanListener.deleteItemFromList(values.get(i), fullRow);
                // Any value other than -1 switches taps in every row from opening details to
                // toggling selection.
                DialplanFragment.trackDialplan = i;

				return true;
			}
		});





		// Unselected background: a lone plan is rounded on all sides, otherwise the first row is
		// rounded on top, the last at the bottom and the rest are plain; the size check comes
		// first so a single row is not treated as the first of several.
		if (values.size() == 1) {
			fullRow.setBackgroundResource(R.drawable.bg_white_round_stroke_2);
		} else if (position == 0) {
			fullRow.setBackgroundResource(R.drawable.bg_white_round_up_stroke_2);
		} else if (position == values.size() - 1) {
			fullRow.setBackgroundResource(R.drawable.bg_white_round_down_stroke_2);
		} else {
			fullRow.setBackgroundResource(R.drawable.bg_white_stroke_2);
		}


		// The label falls back from the name to the match number, and to the text Empty when both
		// are empty strings.
		if (!obj.getName().equals("")) {
			dialPlanText.setText(obj.getName());
		} else if (!obj.getMatchNumber().equals("")) {
			dialPlanText.setText(obj.getMatchNumber());
		} else {
			dialPlanText.setText("Empty");
		}
		fullRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i = (int) fullRow.getTag();


				// A value of -1 means no selection is active, so the tap opens the plan; otherwise
				// the tap only acts while isLongClicked is true.
				if (DialplanFragment.trackDialplan == -1) {
					showDialPlanDetails(i);
				} else if (DialplanFragment.isLongClicked) {
					if (v.isSelected()) {
						v.setSelected(false);
						countDialplanItem--;
						// Deselecting the last selected row ends selection mode: the icons are
						// hidden, the flag is cleared and the host is asked to reload the list.
						if (countDialplanItem == 0) {
							mDialplanListener.hideActionBarIconForDialPlan();
							DialplanFragment.isLongClicked = false;
							mDialplanListener.resetDialPlanListItem();
						}
						if (position == 0) {
							if (position == 0 && values.size() == 1) {
								fullRow.setBackgroundResource(R.drawable.border_row_dailpan_first_list_item_position_1_white);
							} else
								fullRow.setBackgroundResource(R.drawable.border_row_white_dialplan_first_list_item);


						} else if (position == values.size() - 1) {
							fullRow.setBackgroundResource(R.drawable.border_row_white_dialplan_end_list_item);
						} else {
							fullRow.setBackgroundResource(R.drawable.border_row_white_dialplan_middle_list_item);
						}
						// Takes this plan out of the fragment's collected selection after the
						// row's border is switched back to white.
						mDialplanListener.clearItemFromList(values.get(i), fullRow);

					} else {
						// Tapping an unselected row during selection mode adds it exactly as a
						// long press does.
						v.setSelected(true);
						countDialplanItem++;
						if (position == 0) {
							if (position == 0 && values.size() == 1) {
								fullRow.setBackgroundResource(R.drawable.border_row_dailpan_first_list_item_position_1);
							} else
								fullRow.setBackgroundResource(R.drawable.border_row_gray_dialplan_first_list_item);

						} else if (position == values.size() - 1) {
							fullRow.setBackgroundResource(R.drawable.border_row_gray_dialplan_end_list_item);
						} else {
							fullRow.setBackgroundResource(R.drawable.border_row_gray_dialplan_middle_list_item);
						}
						mDialplanListener.deleteItemFromList(values.get(i), fullRow);
                        DialplanFragment.trackDialplan = i;


					}
				}

			}
		});

		return rowView;
	}

	/**
	 * Implemented by the hosting fragment, which keeps the selected plans and controls the
	 * action-bar icons.
	 */
	public interface DialplanListAdapterInterfaceDeleteItem {
		void deleteItemFromList(DialPlan dialPlanObject, RelativeLayout relativeLayout);

		void clearItemFromList(DialPlan dialPlan, RelativeLayout relativeLayout);

		void hideActionBarIconForDialPlan();

		void resetDialPlanListItem();


	}
}
