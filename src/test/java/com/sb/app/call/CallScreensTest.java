package com.sb.app.call;

import android.app.Activity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private SipPeer peer;
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        peer = new SipPeer("1002", "secret");
        assertTrue(peer.start(5000));
    }

    @After
    public void tearDown() {
        peer.stop();
    }

    /** The app booted with extension 1001 stored, and registered at the local server. */
    static MainActivity registered(AndroidHost host) {
        ProfileDataModel p = new ProfileDataModel("Office", true, ProfileType.SIP, "1001", "secret", "127.0.0.1", "5060",
                false, false, false, false, true, SipProfileType.ONLINE_DEFAULT, false);
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(p);
        SdkCore.getSdkSharedPreference().setDefaultAccountId(p.getId());
        MainActivity main = AppStartTest.start(host);
        final int id = p.getId();
        host.await("registration", 15000, () -> AppCoreInstances.getSIPAccountManager().getAccount(id) != null
                && AppCoreInstances.getSIPAccountManager().getAccount(id).isRegistered());
        return main;
    }

    static void dial(Activity main, String digits) {
        for (char c : digits.toCharArray()) {
            int id = main.getResources().getIdentifier("view_dialer_buttons_" + c, "id", main.getPackageName());
            main.findViewById(id).performClick();
        }
        main.findViewById(R.id.dialer_call_button).performClick();
    }

    /** The call screen the service starts, shown as Android would. */
    static CallActivity callScreen(AndroidHost host) {
        host.await("the call screen", 10000, () -> {
            android.content.Intent i = shadowOf(host.app).peekNextStartedActivity();
            if (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(CallActivity.class.getName()))) {
                System.out.println("OTHER " + i + " " + i.getExtras());
                shadowOf(host.app).getNextStartedActivity();
                return false;
            }
            return i != null;
        });
        return host.showNext(CallActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dialShowsCallingRingingThenInCallWithTimer() throws Exception {
        peer.setAnswerDelayMs(1500);
        host = new AndroidHost();
        MainActivity main = registered(host);
        dial(main, "1002");
        CallActivity call = callScreen(host);
        host.await("ringing", 5000, () -> call.findViewById(R.id.outgoing_call_status) != null
                && text(call, R.id.outgoing_call_status).equals("Ringing..."));
        host.await("in call", 5000, () -> call.findViewById(R.id.view_incall_timer) != null);
        assertTrue(peer.waitForState(sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED, 3000));
        host.await("the timer runs", 5000, () -> !text(call, R.id.view_incall_timer).isEmpty());
        System.out.println("TIMER " + text(call, R.id.view_incall_timer));
    }

    static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** A call from the dial pad to the peer, answered: the in-call screen showing. */
    CallActivity inCall() throws Exception {
        host = new AndroidHost();
        MainActivity main = registered(host);
        dial(main, "1002");
        CallActivity call = callScreen(host);
        host.await("in call", 8000, () -> call.findViewById(R.id.view_incall_timer) != null);
        host.await("the peer answered", 3000, () -> peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        return call;
    }

    @Test
    public void inCallControlsReachThePeerOrTheScreen() throws Exception {
        CallActivity call = inCall();
        int blue = call.getResources().getColor(R.color.app_color_blue);

        call.findViewById(R.id.hold).performClick();
        host.await("the peer held", 3000, () -> peer.getMediaStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD);
        host.await("hold shown", 3000, () -> color(call, R.id.hold) == blue);
        call.findViewById(R.id.hold).performClick();
        host.await("the peer resumed", 3000, () -> peer.getMediaStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE);

        call.findViewById(R.id.mute).performClick();
        host.await("mute shown", 3000, () -> color(call, R.id.mute) == blue);
        call.findViewById(R.id.speaker).performClick();
        host.await("speaker shown", 3000, () -> color(call, R.id.speaker) == blue);

        host.await("codec shown", 5000, () -> !text(call, R.id.media_codec).isEmpty());
        System.out.println("CODEC " + text(call, R.id.media_codec));

        call.findViewById(R.id.dtmfkeypad).performClick();
        host.await("the keypad", 3000, () -> call.findViewById(R.id.view_call_dtmf_hang) != null);
        call.findViewById(R.id.view_dialer_buttons_5).performClick();
        call.findViewById(R.id.view_dialer_buttons_asterisk).performClick();
        host.await("the peer got the digits", 3000, () -> peer.getDigits().equals("5#"));
        call.findViewById(R.id.view_call_dtmf_hidekeyboard).performClick();
        host.await("back in call", 3000, () -> call.findViewById(R.id.hold) != null);

        call.findViewById(R.id.view_call_incall_hang_round).performClick();
        host.await("the peer hung up", 3000, () -> peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED);
        host.await("the call screen closes", 5000, call::isFinishing);
    }
}
