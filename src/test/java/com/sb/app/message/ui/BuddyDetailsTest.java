/*
 * Runs the app's XMPP buddy features against a live local server. resetServer puts both test
 * users' rosters and blocklists into a known state through their own connections. startOnline
 * boots the app signed in as 1001 and requires its account to be online. Each test then opens
 * another plain client, as 1002 or as a second 1001 session, to observe what the app does on the
 * server. The fields peer and check hold those connections so that tearDown can close them and
 * drop the app's accounts after every test, including failed ones.
 */
package com.sb.app.message.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.app.profile.XmppProfileTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.services.XmppConnectionService;
import com.sbsoftphonesdk.R;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buddies of an XMPP account (1001@localhost on the local Prosody) as the app shows them: the
 * buddy list of the contacts tab, online and offline, the own status seen by a buddy, and the
 * buddy details screen (ask for and grant presence, block and unblock, delete, add to the phone
 * book). The buddy is a plain client logged in as 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class BuddyDetailsTest {

    /**
     * The bare JID of the test buddy, compared as a string with roster entries and blocklist
     * items.
     */
    static final String BUDDY = "1002@localhost";
    private AndroidHost host;
    /**
     * Extra clients a test may open; either may stay null, and tearDown closes only those that are
     * set.
     */
    private XMPPTCPConnection peer;
    private XMPPTCPConnection check;

    /**
     * Puts the server back to a known state: empty blocklists, and 1002 in the roster of 1001
     * with a subscription both ways (mutual) or none at all.
     */
    public static void resetServer(boolean mutual) throws Exception {
        // Each user logs in on its own connection, because a roster and a blocklist are changed by
        // their owner.
        XMPPTCPConnection a = XmppProfileTest.peer("1001", "reset");
        XMPPTCPConnection b = XmppProfileTest.peer("1002", "reset");
        for (XMPPTCPConnection c : new XMPPTCPConnection[]{a, b}) {
            // The roster is reloaded before its entries are listed, so removal works on the
            // server's current entries.
            BlockingCommandManager.getInstanceFor(c).unblockAll();
            Roster roster = Roster.getInstanceFor(c);
            roster.reloadAndWait();
            for (RosterEntry entry : roster.getEntries()) {
                roster.removeEntry(entry);
            }
        }
        BareJid jidA = JidCreate.bareFrom("1001@localhost");
        BareJid jidB = JidCreate.bareFrom(BUDDY);
        if (mutual) {
            // With accept_all, both clients approve incoming subscription requests, so the two
            // requests sent next end in a subscription of type both.
            Roster.getInstanceFor(a).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
            Roster.getInstanceFor(b).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
            Roster.getInstanceFor(a).createItemAndRequestSubscription(jidB, "1002", null);
            Roster.getInstanceFor(b).createItemAndRequestSubscription(jidA, "1001", null);
            // The roster push of the new item may come after the reply to its creation.
            waitFor(() -> Roster.getInstanceFor(a).getEntry(jidB) != null
                    && Roster.getInstanceFor(a).getEntry(jidB).getType().name().equals("both"));
        } else {
            // Without mutual, 1001 only gets a roster item for 1002 with no subscription either
            // way, which is the starting point for asking for presence.
            Roster.getInstanceFor(a).createItem(jidB, "1002", null);
        }
        // The reset sessions are closed, so afterwards only the app and the test's own clients are
        // logged in.
        a.disconnect();
        b.disconnect();
    }

    /**
     * Polls every 50 ms on the real clock and fails with timed out once 10 seconds have passed
     * without the condition holding.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Boots the app with a signed-in session and the XMPP profile of 1001, online. */
    public static MainActivity startOnline(AndroidHost host) {
        // A new process: the shared VoIP service binding of an earlier test in this JVM is gone.
        AppConstants.getVoipServiceManager().setBound(false);
        AppSharedPreferences.setSessionIsActive(true);
        MainActivity main = AppStartTest.start(host);
        // Saving the profile logs 1001 in, and the account that settledAccount returns must be
        // ONLINE.
        XmppProfileTest.saveProfile(host, R.id.type_xmpp, "1001", "secret");
        assertEquals(XmppAccount.State.ONLINE, XmppProfileTest.settledAccount(host, "1001").getStatus());
        return main;
    }

    static XmppBuddy buddy(AndroidHost host) {
        // Takes the first account of the connection service, and fails with an AssertionError if
        // BUDDY is not in its roster.
        XmppAccount account = host.service(XmppConnectionService.class).getAccounts().get(0);
        for (XmppBuddy b : account.getRoster().getContacts()) {
            if (b.getJid().toString().equals(BUDDY)) {
                return b;
            }
        }
        throw new AssertionError("no buddy " + BUDDY);
    }

    /** The buddy details screen as the contacts tab opens it. */
    static BuddyDetailsActivity details(AndroidHost host) {
        XmppBuddy buddy = buddy(host);
        // The extras carry the account's JID and the buddy's bare JID as strings, along with the
        // action view_contact.
        Intent intent = new Intent(host.app, BuddyDetailsActivity.class).setAction("view_contact")
                .putExtra("account", buddy.getAccount().getJid().toString()).putExtra("mXmppBuddy", BUDDY);
        // setup takes the screen through create, start and resume before the short idle.
        BuddyDetailsActivity screen = Robolectric.buildActivity(BuddyDetailsActivity.class, intent).setup().get();
        host.idle(100);
        return screen;
    }

    /** Picks a menu item of the details screen and answers its question with OK. */
    private void menuAndOk(BuddyDetailsActivity screen, int itemId) {
        // The item must be visible, so a menu that hides block, delete or add in the current state
        // fails here instead of clicking nothing.
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(itemId).isVisible());
        shadowOf(screen).clickMenuItem(itemId);
        host.idle(100);
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        // The fragment added last is taken to be the confirmation dialog, and its OK button is
        // clicked.
        fragments.get(fragments.size() - 1).getView().findViewById(R.id.btn_ok).performClick();
        host.idle(100);
    }

    /**
     * Collects the JIDs under the group whose title equals the given string, such as the online or
     * offline heading, and skips children that are not XmppBuddy objects.
     */
    private List<String> buddiesShownIn(ExpandableListView list, int titleId) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g).equals(host.app.getString(titleId))) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (adapter.getChild(g, c) instanceof XmppBuddy) {
                        shown.add(((XmppBuddy) adapter.getChild(g, c)).getJid().toString());
                    }
                }
            }
        }
        return shown;
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so open client sessions and the
        // app's accounts do not carry over into the next test.
        for (XMPPTCPConnection c : new XMPPTCPConnection[]{peer, check}) {
            if (c != null) {
                c.disconnect();
            }
        }
        if (host != null) {
            XmppProfileTest.dropAccounts(host);
        }
    }

    @Test
    public void buddyListShowsTheBuddyOnlineThenOffline() throws Exception {
        resetServer(true);
        host = new AndroidHost();
        MainActivity main = startOnline(host);
        main.findViewById(R.id.buddy_list_btn).performClick();
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.buddy_list);

        // The peer logs in only after the list is open, so the test sees the list react to
        // presence.
        peer = XmppProfileTest.peer("1002", "peer");
        host.await("buddy online", 10000, () -> buddiesShownIn(list, R.string.key_xmpp_online_text).contains(BUDDY));
        assertTrue(list.isShown());

        peer.disconnect();
        host.await("buddy offline", 10000, () -> buddiesShownIn(list, R.string.key_xmpp_offline_text).contains(BUDDY));
        assertFalse(buddiesShownIn(list, R.string.key_xmpp_online_text).contains(BUDDY));
    }

    @Test
    public void ownStatusChangeReachesTheBuddy() throws Exception {
        resetServer(true);
        host = new AndroidHost();
        MainActivity main = startOnline(host);
        peer = XmppProfileTest.peer("1002", "peer");
        final Roster roster = Roster.getInstanceFor(peer);
        final BareJid me = JidCreate.bareFrom("1001@localhost");
        // The peer first waits until it sees 1001 available, so the away status that follows
        // arrives as a change.
        waitFor(() -> roster.getPresence(me).isAvailable());

        XmppAccount account = main.xmppConnectionService.getAccounts().get(0);
        // AWAY with a message must reach the buddy as presence mode away carrying the same status
        // text.
        main.xmppConnectionService.changeStatus(account, Presence.Status.AWAY, "at lunch", true);
        waitFor(() -> roster.getPresence(me).getMode() == org.jivesoftware.smack.packet.Presence.Mode.away);
        assertEquals("at lunch", roster.getPresence(me).getStatus());
    }

    @Test
    public void detailsAskForAndGrantPresence() throws Exception {
        // Starting without a subscription, 1002 asks for 1001's presence, and the app marks the
        // buddy with a pending request.
        resetServer(false);
        host = new AndroidHost();
        startOnline(host);
        peer = XmppProfileTest.peer("1002", "peer");
        final Roster roster = Roster.getInstanceFor(peer);
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        final BareJid me = JidCreate.bareFrom("1001@localhost");
        roster.createItemAndRequestSubscription(me, "1001", null);
        host.await("request of the buddy", 10000, () -> buddy(host).getOption(XmppBuddy.OPTION_PENDING_SUBSCRIPTION_REQUEST));

        BuddyDetailsActivity screen = details(host);
        CheckBox send = (CheckBox) screen.findViewById(R.id.details_send_presence);
        CheckBox receive = (CheckBox) screen.findViewById(R.id.details_receive_presence);
        assertEquals(host.app.getString(com.sb.sdk.R.string.send_presence_updates), send.getText().toString());
        assertFalse(send.isChecked());
        // Ticking send grants 1002's pending request, after which 1002 sees 1001 as available.
        send.performClick();
        waitFor(() -> roster.getPresence(me).isAvailable());

        // Ticking receive asks for 1002's presence. Because 1002 accepts all requests, the buddy
        // turns ONLINE in the app and both boxes end up checked.
        receive.performClick();
        host.await("buddy's presence", 10000, () -> buddy(host).getShownStatus() == Presence.Status.ONLINE);
        host.idle(100);
        assertEquals(host.app.getString(com.sb.sdk.R.string.receive_presence_updates), receive.getText().toString());
        assertTrue(receive.isChecked());
        assertTrue(send.isChecked());
    }

    @Test
    public void detailsBlockUnblockAndDelete() throws Exception {
        resetServer(true);
        host = new AndroidHost();
        startOnline(host);
        // A second 1001 session reads the server-side blocklist and roster; manual mode keeps it
        // from answering subscription requests itself.
        check = XmppProfileTest.peer("1001", "check");
        Roster.getInstanceFor(check).setSubscriptionMode(Roster.SubscriptionMode.manual);
        final BlockingCommandManager blocklist = BlockingCommandManager.getInstanceFor(check);
        BuddyDetailsActivity screen = details(host);
        TextView lastSeen = (TextView) screen.findViewById(R.id.details_lastseen);

        // The same menu item blocks and then unblocks, so the two calls toggle the state, and each
        // result is checked on the server and on the screen.
        menuAndOk(screen, R.id.action_block_unblock);
        waitFor(() -> blocklist.getBlockList().contains(JidCreate.from(BUDDY)));
        host.await("blocked shown", 10000, () -> lastSeen.isShown()
                && lastSeen.getText().toString().equals(host.app.getString(com.sb.sdk.R.string.buddy_blocked)));

        menuAndOk(screen, R.id.action_block_unblock);
        waitFor(() -> blocklist.getBlockList().isEmpty());
        host.await("unblocked shown", 10000, () -> !buddy(host).isBlocked());

        // Deleting removes 1002 from 1001's roster on the server, after which the screen shows the
        // add button.
        menuAndOk(screen, R.id.action_delete_buddy);
        waitFor(() -> Roster.getInstanceFor(check).getEntry(JidCreate.bareFrom(BUDDY)) == null);
        Button add = (Button) screen.findViewById(R.id.add_contact_button);
        host.await("add button shown", 10000, add::isShown);
    }

    /**
     * Adding to the phone book opens the contacts editor with the buddy's number. The contact id
     * returned is then linked to the buddy in the SDK's tracker table.
     */
    @Test
    public void detailsAddToPhoneBookLinksTheNewContact() throws Exception {
        resetServer(true);
        host = new AndroidHost();
        startOnline(host);
        BuddyDetailsActivity screen = details(host);

        menuAndOk(screen, R.id.action_add_buddy);
        Intent insert = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals("1002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The editor's work is done here directly: a raw contact is inserted so the provider
        // assigns a contact id to return.
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, "phone");
        Uri rawUri = host.app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        android.database.Cursor c = host.app.getContentResolver().query(rawUri, new String[]{ContactsContract.RawContacts.CONTACT_ID}, null, null, null);
        assertTrue(c.moveToFirst());
        String contactId = c.getString(0);
        c.close();
        // The result carries the new contact's URI, appended to the Contacts content URI, with
        // RESULT_OK.
        shadowOf(screen).receiveResult(insert, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));

        // The tracker row for jid 1002 must now hold that contact id, and the screen finishes once
        // the link is made.
        assertEquals(contactId, SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager
                .getBuddyTrackerListByParam("jid", "1002").get(0).getContact_id());
        assertTrue(screen.isFinishing());
    }
}
