package com.sb.app.contact.contacticonmarge;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.app.call.CallScreensTest;
import com.sb.app.contact.ContactListFragmentTest;
import com.sb.app.message.ui.BuddyDetailsTest;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.app.profile.XmppProfileTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ContactSyncDataModel;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact merge: the contact-sync setting on, ContactSyncJobService on the job dispatcher
 * writes a "Call via" row for each number and the percentage; a row opened calls its number, with the
 * app running and with it not running; a "Message via" row opens the buddy's chat the same two ways,
 * or says the number is no buddy; the account authenticator adds the app's account.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactMergeTest {

    private static List<String> callViaRows(ContentResolver cr) {
        List<String> rows = new ArrayList<>();
        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{"data3"},
                "mimetype = ? AND data1 = 'call'", new String[]{AccountGeneral.ACCOUNT_MIMETYPE}, "data3");
        while (c.moveToNext()) {
            rows.add(c.getString(0));
        }
        c.close();
        return rows;
    }

    /** The settings screen's contact-sync switch turned on, and the merge awaited (the phone's contacts 1001 to 1003). */
    private static void merge(AndroidHost host, ContentResolver cr) {
        AppSharedPreferences.setContactSyncSelection(true);
        // A new install: the SDK's database keeps an earlier test's sync table in this JVM.
        for (ContactSyncDataModel row : SdkCore.getDatabaseObjectInitiator().contactSyncDAOManager.getContactSyncList()) {
            SdkCore.getDatabaseObjectInitiator().contactSyncDAOManager.delete(row);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 7);
        bundle.putInt("action_type", 2);
        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        AppConstants.getVoipServiceManager().sendMessageToService(msg);
        host.await("sync table filled", 5000,
                () -> SdkCore.getDatabaseObjectInitiator().contactSyncDAOManager.getContactSyncList().size() == 3);
        assertTrue(callViaRows(cr).isEmpty());
        // Its task ends and schedules the periodic merge, which runs a minute later: the clock
        // moves a second a step until the merge is done.
        host.await("merge", 30000, () -> {
            host.idle(1000);
            return AppSharedPreferences.getMergedContactPercentage() == 100;
        });
    }

    private static long refreshesDone() {
        return ShadowLog.getLogsForTag("ContactSyncManager").stream()
                .filter(log -> log.msg.equals("Done Updating Contact Sync Database")).count();
    }

    /** The Contacts app opens the app's row with this label: VIEW of the Data row with its MIME type. */
    private static Intent view(AndroidHost host, ContentResolver cr, String label) {
        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{"_id"}, "mimetype = ? AND data3 = ?",
                new String[]{AccountGeneral.ACCOUNT_MIMETYPE, label}, null);
        c.moveToFirst();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, c.getLong(0)), AccountGeneral.ACCOUNT_MIMETYPE);
        c.close();
        ResolveInfo target = host.app.getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        return view.setClassName(host.app, target.activityInfo.name);
    }

    @Test
    public void mergeAddsCallViaRowForEachNumberAndARowOpenedCallsItsNumber() throws Exception {
        SipPeer peer = new SipPeer("1002", "secret");
        assertTrue(peer.start(5000));
        peer.setMode(SipPeer.Mode.RING);
        int account = CallScreensTest.storeAccount().getId();
        AndroidHost host = new AndroidHost();
        ContentResolver cr = host.app.getContentResolver();
        ContactListFragmentTest.addContact(cr, "Anna Smith", "1001", "1002");
        ContactListFragmentTest.addContact(cr, "Bob Brown", "1003");
        MainActivity main = AppStartTest.start(host);

        merge(host, cr);
        assertEquals("[Call via SB Softphone (1001), Call via SB Softphone (1002), Call via SB Softphone (1003)]",
                callViaRows(cr).toString());
        // A service kept alive is handed two more jobs: each runs a task of its own, and each job
        // stays open (true) until its task has ended.
        long refreshes = refreshesDone();
        ContactSyncJobService service = Robolectric.buildService(ContactSyncJobService.class).create().get();
        assertTrue(service.onStartJob(() -> "0"));
        assertTrue(service.onStartJob(() -> "1"));
        host.await("both refreshes done", 10000, () -> refreshesDone() == refreshes + 2);
        Intent view = view(host, cr, "Call via SB Softphone (1002)");

        // The app running: the row reaches its screen and the call is placed.
        CallScreensTest.awaitRegistered(host, account);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, view);
        host.await("1002 rings", 10000, () -> peer.getIncomingCount() == 1);
        peer.hangup();
        host.await("the call ends", 10000, () -> AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0);

        // The app not running: the row starts it, and the call is placed once the account has registered.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        host.restartServices();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        assertTrue(!opened.isFinishing());
        host.await("1002 rings again", 20000, () -> peer.getIncomingCount() == 2);
        peer.stop();
    }

    /** The chat a "Message via" row opened: 1002's, and a message typed there reaches 1002 at the server. */
    private static void chatReaches(AndroidHost host, BlockingQueue<org.jivesoftware.smack.packet.Message> received,
                                    String text) throws Exception {
        ChattingActivityMessage chat = host.showNext(ChattingActivityMessage.class);
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText(text);
        chat.findViewById(R.id.chat_send_button).performClick();
        org.jivesoftware.smack.packet.Message message = received.poll(10, TimeUnit.SECONDS);
        assertEquals(text, message.getBody());
        assertEquals("1001@localhost", message.getFrom().asBareJid().toString());
    }

    @Test
    public void aMessageViaRowOpensTheBuddysChatOrSaysItIsNoBuddy() throws Exception {
        BuddyDetailsTest.resetServer(true);
        AndroidHost host = new AndroidHost();
        ContentResolver cr = host.app.getContentResolver();
        ContactListFragmentTest.addContact(cr, "Anna Smith", "1001", "1002");
        ContactListFragmentTest.addContact(cr, "Bob Brown", "1003");
        MainActivity main = BuddyDetailsTest.startOnline(host);
        XMPPTCPConnection peer = XmppProfileTest.peer("1002", "peer");
        try {
            BlockingQueue<org.jivesoftware.smack.packet.Message> received = new LinkedBlockingQueue<>();
            ChatManager.getInstanceFor(peer).addIncomingListener((from, message, c) -> received.add(message));
            merge(host, cr);
            Intent view = view(host, cr, "Message via SB Softphone (1002)");
            while (shadowOf(host.app).getNextStartedActivity() != null) {
                // The screens the start opened are not the chat.
            }

            // The app running, its account online: the buddy's row opens the chat, the other row says it is no buddy.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, view);
            chatReaches(host, received, "from the running app");
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, view(host, cr, "Message via SB Softphone (1003)"));
            assertEquals("1003 is not your buddy. Can't send message", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(host.app).getNextStartedActivity());

            // The app not running: the row starts it, and the chat opens once the account is online with its roster.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
            host.restartServices();
            Robolectric.buildActivity(MainActivity.class, view).setup();
            host.await("the chat opens", 20000, () -> shadowOf(host.app).peekNextStartedActivity() != null);
            chatReaches(host, received, "from the app it started");
        } finally {
            peer.disconnect();
            XmppProfileTest.dropAccounts(host);
        }
    }

    @Test
    public void authenticatorAddsTheAppsAccount() throws Exception {
        AndroidHost host = new AndroidHost();
        // AccountManager.addAccount binds the authenticator service and starts the intent it returns.
        shadowOf(host.app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        AuthenticationService service = Robolectric.buildService(AuthenticationService.class).create().get();
        android.accounts.IAccountAuthenticator authenticator =
                android.accounts.IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent("android.accounts.AccountAuthenticator")));
        final Bundle[] reply = new Bundle[1];
        authenticator.addAccount(new android.accounts.IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                reply[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, "com.brotecs.skylar", "Full access", null, new Bundle());
        Intent intent = reply[0].getParcelable(AccountManager.KEY_INTENT);

        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        Account account = new Account("Skylar", "com.brotecs.skylar");
        assertEquals(account, AccountManager.get(host.app).getAccountsByType("com.brotecs.skylar")[0]);
        assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
        assertTrue(activity.isFinishing());
    }
}
