package com.sb.host;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * <h2>ShadowHostContextImpl</h2>
 * <p>The host's part in a bind, as Android does it: the start commands the app asked for before
 * the bind run before the binding reaches its connection, and the bind itself starts nothing
 * (Robolectric records it among the started services; the host skips it).</p>
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        final AndroidHost host = AndroidHost.current;
        if (host != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    host.runStartedServices();
                }
            });
        }
        AndroidHost.BOUND.add(intent);
        return super.bindService(intent, connection, flags);
    }
}
