package com.sb.app.application;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sb.app.application.util.ApplicationHelper;
import com.sb.app.profile.SIPAccountManager;
import com.sb.app.profile.SIPConfigurationModel;
import com.sb.sdk.SdkApp;
import com.sb.sdk.SdkCore;
import com.sb.sdk.sipmanager.sipstack.sbsip.ISipStackLoader;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;
import com.sbsoftphonesdk.BuildConfig;
import com.sbsoftphonesdk.R;

/**
 * <h2>BaseApplication</h2>
 * <p>The Application base class holding the global application state. It loads the SIP stack,
 * initializes the SDK core and shared preferences, and provides the Volley request queue and
 * the analytics trackers.</p>
 * <p>
 * <ul>
 * <li>{@link #appCoreInstances} for the SDK-related core instances</li>
 * <li>{@link #mInstance} for current/active ApplicationInstance object reference</li>
 * </ul>
 * </p>
 */
public class BaseApplication extends SdkApp {
    /* TAG for the component */
    public static final String TAG = "BaseApplication";

    public AppCoreInstances appCoreInstances;
    public AppSharedPreferences sharedPreferences;
    public SdkSharedPreferences sdkSharedPreferences;

    private static BaseApplication mInstance;
    private static SdkCore sdkCore;

    private RequestQueue mRequestQueue;
    private Tracker[] mTracker;

