package com.sb.sdk.autodiscovery;

import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

class KeepAliveSendTask extends TimerTask {

    @NonNull
    private static KeepAliveSendEvent keepAliveSendEvent;
    @NonNull
    private int period;
    private Timer timer;

    public KeepAliveSendTask(@NonNull int period, @NonNull KeepAliveSendEvent keepAliveSendEvent) {
        this.period = period;
        // The listener is static. Creating another task replaces it for every existing task of
        // this class, and stopTask clears it for all of them.
        KeepAliveSendTask.keepAliveSendEvent = keepAliveSendEvent;
        timer = new Timer();
    }

    public void scheduleTask() {
        Timer timer = this.timer;
        if (timer != null) {
            // The first run is after 20 ms, then every period ms. A TimerTask can be scheduled
            // only once, and stopTask nulls the timer, so restarting needs a new task.
            timer.scheduleAtFixedRate(this, 20, period);
        }
    }

    public void stopTask() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timer = null;
        keepAliveSendEvent = null;
    }

    @Override
    public void run() {
        KeepAliveSendEvent keepAliveSendEvent = KeepAliveSendTask.keepAliveSendEvent;
        if (keepAliveSendEvent != null) {
            keepAliveSendEvent.onKeepAliveSendTask();
        } else {
            stopTask();
        }
    }

    interface KeepAliveSendEvent {

        void onKeepAliveSendTask();
    }
}
