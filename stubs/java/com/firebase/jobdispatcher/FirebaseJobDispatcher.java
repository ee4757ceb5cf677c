// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.FirebaseJobDispatcher (not
// served): schedules jobs on the main looper of this process and runs their JobService there.
package com.firebase.jobdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <h2>FirebaseJobDispatcher</h2>
 * <p>
 * Schedules jobs by tag. A job runs at the start of its execution window, on the main looper:
 * a new instance of its {@link JobService} is made and started with the job. A recurring job
 * runs again each window start after its last run, until {@link #cancelAll()}. Scheduling a tag
 * this dispatcher already holds replaces the job if it asks so, and otherwise keeps the old one.
 * {@link #cancelAll()} cancels the jobs of this dispatcher.</p>
 */
public class FirebaseJobDispatcher {

    private static final String TAG = "FirebaseJobDispatcher";

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final Handler main = new Handler(Looper.getMainLooper());

    private final Driver driver;
    private final Map<String, ScheduledJob> jobs = new HashMap<>();

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        ScheduledJob scheduled = new ScheduledJob(job);
        ScheduledJob old;
        synchronized (jobs) {
            old = jobs.get(job.tag);
            if (old != null && !job.replaceCurrent) {
                Log.d(TAG, "job " + job.tag + " is already scheduled");
                return SCHEDULE_RESULT_SUCCESS;
            }
            jobs.put(job.tag, scheduled);
        }
        if (old != null) {
            old.cancel();
        }
        Log.d(TAG, "schedule " + job.tag + " (" + job.service.getSimpleName() + ") in "
                + job.trigger.windowStart + " s" + (job.recurring ? ", recurring" : ""));
        main.postDelayed(scheduled, job.trigger.windowStart * 1000L);
        return SCHEDULE_RESULT_SUCCESS;
    }

    /**
     * Schedules the job; scheduling in this process does not fail.
     */
    public void mustSchedule(Job job) {
        schedule(job);
    }

    public void cancelAll() {
        List<ScheduledJob> cancelled;
        synchronized (jobs) {
            cancelled = new ArrayList<>(jobs.values());
            jobs.clear();
        }
        for (ScheduledJob scheduled : cancelled) {
            Log.d(TAG, "cancel " + scheduled.job.tag);
            scheduled.cancel();
        }
    }

    /**
     * <h2>ScheduledJob</h2>
     * <p>
     * A job held by the dispatcher and its running service, if any.</p>
     */
    private final class ScheduledJob implements Runnable {

        final Job job;
        private JobService running;

        ScheduledJob(Job job) {
            this.job = job;
        }

        @Override
        public void run() {
            synchronized (jobs) {
                if (jobs.get(job.tag) != this) {
                    return;
                }
            }
            final JobService service;
            try {
                service = job.service.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "cannot create " + job.service.getName(), e);
                ended(null);
                return;
            }
            running = service;
            if (job.recurring) {
                main.postDelayed(this, job.trigger.windowStart * 1000L);
            }
            service.start(driver.getContext(), job, new Runnable() {
                @Override
                public void run() {
                    ended(service);
                }
            });
        }

        private void ended(JobService service) {
            if (running == service) {
                running = null;
            }
            if (!job.recurring) {
                synchronized (jobs) {
                    if (jobs.get(job.tag) == this) {
                        jobs.remove(job.tag);
                    }
                }
            }
        }

        void cancel() {
            main.removeCallbacks(this);
            JobService service = running;
            if (service != null) {
                service.stop();
            }
        }
    }
}
