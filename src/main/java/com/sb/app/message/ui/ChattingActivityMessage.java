/*
 * Shows one XMPP conversation and sends typed messages through the bound xmppConnectionService,
 * which comes from the XmppActivity base. After binding, onBackendConnected or onNewIntent call
 * openFromIntent, which picks either a conversation or, for a new chat, a compose account.
 * showConversation then fills the toolbar and the message list from whichever of the two is set.
 * sendMessage creates the conversation on the first send and afterwards sends into it. Service
 * callbacks, refreshUiReal and onResume all redraw through showConversation, and the resumed flag
 * decides whether that redraw also marks the conversation read.
 */
package com.sb.app.message.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.app.message.ui.linkify.EmailLinkPopupMenu;
import com.sb.app.message.ui.linkify.MapLinkPopupMenu;
import com.sb.app.message.ui.linkify.PhoneLinkPopupMenu;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppMessage;
import com.sb.sdk.messagemanager.services.XmppConnectionService;
import com.sb.sdk.messagemanager.ui.XmppActivity;
import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;
import com.sbsoftphonesdk.R;

/**
 * <h2>ChattingActivityMessage</h2>
 * <p>The chat with one buddy: its messages, oldest first, and a field to write and send. It is
 * opened on a conversation (extra <code>conversationUuid</code>), or as a new chat
 * (<code>compose_message</code>, or <code>jid</code> = the account and <code>init</code>), where
 * the extension to write to is typed in first. A phone number, e-mail address or map address in
 * a message opens its popup menu.</p>
 */
