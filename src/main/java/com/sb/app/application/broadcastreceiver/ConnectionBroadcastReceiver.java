package com.sb.app.application.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;

import com.sb.app.application.MainActivity;

/**
 * Forwards Wi-Fi connectivity to a callback. Each instance swallows its first broadcast.
 */
public class ConnectionBroadcastReceiver extends BroadcastReceiver {

    // The callback notified on network state change
    private ConnectionChangeCallback callback;

    // The pram to indicate that the ConnectionBroadcastReceiver has invoked once.
    private boolean initial;


    public ConnectionBroadcastReceiver(ConnectionChangeCallback connectionChangeCallback) {
        this.callback = connectionChangeCallback;

        // Set initial to false
        initial = false;
    }

    /**
     * Class for callback notification when the network state is changed.
     */
    public interface ConnectionChangeCallback {

        /**
         * Method that will be invoked when the network state is changed.
         *
         * @param state the state to be sent.
         */
        void onStateChange(boolean state);
    }


    /**
     * Method to check if Wifi network is connected.
     */
   public Boolean isWifiNetworkConnected(Context context) {
       ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo activeNetwork = null;
       if (cm != null) {
           activeNetwork = cm.getActiveNetworkInfo();
       }
       // This is true only for a connected Wi-Fi active network. Mobile data or no active network
       // gives false.
       if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
           return activeNetwork.isConnected();
       }
       return false;
   }

    /**
     * Method that will be invoked when the connection is changed. The first broadcast is skipped.
     *
     * @param context the context to be used.
     * @param intent  the intent to be used.
     */
    @Override
    public void onReceive(Context context, final Intent intent) {

        // Notify the network state via callback
        if (callback == null)
            return;


        // The first delivery only flips the flag, so the callback fires from the second broadcast
        // on. With a null callback the flag never flips.
        if (initial) {
            callback.onStateChange(isWifiNetworkConnected(context));
        } else {
            initial = true;
        }
    }


    /**
     * The status is sent only when the main activity handler exists. Otherwise it is dropped.
     */
    private void connectionBroadCastMessageToMainActivity(int connectivityStatusType) {
        Message message = new Message();
        message.what = 2;
        Bundle txndata = new Bundle();
        txndata.putInt("action_type", 6);
        txndata.putInt("connectivity_status_type", connectivityStatusType);
        message.setData(txndata);
        if (MainActivity.getMainActivityHandler() != null) {
            message.setTarget(MainActivity.getMainActivityHandler());
            message.sendToTarget();
        }
    }
}
