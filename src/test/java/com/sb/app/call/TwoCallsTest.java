/*
 * Plays one session of two calls against the SIP peers 1002 and 1003, with the app dialing both
 * from its dial pad. The first call is left through add call, which destroys the call screen and
 * shows BackToCallService's floating widget. The test finds the widget among the views the shadow
 * window manager holds and taps it with raw touch events. The second call is then placed, and the
 * add-call and swap buttons drive swap, merge and split. The test checks each step through the
 * peers' media status, the screen's caller name and the button label.
 */
package com.sb.app.call;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sb.app.application.AppStartTest;
import com.sb.app.application.BackToCallService;
import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.sdk.sipmanager.sipstack.sbsua_call_media_status;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.sb.app.call.CallScreensTest.callScreen;
import static com.sb.app.call.CallScreensTest.dial;
import static com.sb.app.call.CallScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Two calls from the call screens: "add call" leaves the call for the dial pad with the
 * back-to-call widget showing the call's timer, a tap on the widget returns to the call, and a
 * second call (to 1003) is then swapped with, merged with and split from the first (1002).
 */
@RunWith(RobolectricTestRunner.class)
public class TwoCallsTest {

    private SipPeer peer;
    private SipPeer third;

    @Before
    public void setUp() throws Exception {
        peer = new SipPeer("1002", "secret");
        third = new SipPeer("1003", "secret");
        assertTrue(peer.start(5000) && third.start(5000));
    }

    @After
    public void tearDown() {
        peer.stop();
        third.stop();
    }

    /**
     * Waits for both sides of the call: the call screen's timer view, present only in the in-call
     * layout, and the given peer's confirmed call state.
     */
    private static CallActivity inCall(AndroidHost host, final SipPeer with) {
        final CallActivity call = callScreen(host);
        host.await("in call with " + with.getExtension(), 8000, () -> call.findViewById(R.id.view_incall_timer) != null
                && with.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED);
        return call;
    }

    /** The widget's window, as the window manager holds it (none when it is not shown). */
    private static ViewGroup widget(AndroidHost host) {
        WindowManager wm = (WindowManager) host.service(BackToCallService.class).getSystemService(Context.WINDOW_SERVICE);
        // The widget is taken to be the RelativeLayout among the window manager's views, so any
        // other view held there is ignored. When no such view exists, the method returns null.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.getClass() == android.widget.RelativeLayout.class) {
                return (ViewGroup) v;
            }
        }
        return null;
    }

    private static void tap(View v) {
        // Sends a down and an up 50 ms apart at the same point, straight to the view, so a touch
        // listener on the widget sees a complete tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void addCallWithTheWidgetThenSwapMergeAndSplit() throws Exception {
        final AndroidHost host = new AndroidHost();
        int id = CallScreensTest.storeAccount().getId();
        MainActivity main = AppStartTest.start(host);
        CallScreensTest.awaitRegistered(host, id);
        // The widget needs the overlay permission, which the shadow settings report as granted
        // from here on.
        ShadowSettings.setCanDrawOverlays(true);

        dial(main, "1002");
        CallActivity first = inCall(host, peer);
        first.findViewById(R.id.add_call).performClick();
        // Add call must both show the widget and destroy the call screen before the test goes on.
        host.await("the widget", 3000, () -> widget(host) != null && first.isDestroyed());
        final TextView timer = (TextView) widget(host).getChildAt(0);
        // The pattern accepts 00:02 to 00:09, so the widget's timer has counted at least two
        // seconds of the running call.
        host.await("the widget's timer", 5000, () -> timer.getText().toString().matches("00:0[2-9]"));
        tap(widget(host));
        final CallActivity back = inCall(host, peer);
        // Returning to the call removes the widget's window and clears the service's alive flag.
        host.await("the widget goes", 3000, () -> widget(host) == null && !BackToCallService.isAliveBackToCallWidget());

        back.findViewById(R.id.add_call).performClick();
        host.await("back to the pad", 3000, back::isDestroyed);
        dial(main, "1003");
        final CallActivity two = inCall(host, third);
        // Placing the second call puts 1002 on hold, which that peer sees as a remote hold, and
        // shows the swap button.
        host.await("1002 held", 5000, () -> peer.getMediaStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD
                && two.findViewById(R.id.view_call_incall_swap).getVisibility() == View.VISIBLE);
        assertTrue(text(two, R.id.incall_caller_name).contains("1003"));

        two.findViewById(R.id.view_call_incall_swap).performClick();
        // Swap reverses the hold: 1003 is held, 1002 is active again, and the screen names 1002.
        host.await("swapped", 5000, () -> third.getMediaStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD
                && peer.getMediaStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE
                && text(two, R.id.incall_caller_name).contains("1002"));

        // With two calls the add-call button reads merge, and after the merge it reads split.
        assertEquals(two.getString(R.string.merge_call), text(two, R.id.add_call));
        two.findViewById(R.id.add_call).performClick();
        // After the merge, 1003 leaves hold and the screen names the conference instead of one
        // party.
        host.await("merged", 5000, () -> third.getMediaStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE
                && text(two, R.id.incall_caller_name).equals(two.getString(R.string.call_conference)));
        assertEquals(two.getString(R.string.split_call), text(two, R.id.add_call));

        two.findViewById(R.id.add_call).performClick();
        // Splitting returns the button to merge and the name to a single party.
        host.await("split", 5000, () -> text(two, R.id.add_call).equals(two.getString(R.string.merge_call)));
        assertFalse(text(two, R.id.incall_caller_name).equals(two.getString(R.string.call_conference)));

        peer.hangup();
        third.hangup();
        host.await("the call screen closes", 8000, () -> CallActivity.getCallActivityHandler() == null);
    }
}