public class ChattingActivityMessage extends XmppActivity implements
        XmppConnectionService.OnConversationUpdate, XmppConnectionService.OnRosterUpdate,
        XmppConnectionService.OnAccountUpdate {

    private static final String TAG = "ChattingActivityMessage";
    public static final String EXTRA_CONVERSATION = "conversationUuid";
    public static final String EXTRA_COMPOSE = "compose_message";
    public static final String EXTRA_FROM_SEARCH = "from_search";
    public static final String EXTRA_ACCOUNT_JID = "jid";
    public static final String EXTRA_INIT = "init";

    private Toolbar toolbar;
    private ListView messageList;
    private EditText recipientInput;
    private EditText messageInput;
    private MessageAdapter messageAdapter;
    private Conversation conversation;
    /**
     * Account a new chat is sent from; only used while conversation is null, and cleared whenever
     * a new intent is read.
     */
    private XmppAccount composeAccount;
    /**
     * True between onResume and onPause; while false, showConversation redraws without marking
     * messages read or naming the conversation as open.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_message);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageList = (ListView) findViewById(R.id.chat_message_list);
        messageAdapter = new MessageAdapter(this);
        messageList.setAdapter(messageAdapter);
        recipientInput = (EditText) findViewById(R.id.chat_recipient);
        messageInput = (EditText) findViewById(R.id.chat_message_input);
        Button sendButton = (Button) findViewById(R.id.chat_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets openFromIntent read this one; if the service is not
        // bound yet, the later onBackendConnected reads it instead.
        setIntent(intent);
        if (xmppConnectionServiceBound) {
            openFromIntent();
        }
    }

    @Override
    public void onBackendConnected() {
        // openFromIntent needs xmppConnectionService, so the intent is only resolved here or in
        // onNewIntent after binding.
        openFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // showConversation may call markRead on the service, so it is skipped until the service is
        // bound.
        if (xmppConnectionServiceBound) {
            showConversation();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (xmppConnectionServiceBound) {
            // Undoes the setOpenConversation call made by showConversation while resumed.
            xmppConnectionService.getNotificationService().setOpenConversation(null);
        }
        super.onPause();
    }

    @Override
    protected void refreshUiReal() {
        showConversation();
    }

    @Override
    public void onConversationUpdate() {
        // All three service callbacks go through refreshUi; refreshUiReal below redraws with
        // showConversation.
        refreshUi();
    }

    @Override
    public void onRosterUpdate() {
        refreshUi();
    }

    @Override
    public void onAccountUpdate() {
        refreshUi();
    }

    /**
     * Finds the conversation or the account of a new chat named by the intent.
     */
    private void openFromIntent() {
        Intent intent = getIntent();
        // Both are reset so a new intent never keeps the chat of the previous one.
        conversation = null;
        composeAccount = null;
        String uuid = intent.getStringExtra(EXTRA_CONVERSATION);
        String accountJid = intent.getStringExtra(EXTRA_ACCOUNT_JID);
        // A conversation uuid takes precedence: with both conversationUuid and jid present, only
        // the uuid is looked up.
        if (uuid != null) {
            conversation = xmppConnectionService.findConversationByUuid(uuid);
        } else if (accountJid != null) {
            try {
                composeAccount = xmppConnectionService.findAccountByJid(Jid.fromString(accountJid));
            } catch (InvalidJidException e) {
                // An unparsable account JID is logged and falls through to the first-account
                // fallback below.
                Log.w(TAG, "openFromIntent| " + accountJid + ": " + e.getMessage());
            }
        }
        // Also covers a uuid or JID the service does not find; with no accounts at all both stay
        // null, and sendMessage then shows chat_no_account.
        if (conversation == null && composeAccount == null && !xmppConnectionService.getAccounts().isEmpty()) {
            composeAccount = xmppConnectionService.getAccounts().get(0);
        }
        // The compose, init and from-search extras are only logged here; the choice above depends
        // on the uuid and jid extras alone.
        Log.i(TAG, "openFromIntent| conversation " + uuid + ", compose " + intent.getBooleanExtra(EXTRA_COMPOSE, false)
                + ", init " + intent.getBooleanExtra(EXTRA_INIT, false) + ", from search " + intent.getIntExtra(EXTRA_FROM_SEARCH, -1));
        showConversation();
    }

    private void showConversation() {
        if (conversation == null) {
            // New-chat mode: the recipient field is shown and the list is emptied, since there is
            // no conversation to read messages from.
            toolbar.setTitle(R.string.chat_new_message);
            toolbar.setSubtitle(null);
            recipientInput.setVisibility(View.VISIBLE);
            messageAdapter.clear();
            return;
        }
        recipientInput.setVisibility(View.GONE);
        toolbar.setTitle(conversation.getName());
        // The buddy's shown status as its enum constant name in lower case.
        toolbar.setSubtitle(conversation.getBuddy().getShownStatus().name().toLowerCase());
        // The list is rebuilt from the conversation on every redraw, in the order getMessages
        // returns.
        messageAdapter.clear();
        messageAdapter.addAll(conversation.getMessages());
        if (resumed) {
            xmppConnectionService.getNotificationService().setIsInForeground(true);
            xmppConnectionService.getNotificationService().setOpenConversation(conversation);
            xmppConnectionService.markRead(conversation);
        }
    }

    /**
     * Sends the typed text; a new chat first opens the conversation with the typed extension
     * (or JID) on the account's domain.
     */
    private void sendMessage() {
        String body = messageInput.getText().toString().trim();
        // Whitespace-only text is ignored, and nothing is sent before the service is bound.
        if (body.isEmpty() || !xmppConnectionServiceBound) {
            return;
        }
        if (conversation == null) {
            if (composeAccount == null) {
                Toast.makeText(this, R.string.chat_no_account, Toast.LENGTH_SHORT).show();
                return;
            }
            String recipient = recipientInput.getText().toString().trim();
            Jid jid;
            try {
                jid = recipient.contains("@") ? Jid.fromString(recipient)
                        : Jid.fromParts(recipient.replaceAll("[^0-9A-Za-z._-]", ""), composeAccount.getJid().getDomainpart(), null);
            } catch (InvalidJidException e) {
                Toast.makeText(this, R.string.chat_no_recipient, Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty local part, such as from a recipient made only of removed characters, is
            // refused with the same toast.
            if (jid.getLocalpart().isEmpty()) {
                Toast.makeText(this, R.string.chat_no_recipient, Toast.LENGTH_SHORT).show();
                return;
            }
            // From here on conversation is set, so later sends reuse it and the next redraw hides
            // the recipient field.
            conversation = xmppConnectionService.findOrCreateConversation(composeAccount, jid, false, true);
        }
        xmppConnectionService.sendMessage(conversation, body);
        // The field is cleared before the redraw so the sent text shows only as a message row.
        messageInput.setText("");
        showConversation();
    }

    private String statusText(XmppMessage message) {
        // Any status not listed yields "", and the row then shows the time alone.
        switch (message.getStatus()) {
            case XmppMessage.STATUS_UNSEND:
                return getString(R.string.sending);
            case XmppMessage.STATUS_SEND:
                return getString(R.string.sent);
            case XmppMessage.STATUS_SEND_FAILED:
                return getString(R.string.send_failed);
            case XmppMessage.STATUS_SEND_RECEIVED:
                return getString(R.string.msg_has_delivered);
            case XmppMessage.STATUS_SEND_DISPLAYED:
                return getString(R.string.msg_has_seen);
            default:
                return "";
        }
    }

    /**
     * Turns phone numbers, e-mail and map addresses of the text into links that open the
     * matching popup menu.
     */
    private CharSequence linkify(String body) {
        SpannableString text = new SpannableString(body);
        Linkify.addLinks(text, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        // Each URLSpan Linkify added is swapped for a ClickableSpan, so a tap opens this
        // activity's popup instead of the span's own URL handling.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The span offsets index body directly because the SpannableString holds the same
            // characters; address is the text as written, while url is Linkify's scheme form.
            final String address = body.substring(start, end);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openLinkPopup(widget, url, address);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private void openLinkPopup(View anchor, String url, String address) {
        if (url.startsWith("tel:")) {
            // The phone menu gets only the number after "tel:"; e-mail and map menus get a ready
            // intent plus the written address.
            new PhoneLinkPopupMenu(this, anchor, url.substring("tel:".length())).show();
        } else if (url.startsWith("mailto:")) {
            showLinkPopup(new EmailLinkPopupMenu(this, anchor), new Intent(Intent.ACTION_SENDTO, Uri.parse(url)), address);
        } else if (url.startsWith("geo:")) {
            showLinkPopup(new MapLinkPopupMenu(this, anchor), new Intent(Intent.ACTION_VIEW, Uri.parse(url)), address);
        }
    }

    /**
     * The e-mail and map menus: the first entry opens the link (a mail to the address, the map of
     * it), the second copies the address as the message shows it.
     */
    private void showLinkPopup(final PopupMenu popup, final Intent open, final String address) {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the first menu entry opens the link; any other entry copies the address, so
                // the menus' entry order matters.
                if (item == popup.getMenu().getItem(0)) {
                    startActivity(open);
                } else {
                    // Copying reuses PhoneLinkPopupMenu's static helper for e-mail and map
                    // addresses too.
                    PhoneLinkPopupMenu.onCopyAddressClick(ChattingActivityMessage.this, address);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * <h2>MessageAdapter</h2>
     * <p>One row per message: received ones on the left, sent ones on the right.</p>
     */
    private class MessageAdapter extends ArrayAdapter<XmppMessage> {

        MessageAdapter(Context context) {
            super(context, R.layout.activity_chatting_message_row);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled, so every view below is set again for each message.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.activity_chatting_message_row, parent, false);
            }
            XmppMessage message = getItem(position);
            LinearLayout row = (LinearLayout) view.findViewById(R.id.chat_row);
            TextView body = (TextView) view.findViewById(R.id.chat_row_body);
            TextView info = (TextView) view.findViewById(R.id.chat_row_info);
            // Only STATUS_RECEIVED goes to the left; every other status is treated as sent and
            // also gets a status text.
            boolean received = message.getStatus() == XmppMessage.STATUS_RECEIVED;
            row.setGravity(received ? Gravity.START : Gravity.END);
            body.setText(linkify(message.getBody()));
            // Without LinkMovementMethod the ClickableSpans from linkify would not receive taps.
            body.setMovementMethod(LinkMovementMethod.getInstance());
            String time = DateUtils.formatDateTime(getContext(), message.getTimeSent(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            String status = received ? "" : statusText(message);
            // Sent rows read "time  status" with two spaces between them; received rows show only
            // the time.
            info.setText(status.isEmpty() ? time : time + "  " + status);
            return view;
        }
    }
}
