/*
 * Checks that NetworkManager.getNetworkStatus maps the active network of Robolectric's shadow
 * connectivity service to three statuses. The same instance is asked after each change, so the
 * status is read anew on every call.
 */
package com.sb.sdk.networkmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network status NetworkManager reads from the connectivity service: connected, an active
 * network that is not connected, and none.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @Test
    public void statusFollowsTheActiveNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkManager networkManager = new NetworkManager(app);

        // The arguments are the detailed state, the network type, subtype 0, available true and
        // the coarse state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkManager.NetworkStatus.NETWORK_CONNECTED, networkManager.getNetworkStatus());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // An active network that exists but is only connecting counts as available, not connected.
        assertEquals(NetworkManager.NetworkStatus.NETWORK_AVAILABLE_NOT_CONNECTED, networkManager.getNetworkStatus());

        // No active network at all gives the third status.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NetworkManager.NetworkStatus.NETWORK_NOT_AVAILABLE, networkManager.getNetworkStatus());
    }
}
