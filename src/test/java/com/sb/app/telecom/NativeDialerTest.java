package com.sb.app.telecom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;

import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.app.application.PreferenceActivity;
import com.sb.app.call.CallActivity;
import com.sb.app.call.CallScreensTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native dialer: the app's phone account, made by the Preferences switch with the app's flavour
 * as its label, registered with Telecom and enabled by the user, then
 * a call from 1002 answered in the system's call screen and one to 1002 placed through Telecom,
 * both carried by SipTelConnectionService as Telecom calls it; a call ringing in right after the
 * second ends stays ringing until answered (the ended call's state is not delivered again).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeDialerTest {

    private SipPeer peer;

    @Before
    public void setUp() throws Exception {
        peer = new SipPeer("1002", "secret");
        assertTrue(peer.start(5000));
    }

    @After
    public void tearDown() {
        peer.stop();
    }

    @Test
    public void phoneAccountThenCallsOutAndInThroughTelecom() throws Exception {
        final AndroidHost host = new AndroidHost();
        int id = CallScreensTest.storeAccount().getId();
        MainActivity main = AppStartTest.start(host);
        CallScreensTest.awaitRegistered(host, id);
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelecomManager telecom = (TelecomManager) host.app.getSystemService(Context.TELECOM_SERVICE);

        // the Preferences switch turned on: the account is labelled with the app's flavour, its number the extension
        main.findViewById(R.id.nav_drawer_preference).performClick();
        PreferenceActivity prefs = host.showNext(PreferenceActivity.class);
        prefs.findViewById(R.id.native_dialer_switch).performClick();
        PhoneAccount account = TelManager.getSkylarPhoneAccount(host.app);
        assertEquals("Skylar Lite", account.getLabel().toString());
        assertEquals("1001@Skylar Lite", account.getAddress().toString());
        assertTrue(account.hasCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_CONNECTION_MANAGER));
        assertTrue(account.supportsUriScheme("sip"));
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.android.server.telecom", settings.getComponent().getPackageName());
        assertTrue(!NativeDialerManager.isNativeCallingAccountEnabled());
        shadowOf(telecom).enablePhoneAccount(account.getAccountHandle(), true);
        assertTrue(NativeDialerManager.isNativeCallingAccountEnabled());
        prefs.finish();
        host.idle(100);

        peer.call("1001");
        host.await("Telecom is told", 8000, () -> shadowOf(telecom).getAllIncomingCalls().size() == 1);
        final Connection in = host.telecomConnection(SipTelConnectionService.class, true);
        assertEquals(Connection.STATE_RINGING, in.getState());
        assertEquals("1002", in.getAddress().getSchemeSpecificPart());
        in.onAnswer(VideoProfile.STATE_AUDIO_ONLY);
        host.await("answered", 8000, () -> in.getState() == Connection.STATE_ACTIVE
                && peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        peer.hangup();
        host.await("the connection ends", 5000, () -> in.getState() == Connection.STATE_DISCONNECTED);

        CallScreensTest.dial(main, "1002");
        host.idle(100);
        final Connection out = host.telecomConnection(SipTelConnectionService.class, false);
        assertEquals("1002", out.getAddress().getSchemeSpecificPart());
        host.await("the call is active", 8000, () -> out.getState() == Connection.STATE_ACTIVE
                && peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        assertNull(CallActivity.getCallActivityHandler());
        out.onDisconnect();
        host.await("the peer hung up", 5000, () -> peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED);
        assertEquals(Connection.STATE_DISCONNECTED, out.getState());

        // a call rings in the system's call screen right after: it stays ringing until answered
        peer.call("1001");
        host.await("Telecom is told again", 8000, () -> shadowOf(telecom).getAllIncomingCalls().size() == 2);
        final Connection next = host.telecomConnection(SipTelConnectionService.class, true);
        final long later = System.currentTimeMillis() + 1000;
        host.await("a second", 3000, () -> next.getState() != Connection.STATE_RINGING || System.currentTimeMillis() > later);
        assertEquals(Connection.STATE_RINGING, next.getState());
        next.onAnswer(VideoProfile.STATE_AUDIO_ONLY);
        host.await("answered", 8000, () -> next.getState() == Connection.STATE_ACTIVE
                && peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        peer.hangup();
        host.await("the connection ends", 5000, () -> next.getState() == Connection.STATE_DISCONNECTED);
    }
}
