package com.sb.sdk.aeroprobe;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.sb.sdk.SdkCore;
import com.sb.sdk.aeroprobe.messaging.Message;
import com.sb.sdk.aeroprobe.messaging.PriorityMessageQueue;
import com.sb.sdk.aeroprobe.storing.Storable;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Aero probe entry point.
 * ApManager uses FirebaseJobScheduler(android job dispatcher from google) to send data to server.
 * FirebaseJobScheduler provides ways to run background task compatible across multiple api versions
 * of Android. It provides a "best effort" for job execution because it is limited by additional
 * factors such as Doze mode or Force Stop. The conditions set can also affect the timing, including
 * the JobService's constraints such as requiring a network connection or having the framework open
 * up a window of time for job execution. Any one of these will affect the timing for a particular
 * job.
 * <p>
 * ApManager initialize all building blocks and schedule background to send data.
 */

public class ApManager {

    private static final String TAG = "ApManager";

    // Write complete callback
    private ApStoreManager.WriteComplete mWriteCompleteCallBacks;

    // ApConfiguration initialized at the time of creating configuration object
    private ApConfiguration mConfiguration;

    // Message queue used to store message
    private PriorityMessageQueue mMessageQueue;

    // Android application context used to create object of FirebaseJobScheduler
    Context mContext;

    // Store manager instance  manager managed all task associated to store data to local file
    private ApStoreManager mStoreManager;

    /**
     * Scheduler which schedules instant jobs.
     * Created on first use.
     */
    private FirebaseJobDispatcher mInstantDispatcher;

    /**
     * Scheduler which schedule periodic job.
     * Initialized when we initialized aero probe.
     */
    private FirebaseJobDispatcher mPeriodicDispatcher;

    /**
     * Scheduler which schedules the device info collection job.
     * Created on first use.
     */
    private FirebaseJobDispatcher mDeviceInfoDispatcher;

    // provides job id to use with instant job
    private final AtomicInteger idCounter = new AtomicInteger(0);

    // Volley request queue which use to send data to server
    private RequestQueue mRequestQueue;

    static ApManager mInstance;
    private final Object LOCK = new Object();
    private boolean initialized;

    public ApManager() {
        // Every method works through the static mInstance, so the most recently constructed
        // ApManager is the one all calls affect.
        mInstance = this;
    }

    /**
     * Initializes this manager with application context and api url
     * which we use to send data to server.
     * @param context Application context
     * @param apiUrl Url to which we send data
     */
    public void init(Context context, String apiUrl) {
        mInstance.mContext = context;
        // Mark manager as initialized.
        mInstance.initialized = true;
        ApConfiguration.Builder builder = new ApConfiguration.Builder(mInstance.mContext);
        // The periodic trigger multiplies this by 60. A value of 1 gives an execution window of 60
        // to 70 seconds.
        builder.setDataSendingInterval(1);
        builder.setMaxStoredMessages(100);
        builder.setApiUrl(apiUrl);
        builder.setDeviceInfoCollectionJobEnable(true);
        builder.setDeviceInfoCollectionInterval(15);

        // Initialize required instance, so that we can store message to local file.
        mInstance.mWriteCompleteCallBacks = new ApManager.OnWriteComplete();
        mInstance.mMessageQueue = new PriorityMessageQueue();
        mInstance.mConfiguration = builder.build();
        // The store manager needs the built configuration, so build() must come first.
        mInstance.mStoreManager = new ApStoreManager(mInstance.mConfiguration);
        mInstance.mRequestQueue = Volley.newRequestQueue(mInstance.mContext);

        // Runs last because it reads the store, queue and configuration that were just assigned.
        mInstance.startJobService();
    }

    /**
     * Initializes this manager with application context and a configuration builder.
     * @param context Application context
     * @param builder Contains all required parameters
     */
    public void init(Context context, ApConfiguration.Builder builder) {

        // Mark manager as initialized.
        mInstance.initialized = true;
        mInstance.mContext = context;

        // Initialize required instance, so that we can store message to local file.
        mInstance.mWriteCompleteCallBacks = new ApManager.OnWriteComplete();
        mInstance.mMessageQueue = new PriorityMessageQueue();
        mInstance.mConfiguration = builder.build();
        mInstance.mStoreManager = new ApStoreManager(mInstance.mConfiguration);
        mInstance.mRequestQueue = Volley.newRequestQueue(mInstance.mContext);

        mInstance.startJobService();
    }

    /**
     * Initialize data sending with configuration object
     *
     * @param configuration ApConfiguration object contains data send and
     *                      store information in local storage
     */
    public void init(ApConfiguration configuration) {

        // Mark manager as initialized.
        mInstance.initialized = true;
        mInstance.mContext = configuration.appContext;

        // Initialize required instance, so that we can store message to local file.
        mInstance.mWriteCompleteCallBacks = new ApManager.OnWriteComplete();
        mInstance.mConfiguration = configuration;
        mInstance.mMessageQueue = new PriorityMessageQueue();
        mInstance.mStoreManager = new ApStoreManager(mInstance.mConfiguration);
        mInstance.mRequestQueue = Volley.newRequestQueue(mInstance.mContext);

        mInstance.startJobService();
    }

