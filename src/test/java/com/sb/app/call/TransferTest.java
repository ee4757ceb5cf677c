package com.sb.app.call;

import android.widget.ImageButton;

import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import static com.sb.app.call.CallScreensTest.callScreen;
import static com.sb.app.call.CallScreensTest.dial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call to 1002 transferred from the in-call screen: the screen closes to the dial pad, whose
 * call key turns into the transfer key; the number dialed there (1003) gets the REFER, and 1002
 * ends up in a call with 1003 and the pad's key turns back into the call key.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private SipPeer peer;
    private SipPeer target;

    @Before
    public void setUp() throws Exception {
        peer = new SipPeer("1002", "secret");
        target = new SipPeer("1003", "secret");
        assertTrue(peer.start(5000) && target.start(5000));
    }

    @After
    public void tearDown() {
        peer.stop();
        target.stop();
    }

    private static int callKey(MainActivity main) {
        return shadowOf(((ImageButton) main.findViewById(R.id.dialer_call_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void transferFromTheInCallScreenToTheNumberDialedNext() throws Exception {
        final AndroidHost host = new AndroidHost();
        int id = CallScreensTest.storeAccount().getId();
        MainActivity main = AppStartTest.start(host);
        CallScreensTest.awaitRegistered(host, id);
        ShadowSettings.setCanDrawOverlays(true);

        dial(main, "1002");
        final CallActivity call = callScreen(host);
        host.await("in call", 8000, () -> call.findViewById(R.id.transfer_call) != null
                && peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        call.findViewById(R.id.transfer_call).performClick();
        host.idle(100);
        assertTrue(call.isFinishing());
        assertEquals(R.drawable.call_ic_transfer, callKey(main));

        dial(main, "1003");
        host.await("1002 calls 1003", 10000, () -> target.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        assertTrue(target.getRemoteUri(), target.getRemoteUri().contains("1002"));
        host.await("the app's leg ends", 5000, () -> CallActivity.getCallActivityHandler() == null);
        // the app hangs up its leg right after the REFER: the pad's key turns back into the call key
        assertEquals(R.drawable.dialpad_ic_call_button, callKey(main));
        target.hangup();
    }
}
