package com.sb.sdk.autodiscovery;

import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

class KeepAliveTimeoutTask extends TimerTask {

    @NonNull
    private KeepAliveTimeoutEvent keepAliveTimeoutEvent;
    @NonNull
    private int period;
    private Timer timer;

    public KeepAliveTimeoutTask(@NonNull int period, @NonNull KeepAliveTimeoutEvent keepAliveTimeoutEvent) {
        this.period = period;
        // Each task holds its own listener, and stopTask clears only this task's listener.
        this.keepAliveTimeoutEvent = keepAliveTimeoutEvent;
        timer = new Timer();
    }

    public void scheduleTask() {
        Timer timer = this.timer;
        if (timer != null) {
            // The first run is after 20 ms, then every period ms, so with KEEP_ALIVE__TIMEOUT it
            // fires every 60000 ms. Once stopped, this task cannot be rescheduled.
            timer.scheduleAtFixedRate(this, 20, period);
        }
    }

    public void stopTask() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timer = null;
        keepAliveTimeoutEvent = null;
    }

    @Override
    public void run() {
        KeepAliveTimeoutEvent keepAliveTimeoutEvent = this.keepAliveTimeoutEvent;
        if (keepAliveTimeoutEvent != null) {
            keepAliveTimeoutEvent.onKeepAliveTimeoutTask();
        } else {
            // A null listener means stopTask already ran on this task. This also cancels this
            // task's own timer.
            stopTask();
        }
    }

    interface KeepAliveTimeoutEvent {

        void onKeepAliveTimeoutTask();
    }
}
