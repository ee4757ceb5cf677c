package com.sb.sdk.autodiscovery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.app.application.VoipService;
import com.sb.app.contact.AutoDiscoveryExtensionDetailsActivity;
import com.sb.app.contact.ContactListFragmentTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileMetaDataParser;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;
import com.sb.stubs.discovery.DiscoveryPeer;
import com.sbsoftphonesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LAN auto-discovery as the app runs it: the manager AppCoreInstances starts on UDP 3496, a peer on
 * 127.0.0.2 (the discovery address the test run sets), the app's own cabin extension announced to
 * the peer, the peer's extension in the buddies tab and its details screen, and its expiry. The
 * package is instrumented so that the manager's clock is the main looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sb.sdk.autodiscovery")
public class ExtensionDiscoveryTest {

    private static final String CABIN = AutoDiscoveryExtension.CabinType.CNX_900.getValue();
    private final DiscoveryPeer peer = new DiscoveryPeer();
    private AndroidHost host;
    private MainActivity main;

    @Before
    public void startPeerThenApp() throws Exception {
        peer.addExtension("2001", CABIN, "Galley");
        // Another test JVM's app may hold port 3496 for a while.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(250)) {
            try {
                peer.start();
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        // The cabin router this device was set up for names the buddies tab's groups.
        SdkSharedPreferences.setAutoDiscoveredRouterName(CABIN);
        host = new AndroidHost();
        main = AppStartTest.start(host);
    }

    @After
    public void stop() {
        AppCoreInstances.stopAutoDiscoveryManager();
        peer.stop();
    }

    /** The online group's entries of the buddies tab, as "extension name". */
    private List<String> online() {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.buddy_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g).equals(CABIN + " online")) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    Object child = adapter.getChild(g, c);
                    if (child instanceof AutoDiscoveryExtension) {
                        AutoDiscoveryExtension e = (AutoDiscoveryExtension) child;
                        shown.add(e.getExtension() + " " + e.getDisplayName());
                    }
                }
            }
        }
        return shown;
    }

    /** Waits for an entry in the online group while the peer keeps announcing (the app may bind late). */
    private void awaitBuddy(String entry) {
        long[] next = {0};
        host.await(entry + " in the buddies tab", 30000, () -> {
            if (System.currentTimeMillis() > next[0]) {
                peer.sendKeepAlive();
                next[0] = System.currentTimeMillis() + 500;
            }
            return online().contains(entry);
        });
    }

    @Test
    public void ownCabinExtensionIsHeardAndPeersExtensionIsABuddyWithDetails() throws Exception {
        ProfileDataModel own = new ProfileDataModel("Cabin", true, ProfileType.SIP, "3001", "secret", "127.0.0.1",
                "5999", false, false, false, false, false, SipProfileType.AUTO_DISCOVER, false);
        own.setMeta_data(ProfileMetaDataParser.getMetaDataString("Acme", CABIN));
        own.setDisplay_name("Cockpit");
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(own);
        // What the profile screen hands the service once it has saved a profile (BaseProfileDetailsActivity.addSIPAccount).
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 6);
        bundle.putInt("action_type", 20);
        bundle.putInt("account_id", own.getId());
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);
        host.service(VoipService.class).getServiceManager().send(message);
        host.await("the peer hears 3001", 10000, () -> peer.getHeard("3001", CABIN) != null);
        assertEquals("Cockpit", peer.getHeard("3001", CABIN).name);

        main.findViewById(R.id.buddy_list_btn).performClick();
        awaitBuddy("2001 Galley");

        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.buddy_list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, flat, 0);
        AutoDiscoveryExtensionDetailsActivity details = host.showNext(AutoDiscoveryExtensionDetailsActivity.class);
        assertEquals("Galley", ((TextView) details.findViewById(R.id.auto_details_contact_name)).getText().toString());
        assertEquals("2001", ((TextView) details.findViewById(R.id.auto_details_contact_extension)).getText().toString());

        // Add to phone book, confirmed, opens the contacts editor with the extension.
        Menu menu = ContactListFragmentTest.menu(details);
        assertTrue(menu.findItem(R.id.action_add_extension).isVisible());
        details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_add_extension));
        host.idle(100);
        List<Fragment> shown = details.getSupportFragmentManager().getFragments();
        ((DialogFragment) shown.get(shown.size() - 1)).getDialog().findViewById(R.id.btn_ok).performClick();
        Intent add = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("2001", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // A cabin account taken from the discovered router profile gets that profile's password.
        SdkSharedPreferences.setAutoDiscoveredRouterProfile("{\"name\":\"" + CABIN
                + "\",\"manufacturer\":\"SB\",\"domain\":\"127.0.0.1\",\"password\":\"cabin-secret\",\"dialplan\":[]}");
        AutoDiscoveryExtension taken = new AutoDiscoveryExtension();
        taken.setExtension("3002");
        taken.setDisplayName("Galley 2");
        AppCoreInstances.getExtensionDiscoveryManager().addCabinAccount(taken);
        ProfileDataModel stored = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(
                SdkCore.getSdkSharedPreference().getDefaultAccountId());
        assertEquals("3002", stored.getExtension());
        assertEquals("cabin-secret", stored.getPassword());
    }

    @Test
    public void peersExtensionExpiresSixtySecondsAfterThePeerStops() throws Exception {
        main.findViewById(R.id.buddy_list_btn).performClick();
        awaitBuddy("2001 Galley");
        ExtensionDiscoveryManager manager = AppCoreInstances.getExtensionDiscoveryManager();

        peer.stop();
        // The manager's 60 s sweep, as its timer runs it: not yet at 30 s, at 61 s it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        manager.onKeepAliveTimeoutTask();
        host.idle(100);
        assertTrue(online().contains("2001 Galley"));
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        manager.onKeepAliveTimeoutTask();
        host.idle(100);
        assertEquals(new ArrayList<String>(), online());
    }
}
