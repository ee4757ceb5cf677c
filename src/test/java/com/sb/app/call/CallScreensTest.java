/*
 * Places a real outgoing call to a SipPeer that answers as extension 1002. The peer starts before
 * the test and stops after it; the account for extension 1001 is stored and the app is booted, and
 * digits are dialled through the pad buttons. Each step clicks a control on CallActivity and then
 * uses host.await to poll both the peer's SIP state and the screen, since signalling and UI change
 * asynchronously. The public static helpers store the account, wait for registration and dial, so
 * other call tests can reuse them.
 */
package com.sb.app.call;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.sdk.sipmanager.sipstack.sbsua_call_media_status;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An outgoing call from the dial pad to the SIP peer (extension 1002) through the local server: the
 * refusal while no account is registered, the call screens (calling, ringing, in call with its
 * timer), each in-call control, the DTMF keypad, and the hang-up. The app's statics live for the
 * JVM, so each class runs one flow.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private SipPeer peer;

    @Before
    public void setUp() throws Exception {
        peer = new SipPeer("1002", "secret");
        // The peer must be up within 5 s, or the test fails before any app setup.
        assertTrue(peer.start(5000));
    }

    @After
    public void tearDown() {
        peer.stop();
    }

    /** Stores extension 1001 as the default account and boots the app; the service registers it. */
    public static ProfileDataModel storeAccount() {
        ProfileDataModel p = new ProfileDataModel("Office", true, ProfileType.SIP, "1001", "secret", "127.0.0.1", "5060",
                false, false, false, false, true, SipProfileType.ONLINE_DEFAULT, false);
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(p);
        // Unlike MainScreenTest.storeProfile, this always makes the new profile the default.
        SdkCore.getSdkSharedPreference().setDefaultAccountId(p.getId());
        return p;
    }

    public static void awaitRegistered(AndroidHost host, final int id) {
        // The null check covers the time before the manager has loaded the account.
        host.await("registration", 15000, () -> AppCoreInstances.getSIPAccountManager().getAccount(id) != null
                && AppCoreInstances.getSIPAccountManager().getAccount(id).isRegistered());
    }

    public static void dial(Activity main, String digits) {
        for (char c : digits.toCharArray()) {
            // Each digit maps to the button id "view_dialer_buttons_" followed by that character,
            // looked up at run time.
            main.findViewById(main.getResources().getIdentifier("view_dialer_buttons_" + c, "id", main.getPackageName())).performClick();
        }
        main.findViewById(R.id.dialer_call_button).performClick();
    }

    /** The call screen the service starts, shown as Android would (the splash's permission prompt passed over). */
    static CallActivity callScreen(final AndroidHost host) {
        host.await("the call screen", 10000, () -> {
            // An intent with no component is taken off the queue and skipped; the wait ends once
            // an intent with a component is next.
            Intent next = shadowOf(host.app).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(host.app).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return host.showNext(CallActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void dialFromThePadThroughTheCallScreensAndTheInCallControls() throws Exception {
        // In RING mode the peer rings without answering, so the test decides when peer.answer is
        // called.
        peer.setMode(SipPeer.Mode.RING);
        ProfileDataModel account = storeAccount();
        final AndroidHost host = new AndroidHost();
        MainActivity main = AppStartTest.start(host);

        // the service registers 3 s after its start: a dial before gets the code's refusal
        dial(main, "1002");
        host.idle(100);
        assertEquals("The account is not registered. Register the account", ShadowToast.getTextOfLatestToast());
        // The refused dial never reaches the peer, which counts no incoming call.
        assertEquals(0, peer.getIncomingCount());

        awaitRegistered(host, account.getId());
        dial(main, "1002");
        final CallActivity call = callScreen(host);
        host.await("ringing", 5000, () -> call.findViewById(R.id.outgoing_call_status) != null
                && text(call, R.id.outgoing_call_status).equals("Ringing..."));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The ringing notification names the dialled extension.
        assertEquals("Ringing 1002", shadowOf(nm).getNotification(4).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        peer.answer();
        host.await("in call", 5000, () -> call.findViewById(R.id.view_incall_timer) != null);
        host.await("the peer answered", 3000, () -> peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        // The timer must show between 1 and 9 seconds, which proves it is counting.
        host.await("the timer runs", 5000, () -> text(call, R.id.view_incall_timer).matches("00:0[1-9]"));

        // The app's blue marks an active control, so each toggle is checked by its text colour.
        int blue = call.getResources().getColor(R.color.app_color_blue);
        call.findViewById(R.id.hold).performClick();
        // Hold is checked on both sides: the peer first sees a remote hold, and after the second
        // click its media is active again.
        host.await("the peer held", 3000, () -> peer.getMediaStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD);
        host.await("hold shown", 3000, () -> color(call, R.id.hold) == blue);
        call.findViewById(R.id.hold).performClick();
        host.await("the peer resumed", 3000, () -> peer.getMediaStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE);
        call.findViewById(R.id.mute).performClick();
        host.await("mute shown", 3000, () -> color(call, R.id.mute) == blue);
        call.findViewById(R.id.speaker).performClick();
        host.await("speaker shown", 3000, () -> color(call, R.id.speaker) == blue);
        host.await("codec shown", 5000, () -> !text(call, R.id.media_codec).isEmpty());
        assertNotNull(((ImageView) call.findViewById(R.id.img_call_quality)).getDrawable());

        call.findViewById(R.id.dtmfkeypad).performClick();
        host.await("the keypad", 3000, () -> call.findViewById(R.id.view_call_dtmf_hang) != null);
        // The digits pressed on the call keypad must reach the peer as DTMF.
        call.findViewById(R.id.view_dialer_buttons_5).performClick();
        call.findViewById(R.id.view_dialer_buttons_asterisk).performClick();
        host.await("the peer got the digits", 3000, () -> peer.getDigits().equals("5#"));
        call.findViewById(R.id.view_call_dtmf_hidekeyboard).performClick();
        host.await("back in call", 3000, () -> call.findViewById(R.id.hold) != null);

        // Hanging up with the round button must disconnect the peer and then close the call
        // screen.
        call.findViewById(R.id.view_call_incall_hang_round).performClick();
        host.await("the peer hung up", 3000, () -> peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED);
        host.await("the call screen closes", 5000, call::isFinishing);
    }
}
