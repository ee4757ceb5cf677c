/*
 * Starts the device overview activity on its own after giving the host a Wi-Fi connection. It
 * waits up to 5 s for the gateway field to fill, then checks the gateway address, the connected
 * flag and the device model.
 */
package com.sb.app.application.util;

import android.widget.TextView;

import com.sb.host.AndroidHost;
import com.sbsoftphonesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The device overview started on its own: it shows the device and its Wi-Fi connection.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceOverviewTest {

    @Test
    public void showsTheDeviceAndItsWifi() {
        AndroidHost host = new AndroidHost();
        host.joinWifi();
        final DeviceOverview overview = Robolectric.buildActivity(DeviceOverview.class).setup().get();
        // The fields are filled after setup, so the test polls until the gateway text is
        // non-empty.
        host.await("the device information", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) overview.findViewById(R.id.default_gateway)).getText().length() > 0;
            }
        });
        assertEquals("127.0.0.1", ((TextView) overview.findViewById(R.id.default_gateway)).getText().toString());
        assertEquals("YES", ((TextView) overview.findViewById(R.id.connected_status)).getText().toString());
        assertEquals(android.os.Build.MODEL, ((TextView) overview.findViewById(R.id.device_model)).getText().toString());
    }
}
