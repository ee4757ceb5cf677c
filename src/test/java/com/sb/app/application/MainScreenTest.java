/*
 * Drives the main screen under Robolectric through an AndroidHost. Profiles are written straight
 * into the SDK's database, the app is started with AppStartTest.start, and each test waits on the
 * SIP account manager's status before checking the drawer, toolbar subtitle, notification or
 * database. The Before hook empties the shared profile table and resets the default id, so a test
 * never sees an earlier test's profiles. Each test that starts the app keeps the activity in shown
 * so the After hook can destroy it. The static helpers are public or package-visible so other
 * tests can reuse them.
 */
package com.sb.app.application;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sb.app.profile.Account;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sbsoftphonesdk.R;

import com.sb.app.profile.ProfileDetailsActivity;
import com.sb.app.profile.ProfileSettingsActivity;
import com.sb.app.profile.ProfileSettingsActivityTest;
import com.sb.app.settings.About;
import com.sb.app.settings.PrivacyPolicy;
import com.sbsoftphonesdk.BuildConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen with its VoIP service: a stored profile registered against the local Kamailio
 * (127.0.0.1:5060), the drawer and its entries, Back, and the Wi-Fi watcher.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A SIP profile as the profile screens store it; the first one becomes the default. */
    public static ProfileDataModel storeProfile(String name, String ext) {
        ProfileDataModel p = new ProfileDataModel(name, true, ProfileType.SIP, ext, "secret", "127.0.0.1", "5060",
                false, false, false, false, true, SipProfileType.ONLINE_DEFAULT, false);
        // The id is read only after create has stored the row, so the default check below and
        // every caller's getId depend on this call coming first.
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(p);
        // A default id of 0 means none is set, and the Before hook resets it to 0. So only the
        // first profile stored in a test becomes the default: storing Office and then Home leaves
        // Office as the default.
        if (SdkCore.getSdkSharedPreference().getDefaultAccountId() == 0) {
            SdkCore.getSdkSharedPreference().setDefaultAccountId(p.getId());
        }
        return p;
    }

    /**
     * The activity the current test started, or null for tests that build their screens directly;
     * the After hook reads it.
     */
    private MainActivity shown;

    /** The screen closes at the end, as Android closes it: its statics (handler, instance) are cleared. */
    @After
    public void close() {
        if (shown != null) {
            // Runs the activity's onDestroy so its static state is released before the next test
            // in the same JVM starts another MainActivity.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(shown);
        }
    }

    /** Tests in one class share the SDK's database: each starts with none stored and no default. */
    @Before
    public void noProfiles() {
        // Sends Android log output to stdout so the app's logs appear in the test output.
        ShadowLog.stream = System.out;
        // Deletes each stored profile one by one so the test starts with an empty table.
        for (ProfileDataModel p : SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfiles()) {
            SdkCore.getDatabaseObjectInitiator().profileDAOManager.delete(p);
        }
        // Zero is the value storeProfile reads as no default.
        SdkCore.getSdkSharedPreference().setDefaultAccountId(0);
    }

    static String status(int accountId) {
        // Null while the account manager has not loaded the account yet, so a wait keeps polling
        // instead of throwing.
        Account account = AppCoreInstances.getSIPAccountManager().getAccount(accountId);
        return account == null ? null : account.getStatus().getValue();
    }

    public static void awaitStatus(AndroidHost host, int accountId, String expected) {
        // Polls for up to 20 s until the account's status text matches. The extra half-second idle
        // lets UI updates posted after the status change run before the caller asserts.
        host.await(expected, 20000, () -> expected.equals(status(accountId)));
        host.idle(500);
    }

    static String subtitle(MainActivity main) {
        // String.valueOf turns a null subtitle into the text "null" instead of throwing.
        return String.valueOf(((Toolbar) main.findViewById(R.id.tool_bar)).getSubtitle());
    }

    @Test
    public void storedProfileRegistersAndDrawerSubtitleAndNotificationShowItThenItsRowUnregistersIt() throws Exception {
        ProfileDataModel office = storeProfile("Office", "1001");
        // Run-in-background is turned on so the VoIP service has the foreground notification that
        // is checked below.
        AppSharedPreferences.setRunInBackground(true);
        AndroidHost host = new AndroidHost();
        MainActivity main = shown = AppStartTest.start(host);

        // Registration is asynchronous, so every assertion waits until the account reports
        // Registered.
        awaitStatus(host, office.getId(), "Registered");

        assertEquals("Office", ((TextView) main.findViewById(R.id.navigation_drawer_account_information_display_name)).getText().toString());
        assertEquals(R.drawable.nav_registered_profile,
                shadowOf(((ImageView) main.findViewById(R.id.default_profile_status_view)).getDrawable()).getCreatedFromResId());
        assertEquals("Registered", subtitle(main));
        assertEquals("Registered", SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(office.getId()).getRegistration_msg());
        // The notification text joins the profile name and the status with " - ".
        Notification n = shadowOf(host.service(VoipService.class)).getLastForegroundNotification();
        assertEquals("Office - Registered", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // both services are declared, and the VoIP service is joined to the back-to-call widget
        host.app.getPackageManager().getServiceInfo(new ComponentName(host.app, VoipService.class), 0);
        // getServiceInfo throws NameNotFoundException for a service missing from the manifest, so
        // this call and the one above act as assertions.
        host.app.getPackageManager().getServiceInfo(new ComponentName(host.app, BackToCallService.class), 0);
        assertTrue(AppConstants.getBackToCallServiceMessenger().isBound);

        // unregistered from its row in the account settings: the offline subtitle
        main.findViewById(R.id.nav_drawer_account_settings).performClick();
        // showNext brings up the activity that the drawer click started.
        ProfileSettingsActivity accounts = host.showNext(ProfileSettingsActivity.class);
        // Finds the Office row in the enable list and presses its register button, which
        // unregisters the account that is already registered.
        ProfileSettingsActivityTest.row(accounts, R.id.enable_listview, R.id.accountname_enable, "Office")
                .findViewById(R.id.register).performClick();
        awaitStatus(host, office.getId(), "Not Registered");
        // Finishing the settings screen and idling lets the main screen resume before its subtitle
        // is read.
        accounts.finish();
        host.idle(100);
        assertEquals(main.getString(R.string.reg_status_offline), subtitle(main));
    }

    @Test
    public void tapOnAnotherAccountMakesItTheDefault() {
        ProfileDataModel office = storeProfile("Office", "1001");
        // Office is stored first and stays the default; Home is the second account.
        ProfileDataModel home = storeProfile("Home", "1002");
        AndroidHost host = new AndroidHost();
        MainActivity main = shown = AppStartTest.start(host);
        // Waits for Home, the non-default account, so the assertions run once it is up.
        awaitStatus(host, home.getId(), "Registered");

        // Tapping the name container shows the list of accounts other than the default, so with
        // two stored profiles the list has one row.
        main.findViewById(R.id.profile_name_container).performClick();
        ListView list = (ListView) main.findViewById(R.id.profile_selection_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // getView builds a fresh row for position 0 (Home) and clicks its inner profile view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.profile).performClick();
        host.idle(100);

        assertEquals(home.getId(), SdkCore.getSdkSharedPreference().getDefaultAccountId());
        assertTrue(AppCoreInstances.getSIPAccountManager().getAccount(home.getId()).isDefault());
        assertEquals("Home", ((TextView) main.findViewById(R.id.navigation_drawer_account_information_display_name)).getText().toString());
        assertEquals("Home", String.valueOf(((Toolbar) main.findViewById(R.id.tool_bar)).getTitle()));
        // After the switch, the list's only row is the old default, Office.
        assertEquals("Office", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.account_row)).getText().toString());
    }

    /**
     * Clicks a drawer entry and returns the class name of the activity it started, or null if it
     * started none, as when only a toast is shown. Each call takes one intent off the
     * started-activity queue.
     */
    static String opened(AndroidHost host, MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        host.idle(100);
        Intent next = shadowOf(host.app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachDrawerEntryOpensItsScreenOrTheEditionsToast() {
        AndroidHost host = new AndroidHost();
        MainActivity main = shown = AppStartTest.start(host);
        // Drains the intents queued during app start so that opened sees only the intent its own
        // click produces.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            // the start's own activities
        }

        assertEquals(ProfileSettingsActivity.class.getName(), opened(host, main, R.id.nav_drawer_account_settings));
        assertEquals(PreferenceActivity.class.getName(), opened(host, main, R.id.nav_drawer_preference));
        assertEquals(About.class.getName(), opened(host, main, R.id.nav_drawer_about));
        // In this edition, call statistics starts no activity and shows the upgrade toast instead.
        assertEquals(null, opened(host, main, R.id.nav_drawer_call_statistics));
        assertEquals(main.getString(R.string.ask_for_upgrade_to_pro), ShadowToast.getTextOfLatestToast());

        // LITE: a first account may be added, a second one asks for the upgrade
        assertEquals(ProfileDetailsActivity.class.getName(), opened(host, main, R.id.nav_drawer_addAccount));
        // With one profile now stored, the next add-account tap is refused.
        storeProfile("Office", "1001");
        // Clearing the toasts makes sure the assertion below reads this tap's toast and not the
        // earlier call-statistics one.
        ShadowToast.reset();
        assertEquals(null, opened(host, main, R.id.nav_drawer_addAccount));
        assertEquals(main.getString(R.string.ask_for_upgrade_to_pro), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndBuildAndOpensThePrivacyStatement() {
        // About is built directly with Robolectric, without going through the app start.
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Version 6.0.1", ((TextView) about.findViewById(R.id.product_version)).getText().toString());
        assertEquals("(Build: " + BuildConfig.BUILD_NUMBER + ")", ((TextView) about.findViewById(R.id.product_build)).getText().toString());

        about.findViewById(R.id.privacy_policy).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), next.getComponent().getClassName());
        // PrivacyPolicy is built from the intent the link started, so any extras it carries reach
        // the screen.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, next).setup().get();
        assertEquals(policy.getString(R.string.privacy_statement_title), String.valueOf(policy.getSupportActionBar().getTitle()));
        assertEquals(policy.getString(R.string.privacy_statement_text), ((TextView) policy.findViewById(R.id.privacy_statement)).getText().toString());
    }

    /** The drawer slides, frame by frame. */
    static void frames(AndroidHost host, DrawerLayout drawer) {
        // 40 frames of 16 ms each, about 640 ms; computeScroll advances the drawer's slide one
        // step per frame.
        for (int frame = 0; frame < 40; frame++) {
            host.idle(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesTheDrawerThenTwoPressesLeave() {
        AppSharedPreferences.setRunInBackground(false);
        AndroidHost host = new AndroidHost();
        MainActivity main = shown = AppStartTest.start(host);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_activity_DrawerLayout);
        host.idle(1000); // the first start opens the drawer after a second
        frames(host, drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer open, the first Back only closes it and leaves the activity running.
        main.onBackPressed();
        frames(host, drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // With the drawer closed, one Back shows the exit toast and a second Back finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Press again to exit app", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void wifiLossUnregistersAndItsReturnRegistersAgain() {
        ProfileDataModel office = storeProfile("Office", "1001");
        AndroidHost host = new AndroidHost();
        MainActivity main = shown = AppStartTest.start(host);
        awaitStatus(host, office.getId(), "Registered");
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network wifi = cm.getActiveNetwork();
        Set<ConnectivityManager.NetworkCallback> callbacks = shadowOf(cm).getNetworkCallbacks();
        // Exactly one network callback is registered, and it is taken as the app's Wi-Fi watcher.
        assertEquals(1, callbacks.size());
        ConnectivityManager.NetworkCallback watcher = callbacks.iterator().next();
        watcher.onAvailable(wifi); // Android reports the network that is up when the callback is registered

        watcher.onLost(wifi);
        shadowOf(Looper.getMainLooper()).runOneTask(); // MainActivity's handler; the service's turn comes next
        // The subtitle is read after only the handler's task has run, before idling lets the
        // service unregister and the offline text replace it.
        assertEquals(main.getString(R.string.conn_wifi_disconnect), subtitle(main));
        host.idle(100);
        assertEquals("Wi-Fi is not available", ShadowToast.getTextOfLatestToast());
        // Waits until isRegistered is false, checks the status icon, and then waits for the status
        // text to settle on Not Registered.
        host.await("unregistered", 20000, () -> !AppCoreInstances.getSIPAccountManager().getAccount(office.getId()).isRegistered());
        host.idle(500);
        assertEquals(R.drawable.nav_unregistered_profile,
                shadowOf(((ImageView) main.findViewById(R.id.default_profile_status_view)).getDrawable()).getCreatedFromResId());
        awaitStatus(host, office.getId(), "Not Registered");
        assertEquals(main.getString(R.string.reg_status_offline), subtitle(main));

        // A second onAvailable reports that Wi-Fi is back, and the account is expected to register
        // again within the wait.
        watcher.onAvailable(wifi);
        host.idle(100);
        assertEquals("Wi-Fi is available", ShadowToast.getTextOfLatestToast());
        awaitStatus(host, office.getId(), "Registered");
        assertEquals("Registered", subtitle(main));
    }
}
