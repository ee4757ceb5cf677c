package com.sb.sdk.aeroprobe;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.sb.sdk.SdkCore;
import com.sb.sdk.aeroprobe.messaging.Message;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Job service for probe. The device info job collects device information and queues it;
 * every other job pulls the next message from the queue and sends it to the server.
 */

public class ApJobService extends JobService {

    private static final String TAG = "ApJobService";
    private ApMessageDeviceInformationManager mDeviceInfoManager;
    private ApStoreManager.ReadComplete mReadCompleteCallBacks;

    public ApJobService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One callback per service instance, reused for every store read. It holds the service
        // only weakly, so a pending read does not keep a destroyed service alive.
        mReadCompleteCallBacks = new ApJobService.OnReadComplete(this);
        mDeviceInfoManager = new ApMessageDeviceInformationManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        // The tag picks the work. "device_info_job" collects device data, and every other tag,
        // periodic or instant, sends one queued message.
        switch (job.getTag()) {
            case ApConfiguration.DEVICE_INFO_COLLECTION_JOB_ID:
                // Initialize the device info model and queue it to send to server.
                if (mDeviceInfoManager != null) {
                    mDeviceInfoManager.initDeviceInfoModel();
                    // postToQueue writes the model to the store first. The message only reaches
                    // the queue once the write completes, so it may not be there yet when this run
                    // ends.
                    SdkCore.getInstance().getApManager().postToQueue(mDeviceInfoManager.getDeviceInfoModel());
                }
                break;
            default:
                /**
                 * if available get next message from queue
                 * if available and have association, get data from store.
                 */

                // let's get message from queue
                if (SdkCore.getInstance().getApManager().getMessageQueue() != null) {
                    // Each run sends at most one message, and the rest wait for later runs. The
                    // queue is null after dinit, and then nothing is sent.
                    Message message = SdkCore.getInstance().getApManager().getMessageQueue().next();
                    if (message == null) {
                        /**
                         * return false as we are not going to do anything more. Service's work is done.
                         */
                        jobFinished(job,false);
                        // An empty queue ends the job without asking for a reschedule.
                        return false;
                    }

                    // let's read data associated with message, so we can send it to server
                    if (SdkCore.getInstance().getApManager().getStoreManager() != null) {

                        try {
                            // The payload comes back through onPostRead. The file stays in the
                            // store until the server accepts it, and a failure here is only
                            // logged.
                            SdkCore.getInstance().getApManager().getStoreManager().read(message.fileName, mReadCompleteCallBacks);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        // The job is reported finished once the read has been handed off. Any HTTP send continues
        // on the Volley queue outside the job.
        jobFinished(job,false);

        // Answers the question: "Is there still work going on?"
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Answers the question: "Should this job be retried?"

        boolean retryJob = false;

        switch (job.getTag()) {
            case ApConfiguration.DEVICE_INFO_COLLECTION_JOB_ID:
            // Recurring jobs are retried if stopped early. Instant jobs use numeric tags, fall to
            // default, and are dropped.
            case ApConfiguration.DEFAULT_PERIODIC_SENDING_JOB_ID:
                // Since these jobs run periodically, the onStopJob method return true,
                // so we can retry if service was stopped before completing the job.
                retryJob = true;
                break;

            // Instant jobs are not retried.
            default:
                break;
        }

        return retryJob;
    }

    /**
     * Static so it holds no implicit reference to the service. The weak reference is the only link
     * back.
     */
    private static class OnReadComplete implements ApStoreManager.ReadComplete {
        private Object LOCK = new Object();
        private WeakReference<ApJobService> mApJobService;

        public OnReadComplete(ApJobService service) {
            mApJobService = new WeakReference<>(service);
        }

        @Override
        public void onPostRead(final String message, String apiUrl, final String fileName, final int priority) {
            // LOCK belongs to this callback instance, so reads delivered to it build and enqueue
            // requests one at a time.
            synchronized (LOCK) {
                final ApJobService service = mApJobService.get();
                if (SdkCore.getInstance().getApManager().getRequestQueue() == null
                        || service == null || TextUtils.isEmpty(message)) {
                    return;
                }

                Log.i(TAG, "Sending Message(fileName=" + fileName + ", priority=" + priority
                        + ") {message=" + message + "}"
                        + "to " + SdkCore.getInstance().getApManager().getConfiguration().getApiUrl());

                // Get the shared RequestQueue.
                RequestQueue queue = SdkCore.getInstance().getApManager().getRequestQueue();
                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Delete file from store as we have sent the data.
                                if (SdkCore.getInstance().getApManager().getStoreManager() != null) {
                                    try {
                                        // The file is removed only on a successful response. That
                                        // removal is the only thing that stops startJobService
                                        // from reloading it as a cached message.
                                        SdkCore.getInstance().getApManager().getStoreManager().remove(fileName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors only log, and the file is kept so it can be sent again.
                        Log.e(TAG, "Sending error for Message(fileName=" + fileName + ", priority=" + priority
                                + ") {error=" + error.getMessage() + "}");
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // The body is the stored JSON string in UTF-8, matching the charset
                            // declared in getBodyContentType.
                            return message.getBytes("utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        // Basic auth value is Base64 of "key:secret". NO_WRAP keeps it on one
                        // line, as a header value must be.
                        headers.put("Authorization", "Basic " +
                                Base64.encodeToString( ("YOUR_PUBLIC_KEY" + ":" +
                                         "YOUR_PRIVATE_KEY").getBytes(), Base64.NO_WRAP));
                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                // When first request fails, retry once.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Add the request to the RequestQueue.
                queue.add(stringRequest);
            }
        }
    }
}
