package com.sb.app.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.sb.sdk.utilitymanager.LogHelper;

/**
 * This class maintains the binding with the service and provides access to service and provides method to send commands to the service.
 * This should always be used to bind and communicate with the backend service from the UI
 */

public class VoipServiceManager
{
    /**
     * This is set true only after the service and its messenger are obtained.
     */
    private boolean isBound;
    private VoipService voipService;
    private Messenger serviceMessenger;
    private ServiceConnection serviceConnection;


    /**
     * Constructor.
     */
    public VoipServiceManager()
    {
        serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                Log.v("AppCycleCheck","VoipServiceManager->onServiceConnected");
                // Cast the IBinder and get the VoipService instance
                VoipService.ServiceBinder serviceBinder = (VoipService.ServiceBinder) service;
                voipService = serviceBinder.getService();

                serviceMessenger = voipService.getServiceManager();
                isBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName className)
            {
                Log.v("AppCycleCheck","VoipServiceManager->onServiceDisconnected");
                // voipService is kept here, so getService() still returns the last instance after
                // disconnect while sends stop.
                serviceMessenger = null;
                isBound = false;
            }
        };
    }

    /**
     * Returns the service connection object
     *
     * @return the service connection object.
     */
    public ServiceConnection getServiceConnection()
    {
        return serviceConnection;
    }

    /**
     * Returns true if the service is binded.
     *
     * @return true if service binded.
     */
    public boolean isBound()
    {
        return isBound;
    }

    /**
     * Android calls onServiceDisconnected only on unexpected loss, not on unbindService, so the
     * owner clears the flag when it unbinds.
     */
    public void setBound(boolean value)
    {
        isBound = value;
    }

    /**
     * Returns the handle to the backend service.
     *
     * @return the handle to the backend service.
     */
    public VoipService getService()
    {
        return voipService;
    }

    /**
     * Send command to the service
     *
     * @param msg service command.
     */
    public void sendMessageToService(Message msg)
    {
        LogHelper log = new LogHelper(
                "KMR",
                getClass().getSimpleName(),
                true);

        try
        {
            // Messages sent before connecting or after a disconnect are dropped without notice.
            if (serviceMessenger != null)
            {
                serviceMessenger.send(msg);
            }
        }
        catch (RemoteException e)
        {
            // The failed message is logged and not retried.
            log.e("sendMessageToService", e);
        }
    }
}
