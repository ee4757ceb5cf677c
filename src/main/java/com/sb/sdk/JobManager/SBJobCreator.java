/*
 * Maps job tags to Job instances for the evernote JobManager; only the "SIPJob" tag yields a job.
 */
package com.sb.sdk.JobManager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.sb.sdk.sipmanager.SIPJob;

public class SBJobCreator implements JobCreator {
    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case "SIPJob":
                return new SIPJob();
            // Returning null tells JobManager that this creator has no job for the tag.
            default:
                return null;
        }


    }
}
