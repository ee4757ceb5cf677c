/*
 * Schedules and cancels the periodic "SIPJob" through the shared evernote JobManager instance,
 * keeping the id of the last SIP job it scheduled.
 */
package com.sb.sdk.JobManager;

import android.util.Log;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class SBJobManager {

    private final static String TAG = "SBJobManager";
    /**
     * Both values are minutes, converted in schedulePeriodicSIPJob to a 900000 ms period and a
     * 300000 ms flex.
     */
    private static final long PERIOD_INTERVAL = 15L;
    private static final long PERIOD_INTERVAL_FLEX = 5L;
    private JobManager mJobManager;
    private int mSIPJobId;

    public SBJobManager() {
        // The field is always null in a new object, so this always fetches JobManager.instance(),
        // which expects JobManager.create to have been called earlier.
        if (mJobManager == null)
            mJobManager = JobManager.instance();
    }

    public void startSIPJob() {
        // Each call schedules one more periodic job and overwrites the stored id; earlier jobs
        // stay scheduled until cancelled, for example by cancelAllSIPJob.
        mSIPJobId = schedulePeriodicSIPJob();
        Log.d(TAG, "start SIPJob:  " + mSIPJobId);
    }

    public void cancelJob(int id) {
        Log.d(TAG, "cancel Job:  " + id);
        mJobManager.cancel(id);
    }

    public void cancelAllJob() {
        Log.d(TAG, "cancel All Job");
        mJobManager.cancelAll();
    }

    public void cancelAllSIPJob() {
        Log.d(TAG, "cancel All SIP Job");
        mJobManager.cancelAllForTag("SIPJob");
    }

    private int schedulePeriodicSIPJob() {
        return new JobRequest.Builder("SIPJob")
                .setPeriodic(TimeUnit.MINUTES.toMillis(PERIOD_INTERVAL), TimeUnit.MINUTES.toMillis(PERIOD_INTERVAL_FLEX))
                .build()
                .schedule();
    }

}
