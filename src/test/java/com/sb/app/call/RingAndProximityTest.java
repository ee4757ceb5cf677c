/*
 * Checks how an incoming call from the SIP peer 1002 uses the ringtone, the vibrator and the
 * proximity sensor. A Robolectric create listener collects every MediaPlayer the app creates, and
 * the ringtone counts as playing when any of them has started. While the call rings, each
 * ringer-mode change is applied to the AudioManager and announced by broadcast. After the call is
 * answered, proximity readings go to the registered listeners, and the test checks the latest wake
 * lock.
 */
package com.sb.app.call;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Vibrator;

import com.sb.app.application.AppStartTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import static com.sb.app.call.CallScreensTest.callScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call from 1002 rings as the phone's ringer mode says (normal: the ringtone and vibration,
 * vibrate: vibration only, silent: neither, following each change of mode while it rings); once
 * answered, the proximity sensor turns the screen off while the phone is at the ear and on again.
 */
@RunWith(RobolectricTestRunner.class)
public class RingAndProximityTest {

    private SipPeer peer;
    /**
     * Shadows of all MediaPlayers created during the test, filled by the listener that setUp
     * installs.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        peer = new SipPeer("1002", "secret");
        assertTrue(peer.start(5000));
        // Robolectric's MediaPlayer shadow accepts only data sources it has media info for. This
        // gives every source a 1000 ms clip with no preparation delay, so the ringtone can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        peer.stop();
    }

    private boolean ringtonePlays() {
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    private void ringerMode(AndroidHost host, int mode) {
        ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        // The mode-change broadcast follows the new mode, so receivers registered for it see the
        // change while the call still rings.
        host.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        host.idle(100);
    }

    @Test
    public void ringFollowsTheRingerModeAndTheSensorTurnsTheScreenOff() throws Exception {
        final AndroidHost host = new AndroidHost();
        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The events below rely on this range: a reading of 0 counts as the phone at the ear, and
        // 5 (the full range) as away from it.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        int id = CallScreensTest.storeAccount().getId();
        AppStartTest.start(host);
        CallScreensTest.awaitRegistered(host, id);
        ringerMode(host, AudioManager.RINGER_MODE_NORMAL);

        peer.call("1001");
        final CallActivity screen = callScreen(host);
        host.await("the ring", 3000, () -> ringtonePlays() && shadowOf(vibrator).isVibrating());
        ringerMode(host, AudioManager.RINGER_MODE_VIBRATE);
        // Switching to vibrate stops the ringtone but keeps the vibration; silent mode then stops
        // both.
        assertFalse(ringtonePlays());
        assertTrue(shadowOf(vibrator).isVibrating());
        ringerMode(host, AudioManager.RINGER_MODE_SILENT);
        assertFalse(ringtonePlays());
        assertFalse(shadowOf(vibrator).isVibrating());

        screen.findViewById(R.id.incoming_answare_button_in).performClick();
        host.await("the in-call screen", 5000, () -> peer.getState() == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED
                && screen.findViewById(R.id.view_incall_timer) != null);
        // A reading of 0 acquires a wake lock tagged proximity_off, which keeps the screen off. A
        // reading at the full range releases it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        PowerManager.WakeLock screenOff = ShadowPowerManager.getLatestWakeLock();
        assertEquals("proximity_off", shadowOf(screenOff).getTag());
        assertTrue(screenOff.isHeld());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertFalse(screenOff.isHeld());

        peer.hangup();
        host.await("the call screen closes", 5000, () -> CallActivity.getCallActivityHandler() == null);
        // No sensor listener may remain once the call screen has closed.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
