/*
 * Holds the client side of a bound-service link. The ServiceConnection wraps the binder in a
 * Messenger when connected and drops it on disconnect, and sendMessageToService sends through that
 * Messenger. A RemoteException is logged, not rethrown.
 */
package com.sb.app.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sb.sdk.utilitymanager.LogHelper;

public class BackToCallServiceMessenger
{
    Messenger serviceMessenger;
    boolean isBound;
    
    public ServiceConnection getServiceConnection()
    {
        return serviceConnection;
    }
    
    ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            serviceMessenger = new Messenger(iBinder);
            isBound = true;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            serviceMessenger = null;
            isBound = false;
        }
    };
    
    public void sendMessageToService(Message message)
    {
        LogHelper logHelper = new LogHelper("AN", this.getClass().getSimpleName(), false);
        try
        {
            
            // Messages sent before onServiceConnected, or after a disconnect, are dropped without
            // error.
            if (serviceMessenger != null)
            {
                serviceMessenger.send(message);
            }
        } catch (RemoteException e)
        {
            logHelper.e("sendMessageToService", e);
        }
    }
}
