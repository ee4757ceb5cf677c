/*
 * Drives the chat screen end to end against an XMPP server, with the app signed in as 1001 and a
 * second connection, peer, signed in as buddy 1002. Each test resets the server and starts the app
 * online through an AndroidHost. Text typed in the app travels to the peer's incoming listener,
 * and the peer's ChatManager sends messages back into the app's conversation list or its
 * notifications. The host and peer fields are set inside each test and released in tearDown, so a
 * test must assign them for cleanup to happen. openedChat and lastRowText read what the chat
 * screen currently shows.
 */
package com.sb.app.message.ui;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.contact.ContactDetailsActivity;
import com.sb.app.profile.XmppProfileTest;
import com.sb.app.recent.RecentDetailsActivity;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.services.XmppConnectionService;
import com.sbsoftphonesdk.R;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat of 1001@localhost with its buddy 1002 (a plain client): opened from the buddy
 * details, the contact details and a history entry; a message sent and received (shown, or
 * notified while the chat is not open); the phone link popup's call and save.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Created per test; tearDown drops its XMPP accounts, and the field stays null if a test fails
     * before creating it.
     */
    private AndroidHost host;
    /**
     * Only set by tests that need a second party; chatOpensFromContactDetailsAndFromAHistoryEntry
     * never assigns it.
     */
    private XMPPTCPConnection peer;

    /**
     * Runs after every test, including failed ones, so the null checks cover tests that stopped
     * before assigning host or peer.
     */
    @After
    public void tearDown() {
        if (peer != null) {
            peer.disconnect();
        }
        if (host != null) {
            XmppProfileTest.dropAccounts(host);
        }
    }

    /**
     * Takes the next activity the host started and requires its toolbar title to be "1002", which
     * is how each route into the chat is shown to reach the same buddy.
     */
    private ChattingActivityMessage openedChat() {
        ChattingActivityMessage chat = host.showNext(ChattingActivityMessage.class);
        assertEquals("1002", ((Toolbar) chat.findViewById(R.id.tool_bar)).getTitle().toString());
        return chat;
    }

    private String lastRowText(ChattingActivityMessage chat) {
        ListView list = (ListView) chat.findViewById(R.id.chat_message_list);
        // Reads the row count from the adapter rather than the laid-out children, so no layout
        // pass is needed.
        int n = list.getAdapter().getCount();
        // An empty list yields "" instead of asking for row -1, so await predicates keep polling
        // rather than throwing.
        if (n == 0) {
            return "";
        }
        // Inflates the last row through the adapter with no recycled view and reads its body text.
        TextView body = (TextView) list.getAdapter().getView(n - 1, null, list).findViewById(R.id.chat_row_body);
        return body.getText().toString();
    }

    @Test
    public void chatFromBuddyDetailsSendsToTheBuddy() throws Exception {
        BuddyDetailsTest.resetServer(true);
        host = new AndroidHost();
        BuddyDetailsTest.startOnline(host);
        peer = XmppProfileTest.peer("1002", "peer");
        // Hands messages from the peer connection's listener thread to the test thread; poll with
        // a timeout waits for them.
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        ChatManager.getInstanceFor(peer).addIncomingListener((from, message, c) -> received.add(message));

        BuddyDetailsActivity details = BuddyDetailsTest.details(host);
        // The message button opens the chat and closes the details screen, which is why
        // isFinishing is checked.
        details.findViewById(R.id.msg_button_message).performClick();
        assertTrue(details.isFinishing());
        ChattingActivityMessage chat = openedChat();

        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("hello from the app");
        chat.findViewById(R.id.chat_send_button).performClick();
        // Returns null once 10 seconds pass with no message, and assertNotNull turns that into a
        // failure.
        Message message = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(message);
        assertEquals("hello from the app", message.getBody());
        // asBareJid drops the resource part, so the check only depends on the account
        // 1001@localhost.
        assertEquals("1001@localhost", message.getFrom().asBareJid().toString());
        // The app's own list updates asynchronously after sending, so it is polled until the last
        // row shows the sent text.
        host.await("shown as sent", 10000, () -> lastRowText(chat).equals("hello from the app"));
    }

    @Test
    public void chatOpensFromContactDetailsAndFromAHistoryEntry() throws Exception {
        BuddyDetailsTest.resetServer(true);
        host = new AndroidHost();
        BuddyDetailsTest.startOnline(host);
        // Inserts a raw contact and then a phone data row holding 1002 into the contacts provider,
        // so the lookup by number below finds a contact ID.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, "phone");
        Uri raw = host.app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "1002");
        host.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        String contactId = SdkCore.getContactInstance().getContactIDByPhoneNumber("1002");

        // Opens contact details directly, with the ID and a Contacts URI built from that same ID
        // as extras.
        ContactDetailsActivity contact = Robolectric.buildActivity(ContactDetailsActivity.class,
                new Intent(host.app, ContactDetailsActivity.class).putExtra("contact_reference_id", contactId)
                        .putExtra("contact_uri", Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId).toString()))
                .setup().get();
        // Lets the screen load its numbers before the list is read.
        host.idle(200);
        ListView numbers = (ListView) contact.findViewById(R.id.number_list);
        // Row 0 is the only number inserted above, 1002.
        numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.button_message).performClick();
        assertTrue(contact.isFinishing());
        openedChat();

        // Opens history details for number 1002, with a JSON data model naming account 1001.
        RecentDetailsActivity recent = Robolectric.buildActivity(RecentDetailsActivity.class,
                new Intent(host.app, RecentDetailsActivity.class).putExtra("contact_reference_number", 0)
                        .putExtra("contact_number", "1002")
                        .putExtra("contact_recent_data_model", "{\"account\":{\"name\":\"1001\"}}")).setup().get();
        host.idle(200);
        shadowOf(recent).clickMenuItem(R.id.menu_item_message);
        assertTrue(recent.isFinishing());
        openedChat();
    }

    @Test
    public void receivedMessagesShowInTheOpenChatOrAsANotification() throws Exception {
        BuddyDetailsTest.resetServer(true);
        host = new AndroidHost();
        MainActivity main = BuddyDetailsTest.startOnline(host);
        peer = XmppProfileTest.peer("1002", "peer");
        // The conversation is created before the chat opens so its UUID can be passed in the
        // intent.
        XmppConnectionService service = main.xmppConnectionService;
        Conversation conversation = service.findOrCreateConversation(service.getAccounts().get(0),
                BuddyDetailsTest.buddy(host).getJid(), false, true);
        ActivityController<ChattingActivityMessage> controller = Robolectric.buildActivity(ChattingActivityMessage.class,
                new Intent(host.app, ChattingActivityMessage.class).setAction("com.sb.sdk.action.VIEW")
                        .putExtra("conversationUuid", conversation.getUuid())).setup();
        ChattingActivityMessage chat = controller.get();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        // While the chat is in the foreground the message must appear in its list and produce no
        // notification.
        ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom("1001@localhost")).send("call me at 555 0100 123");
        host.await("shown in the chat", 10000, () -> lastRowText(chat).equals("call me at 555 0100 123"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Pausing and stopping moves the chat to the background; the next message must then
        // produce exactly one notification whose content text is the message body.
        controller.pause().stop();
        ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom("1001@localhost")).send("still there?");
        host.await("notified", 10000, () -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertEquals("still there?", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void phoneLinkPopupCallsAndSavesTheNumber() throws Exception {
        BuddyDetailsTest.resetServer(true);
        host = new AndroidHost();
        MainActivity main = BuddyDetailsTest.startOnline(host);
        peer = XmppProfileTest.peer("1002", "peer");
        ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom("1001@localhost")).send("ring 555-0100");
        // Waits until the service has stored the peer's message; searching "ring" then finds it
        // and yields its conversation.
        host.await("conversation", 10000, () -> !main.xmppConnectionService.searchMessageContent("ring").isEmpty());
        Conversation conversation = main.xmppConnectionService.searchMessageContent("ring").get(0).getConversation();
        ChattingActivityMessage chat = Robolectric.buildActivity(ChattingActivityMessage.class,
                new Intent(host.app, ChattingActivityMessage.class).putExtra("conversationUuid", conversation.getUuid()))
                .setup().get();
        // Lets the chat load its stored messages before the list is read.
        host.idle(100);

        ListView list = (ListView) chat.findViewById(R.id.chat_message_list);
        // The last row is the received message "ring 555-0100".
        TextView body = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.chat_row_body);
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), ClickableSpan.class);
        // Exactly one clickable span means the phone number in the body was turned into a link.
        assertEquals(1, links.length);

        // Clicking the span opens a popup; the test then calls its item listener directly with the
        // save item.
        links[0].onClick(body);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_save));
        Intent save = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", save.getAction());
        assertEquals("tel", save.getData().getScheme());
        // Only digits are compared, by suffix, so dashes or a prefix in the tel URI do not matter:
        // "555-0100" becomes "5550100".
        assertTrue(save.getData().getSchemeSpecificPart().replaceAll("[^0-9]", "").endsWith("5550100"));

        // An e-mail address: the popup's first entry writes to it, the second copies it.
        int shown = list.getAdapter().getCount();
        ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom("1001@localhost")).send("mail peer@example.org");
        host.await("the mail message", 10000, () -> list.getAdapter().getCount() == shown + 1);
        TextView mailBody = (TextView) list.getAdapter().getView(shown, null, list).findViewById(R.id.chat_row_body);
        ((Spanned) mailBody.getText()).getSpans(0, mailBody.getText().length(), ClickableSpan.class)[0].onClick(mailBody);
        PopupMenu mailPopup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's items are picked by position here, not by ID.
        shadowOf(mailPopup).getOnMenuItemClickListener().onMenuItemClick(mailPopup.getMenu().getItem(0));
        Intent mail = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:peer@example.org", mail.getDataString());
        shadowOf(mailPopup).getOnMenuItemClickListener().onMenuItemClick(mailPopup.getMenu().getItem(1));
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("peer@example.org", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // links[0] still belongs to the phone row, so this reopens the phone popup to test its
        // call item.
        links[0].onClick(body);
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_call));
        host.idle(200);
        // The last dialed number is also the assertion message, so a failure shows what was
        // actually dialed.
        assertTrue(AppSharedPreferences.getLastDialedNumber(), AppSharedPreferences.getLastDialedNumber().replaceAll("[^0-9]", "").endsWith("5550100"));
    }
}