    /**
     * De-initialize configuration and any other reference which we set
     * at the time of initialization.
     */
    public void dinit() {
        // A null context means not initialized, so a second dinit does nothing. stopJobService
        // must run before mConfiguration is cleared, because it reads the device info flag.
        if (mInstance.mContext != null) {
            // The dispatchers are not cleared. A later init reuses them along with the context
            // they were created with.
            mInstance.stopJobService();
            mInstance.mContext = null;
            mInstance.mMessageQueue = null;
            mInstance.mConfiguration = null;
            mInstance.mStoreManager = null;
            mInstance.mWriteCompleteCallBacks = null;
            mInstance.mRequestQueue = null;
            mInstance.initialized = false;
        }
    }

    /**
     * returns the flag describing whether AP Manager (data dispatcher) is
     * initialized or not
     */
    public boolean isInitialized() {
        return mInstance.initialized;
    }

    /**
     * This method start schedule job to send data
     */
    private void startJobService() {

        // First add cached messages to queue if there is any
        try {
            // Messages stored by earlier runs are queued before scheduling. If this throws, it is
            // logged and scheduling still goes ahead.
            List<Message> cachedMessages = SdkCore.getInstance().getApManager().
                    getStoreManager().getCachedMessages();
            Log.i(TAG, "Adding cached messages(count=" + cachedMessages.size() + ") to Queue");

            for (Message message : cachedMessages) {
                SdkCore.getInstance().getApManager().getMessageQueue().post(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Create job for periodic job service to run at certain period of time.
        Log.d(TAG, "Periodic job scheduler started...");
        FirebaseJobDispatcher periodicJobDispatcher = getPeriodicJobScheduler(mInstance.mContext);
        // mustSchedule throws if the dispatcher cannot schedule the job, unlike schedule which
        // returns a result code.
        periodicJobDispatcher.mustSchedule(getPeriodicDataSendingJob());

        // The same flag gates cancellation in stopJobService, so changing it between init and
        // dinit leaves the device info job scheduled.
        if (mInstance.mConfiguration.isDeviceInfoColoectionJobEnable()) {
            Log.d(TAG, "Device info collector job scheduler started...");
            FirebaseJobDispatcher deviceInfoJobDispatcher = getDeviceInfoJobScheduler(mInstance.mContext);
            deviceInfoJobDispatcher.mustSchedule(getDeviceInfoCollectionJob());
        }
    }


    /**
     * Stop schedule jobs
     */
    private void stopJobService() {

        getPeriodicJobScheduler(mInstance.mContext).cancelAll();
        // This creates the instant dispatcher if none was ever used, just so cancelAll can run.
        getInstantJobScheduler(mInstance.mContext).cancelAll();

        if (mInstance.mConfiguration.isDeviceInfoColoectionJobEnable()) {
            getDeviceInfoJobScheduler(mInstance.mContext).cancelAll();
        }
    }

    public ApConfiguration getConfiguration() {
        return mInstance.mConfiguration;
    }

    public PriorityMessageQueue getMessageQueue() {
        return mInstance.mMessageQueue;
    }

    public ApStoreManager getStoreManager() {
        return mInstance.mStoreManager;
    }

    public RequestQueue getRequestQueue() {
        return mInstance.mRequestQueue;
    }

    /**
     * Return periodic job which is responsible to send data to server
     * at certain interval of time.
     *
     * @param context Context reference to create {@link GooglePlayDriver}
     * @return JobScheduler instance which receive job to send data
     */
    private FirebaseJobDispatcher getPeriodicJobScheduler(Context context) {

        // Created once and kept for the life of this object, across dinit and init.
        if (mPeriodicDispatcher == null) {
            mPeriodicDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }

        return mPeriodicDispatcher;
    }

    /**
     * Return instant job which is responsible to send data to server
     * immediately when queue has data.
     *
     * @param context Context reference to create {@link GooglePlayDriver}
     * @return JobScheduler instance which receive job to send data
     */
    private FirebaseJobDispatcher getInstantJobScheduler(Context context) {

        if (mInstantDispatcher == null) {
            mInstantDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }

        return mInstantDispatcher;
    }

    /**
     * Return periodic job which is responsible to send Device Information Data to server
     * at certain interval of time.
     *
     * @param context Context reference to create {@link GooglePlayDriver}
     * @return JobScheduler instance which receive job to send data
     */
    private FirebaseJobDispatcher getDeviceInfoJobScheduler(Context context) {

        if (mDeviceInfoDispatcher == null) {
            mDeviceInfoDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }

        return mDeviceInfoDispatcher;
    }

    /**
     * Create Periodic job and return
     *
     * @return Periodic job info with all needed information
     */
    private Job getPeriodicDataSendingJob() {

        //Create a new job to schedule task to be run/sent message to server
        return getPeriodicJobScheduler(mInstance.mContext).newJobBuilder()
                .setService(ApJobService.class) // the JobService that will be called
                .setTag(mInstance.getConfiguration().getPeriodicJobId())        // uniquely identifies the job
                .setRecurring(true)             // one-off (false) or recurring (true) job
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setTrigger(Trigger.executionWindow(
                        mInstance.getConfiguration().getPeriodicInterval() * 60,
                        (mInstance.getConfiguration().getPeriodicInterval() * 60) + 10)
                )
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();
    }

    /**
     * Create instant job and return
     *
     * @return instant job info with all needed information
     */
    private Job getInstantDataSendingJob() {

        //Create a new job to schedule task to be run immediately/sent message to server
        return getInstantJobScheduler(mInstance.mContext).newJobBuilder()
                .setService(ApJobService.class) // the JobService that will be called
                .setTag(String.valueOf(idCounter.getAndIncrement()))        // uniquely identifies the job
                .setTrigger(Trigger.executionWindow(0, 0))
                .setReplaceCurrent(false)
                .setConstraints(
                        Constraint.ON_UNMETERED_NETWORK,
                        Constraint.ON_ANY_NETWORK)
                .build();
    }

    /**
     * Create Periodic job for collecting Device Information and return
     *
     * @return Periodic job info with all needed information
     */
    private Job getDeviceInfoCollectionJob() {

        //Create a new job to schedule task to be run for collecting Device Information
        return getDeviceInfoJobScheduler(mInstance.mContext).newJobBuilder()
                .setService(ApJobService.class) // the JobService that will be called
                .setTag(mInstance.getConfiguration().getDeviceInfoCollectionJobId())        // uniquely identifies the job
                .setRecurring(true)             // one-off (false) or recurring (true) job
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setTrigger(Trigger.executionWindow(
                        mInstance.getConfiguration().getDeviceInfoCollectionInterval(),
                        (mInstance.getConfiguration().getDeviceInfoCollectionInterval()) + 10)
                )
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(
                        Constraint.ON_UNMETERED_NETWORK,
                        Constraint.ON_ANY_NETWORK)
                .build();
    }

    /**
     * Store {@link Storable} and queue the {@link Message} wrapping it at the back of the queue.
     *
     * @param storable Contain log to be sent or store
     */
    public synchronized <T extends Storable> void postToQueue(T storable) {

        synchronized (LOCK) {

            // Posts made before init or after dinit are dropped without any error.
            if (mInstance.mContext == null) {
                return;
            }

            /**
             * Try to save message to local storage
             */
            if (mInstance.mWriteCompleteCallBacks != null) {
                try {
                    // Writing comes first, and queueing happens only in onPostWrite. A write that
                    // throws leaves nothing queued. The priority comes from the storable's type.
                    mInstance.mStoreManager.write(storable.type.priority, storable.toJsonString(),
                            false, mInstance.mWriteCompleteCallBacks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Store {@link Storable} and queue the {@link Message} wrapping it at the front of the queue,
     * so that it is sent to server immediately.
     *
     * @param storable Contain info to be sent or store
     *
     */
    public synchronized <T extends Storable> void postToQueueAndSend(T storable) {

        synchronized (LOCK) {

            if (mInstance.mContext == null) {
                return;
            }

            /**
             * Try to save message to local storage
             */
            if (mInstance.mWriteCompleteCallBacks != null) {
                try {
                    // Same as postToQueue except for the true flag, which makes onPostWrite put
                    // the message at the front and schedule an instant job.
                    mInstance.mStoreManager.write(storable.type.priority, storable.toJsonString(),
                            true, mInstance.mWriteCompleteCallBacks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static class which provide implementation for {@link ApStoreManager.WriteComplete} action
     */
    private static class OnWriteComplete implements ApStoreManager.WriteComplete {

        /**
         * Create message with fileName and priority, post it to queue
         *
         * @param fileName     File name where we stored message
         * @param priority     Priority with message
         * @param instantToSend boolean specifying whether user want to send data immediately
         */
        @Override
        public void onPostWrite(String fileName, int priority, boolean instantToSend) {

            // The message carries only the priority and the file name. The payload is read back
            // from the store when it is sent.
            Message message = new Message(priority, fileName);
            if (instantToSend) {
                // Add message at front at queue
                mInstance.mMessageQueue.postAtFront(message);

                // Instant jobs are scheduled only on Lollipop and above. On older devices the
                // message waits for the periodic job. Each call creates a job with the next
                // counter tag ("0", "1", …) that never replaces another, so several can be pending
                // at once, each sending one message.
                if (mInstance.mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    /**
                     * Schedule an instant job
                     */
                    mInstance.getInstantJobScheduler(mInstance.mContext).schedule(mInstance.getInstantDataSendingJob());
                }
            } else {
                // Post message to back at queue, So that it is executed at right sequence.
                mInstance.mMessageQueue.post(message);
            }
        }
    }
}
