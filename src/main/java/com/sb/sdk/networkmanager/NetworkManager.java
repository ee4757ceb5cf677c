/*
 * Reports the device's connectivity state and checks whether a host answers a single ping,
 * delivering that answer asynchronously. getNetworkStatus queries the system connectivity service
 * synchronously and maps the active network onto NetworkStatus. checkReachableStatus stores the
 * listener in the shared delegate field, then runs ReachableCheck on the AsyncTask thread pool.
 * The task's background step pings through isOnline, and its completion step passes the host and
 * the result to whatever listener the field holds at that moment.
 */
package com.sb.sdk.networkmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.sb.sdk.utilitymanager.LogHelper;

import java.io.IOException;

public class NetworkManager {

    /*==============================================================================================
    PRIVATE MEMBERS
    ==============================================================================================*/
    LogHelper logHelper=new LogHelper("KMR",NetworkManager.class.getSimpleName(),true);

    private Context mContext;
    /**
     * Shared by every pending check and read only when a check completes.
     */
    private OnHostReachedListener delegate = null;

    public NetworkManager(Context context){
        mContext = context;
    }
    /*==============================================================================================
    INTERFACES
    ==============================================================================================*/
    public interface OnHostReachedListener {
        /**
         * Called with the result of the reachability check
         **/
        void isHostReached(String server, boolean reached);
    }

    /**
     * Each constant carries a fixed code from 0 to 3, returned by the enum's getNetworkStatus().
     */
    public enum NetworkStatus {
        /**************************** PUBLIC ENUM ********************************/
        NETWORK_NOT_AVAILABLE(0),
        NETWORK_AVAILABLE(1),
        NETWORK_AVAILABLE_NOT_CONNECTED(2),
        NETWORK_CONNECTED(3);
        /*************************** PRIVATE MEMBERS *****************************/

        private int networkStatus;

        /**************************** CONSTRUCTOR AND GETTER *********************/
        private NetworkStatus(int index) {
            networkStatus = index;
        }

        public int getNetworkStatus() {
            return this.networkStatus;
        }
    }

    /**
     * Call to check whether you can access the host or not
     * @param host Host address to check
     * @param delegate Listener notified with the result
     */
    public void checkReachableStatus(String host, OnHostReachedListener delegate) {
        // Replacing the listener first means a check still running from an earlier call reports to
        // this new listener.
        setDelegate(delegate);
        new ReachableCheck().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host);
    }

    /**
     * ************************* PUBLIC METHODS ******************************
     */
    public NetworkStatus getNetworkStatus() {
        // Starts as unavailable, so a missing connectivity service or any exception yields
        // NETWORK_NOT_AVAILABLE.
        NetworkStatus networkStatus = NetworkStatus.NETWORK_NOT_AVAILABLE;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    // Available and connected gives NETWORK_CONNECTED, and available but not
                    // connected gives NETWORK_AVAILABLE_NOT_CONNECTED; the interim
                    // NETWORK_AVAILABLE is always overwritten.
                    if (activeNetwork.isAvailable()) {
                        networkStatus = NetworkStatus.NETWORK_AVAILABLE;
                        if (activeNetwork.isConnected()) {
                            networkStatus = NetworkStatus.NETWORK_CONNECTED;
                        } else {
                            networkStatus = NetworkStatus.NETWORK_AVAILABLE_NOT_CONNECTED;
                        }
                    } else {
                        networkStatus = NetworkStatus.NETWORK_NOT_AVAILABLE;
                    }
                } else {
                    networkStatus = NetworkStatus.NETWORK_NOT_AVAILABLE;
                }
            }
        } catch (Exception e) {
            networkStatus = NetworkStatus.NETWORK_NOT_AVAILABLE;
        }
        return networkStatus;
    }


    private void setDelegate(OnHostReachedListener delegate){
        this.delegate=delegate;
    }

    private boolean isOnline(String host) {
        Runtime runtime = Runtime.getRuntime();
        Process ipProcess = null;
        try {
            // Sends one echo request with the system ping binary; the host text is appended to the
            // command unchanged.
            ipProcess = runtime.exec("/system/bin/ping -c 1 " + host);
            // Blocks until ping exits; exit code 0 means a reply came back, and any other code or
            // an exception gives false.
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) { }
          catch (InterruptedException e) { }
          finally {
            // Destroyed in every case so no ping process outlives the check.
            if (ipProcess != null) {
                ipProcess.destroy();
            }
        }
        return false;
    }

    /**
     * doInBackground runs on a pool thread; onPostExecute then runs on the main thread with its
     * result.
     */
    private class ReachableCheck extends AsyncTask<String, Void, Boolean> {

        String host = null;

        @Override
        protected Boolean doInBackground(String... params){
            // Kept in the task so the callback can name the host it checked.
            host = params[0];
            return isOnline(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (delegate != null) {
                delegate.isHostReached(host, aBoolean);
            }
        }
    }
}