    /**
     * Synchronized lazy creation gives one tracker per tracking id in ga_trackingId, in resource
     * order, shared by all callers. An empty array yields an empty tracker array.
     */
    public synchronized Tracker[] getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            String[] arr = getResources().getStringArray(R.array.ga_trackingId);
            mTracker = new Tracker[arr.length];
            for (int i = 0; i < arr.length; i++) {
                mTracker[i] = analytics.newTracker(arr[i]);
            }
        }

        return mTracker;
    }

    /**
     * <p>Initializes the state of the SIP SDK components i.e. core, shared preferences etc.</p>
     */
    public void onCreate() {
        super.onCreate();
        // The load callback only logs its result, so startup continues whether or not the SIP
        // stack loaded.
        SIPAccountManager.loadLibrary(new ISipStackLoader() {
            @Override
            public void onSipStackLoaded(boolean isLoaded) {
                Log.v("AppCycleCheck", "onSipStackLoaded-> " + isLoaded);
            }
        });

        // Set before the preferences and SDK core that receive it. getInstance() returns null
        // until this line runs.
        mInstance = this;
        sdkCore = SdkCore.getInstance();

        // If construction fails, the error is printed and sharedPreferences stays null while
        // startup goes on.
        try {
            sharedPreferences = new AppSharedPreferences(mInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sdkSharedPreferences = new SdkSharedPreferences(mInstance);
        appCoreInstances = new AppCoreInstances();

        // The "6.0.1" passed here is also written into the user agent in initSBSIPLibrary; keep
        // the two in step.
        sdkCore.init(mInstance, "6.0.1");
        appCoreInstances.init(mInstance);
    }

    /**
     * <p>Return the current/active ApplicationInstance object reference</p>
     *
     * @return The reference to current/active {@link BaseApplication} object
     */
    public static synchronized BaseApplication getInstance() {
        return mInstance;
    }

    /**
     * <p>Use with the volley request queue</p>
     *
     * @return The reference to current/active {@link RequestQueue} object
     */
    public RequestQueue getRequestQueue() {
        // Created lazily with the application context so the queue does not hold any activity.
        // This method is not synchronized.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * @param req - request object should be register to RequestQueue by adding this line into
     *            requester component.
     *            <p>
     *            <h3> example</h3>
     *            <br>
     *            <p>private String tag_json_obj = "json_obj_req";</p>
     *            <p>public void login () {</p>
     *            <p>. . . </p>
     *            <p>StringRequest stringRequest = new StringRequest(Request.Method.POST, "url", new
     *            Response.Listener&lt;String&gt;() {</p>
     *            <p>
     *            <p>@Override</p>
     *            <p>public void onResponse(String response) {</p>
     *            <p>//TODO</p>
     *            <p>}</p>
     *            <p>}, new Response.ErrorListener() {</p>
     *            <p>
     *            <p>@Override</p>
     *            <p>public void onErrorResponse(VolleyError error) {</p>
     *            <p>//TODO</p>
     *            <p>}</p>
     *            <p>}) {</p>
     *            <p>@Override</p>
     *            <p>protected Map&lt;String, String&gt; getParams() {</p>
     *            <p>Map&lt;String, String&gt; params = new HashMap&lt;String, String&gt;();</p>
     *            <p>params.put("username",  username);</p>
     *            <p>params.put("password", password );</p>
     *            <p>return params;</p>
     *            <p>}</p>
     *            <p>};</p>
     *            <p>// Adding request to request queue </p>
     *            <p>BaseApplication.getInstance().addToRequestQueue(stringRequest,
     *            tag_json_obj);</p>
     *            <p>. . . </p>
     *            <p>}</p>
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * @param req - request object should be register to RequestQueue by adding this line into
     *            requester component.
     *            <p>
     *            <h3> example</h3>
     *            <br>
     *            <p>private String tag_json_obj = "json_obj_req";</p>
     *            <p>public void login() {</p>
     *            <p>. . .</p>
     *            <p>StringRequest stringRequest = new StringRequest(Request.Method.POST, "url", new
     *            Response.Listener&lt;String&gt;() {</p>
     *            <p>
     *            <p>@Override</p>
     *            <p>public void onResponse(String response) {</p>
     *            <p>//TODO</p>
     *            <p>}</p>
     *            <p>}, new Response.ErrorListener() {</p>
     *            <p>
     *            <p>@Override</p>
     *            <p>public void onErrorResponse(VolleyError error) {</p>
     *            <p>//TODO</p>
     *            <p>}</p>
     *            <p>}) {</p>
     *            <p>@Override</p>
     *            <p>protected Map&lt;String, String&gt; getParams() {</p>
     *            <p>Map&lt;String, String&gt; params = new HashMap&lt;String, String&gt;();</p>
     *            <p>params.put("username", username);</p>
     *            <p>params.put("password", password);</p>
     *            <p>return params;</p>
     *            <p>}</p>
     *            <p>};</p>
     *            <p>// Adding request to request queue</p>
     *            <p>BaseApplication.getInstance().addToRequestQueue(stringRequest);</p>
     *            <p>. . .</p>
     *            <p>}</p>
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Tagged with TAG, the same default the tagged overload uses for a null or empty tag.
        // cancelPendingRequests(TAG) cancels both groups.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * <p>Cancels a previous add request(s) to cancel a request, un-register from RequestQueue</p>
     *
     * @param tag - the request which was assigned by previous addToRequestQueue() method.
     */
    public void cancelPendingRequests(Object tag) {
        // Does nothing if no request was ever queued, because the queue then does not exist.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Builds the SIP stack configuration and hands it to the account manager. If the manager
     * throws, the error is only printed.
     */
    private void initSBSIPLibrary() {
        SIPConfigurationModel config = new SIPConfigurationModel();
        // Spaces in the app name become underscores. For example, "My Phone" with build 42 gives
        // "My_Phone_Android_v6.0.1_b42".
        String userAgent = String.format("%s_Android_v%s_b%s", getApplicationContext().getResources().getString(com.wang.avi.R.string.app_name).replace(" ", "_"), "6.0.1", BuildConfig.BUILD_NUMBER);
        AppSharedPreferences.setUserAgent(userAgent);
        Log.d(TAG, userAgent);
        config.setUserAgent(userAgent);
        config.setPort(0);
        config.setSipCodecParamList(ApplicationHelper.getUpdatedCodec());
        config.setDebugLevel(0);
        // The preference is written as true just before it is read, so this configuration asks for
        // server verification.
        AppSharedPreferences.setVerifyServerCert(true);
        config.setVerifyServer(AppSharedPreferences.isVerifyServerCert());
        try {
            AppCoreInstances.getSIPAccountManager().init(AppCoreInstances.getAppContext(), config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
