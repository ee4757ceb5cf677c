/*
 * Popup menu for a phone number link in the chat screen, offering call, save-to-contacts and
 * message actions. The constructor inflates the menu and hides the save item when the number
 * already matches a device contact. A call goes to the VoIP service as a bundled Message once
 * microphone permission is held; otherwise permission is requested. Messaging reduces the number
 * to digits, looks for a matching roster buddy on an online account, and opens or creates that
 * conversation. The static onCopyAddressClick copies the text to the clipboard.
 */
package com.sb.app.message.ui.linkify;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.sb.app.application.AppConstants;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.sdk.SdkCore;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

public class PhoneLinkPopupMenu extends PopupMenu {
    private ChattingActivityMessage mContext;
    private String phoneUrl;

    public PhoneLinkPopupMenu(final ChattingActivityMessage context, View anchor, final String phoneUrl) {
        super(context, anchor);
        this.mContext = context;
        this.phoneUrl = phoneUrl;
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.message_phone_link_menu, this.getMenu());
        // The third item of the inflated menu is taken to be the save action and is hidden when
        // the number is already stored.
        if (isSavedNumber()) {
            MenuItem saveNumber = getMenu().getItem(2);
            saveNumber.setVisible(false);
        }
        this.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.action_call) {
                    makeCall(context, phoneUrl);
                    return true;
                } else if (itemId == R.id.action_save) {
                    onAddToContacts(context, phoneUrl);
                    return true;
                } else if (itemId == R.id.action_sms) {
                    sendMessage(context, phoneUrl);
                    return true;
                } else {
                    // Any item id other than the three handled ones throws instead of being
                    // ignored.
                    throw new UnsupportedOperationException();
                }
            }
        });
    }

    private void makeCall(final Context context, final String sipCallStr) {
        // Dialing is sent only when microphone permission is already granted; otherwise the user
        // is asked and nothing is dialed on this tap.
        if (PermissionUtil.checkMicrophonePermission(SdkCore.getContext())) {
            Bundle bundle = new Bundle();
            bundle.putInt("action_type", 2);
            bundle.putString("dial_number", sipCallStr);
            sendMessageToService(bundle);
        } else {
            requestMicrophonePermissions();
        }
    }

    private void sendMessageToService(Bundle bundle) {
        // Every message sent from this menu is tagged with the source UI value and uses message
        // code 1; the bundle also carries the action type and the number to dial.
        bundle.putInt("from_which_ui", 9);
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);

        Log.i("onOptionsItem", "RecentDetailActivity :: onChangeDialPlanPriority :: Final Message: " + message);

        AppConstants.getVoipServiceManager().sendMessageToService(message);
    }

    private void sendMessage(final Context context, final String phoneUrl) {
        switchToChat(phoneUrl);
    }

    public static void onCopyAddressClick(final Context context, final String phoneUrl) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The app's package name is used as the clip label and the number as plain text.
        ClipData clipData = ClipData.newPlainText(context.getPackageName(), phoneUrl);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    private void onAddToContacts(final Context context, final String phoneUri) {
        // Opens the contacts app through the show-or-create action on a tel: URI, forcing a new
        // contact, and asks it to close once saving is done.
        Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
        intent.putExtra("finishActivityOnSaveCompleted", true);
        Uri inputNum = Uri.fromParts("tel", phoneUri, null);
        intent.setData(inputNum);
        intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMicrophonePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.RECORD_AUDIO)) {
            // Request code 3 is what the chat activity sees in its permission result callback.
            ActivityCompat.requestPermissions(mContext, PermissionUtil.PERMISSIONS_MICROPHONE,
                    3);
        } else {
            ActivityCompat.requestPermissions(mContext, PermissionUtil.PERMISSIONS_MICROPHONE,
                    3);
        }
    }

    public boolean isSavedNumber() {
        try {
            ContentResolver cr = mContext.getContentResolver();
            // PhoneLookup matches the encoded number against stored numbers; at least one row
            // means the number is saved.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneUrl));
            Cursor cursor;
            String contactName = "";
            cursor = cr.query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    cursor.close();
                    return true;
                }
                cursor.close();
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void switchToChat(String xmppUrl) {
        XmppBuddy xmppBuddy = getBuddy(xmppUrl);
        if (xmppBuddy != null) {

            // Reuses an existing conversation with the buddy or creates one, then replaces the
            // current chat screen with it.
            final Conversation conversation = mContext.xmppConnectionService.findOrCreateConversation(
                    xmppBuddy.getAccount(), xmppBuddy.getJid(), false, true);

            Intent chatting = new Intent(mContext, ChattingActivityMessage.class);
            chatting.putExtra("compose_message", false);
            chatting.setAction("com.sb.sdk.action.VIEW");
            chatting.putExtra("conversationUuid", conversation.getUuid());
            mContext.startActivity(chatting);
            mContext.finish();
        } else {
            // No matching roster buddy on an online account means no chat is opened, only a short
            // notice.
            CustomToast.makeText(mContext, xmppUrl + " is not your buddy. Can't send message", Toast.LENGTH_SHORT).show();
        }
    }

    private XmppBuddy getBuddy(final String xmppUrl) {

        // Every non-digit is stripped, e.g. "+1 (555) 010" becomes "1555010", and that is compared
        // with each buddy's JID localpart.
        final String jidLocalPart = xmppUrl.replaceAll("[^0-9]", "");

        // Accounts that are not ONLINE are skipped; the first matching buddy shown in a roster
        // wins, and null means no match.
        for (XmppAccount xmppAccount : mContext.xmppConnectionService.getAccounts()) {
            if (xmppAccount.getStatus() == XmppAccount.State.ONLINE) {
                for (XmppBuddy xmppBuddy : xmppAccount.getRoster().getContacts()) {
                    if (xmppBuddy.showInRoster() && (xmppBuddy.getJid().getLocalpart().equals(jidLocalPart))) {
                        return xmppBuddy;
                    }
                }
            }
        }
        return null;
    }
}
