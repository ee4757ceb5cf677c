// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.JobService (not served): a
// plain Service that FirebaseJobDispatcher creates and runs in this process, one instance per run.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * <h2>JobService</h2>
 * <p>
 * Base of the app's job services. For each run the dispatcher makes a new instance, attaches it
 * to the application context, calls {@link #onCreate()} and {@link #onStartJob(JobParameters)}.
 * The run ends, with {@link #onDestroy()}, when onStartJob returns false or the service calls
 * {@link #jobFinished(JobParameters, boolean)}; a run cancelled before that gets
 * {@link #onStopJob(JobParameters)} first.</p>
 */
public abstract class JobService extends Service {

    private static final String TAG = "JobService";

    private JobParameters runningJob;
    private Runnable onEnd;

    /**
     * Starts the job's work; true if work goes on after this returns.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * The job was cancelled while running; true asks for a retry (not done here).
     */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ends the running job. A reschedule is not done here; the recurring jobs run again anyway.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        end();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the job in this new instance; onEnd is called once the run ends.
     */
    void start(Context base, JobParameters job, Runnable onEnd) {
        attachBaseContext(base);
        this.onEnd = onEnd;
        runningJob = job;
        Log.d(TAG, getClass().getSimpleName() + " starts job " + job.getTag());
        onCreate();
        if (!onStartJob(job)) {
            end();
        }
    }

    /**
     * Cancels the run if it has not ended.
     */
    void stop() {
        JobParameters job = runningJob;
        if (job != null) {
            onStopJob(job);
            end();
        }
    }

    private void end() {
        if (runningJob == null) {
            return;
        }
        runningJob = null;
        onDestroy();
        onEnd.run();
    }
}
