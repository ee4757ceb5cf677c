/*
 * Watches the device proximity sensor. While something is near, it holds a proximity screen-off
 * wake lock and sets the activity's keep-screen-on flag. When the reading returns to maximum
 * range, it releases both and briefly wakes the screen. The constructor looks up the sensor and
 * registers at once, so readings arrive from construction until unRegisteredSensorListener is
 * called, and that call also drops a held lock. screenLock is created on the first near reading
 * and reused after that; isProximityOn reports whether it is held.
 */
package com.sb.sdk.proximitysensormanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.WindowManager;

/**
 * Frees up the screen when user locates the phone towards his ear on the call screen
 * and occupies the screen when he removes the phone from his ear or orients the phone in a way that
 * ear is no longer towards the proximity sensor.
 */
public class ProximitySensor implements SensorEventListener {
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private Context context;
    private Activity activity;
    private Dialog dialog;
    private WakeLock screenLock;

    public ProximitySensor(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
        initializeProximitySensorVariables();
        // Registration happens inside the constructor, so callbacks can start before the caller's
        // next line runs.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only a reading exactly equal to the sensor's maximum range counts as far. For example,
        // with a maximum of 5.0, a reading of 0 turns the screen off and a reading of 5.0 turns it
        // back on.
        if ((double) event.values[0] != event.sensor.getMaximumRange()) {
            turnOffScreen();
        } else {
            turnOnScreen();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public PowerManager getPowerManager() {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public void turnOffScreen() {
        // Created once and reused across every near/far cycle.
        if (screenLock == null) {
            screenLock = getPowerManager().newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "proximity_off");
        }

        // The isHeld check keeps repeated near readings from acquiring the lock again, so a single
        // release in turnOnScreen balances it.
        if (!screenLock.isHeld()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            screenLock.acquire();
        }
    }

    public void turnOnScreen() {
        // There is nothing to undo if no near reading has locked the screen yet.
        if (screenLock == null || !screenLock.isHeld()) {
            return;
        }
        int field = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
        if (screenLock != null) {
            screenLock.release();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Briefly acquire a full wake lock to wake the screen up again
        WakeLock fullOnLock = getPowerManager().newWakeLock(field, "full_on");
        // The full lock is acquired and released straight away; ACQUIRE_CAUSES_WAKEUP makes the
        // acquire itself switch the screen on.
        fullOnLock.acquire();

        if (fullOnLock.isHeld()) {
            fullOnLock.release();
        }
    }

    private void initializeProximitySensorVariables() {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void unRegisteredSensorListener() {
        // Stops sensor callbacks, then releases a held screen-off lock and clears keep-screen-on,
        // so the screen is not left off after unregistering.
        mSensorManager.unregisterListener(this);
        if (screenLock != null && screenLock.isHeld()) {
            screenLock.release();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public boolean isProximityOn() {
        if (screenLock != null) {
            return screenLock.isHeld();
        }
        return false;
    }
}
