/*
 * Drives the call statistics screen against a SIP peer that answers as extension 1002. Once the
 * app has registered, the test taps the drawer item, places a call and opens the screen through a
 * message to the VoIP service instead of the drawer. It polls the screen's charts until they hold
 * points. After the peer hangs up, the same path opens the screen again, and the screen's send
 * action must end in an e-mail chooser. The peer is created and started before each test and
 * stopped after it.
 */
package com.sb.app.call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.sb.app.application.AppConstants;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.sb.app.call.CallScreensTest.callScreen;
import static com.sb.app.call.CallScreensTest.dial;
import static com.sb.app.call.CallScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call statistics screen: the drawer's item only tells the LITE user to upgrade; when the
 * service starts the screen (as the other editions' item asks it to) it opens with the call
 * models, charts the running call, keeps the last call's charts after it ends, and sends them
 * as a log by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class CallStatisticsTest {

    /**
     * The remote party, which setUp creates anew for each test.
     */
    private SipPeer peer;

    @Before
    public void setUp() throws Exception {
        peer = new SipPeer("1002", "secret");
        // If the peer fails to start within the timeout, the test fails here, before any call is
        // tried.
        assertTrue(peer.start(5000));
    }

    @After
    public void tearDown() {
        peer.stop();
    }

    /** What the drawer's item sends the service in the editions that do not gate it. */
    private static CallStatisticsActivity openFromTheService(AndroidHost host) {
        // The service reads exactly these bundle keys and values, together with the message's
        // what, to start the statistics screen.
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 0);
        bundle.putInt("action_type", 19);
        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        AppConstants.getVoipServiceManager().sendMessageToService(msg);
        // The idle lets the service start the screen before the next shown activity is taken.
        host.idle(100);
        return host.showNext(CallStatisticsActivity.class);
    }

    private static int points(CallStatisticsActivity stats) {
        LineChart latency = (LineChart) stats.findViewById(R.id.latency_line_chart);
        // Counts the entries of the latency chart's first data set. A chart with no data yet gives
        // 0 instead of failing, so the wait below can poll from the moment the screen opens.
        return latency.getData() == null ? 0 : ((LineDataSet) latency.getData().getDataSets().get(0)).getEntryCount();
    }

    @Test
    public void statisticsOfTheRunningAndTheLastCallSentByEmail() throws Exception {
        final AndroidHost host = new AndroidHost();
        int id = CallScreensTest.storeAccount().getId();
        MainActivity main = AppStartTest.start(host);
        CallScreensTest.awaitRegistered(host, id);

        main.findViewById(R.id.nav_drawer_call_statistics).performClick();
        // The tap only shows the upgrade toast and opens nothing.
        assertEquals(main.getString(R.string.ask_for_upgrade_to_pro), ShadowToast.getTextOfLatestToast());

        dial(main, "1002");
        final CallActivity call = callScreen(host);
        host.await("in call", 8000, () -> peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        final CallStatisticsActivity live = openFromTheService(host);
        // The intent that started the screen carries the call models, and the first one is the
        // running call to 1002.
        ArrayList<CallModel> models = live.getIntent().getParcelableArrayListExtra("call_models");
        assertEquals("1002", models.get(0).getExtension());
        // Two points mean the chart has been updated at least twice while the call runs.
        host.await("the charts run", 8000, () -> points(live) >= 2);
        assertEquals(View.GONE, live.findViewById(R.id.no_call_statistics).getVisibility());
        assertTrue(text(live, R.id.destination).contains("1002"));
        peer.hangup();
        // The call screen's static handler is cleared once that screen is gone, which marks the
        // call as ended.
        host.await("the call ends", 5000, () -> CallActivity.getCallActivityHandler() == null);
        // Closing the live screen makes the next request create a new one, and that one must still
        // show the ended call's data.
        live.onBackPressed();
        host.idle(100);

        final CallStatisticsActivity last = openFromTheService(host);
        assertTrue(points(last) >= 2);
        assertTrue(text(last, R.id.destination).contains("1002"));
        // Send first asks for confirmation in a dialog tagged "Delete Dialog"; only its OK button
        // starts the chooser.
        last.onOptionsItemSelected(new RoboMenuItem(R.id.send_button));
        host.idle(100);
        ((android.support.v4.app.DialogFragment) last.getSupportFragmentManager().findFragmentByTag("Delete Dialog"))
                .getView().findViewById(R.id.btn_ok).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The e-mail body is also the assertion message, so a failure prints it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("1002"));
    }
}
