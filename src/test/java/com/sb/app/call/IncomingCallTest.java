/*
 * Runs three incoming calls, in order, from a SIP peer (1002) to the app's registered account
 * 1001. Each call waits until the call screen has closed before the next one starts. The first
 * call is answered from the ringing screen, the second is rejected, and the caller hangs up the
 * third before any answer. The test reads notifications through the shadow notification manager,
 * flattened to text, and fires the missed-call notification's content intent to check where it
 * leads.
 */
package com.sb.app.call;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.app.application.TabConfig;
import com.sb.host.AndroidHost;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.sb.app.call.CallScreensTest.callScreen;
import static com.sb.app.call.CallScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls from the SIP peer (extension 1002) to the app's 1001: answered, rejected, and one the
 * caller gives up on, which raises the History badge and a missed-call notification whose tap
 * opens History on Missed Calls.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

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

    /**
     * Flattens every posted notification into one "title: text" line. For example, the title "1
     * Missed Call" with the text "1002" gives "1 Missed Call: 1002" followed by a newline, and the
     * assertions match such lines with contains.
     */
    static String notificationTexts(NotificationManager nm) {
        StringBuilder sb = new StringBuilder();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            sb.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void incomingCallsAnsweredRejectedAndMissed() throws Exception {
        final AndroidHost host = new AndroidHost();
        int id = CallScreensTest.storeAccount().getId();
        MainActivity main = AppStartTest.start(host);
        CallScreensTest.awaitRegistered(host, id);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        peer.call("1001");
        final CallActivity ringing = callScreen(host);
        // The caller's number view exists only once the ringing layout is in place, so the test
        // waits for it before reading it.
        host.await("the caller shown", 3000, () -> ringing.findViewById(R.id.incoming_caller_number_lebel) != null);
        assertTrue(text(ringing, R.id.incoming_caller_number_lebel).contains("1002"));
        assertTrue(notificationTexts(nm).contains("Incoming Call from 1002"));
        ringing.findViewById(R.id.incoming_answare_button_in).performClick();
        host.await("the peer connected", 5000, () -> peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        // The timer view appears when the screen switches to its in-call layout.
        host.await("the in-call screen", 3000, () -> ringing.findViewById(R.id.view_incall_timer) != null);
        peer.hangup();
        host.await("the call screen closes", 5000, () -> CallActivity.getCallActivityHandler() == null);

        peer.call("1001");
        final CallActivity again = callScreen(host);
        host.await("ringing", 3000, () -> again.findViewById(R.id.incoming_hangup_button) != null);
        // Rejecting from the ringing screen answers the INVITE with Busy Here, which the peer
        // records as its last status code.
        again.findViewById(R.id.incoming_hangup_button).performClick();
        host.await("the peer refused", 5000, () -> peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED);
        assertEquals(sbsip_status_code.SBSIP_SC_BUSY_HERE, peer.getLastStatusCode());
        host.await("the call screen closes", 5000, () -> CallActivity.getCallActivityHandler() == null);

        peer.call("1001");
        // The test shows the call screen but leaves it untouched, so the caller's hang-up turns
        // this call into a missed one.
        callScreen(host);
        peer.hangup();
        host.await("the missed-call notification", 5000, () -> notificationTexts(nm).contains("1 Missed Call: 1002"));
        // The missed call also raises the badge counter kept in the shared preferences.
        assertTrue(AppSharedPreferences.getRecentNotificationBadgeCounter() > 0);
        host.await("the call screen closes", 5000, () -> CallActivity.getCallActivityHandler() == null);
        // Only the missed-call notification is tapped, by sending its content intent.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("Missed")) {
                n.contentIntent.send();
            }
        }
        host.idle(100);
        // The tap leaves MainActivity's pager on the History tab, with the recent list switched to
        // missed calls.
        assertEquals(TabConfig.getHistoryTabIndex(), ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Missed Calls", AppSharedPreferences.getRecentCallListType());
    }
}
