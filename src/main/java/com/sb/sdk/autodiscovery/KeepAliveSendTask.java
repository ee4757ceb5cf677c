/*
 * Runs a keep-alive callback repeatedly on its own Timer thread. After construction, scheduleTask
 * starts the first run 20 ms later and then repeats every period ms at a fixed rate. stopTask
 * cancels the timer and drops the listener, and a run that finds no listener stops the task
 * itself. After stopTask, scheduleTask does nothing, so a restart needs a new instance.
 */
package com.sb.sdk.autodiscovery;

import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

class KeepAliveSendTask extends TimerTask {

    @NonNull
    private KeepAliveSendEvent keepAliveSendEvent;
    @NonNull
    private int period;
    private Timer timer;

    public KeepAliveSendTask(@NonNull int period, @NonNull KeepAliveSendEvent keepAliveSendEvent) {
        this.period = period;
        // Each task holds its own listener, and stopTask clears only this task's listener.
        this.keepAliveSendEvent = keepAliveSendEvent;
        timer = new Timer();
    }

    public void scheduleTask() {
        Timer timer = this.timer;
        if (timer != null) {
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
        KeepAliveSendEvent keepAliveSendEvent = this.keepAliveSendEvent;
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
