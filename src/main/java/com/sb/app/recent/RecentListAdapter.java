/*
 * Shows recent calls and messages as list rows and narrows them by a search string. getView draws
 * each row from filteredList. It uses RecentListHelper for the timestamp, status text and status
 * icon, asks the recent DAO for a missed-call count, and highlights rows whose id is in
 * RecentListFragment.deletedObjectList. RecentFilter builds a new list of matches from
 * originalList in performFiltering, and publishResults swaps it into filteredList and refreshes
 * the list. getCount and getItem read filteredList rather than the superclass storage, so every
 * row lookup follows the latest filter result.
 */
package com.sb.app.recent;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.utilitymanager.ColorGenerator;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.LogHelper;
import com.sbsoftphonesdk.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentListAdapter extends ArrayAdapter<RecentListModel> implements Filterable {

    LogHelper logHelper = new LogHelper("AN", RecentListAdapter.class.getSimpleName(), true);

    /**
     * Holds the row's child views, found once when the row is inflated, so that a recycled row is
     * bound without searching its view tree again.
     */
    static class ViewHolder {
        CircleImageView contactImageView;
        TextView tvContactFullName;
        TextView tvCallTime;
        TextView callStatusTypeText;
        ImageView callStatusTypeImg;
        TextView missCallCount;

        public ViewHolder(View view) {
            contactImageView = (CircleImageView) view.findViewById(R.id.recent_contact_icon);
            tvContactFullName = (TextView) view.findViewById(R.id.contact_full_name);
            callStatusTypeText = (TextView) view.findViewById(R.id.call_type_text);
            missCallCount = (TextView) view.findViewById(R.id.miss_call_count);
            tvCallTime = (TextView) view.findViewById(R.id.call_time);
            callStatusTypeImg = (ImageView) view.findViewById(R.id.call_type_image);

        }
    }

    private final Context context;
    private LayoutInflater mInflater;
    private ColorGenerator mColorGenerator;
    private ImageLoader imageLoader;
    RecentListHelper recentListHelper;
    /**
     * Looked up again in every getView call and kept in fields, so after binding they point at the
     * views of the most recently bound row only.
     */
    private TextView currentUserName;
    private TextView tvDash;

    // Custom Filter implementation for custom suggestions we provide.
    RecentFilter mFilter = new RecentFilter();

    /**
     * originalList is the unfiltered source for every filter pass, and filteredList is the list
     * the rows are drawn from.
     */
    private List<RecentListModel> originalList = new ArrayList<>();
    private List<RecentListModel> filteredList = new ArrayList<>();


    public RecentListAdapter(Context context, List<RecentListModel> toBeSortedList) {
        super(context, R.layout.row_recent_list, toBeSortedList);
        this.context = context;

        // Both fields start as the same list that the superclass holds, so the row count is the
        // full list until the first filter pass replaces filteredList.
        originalList = toBeSortedList;
        filteredList = toBeSortedList;

        mColorGenerator = ColorGenerator.DEFAULT;

        mInflater = LayoutInflater.from(context);

        recentListHelper = new RecentListHelper(this.context);

    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // The position indexes filteredList, which keeps it consistent with getCount when a filter
        // is active.
        RecentListModel recentModel = filteredList.get(position);
        ViewHolder holder;
        boolean isSelected = false;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.row_recent_list, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // A zero reference takes the else branch below, which shows the formatted number and the
        // placeholder picture.
        int contact_reference = (int) recentModel.getRecentDataModel().getContact_reference();
        String destination_phone_number = recentModel.getRecentDataModel().getDestination_phone_number();
        String recentGroupByNumber = recentModel.getRecentDataModel().getGroup_by_data();
        String metadata = recentModel.getRecentDataModel().getMeta_data();
        String aviationThreadName = null;

        // These two views are not cached in ViewHolder, so they are found on each bind.
        currentUserName = (TextView) rowView.findViewById(R.id.user_name_text);
        tvDash = (TextView) rowView.findViewById(R.id.dash_text);

        // For PRO and LITE, metadata is parsed as JSON of the form {"account":{"name":...}}. If
        // parsing fails or the key is missing, the name stays null, the TextView shows empty text,
        // and the dash is still made visible.
        if (SkylarVersion.type == SkylarVersionType.PRO ||
                SkylarVersion.type == SkylarVersionType.LITE) {
            try {
                JSONObject jsonObject = new JSONObject(metadata);
                JSONObject metaAccountData = jsonObject.getJSONObject("account");
                aviationThreadName = metaAccountData.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            currentUserName.setText(aviationThreadName);
            tvDash.setVisibility(View.VISIBLE);
        } else {
            currentUserName.setText("");
            tvDash.setVisibility(View.GONE);
        }

        if (contact_reference != 0) {
            holder.tvContactFullName.setText(recentModel.getContactName());

            if (recentModel.getContactImageUri() != null) {
                CommonMethods.setImageInView(Uri.parse(recentModel.getContactImageUri()), holder.contactImageView);
            } else {
                holder.contactImageView.setImageResource(R.drawable.ic_contact_picture_holo_light);
            }
            // A linked contact with a null or empty name falls back to the formatted destination
            // number. Both version branches format it with the same call.
            if (recentModel.getContactName() == null || recentModel.getContactName().isEmpty()) {
                if (SkylarVersion.type == SkylarVersionType.FALCONTALK) {
                    String salutationName = CommonMethods.getFormatedPhoneNumber
                            (destination_phone_number, getContext());

                    holder.tvContactFullName.setText(salutationName);
                } else {
                    holder.tvContactFullName.setText(CommonMethods.getFormatedPhoneNumber
                            (destination_phone_number, getContext()));
                }

                if (recentModel.getContactImageUri() == null) {
                    holder.contactImageView.setVisibility(View.VISIBLE);
                }

            }
        } else {
            if (SkylarVersion.type == SkylarVersionType.FALCONTALK) {
                String salutationName = CommonMethods.getFormatedPhoneNumber
                        (destination_phone_number, getContext());

                holder.tvContactFullName.setText(salutationName);
            } else {
                holder.tvContactFullName.setText(CommonMethods.getFormatedPhoneNumber
                        (destination_phone_number, getContext()));
            }
            // A row with no linked contact always gets the placeholder picture, whatever picture a
            // recycled row showed before.
            holder.contactImageView.setImageResource(R.drawable.ic_contact_picture_holo_light);
            holder.contactImageView.setVisibility(View.VISIBLE);

        }


        holder.tvCallTime.setText(recentListHelper.getCommunicationTimestamp(recentModel.getRecentDataModel()));
        // This text is a default that the status block below may overwrite.
        holder.callStatusTypeText.setText(recentModel.getPhoneNumberType());

        // Types other than GODIRECT and FALCONTALK always show the status string, and so does any
        // row whose status text is "Missed Call", drawn in the missed-call colour. GODIRECT and
        // FALCONTALK rows that are not missed calls show the number type, for example "Mobile", in
        // the selected-tab colour instead.
        if ((SkylarVersion.type != SkylarVersionType.GODIRECT && SkylarVersion.type != SkylarVersionType.FALCONTALK)
                || recentListHelper.getCommunicationStatusText(recentModel.getRecentDataModel()) == "Missed Call") {
            if (recentListHelper.getCommunicationStatusText(recentModel.getRecentDataModel()) == "Missed Call") {
                holder.callStatusTypeText.setText(recentListHelper.getCommunicationStatusText(recentModel.getRecentDataModel()));
                holder.callStatusTypeText.setTextColor(context.getResources().getColor(R.color.missed_call_recent_list_text));
            } else {
                // Hiding the badge here is not final, because the count below sets its visibility
                // again for every row.
                holder.missCallCount.setVisibility(View.GONE);
                holder.callStatusTypeText.setTextColor(context.getResources().getColor(R.color.recent_list_text));
                holder.callStatusTypeText.setText(recentListHelper.getCommunicationStatusText(recentModel.getRecentDataModel()));
                holder.callStatusTypeImg.setVisibility(View.VISIBLE);

            }
        } else {
            // eg : home,office,mobile ...
            holder.missCallCount.setVisibility(View.GONE);
            holder.callStatusTypeText.setTextColor(context.getResources().getColor(R.color.tabs_selected_bg_color));
            holder.callStatusTypeText.setText(recentModel.getPhoneNumberType());
        }
        // The icon is set for every row, whichever status branch ran above.
        holder.callStatusTypeImg.setImageBitmap(recentListHelper.getCommunicationStatusImage(recentModel.getRecentDataModel()));
        int missCallCount = 0;
        // Runs a database count on every bind. It uses the trimmed destination number and the
        // group-by data. AVIATION, GODIRECT and FALCONTALK use the aviation query, and all other
        // types use the play-store query.
        if (SkylarVersion.type == SkylarVersionType.AVIATION || SkylarVersion.type == SkylarVersionType.GODIRECT || SkylarVersion.type == SkylarVersionType.FALCONTALK) {
            missCallCount = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().recentDAOManager.getMissCallCountForAviation(destination_phone_number.trim(), recentGroupByNumber);
        } else {
            missCallCount = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().recentDAOManager.getMissCallCountForPlayStore(destination_phone_number.trim(), recentGroupByNumber);
        }
        // Only a positive count shows the badge. For example, a count of 3 shows "3", and a count
        // of 0 hides it.
        if (missCallCount > 0) {
            holder.missCallCount.setText(Integer.toString(missCallCount));
            holder.missCallCount.setVisibility(View.VISIBLE);
        } else {
            holder.missCallCount.setVisibility(View.GONE);
        }


        // Scans the pending-delete list for each bound row and matches on the record id. The first
        // match paints the hover colour and ends the scan.
        if (RecentListFragment.deletedObjectList.size() > 0) {
            outer:
            for (RecentDataModel deleteModel : RecentListFragment.deletedObjectList) {
                if (deleteModel.getId() == recentModel.getRecentDataModel().getId()) {
                    isSelected = true;
                    rowView.setBackgroundResource(R.color.app_color_hover);
                    break outer;
                }
            }
        }

        // The transparent background must be reset because a recycled row may still carry the
        // hover colour of the item it showed before.
        if (!isSelected) {
            rowView.setBackgroundResource(R.color.transparent);

        }
        return rowView;
    }


    @Override
    public int getCount() {
        // A null list reads as zero rows.
        return filteredList == null ? 0 : filteredList.size();
    }

    @Override
    public RecentListModel getItem(int i) {
        return filteredList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Defers to ArrayAdapter, which returns the position itself as the id.
        return super.getItemId(i);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class RecentFilter extends Filter {

        private boolean pauseWork = false;
        private boolean isSearchRunning = false;

        public void setPauseWork(boolean pause) {
            this.pauseWork = pause;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread, so it builds a new list and does not
            // modify the lists the UI reads.
            FilterResults results = new FilterResults();

            // A null, empty or whitespace-only query returns originalList itself, which restores
            // every row.
            if (constraint != null && !constraint.toString().trim().isEmpty()) {
                // match the query against phone number or contact name
                String query = constraint.toString().trim().toLowerCase();
                List<RecentListModel> workingList = new ArrayList<>();
                // Iteration runs over a copy of originalList rather than the shared list.
                workingList.addAll(originalList);

                List<RecentListModel> requestData = new ArrayList<>();

                // Matches case-insensitively on a trimmed substring of the phone number or the
                // contact name, and skips rows with a null name. For example, the query " 555 "
                // becomes "555" and matches "+1 555 0100", and "an" matches the name "Ann".
                for (RecentListModel suggestion : workingList) {
                    if (suggestion.getRecentDataModel().getDestination_phone_number().trim().toLowerCase().contains(query)
                            || (suggestion.getContactName() != null
                            && suggestion.getContactName().trim().toLowerCase().contains(query))) {
                        requestData.add(suggestion);
                    }
                }
                results.values = requestData;
                results.count = requestData.size();
            } else {
                results.values = originalList;
                results.count = originalList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults result) {
            // Runs on the UI thread. It replaces filteredList and then redraws, so getCount and
            // getView see the new rows together.
            filteredList = (ArrayList<RecentListModel>) result.values;
            if (filteredList != null) {
                notifyDataSetChanged();
            }
        }
    }


}
