package com.sb.app.message.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.messagemanager.Config;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.entities.XmppMessage;
import com.sb.sdk.messagemanager.ui.XmppActivity;
import com.sb.sdk.messagemanager.ui.widget.UnreadCountCustomView;
import com.sb.sdk.messagemanager.utils.UIHelper;
import com.sbsoftphonesdk.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row per Conversation, showing the name, the last message or an image preview, time or send
 * status, the unread count and a presence badge.
 */
public class MsgHistoryAdapter extends ArrayAdapter<Conversation> {
    private XmppActivity activity;
    private boolean isOnline;

    private SoftPhoneContactModel softPhoneContactModel;
    private String jid,contact_id;
    public MsgHistoryAdapter(XmppActivity activity, List<Conversation> objects) {
        // call to super constructor to initlialize the context of activity and list
        super(activity, 0, objects);
        this.activity = activity;
    }
    //call this function as soon the listview is being loaded in the activity and inflate layout with validation
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is given. The fields below are rebound on
        // every call unless ignoreMessage ends it early.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.message_conference_list_row,
                    parent, false);
        }
        //take current coversation at particular position from the list
        Conversation conv = getItem(position);
        //retirve values from list item (message_conference_list_row )
        TextView convName = view.findViewById(R.id.chatting_name); //name of the chat holder
        TextView convLastMsg = view.findViewById(R.id.chatting_lastmsg); //last message in the last
        TextView convLastUpdate = view.findViewById(R.id.chatting_lastupdate); // time of last message
        TextView senderName = view.findViewById(R.id.sender_name);
        ImageView imagePreview = view.findViewById(R.id.chatting_lastimage);
        ImageView imageViewProfile = view.findViewById(R.id.buddy_photo);
        TextView buddyText = view.findViewById(R.id.buddy_ID);

        View viewOnline = view.findViewById(R.id.buddyViewOnline);   ///blue dot
        UnreadCountCustomView unreadCount = view.findViewById(R.id.unread_count);
        //get last message from the coversation
        XmppMessage message = conv.getLatestMessage();

        // Do not populate items that have a block list message
        if (ignoreMessage(message)) {
            // Rows whose latest message holds the blocked keyword, or is an empty type-600
            // message, get nothing bound.
            return view;
        }

        // checking buddy is blocked or not
        isOnline = (conv.getBuddy().getShownStatus().equals(Presence.Status.ONLINE) && !conv.getBuddy().isBlocked());

        // Set Online and offline image
        viewOnline.setBackgroundResource(isOnline ? R.drawable.message_circular_badge : R.drawable.message_circular_badge_offline);

        // In the FALCONTALK build the presence dot and photo are hidden. The row instead shows the
        // first character of the conversation name, on a background that follows presence. This
        // requires a non-empty conversation name.
        if (SkylarVersion.type == SkylarVersionType.FALCONTALK) {
            viewOnline.setVisibility(View.GONE);   ///blue dot
            //hide imageViewProfile and show buddyText for the initials
            imageViewProfile.setVisibility(View.GONE);
            buddyText.setText(String.valueOf(conv.getName().charAt(0)));
            buddyText.setTypeface(Typeface.DEFAULT_BOLD);
            buddyText.setBackgroundResource(isOnline ? R.drawable.round_buddy_online : R.drawable.round_buddy_offline);
        }
        else {
            //hide buddyText view and show ImageviewProfile
            buddyText.setVisibility(View.GONE);

            // A profile photo is loaded through Picasso, resized and centre-cropped to 48x48.
            // Without one, the default contact picture is used.
            if (message.getBuddy().getProfilePhoto() != null) {
                Picasso.get()
                        .load(message.getBuddy().getProfilePhoto())
                        .resize(48,48)
                        .centerCrop()
                        .into(imageViewProfile);
            }
            else {
                imageViewProfile.setImageResource(R.drawable.ic_contact_picture_holo_light);
            }
        }
       //changes to handle dynamic name show popup contact if exists
        //set name of the contact
        AppCoreInstances.getSbSIPSDKCore();
        // Tracker entries are looked up by the local part of the buddy's JID. When any are found,
        // jid and contact_id come from the first entry, and the contact is fetched by that id.
        List<BuddyListTrackerDataModel> buddyListTrackerDataModelList = SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("jid", message.getBuddy().getJid().getLocalpart());
        if (buddyListTrackerDataModelList != null && !buddyListTrackerDataModelList.isEmpty()) {
            jid = buddyListTrackerDataModelList.get(0).getJid();
            contact_id = buddyListTrackerDataModelList.get(0).getContact_id();
            AppCoreInstances.getSbSIPSDKCore();
            softPhoneContactModel = SdkCore.getContactInstance().getContactListByID(contact_id);
        }
        // The contact's display name replaces the conversation name only when the tracked JID
        // equals this buddy's local part and contact_id is not "0".
        if (message.getBuddy().getJid().getLocalpart().equals(jid) && !contact_id.equals("0") ) {
            convName.setText(softPhoneContactModel.getDisplayName());
        } else {
            convName.setText((conv.getName()));
        }

        //get unread count
        int unReadCount = conv.unreadCount(); //get unread message count
        //if unread message exists show and its count else hide
        if (unReadCount > 0) {
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setUnreadCount(unReadCount);

        } else {
            unreadCount.setVisibility(View.GONE);
        }
        //set bold if not read
        if (conv.isRead()) {
            convName.setTypeface(null, Typeface.NORMAL);

        } else {
            convName.setTypeface(null, Typeface.BOLD);

        }
        //check for image preview and show else text preview with time etc
        if (message.getFileParams().width > 0 &&
                (message.getTransferable() == null || message.getTransferable().getStatus() != 517)) {
            senderName.setVisibility(View.GONE);
            convLastMsg.setVisibility(View.GONE);
            imagePreview.setVisibility(View.VISIBLE);
            activity.loadBitmap(message, imagePreview);
        } else {
            // preview.second makes the preview italic, and an unread conversation adds bold. So
            // read with the flag gives ITALIC, unread with the flag gives BOLD_ITALIC, and without
            // the flag it is NORMAL or BOLD.
            Pair<String, Boolean> preview = UIHelper.getMessagePreview(activity, message);
            convLastMsg.setVisibility(View.VISIBLE);
            imagePreview.setVisibility(View.GONE);
            convLastMsg.setText(preview.first);
            // Change convLastMsg Text Style to BOLD_ITALIC
            if (preview.second) {
                if (conv.isRead()) {
                    convLastMsg.setTypeface(null, Typeface.ITALIC);
                    senderName.setTypeface(null, Typeface.NORMAL);
                } else {
                    convLastMsg.setTypeface(null, Typeface.BOLD_ITALIC);
                    senderName.setTypeface(null, Typeface.BOLD);
                }
            } else {
                if (conv.isRead()) {
                    convLastMsg.setTypeface(null, Typeface.NORMAL);
                    senderName.setTypeface(null, Typeface.NORMAL);
                } else {
                    convLastMsg.setTypeface(null, Typeface.BOLD);
                    senderName.setTypeface(null, Typeface.BOLD);
                }
            }
            // show sender name
            if (message.getStatus() == 0) {
                if (conv.getMode() == 1) {
                    senderName.setVisibility(View.VISIBLE);
                    String name = UIHelper.getMessageDisplayName(message);
                    String firstName = name.split("\\s+")[0];
                    senderName.setText(firstName + ":");
                } else {
                    senderName.setVisibility(View.GONE);
                }
            } else if (message.getType() == 603) {
                senderName.setVisibility(View.GONE);
            } else {
                senderName.setVisibility(View.VISIBLE);
                senderName.setText(activity.getString(R.string.me) + ":");
            }

        }
        //timing and date right above the lastUpdate layout inside linear layout
        if (UIHelper.today(message.getTimeSent())) {
            convLastUpdate.setText(activity.getResources().getString(com.sb.sdk.R.string.today) + "\t");
        } else if (UIHelper.yesterday(message.getTimeSent())) {
            convLastUpdate.setText(activity.getResources().getString(com.sb.sdk.R.string.yesterday) + "\t");
        } else {
            convLastUpdate.setText(DateUtils.formatDateTime(activity, message.getTimeSent(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL) + "\t");
        }

        // Status 3 colours the text red and replaces the time with the status label in bold.
        // Status 1 replaces the time with its label. Other statuses keep the date text.
        if (message.getStatus() == 3) {
            convLastMsg.setTextColor(isAfterLollipop() ? getContext().getColor(R.color.red) : getContext().getResources().getColor(R.color.red));
            convLastUpdate.setTextColor(isAfterLollipop() ? getContext().getColor(R.color.red) : getContext().getResources().getColor(R.color.red));
            convLastUpdate.setText(getStatus(message.getStatus()));
            convLastUpdate.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (message.getStatus() == 1) {
            convLastMsg.setTextColor(isAfterLollipop() ? getContext().getColor(R.color.tabs_selected_bg_color) : getContext().getResources().getColor(R.color.tabs_selected_bg_color));
            convLastUpdate.setTextColor(isAfterLollipop() ? getContext().getColor(R.color.tabs_selected_bg_color) : getContext().getResources().getColor(R.color.tabs_selected_bg_color));
            convLastUpdate.setText(getStatus(message.getStatus()));
        } else {
            convLastMsg.setTextColor(isAfterLollipop() ? getContext().getColor(R.color.tabs_selected_bg_color) : getContext().getResources().getColor(R.color.tabs_selected_bg_color));
            convLastUpdate.setTextColor(isAfterLollipop() ? getContext().getColor(R.color.tabs_selected_bg_color) : getContext().getResources().getColor(R.color.tabs_selected_bg_color));
        }

        return view;
    }

    private boolean ignoreMessage(XmppMessage message) {
        if (message.getBody().contains(Config.BLOCKED_KEYWORD)) {
            return true;
        }

        // A type-600 message whose body is empty or only whitespace, such as "  ", is skipped.
        if (message.getBody().trim().length() < 1 && message.getType() == 600) {
            return true;
        }

        return false;
    }

    /**
     * Maps a status code to its label. Codes not listed here return null.
     */
    private String getStatus(Integer msgType) {
        switch (msgType) {

            case 1:
                return getContext().getString(com.sb.sdk.R.string.sending);
            case 2:
                return getContext().getString(com.sb.sdk.R.string.sent);
            case 3:
                return getContext().getString(com.sb.sdk.R.string.send_failed);
            case 7:
                return getContext().getString(com.sb.sdk.R.string.msg_has_delivered);
            case 6:
                return getContext().getString(com.sb.sdk.R.string.offering);
            case 5:
                return getContext().getString(com.sb.sdk.R.string.waiting);
            case 8:
                return getContext().getString(R.string.msg_has_seen);
        }
        return null;
    }
    private boolean isAfterLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
