/*
 * Supplies an Android expandable list of buddies, grouped under titles. Each title string is a key
 * into the map of BuddyItem lists, and the list widget calls the count, getGroup/getChild and view
 * methods in turn to draw the list. A group with no buddies still reports one child; getChild
 * turns that child into an EmptyBuddyNoticeItem, and getChildView draws it with a notice layout.
 * Buddy rows look different for auto-discovered extensions and for regular buddies. Regular
 * buddies can show tag labels, and a click on a label goes to an optional OnTagClickedListener.
 */
package com.sb.app.message.ui.adapter;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.app.contact.EmptyBuddyNoticeItem;
import com.sb.sdk.SdkCore;
import com.sb.sdk.autodiscovery.AutoDiscoveryExtension;
import com.sb.sdk.messagemanager.entities.BuddyItem;
import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.ui.XmppActivity;
import com.sbsoftphonesdk.R;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Group position N shows expandableListTitle[N], and its children come from expandableListDetail
 * under that same string, so every title must be a key in the map.
 */
public class BuddyItemAdapter extends BaseExpandableListAdapter {
    private List<String> expandableListTitle;
    /**
     * The map is kept by reference, so if the caller changes it, the next count or view call sees
     * the change.
     */
    private LinkedHashMap<String, List<BuddyItem>> expandableListDetail;
    protected XmppActivity activity;
    /**
     * Overwritten by each regular-buddy row that getChildView draws, so it only holds the status
     * of the last such row.
     */
    private boolean isOnline;
    /**
     * Starts false, so tag labels stay hidden unless it is set from this package or a subclass.
     */
    protected boolean showDynamicTags = false;
    public interface OnTagClickedListener {
        void onTagClicked(String name);
    }
    /**
     * One listener shared by every tag label; it sends the label's displayed text as the tag name,
     * and does nothing while no listener is set.
     */
    private View.OnClickListener onTagTvClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView && mOnTagClickedListener != null) {
                TextView tv = (TextView) v;
                String tag = tv.getText().toString();
                mOnTagClickedListener.onTagClicked(tag);
            }
        }
    };
    private OnTagClickedListener mOnTagClickedListener = null;

    public BuddyItemAdapter(XmppActivity activity, List<String> expandableListTitle,
                            LinkedHashMap<String, List<BuddyItem>> expandableListDetail) {
        this.activity = activity;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    public void setOnTagClickedListener(OnTagClickedListener l) {
        mOnTagClickedListener = l;
    }

    /**
     * Returns either a BuddyItem or, for a group with no buddies, a notice item; getChildView
     * relies on instanceof to tell the two apart.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Because getChildrenCount reports 1 for an empty group, the only position asked for here
        // is 0, which would be out of range in the empty list.
        if (expandableListDetail.get(this.expandableListTitle.get(listPosition)).size() == 0) {

            String emptyNotice = "";
            // The notice text depends on the number of groups: with four groups, positions 0 and 1
            // get the honeywell online/offline notices and 2 and 3 the autodiscovery ones. With
            // two groups, only the autodiscovery notices are used. With any other count, the
            // notice has no text.
            if (expandableListTitle.size() == 4) {
                switch (listPosition) {
                    case 0:
                        emptyNotice = SdkCore.getContext().getResources().getString(R.string.honeywell_online_empty_notice);
                        break;
                    case 1:
                        emptyNotice = SdkCore.getContext().getResources().getString(R.string.honeywell_offline_empty_notice);
                        break;
                    case 2:
                        emptyNotice = SdkCore.getContext().getResources().getString(R.string.autodiscovery_online_empty_notice);
                        break;
                    case 3:
                        emptyNotice = SdkCore.getContext().getResources().getString(R.string.autodiscovery_offline_empty_notice);
                        break;
                }
            }

            else if (expandableListTitle.size() == 2) {
                switch (listPosition) {
                    case 0:
                        emptyNotice = SdkCore.getContext().getResources().getString(R.string.autodiscovery_online_empty_notice);
                        break;
                    case 1:
                        emptyNotice = SdkCore.getContext().getResources().getString(R.string.autodiscovery_offline_empty_notice);
                        break;
                }
            }

            return new EmptyBuddyNoticeItem(emptyNotice);
        }

        return expandableListDetail.get(expandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    /**
     * Ids are just positions within the group, and hasStableIds returns false, so ids are not kept
     * across changes to the data.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final LayoutInflater inflater = (LayoutInflater) SdkCore.getContext().
                getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        // The child is fetched again here so that empty groups and buddy rows go through one path.
        Object obj = getChild(listPosition, expandedListPosition);

        if (obj instanceof EmptyBuddyNoticeItem) {
            EmptyBuddyNoticeItem emptyBuddyNoticeItem = (EmptyBuddyNoticeItem)obj;
            // A fresh layout is inflated whatever convertView holds, so a recycled view of the
            // other row type is never reused by mistake.
            convertView = inflater.inflate(R.layout.empty_buddy_list_item_notice, parent, false);
            TextView emptyBuddyNoticeTv = convertView.findViewById(R.id.empty_buddy_notice);
            emptyBuddyNoticeTv.setText(emptyBuddyNoticeItem.getNoticeText());
        }

        else {
            BuddyItem item = (BuddyItem)obj;
            convertView = inflater.inflate(R.layout.message_buddy_list_item, parent, false);

            TextView name = convertView.findViewById(R.id.buddy_display_name);
            TextView extension = convertView.findViewById(R.id.buddy_extension);

            ImageView photo = convertView.findViewById(R.id.buddy_photo);
            FlowLayout tagLinearLayout = convertView.findViewById(R.id.tags);

            // add blue/gray dot
            View buddyViewOnline = convertView.findViewById(R.id.buddyViewOnline);

            // Change text based upon auto discovery or not
            if (item instanceof AutoDiscoveryExtension) {
                // Auto-discovered entries always show the placeholder picture. The extension
                // number takes the name slot when the entry is free or has no display name; for
                // example, a free extension that has a name still shows only its number.
                AutoDiscoveryExtension adExtension = (AutoDiscoveryExtension)item;
                photo.setImageResource(R.drawable.ic_contact_picture_holo_light);
                if (adExtension.isFree() || adExtension.getDisplayName() == null || adExtension.getDisplayName().isEmpty()) {
                    name.setText(adExtension.getExtension());
                    extension.setVisibility(View.GONE);
                }
                else {
                    name.setText(adExtension.getDisplayName());
                    extension.setVisibility(View.VISIBLE);
                    extension.setText(adExtension.getExtension());
                }
                // The badge is reversed from what the name suggests: a free extension gets the
                // offline-style badge, and a busy one gets the normal badge.
                buddyViewOnline.setBackgroundResource(adExtension.isFree() ? R.drawable.message_circular_badge_offline : R.drawable.message_circular_badge);
                buddyViewOnline.setClickable(true);
            }
            else {
                // Regular buddies never show the separate extension line.
                extension.setVisibility(View.GONE);
                if (item.getProfilePhoto() != null) {
                    // Picasso loads the profile photo, scaling it to 43x43 and cropping it to the
                    // centre.
                    Picasso.get()
                            .load(item.getProfilePhoto())
                            .resize(43,43)
                            .centerCrop()
                            .into(photo);
                }
                else {
                    photo.setImageResource(R.drawable.ic_contact_picture_holo_light);
                }
                List<BuddyItem.Tag> tags = item.getTags(activity);
                // A buddy counts as online only if its shown status is ONLINE and it is not
                // blocked; an ONLINE buddy that is blocked gets the offline badge.
                isOnline = item.getShownStatus().equals(Presence.Status.ONLINE)
                        && !item.isBlocked();
                buddyViewOnline.setBackgroundResource(isOnline ? R.drawable.message_circular_badge : R.drawable.message_circular_badge_offline);

                // Tags appear only when showDynamicTags is true and the buddy has at least one
                // tag.
                if (tags.size() == 0 || showDynamicTags == false) {
                    tagLinearLayout.setVisibility(View.GONE);
                } else {
                    tagLinearLayout.setVisibility(View.VISIBLE);
                    // The layout was inflated just above, so this clear only guards against views
                    // the layout file itself contains.
                    tagLinearLayout.removeAllViewsInLayout();
                    for (BuddyItem.Tag tag : tags) {
                        TextView tv = (TextView) inflater.inflate(R.layout.message_list_item_tag, tagLinearLayout, false);
                        tv.setText(tag.getName());
                        tv.setBackgroundColor(tag.getColor());
                        tv.setOnClickListener(onTagTvClick);
                        tagLinearLayout.addView(tv);
                    }
                }
                name.setText(item.getDisplayName());
            }
        }

        return convertView;
    }

    /**
     * An empty group reports one child so there is room for the notice row; otherwise the real
     * buddy count is returned.
     */
    @Override
    public int getChildrenCount(int listPosition) {
        int grCount = expandableListDetail.get(this.expandableListTitle.get(listPosition)).size();
        if (grCount == 0) {
            return 1;
        }

        return grCount;
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    /**
     * Unlike child rows, group headers reuse convertView, because every header uses the same
     * layout.
     */
    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) SdkCore.getContext()
                    .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout parameters of list_group are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Loads an avatar off the UI thread and keeps only a weak reference to the target ImageView,
     * so a view that has been discarded can still be garbage collected.
     */
    class BitmapWorkerTask extends AsyncTask<BuddyItem, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private BuddyItem item = null;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(BuddyItem... params) {
            // Asks the activity's avatar service for the first item's avatar at a size of 48
            // scaled by getPixel, and passes along whether the task has been cancelled.
            return activity.avatarService().get(params[0], activity.getPixel(48), isCancelled());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is applied only if the task was not cancelled and the ImageView still
            // exists; the background is then set to transparent.
            if (bitmap != null && !isCancelled()) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setBackgroundColor(0x00000000);
                }
            }
        }
    }

    public void refreshSettings() {



    }
}
