/*
 * Renders message-history search results as list rows, one per pair of a conversation and its
 * matched text. getView inflates or reuses a row and puts the pair's text in the message line. It
 * then picks a title from the buddy tracker and contact store, and draws either an avatar or a
 * letter badge depending on the account roster and the app version type. Tapping a row opens the
 * chat screen for that conversation, with the row position as an extra. isOnline supplies the
 * badge colour for the letter-badge style.
 */
package com.sb.app.message.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.ui.XmppActivity;
import com.sbsoftphonesdk.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MsgHistorySearchAdapter extends ArrayAdapter<Pair<Conversation, String>> {
	private XmppActivity activity;
	/**
	 * Same list that is handed to the ArrayAdapter superclass, so getView reads each position
	 * straight from it.
	 */
	private List<Pair<Conversation, String>> pairList;
	private XmppAccount xmppAccount;
	/**
	 * Filled from the buddy tracker lookup in getView; these are fields, not locals, so a row
	 * whose lookup finds nothing keeps the values set by an earlier row.
	 */
	private String jid, contact_id;
	private SoftPhoneContactModel softPhoneContactModel;

	public MsgHistorySearchAdapter(XmppActivity activity,
	                               List<Pair<Conversation, String>> pairList) {
		super(activity, 0, pairList);
		this.activity = activity;
		this.pairList = pairList;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled row keeps every value from its previous row, which is why each view below is
		// reset rather than only set when needed.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)
					this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.message_conference_list_row, parent, false);
		}
		final Pair<Conversation, String> pair = pairList.get(position);
		xmppAccount = pair.first.getAccount();
		final FrameLayout searchClick = (FrameLayout) view.findViewById(R.id.searchClick);
		final TextView title = (TextView) view.findViewById(R.id.chatting_name);
		final TextView message = (TextView) view.findViewById(R.id.chatting_lastmsg);
		final ImageView buddyImage = (ImageView) view.findViewById(R.id.buddy_photo);
		final TextView buddyID = (TextView) view.findViewById(R.id.buddy_ID);
		final View buddyOnline = view.findViewById(R.id.buddyViewOnline);
		final TextView notification = (TextView) view.findViewById(R.id.sender_name);
		// Sender, timestamp and last-image views belong to the shared conversation row layout;
		// search results show only the matched text, so they are hidden.
		notification.setVisibility(View.GONE);
		TextView lastUpdate = (TextView) view.findViewById(R.id.chatting_lastupdate);
		lastUpdate.setVisibility(View.GONE);
		ImageView lastImage = (ImageView) view.findViewById(R.id.chatting_lastimage);
		lastImage.setVisibility(View.GONE);
		// Reset to normal because the reused row may have been styled differently before.
		message.setTypeface(null, Typeface.NORMAL);
		message.setText(pair.second);
		searchClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Conversation conversation = pair.first;
				Intent chatting = new Intent(activity, ChattingActivityMessage.class);
				chatting.putExtra("compose_message", false);
				chatting.setAction("com.sb.sdk.action.VIEW");
				chatting.putExtra("conversationUuid", conversation.getUuid());
				// The list position goes along with the conversation UUID so the chat screen can
				// tell it was opened from this search list.
				chatting.putExtra("from_search", position);
				activity.startActivity(chatting);
			}
		});
		// Avatar views start hidden and become visible below only when the account has a roster.
		buddyID.setVisibility(View.INVISIBLE);
		buddyImage.setVisibility(View.INVISIBLE);
		buddyOnline.setVisibility(View.INVISIBLE);
		AppCoreInstances.getSbSIPSDKCore();
		// Tracker rows are matched on the buddy's JID localpart; the first match supplies jid and
		// contact_id, and contact_id then selects the stored contact model.
		List<BuddyListTrackerDataModel> buddyListTrackerDataModels = SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("jid", pair.first.getBuddy().getJid()
				.getLocalpart());
		if (buddyListTrackerDataModels != null && !buddyListTrackerDataModels.isEmpty()) {
			jid = buddyListTrackerDataModels.get(0).getJid();
			contact_id = buddyListTrackerDataModels.get(0).getContact_id();
			AppCoreInstances.getSbSIPSDKCore();
			softPhoneContactModel = SdkCore.getContactInstance().getContactListByID(contact_id);
		}
		// The contact's display name is used only when this row's localpart equals the stored jid
		// and the contact id is not "0"; every other case falls back to the conversation name.
		if (pair.first.getBuddy().getJid().getLocalpart().equals(jid) && !contact_id.equals("0")) {
			title.setText(softPhoneContactModel.getDisplayName());
		} else {
			title.setText(pair.first.getConversationName());
		}
		title.setTypeface(null, Typeface.BOLD);

			if (this.xmppAccount != null && this.xmppAccount.getRoster() != null) {
				buddyID.setVisibility(View.VISIBLE);
				buddyImage.setVisibility(View.VISIBLE);
				buddyOnline.setVisibility(View.VISIBLE);

				// For this version type the photo and status dot are dropped and a letter badge is
				// shown instead, e.g. a conversation named "Alice" shows "A" on an online or
				// offline background chosen by isOnline.
				if (SkylarVersion.type == SkylarVersionType.FALCONTALK) {
					buddyOnline.setVisibility(View.GONE);
					buddyImage.setVisibility(View.GONE);
					buddyID.setText(String.valueOf(pair.first.getName().charAt(0)));
					buddyID.setTypeface(Typeface.DEFAULT_BOLD);
					buddyID.setBackgroundResource(isOnline(pair.first) ? R.drawable.round_buddy_online : R.drawable.round_buddy_offline);
				} else {
					buddyID.setVisibility(View.GONE);
					// Other version types show the buddy photo, scaled and centre-cropped to 48x48
					// by Picasso, or a placeholder picture when there is none.
					if (pair.first.getBuddy().getProfilePhoto() != null) {
						Picasso.get().load(pair.first.getBuddy().getProfilePhoto()).resize(48, 48).centerCrop().into(buddyImage);
					} else {
						buddyImage.setImageResource(R.drawable.ic_contact_picture_holo_light);
					}
				}
			} else {
				buddyID.setVisibility(View.INVISIBLE);
				buddyImage.setVisibility(View.INVISIBLE);
				buddyOnline.setVisibility(View.INVISIBLE);
			}
		return view;
	}

	/**
	 * True only when the conversation has a buddy whose shown status is ONLINE and who is not
	 * blocked; a missing buddy counts as offline.
	 */
	private Boolean isOnline(final Conversation conversation) {
		final XmppBuddy buddy = conversation.getBuddy();
		if (buddy != null) {
			return conversation.getBuddy().getShownStatus().equals(Presence.Status.ONLINE) && !conversation.getBuddy().isBlocked();
		} else {
			return false;
		}
	}
}
