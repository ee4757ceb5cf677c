/*
 * Collects current device information and posts it to the ApManager queue, either when run as a
 * scheduled job or when started as a plain service.
 */
package com.sb.sdk.aeroprobe;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.sb.sdk.SdkCore;
import com.sb.sdk.aeroprobe.models.ApDeviceInfoModel;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ApDeviceInfoCollectionJobService extends JobService {

    private static final String TAG = "ApDeviceInfoJobService";

    private ApMessageDeviceInformationManager mDeviceInfoManager;

    public ApDeviceInfoCollectionJobService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @usage Post Device Info object to the ApManager queue
     */
    private void postDeviceInfo() {
        // mDeviceInfoManager is assigned in onStartCommand and, if still unset, in onStartJob.
        if (mDeviceInfoManager != null) {
            mDeviceInfoManager.initDeviceInfoModel();
            final ApDeviceInfoModel deviceInfoModel = mDeviceInfoManager.getDeviceInfoModel();
            // Makes sure the SdkCore singleton exists before the static getter reads its field.
            SdkCore.getInstance();
            SdkCore.getApManager().postToQueue(deviceInfoModel);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (mDeviceInfoManager == null) {
            mDeviceInfoManager = new ApMessageDeviceInformationManager();
        }
        postDeviceInfo();
        // The posting finishes synchronously, so false tells the system the job is already done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the system not to reschedule a stopped job.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Replaces any manager on every start command, unlike onStartJob, which reuses an existing
        // one.
        mDeviceInfoManager = new ApMessageDeviceInformationManager();
        postDeviceInfo();
        // The service is not recreated if the system kills it.
        return START_NOT_STICKY;
    }
}
