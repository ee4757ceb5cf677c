/*
 * Shows buddy search results as list rows, each with a photo, an online or offline status badge, a
 * name and optional tag chips. getView binds one BuddyItem per row. The name shown depends on the
 * contacts permission: the display name when it is granted, otherwise the JID localpart. Tapping a
 * tag chip passes the chip's text to the listener registered through setOnTagClickedListener.
 * BitmapWorkerTask loads an avatar bitmap from the activity's avatar service off the UI thread.
 */
package com.sb.app.message.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.sdk.messagemanager.entities.BuddyItem;
import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.ui.XmppActivity;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchBuddyItemAdapter extends ArrayAdapter<BuddyItem> {
	/**
	 * Tag chips stay hidden while this is false; this class never sets it, but it is protected so
	 * a subclass can.
	 */
	protected boolean showDynamicTags = false;
	protected XmppActivity activity;
	/**
	 * Recomputed for every row in getView, so it holds only the status of the row bound most
	 * recently.
	 */
	private boolean isOnline;

	public SearchBuddyItemAdapter(XmppActivity activity, List<BuddyItem> item) {
		super(activity, 0, item);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BuddyItem item = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_buddy_list_item, parent, false);
		}
		TextView buddyDisplayName = (TextView) convertView.findViewById(R.id.buddy_display_name);
		ImageView buddyImage = (ImageView) convertView.findViewById(R.id.buddy_photo);
		FlowLayout tagLayout = (FlowLayout) convertView
				.findViewById(R.id.tags);
		View statusView = convertView.findViewById(R.id.buddyViewOnline);
		if (item.getProfilePhoto() != null) {
			Picasso.get().load(item.getProfilePhoto()).resize(48, 48).centerCrop().into(buddyImage);
		} else {
			buddyImage.setImageResource(R.drawable.ic_contact_picture_holo_light);
		}
		List<BuddyItem.Tag> tags = item.getTags(activity);

		// Online means the shown status is ONLINE and the buddy is not blocked; a blocked online
		// buddy gets the offline badge.
		isOnline = item.getShownStatus().equals(Presence.Status.ONLINE) && !item.isBlocked();
		statusView.setBackgroundResource(isOnline ? R.drawable.message_circular_badge : R.drawable.message_circular_badge_offline);

		// The tag row is hidden when there are no tags or dynamic tags are off; otherwise one chip
		// is inflated per tag.
		if (tags.size() == 0 || !showDynamicTags) {
			tagLayout.setVisibility(View.GONE);
		} else {
			tagLayout.setVisibility(View.VISIBLE);
			// Clears chips left from the row's earlier use, since a recycled view would otherwise
			// gather tags from several buddies.
			tagLayout.removeAllViewsInLayout();
			for (BuddyItem.Tag tag : tags) {
				TextView tv = (TextView) inflater
						.inflate(R.layout.message_list_item_tag, tagLayout, false);
				tv.setText(tag.getName());
				tv.setBackgroundColor(tag.getColor());
				tv.setOnClickListener(this.onTagTvClick);
				tagLayout.addView(tv);
			}
		}
		// Without contacts permission the display name is not used, so the JID localpart is shown
		// instead.
		if (PermissionUtil.checkContactsPermission(getContext())){
			buddyDisplayName.setText(item.getDisplayName());
		} else {
			buddyDisplayName.setText(item.getJid().getLocalpart());
		}

		return convertView;
	}

	/**
	 * Holds the ImageView through a weak reference, so a pending load does not keep a discarded
	 * row alive.
	 */
	class BitmapWorkerTask extends AsyncTask<BuddyItem, Void, Bitmap> {
		private BuddyItem item = null;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<>(imageView);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(BuddyItem... params) {
			// Requests a bitmap sized to 48 converted by the activity's getPixel; the cancelled
			// flag is read once, when the request is made.
			return activity.avatarService().get(params[0],
					activity.getPixel(48), isCancelled());
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null result or a cancelled task leaves the view untouched; a loaded bitmap also
			// clears the view's background to fully transparent.
			if (bitmap != null && !isCancelled()) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setBackgroundColor(0x00000000);
				}
			}
		}
	}

	private View.OnClickListener onTagTvClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only TextView chips are handled, and nothing happens until a listener has been set.
			if ((v instanceof TextView) && (SearchBuddyItemAdapter.this.mOnTagClickedListener != null)) {
				String tag = ((TextView) v).getText().toString();
				SearchBuddyItemAdapter.this.mOnTagClickedListener.onTagClicked(tag);
			}
		}
	};
	private OnTagClickedListener mOnTagClickedListener = null;

	public void setOnTagClickedListener(OnTagClickedListener listener) {
		this.mOnTagClickedListener = listener;
	}

	public void refreshSettings() {
	}

	public interface OnTagClickedListener {
		void onTagClicked(String tag);
	}
}
