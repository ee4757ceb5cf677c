/*
 * Tests AeroSphere telemetry end to end: a loopback TelemetryCollector is started, the AP URL and
 * the enable flag are written to AppSharedPreferences, and only then is the app started through
 * the AndroidHost. Each check posts through SdkCore's ApManager and then calls awaitBody, which
 * keeps running the host's main looper until a collected body holds the expected JSON fragment.
 * The collector has to run before the app starts, because the device information is sent during
 * startup.
 */
package com.sb.sdk.aeroprobe;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.AppStartTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.aeroprobe.models.ApCallModel;
import com.sb.sdk.aeroprobe.models.ApProfileDataModel;
import com.sb.stubs.collector.TelemetryCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * AeroSphere telemetry with the setting on and the AP URL pointing at this machine: the app's
 * start sends the device information, and registration and call events follow, all through
 * ApManager's jobs (ApJobService) to the collector on 127.0.0.1:5001.
 */
@RunWith(RobolectricTestRunner.class)
public class ApManagerTest {

    private final TelemetryCollector collector = new TelemetryCollector();
    private AndroidHost host;

    @Before
    public void startWithTelemetryOn() throws Exception {
        collector.start();
        host = new AndroidHost();
        // Only the bare host is set; the first test expects ApManager to add the scheme, port 5001
        // and the trailing slash itself.
        AppSharedPreferences.setApApiURL("127.0.0.1");
        AppSharedPreferences.setAeroSphereApServiceEnable(true);
        // Both settings must be in place before this call, because startup reads them when it
        // starts the manager.
        AppStartTest.start(host);
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    /**
     * The bodies collected at "/" are joined into one string and searched for the fragment; the
     * host polls every 20 ms and fails after 10 s.
     */
    private void awaitBody(final String part) {
        host.await("a POST holding " + part, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collector.getBodies("/").toString().contains(part);
            }
        });
    }

    @Test
    public void deviceInfoRegistrationAndCallEventsReachTheCollector() {
        assertEquals("http://127.0.0.1:5001/", SdkCore.getApManager().getConfiguration().getApiUrl());
        awaitBody("\"agt\":\"Android\"");

        ApProfileDataModel profile = new ApProfileDataModel();
        profile.setExt("1001");
        profile.setRmsg("Registered");
        SdkCore.getApManager().postToQueueAndSend(ApInstantMessageEventManager.getApSipRegistrationEvent(profile));
        awaitBody("\"rmsg\":\"Registered\"");

        ApCallModel call = new ApCallModel();
        call.setDest("1002");
        call.setStat("Disconnected");
        SdkCore.getApManager().postToQueueAndSend(ApInstantMessageEventManager.getApSipCallEvent(call, null));
        awaitBody("\"stat\":\"Disconnected\"");
        // Every request the collector recorded must also be counted among its bodies for "/".
        assertEquals(collector.getRequests().size(), collector.getBodies("/").size());
    }

    /** A message the collector could not take stays stored and is sent when the manager starts again. */
    @Test
    public void anEventTheCollectorMissedIsSentAfterARestart() throws Exception {
        awaitBody("\"agt\":\"Android\"");
        // With the collector down, the registration event below cannot be delivered and stays
        // stored.
        collector.stop();
        ApProfileDataModel profile = new ApProfileDataModel();
        profile.setRmsg("Kept");
        SdkCore.getApManager().postToQueueAndSend(ApInstantMessageEventManager.getApSipRegistrationEvent(profile));
        // Nine seconds of main-looper time let the job try the send while nothing is listening.
        host.idle(9000);

        collector.start();
        // Turning the setting off and on again, with a re-initialisation each time, starts the
        // manager again; that start is what sends the stored event.
        AppSharedPreferences.setAeroSphereApServiceEnable(false);
        AppCoreInstances.initApManagerService();
        AppSharedPreferences.setAeroSphereApServiceEnable(true);
        AppCoreInstances.initApManagerService();
        // The main looper's clock moves 61 s ahead so that any job scheduled within that span runs
        // before the wait begins.
        host.idle(61000);
        awaitBody("\"rmsg\":\"Kept\"");
    }
}
