/*
 * Registers SBJobCreator with the evernote JobManager when its create step discovers this
 * receiver, so jobs tagged "SIPJob" can be built.
 */
package com.sb.sdk.JobManager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

/**
 * Adds SBJobCreator when JobManager.create finds this receiver.
 */
public class SBAddReceiver extends JobCreator.AddJobCreatorReceiver {
    @Override
    protected void addJobCreator(@NonNull Context context, @NonNull JobManager manager) {
        // Each call adds a new creator instance.
        manager.addJobCreator(new SBJobCreator());
    }
}
