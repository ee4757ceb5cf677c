/*
 * Exercises the account screen's XMPP path end to end. saveProfile fills the screen and clicks
 * save, after which the messaging service creates an account and logs in to the local server.
 * settledAccount then polls until that account is ONLINE or OFFLINE. The profile list is opened so
 * the stored profile row can be read back with its messaging status. Each test keeps its host in a
 * field so that tearDown can delete every account the service holds. The static helpers are public
 * so other tests can repeat the same steps.
 */
package com.sb.app.profile;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.sb.app.application.AppStartTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.services.XmppConnectionService;
import com.sbsoftphonesdk.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An XMPP account made from a profile typed into the account screen connects to the local
 * Prosody (127.0.0.1:5222, users 1001/1002@localhost, password secret) and the profile list
 * shows it registered; a wrong password leaves it not registered.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppProfileTest {

    /**
     * Set by each test and read by tearDown; it is null when a test failed before creating its
     * host.
     */
    private AndroidHost host;

    /** A plain client of the local server, as a second user: user@localhost with its resource. */
    public static XMPPTCPConnection peer(String user, String resource) throws Exception {
        // Uses the fixed password and domain with TLS disabled. connect and login throw when the
        // server refuses, so a returned connection is already logged in.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, "secret").setXmppDomain("localhost")
                .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222).setResource(resource)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect().login();
        return c;
    }

    /** The user types a new profile into the account screen (type radio, extension, password, server) and saves it. */
    public static ProfileDetailsActivity saveProfile(AndroidHost host, int typeId, String extension, String password) {
        ProfileDetailsActivity screen = Robolectric.buildActivity(ProfileDetailsActivity.class,
                new Intent(host.app, ProfileDetailsActivity.class)).setup().get();
        // Lets the freshly set-up screen settle before the radio and fields are changed.
        host.idle(100);
        ((RadioButton) screen.findViewById(typeId)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edit_text_phoneNumber)).setText(extension);
        ((EditText) screen.findViewById(R.id.edit_text_password)).setText(password);
        ((EditText) screen.findViewById(R.id.edit_text_domain)).setText("localhost");
        // clickMenuItem returns false when the save item isn't handled, so a missing save action
        // fails here.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_save_settings));
        host.idle(100);
        return screen;
    }

    /** The account the messaging service keeps for the profile of that extension, once it left CONNECTING. */
    public static XmppAccount settledAccount(AndroidHost host, final String extension) {
        final XmppConnectionService service = host.service(XmppConnectionService.class);
        // Looks the account up again on every poll, because it may not exist yet right after
        // saving. The wait passes over CONNECTING by accepting either settled state.
        host.await("account " + extension, 15000, () -> {
            XmppAccount a = account(service, extension);
            return a != null && (a.getStatus() == XmppAccount.State.ONLINE || a.getStatus() == XmppAccount.State.OFFLINE);
        });
        return account(service, extension);
    }

    private static XmppAccount account(XmppConnectionService service, String extension) {
        for (XmppAccount a : service.getAccounts()) {
            // Matches only the JID's local part, so 1001@localhost is found by "1001"; the first
            // match wins.
            if (a.getJid().getLocalpart().equals(extension)) {
                return a;
            }
        }
        return null;
    }

    /** Accounts are dropped (and disconnected), so a later test's login is not replaced by this one. */
    public static void dropAccounts(AndroidHost host) {
        XmppConnectionService service = host.service(XmppConnectionService.class);
        // Iterates a copy, because deleteAccount changes the service's own list.
        for (XmppAccount a : new ArrayList<>(service.getAccounts())) {
            service.deleteAccount(a);
        }
        // Gives the disconnects time to run before a later test logs the same user in.
        host.idle(200);
    }

    private ProfileDataModel shownInProfileList(int profileId) {
        // The list activity is built and idled before the row is read back from the database.
        Robolectric.buildActivity(ProfileSettingsActivity.class, new Intent(host.app, ProfileSettingsActivity.class)).setup();
        host.idle(200);
        return SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(profileId);
    }

    @After
    public void tearDown() {
        if (host != null) {
            dropAccounts(host);
        }
    }

    @Test
    public void sipAndXmppProfileConnectsAndShowsRegistered() {
        host = new AndroidHost();
        AppStartTest.start(host);
        ProfileDetailsActivity screen = saveProfile(host, R.id.type_both, "1001", "secret");

        XmppAccount account = settledAccount(host, "1001");
        assertEquals(XmppAccount.State.ONLINE, account.getStatus());
        assertEquals("1001@localhost", account.getJid().toString());
        assertTrue(screen.isFinishing());
        ProfileDataModel row = shownInProfileList(account.getProfileId());
        assertTrue(row.isMessaging_status());
        assertEquals("Registered", row.getMessaging_status_message());
    }

    @Test
    public void wrongPasswordLeavesTheXmppProfileNotRegistered() {
        host = new AndroidHost();
        AppStartTest.start(host);
        saveProfile(host, R.id.type_xmpp, "1002", "wrong");

        XmppAccount account = settledAccount(host, "1002");
        // A refused login ends in OFFLINE rather than staying in CONNECTING, which is what lets
        // settledAccount return.
        assertEquals(XmppAccount.State.OFFLINE, account.getStatus());
        ProfileDataModel row = shownInProfileList(account.getProfileId());
        assertFalse(row.isMessaging_status());
        assertEquals("Not Registered", row.getMessaging_status_message());
    }
}
