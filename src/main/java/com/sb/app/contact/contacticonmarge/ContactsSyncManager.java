/*
 * Schedules the contact-sync jobs that ContactSyncJobService runs, using two Firebase
 * JobDispatcher instances that are each created on first use. An instant job, tagged from a rising
 * counter, refreshes the sync table. A recurring job under one fixed tag merges the table into the
 * system contacts. stopSyncContact cancels all jobs on both dispatchers. Scheduling and cancelling
 * use the application context from AppCoreInstances.
 */
package com.sb.app.contact.contacticonmarge;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.sb.app.application.AppCoreInstances;

import java.util.concurrent.atomic.AtomicInteger;

public class ContactsSyncManager {
    public static final String DEFAULT_PERIODIC_JOB_ID = "periodic_job";
    /**
     * Rows handled per periodic run. ContactSyncJobService passes this value as its loop cap.
     */
    public static final int DEFAULT_PERIODIC_MAX_TASK = 50;
    private static final int INITIAL_INSTANT_JOB_ID = 0;
    /**
     * In minutes; getPeriodicJob multiplies it by 60 to get the trigger's seconds.
     */
    private static final int DEFAULT_PERIODIC_INTERVAL = 1;
    /**
     * Source of instant-job tags: 0, 1, 2 and so on. Each getInstantJob call takes the next value,
     * so tags do not repeat within one manager and never equal the periodic tag.
     */
    private final AtomicInteger idCounter = new AtomicInteger(INITIAL_INSTANT_JOB_ID);
    private FirebaseJobDispatcher mInstantDispatcher;
    private FirebaseJobDispatcher mPeriodicDispatcher;
    private String periodicJobId = DEFAULT_PERIODIC_JOB_ID;
    private int periodicInterval = DEFAULT_PERIODIC_INTERVAL;

    public String getPeriodicJobId() {
        return periodicJobId;
    }

    public int getPeriodicInterval() {
        return periodicInterval;
    }

    /**
     * With the default interval of 1, the trigger window runs from 60 to 70 seconds.
     * setReplaceCurrent(true) makes a repeat schedule replace the existing periodic job instead of
     * adding a second one. The job's lifetime ends at the next reboot.
     */
    private Job getPeriodicJob(Context context) {
        return getPeriodicJobScheduler(context)
                .newJobBuilder()
                .setService(ContactSyncJobService.class)
                .setTag(getPeriodicJobId())
                .setRecurring(true)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setTrigger(Trigger.executionWindow(getPeriodicInterval() * 60, getPeriodicInterval() * 60 + 10))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();
    }

    private FirebaseJobDispatcher getPeriodicJobScheduler(Context context) {
        if (mPeriodicDispatcher == null) {
            mPeriodicDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }
        return mPeriodicDispatcher;
    }

    /**
     * Runs within 0 to 5 seconds. replaceCurrent false, together with unique tags, lets several
     * instant jobs be queued side by side.
     */
    private Job getInstantJob(Context context) {
        return getInstantJobScheduler(context)
                .newJobBuilder()
                .setService(ContactSyncJobService.class) // the JobService that will be called
                .setTag(String.valueOf(idCounter.getAndIncrement()))
                .setTrigger(Trigger.executionWindow(0, 5))
                .setReplaceCurrent(false)
                .build();
    }

    private FirebaseJobDispatcher getInstantJobScheduler(Context context) {
        if (mInstantDispatcher == null) {
            mInstantDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }
        return mInstantDispatcher;
    }

    /*
     * Schedule Instant Job to Refresh Contact Sync Database
     *
     * */
    public void startUpdateContactSyncDatabase() {
        getInstantJobScheduler(AppCoreInstances.getAppContext()).schedule(getInstantJob(AppCoreInstances.getAppContext()));
    }

    /*
     * Schedule Periodic Job for Contact sync with Native
     *
     * */
    public void startSyncWithNative() {
        // mustSchedule throws if the dispatcher rejects the job. Above, schedule's result code is
        // not checked.
        getPeriodicJobScheduler(AppCoreInstances.getAppContext()).mustSchedule(getPeriodicJob(AppCoreInstances.getAppContext()));
    }

    /*
     * Stop All Contact Sync Operation
     *
     * */
    public void stopSyncContact() {
        getPeriodicJobScheduler(AppCoreInstances.getAppContext()).cancelAll();
        getInstantJobScheduler(AppCoreInstances.getAppContext()).cancelAll();
    }

}
