package com.sb.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.sipmanager.sipstack.Endpoint;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accounts list (ProfileSettingsActivity) reached from the main screen's drawer: its active
 * and inactive tabs and each row action; a disabled or deleted account is gone from the SIP server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsActivityTest {

    @Before
    public void log() {
        // Sends Robolectric's captured log output to standard output, so the app's logs print
        // beside the test's own output.
        ShadowLog.stream = System.out;
    }

    /** Starts the activity the app started last and keeps its controller, to bring it back. */
    static <A extends Activity> ActivityController<A> next(AndroidHost host, Class<A> cls) {
        // Takes the intent off the application's queue of started activities, so each call
        // consumes one recorded start.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertNotNull("expected " + cls.getSimpleName(), next);
        // A start of a different screen fails here instead of building the wrong activity.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup takes the activity through create, start, post-create, resume and visible, as when
        // shown on screen.
        ActivityController<A> c = Robolectric.buildActivity(cls, next).setup();
        // Lets the new screen's queued work run for 100 ms before the caller inspects it.
        host.idle(100);
        return c;
    }

    /** The row of the list showing the given account name (the list laid out as on screen). */
    public static View row(Activity a, int listId, int nameId, String name) {
        ListView list = a.findViewById(listId);
        // A list that is missing or on the hidden tab yields null, the same as an absent name, so
        // callers can assert a row gone whichever way it left.
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Robolectric creates list item views only on request; populateItems makes them so
        // getChildAt can see them.
        shadowOf(list).populateItems();
        // Only created children are searched, and the first one whose name text matches exactly is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(nameId);
            if (name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A stored SIP account, as sign-in or an earlier session leaves it. */
    static ProfileDataModel store(String name, String extension) {
        ProfileDataModel p = new ProfileDataModel(name, true, ProfileType.SIP, extension, "secret", "127.0.0.1", "",
                false, false, false, false, true, SipProfileType.OFFLINE, false);
        // The same object is returned after create, and its getId is what tests pass to the
        // default-account preference and the account manager.
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(p);
        return p;
    }

    static int icon(View row) {
        // Identifies a row's status icon by the resource id Robolectric records for the drawable
        // it was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.acc_icon)).getDrawable()).getCreatedFromResId();
    }

    static int defaultId() {
        return AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId();
    }

    static boolean registered(ProfileDataModel profile) {
        Account account = AppCoreInstances.getSIPAccountManager().getAccount(profile.getId());
        // An id the manager does not know counts as not registered instead of failing.
        return account != null && account.isRegistered();
    }

    /**
     * Once the SIP engine has let its removed accounts go (their unregister answered), a call from
     * the caller to the extension finds no registration at the server.
     */
    static void unreachable(AndroidHost host, SipPeer caller, String extension) throws Exception {
        // Reads the SIP engine's private leaving list by reflection; the wait ends when it is
        // empty, up to 10 s, and only then does the caller dial.
        Object engine = ReflectionHelpers.callStaticMethod(Endpoint.class, "instance");
        host.await("the unregister answered", 10000, () -> ((List<?>) ReflectionHelpers.getField(engine, "leaving")).isEmpty());
        caller.call(extension);
        host.await("the call to " + extension + " ends", 10000, () -> caller.getState() == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED);
        // The server answering 404 Not Found shows that no contact is registered for the
        // extension.
        assertEquals(sbsip_status_code.SBSIP_SC_NOT_FOUND, caller.getLastStatusCode());
    }

    @Test
    public void rowActionsSetDefaultMoveBetweenTheListsAndDelete() throws Exception {
        ProfileDataModel office = store("Office", "1001");
        ProfileDataModel home = store("Home", "1002");
        // Office is the default before the app starts, so the tap below moves the default to Home.
        AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setDefaultAccountId(office.getId());
        AndroidHost host = new AndroidHost();
        MainActivity main = AppStartTest.start(host);
        main.findViewById(R.id.nav_drawer_account_settings).performClick();
        ActivityController<ProfileSettingsActivity> list = next(host, ProfileSettingsActivity.class);
        ProfileSettingsActivity psa = list.get();
        // Outside phone 1003 that later calls the disabled and deleted extensions; start must
        // succeed within 5 s.
        SipPeer caller = new SipPeer("1003", "secret");
        assertTrue(caller.start(5000));

        // set default: tap the account name
        row(psa, R.id.enable_listview, R.id.accountname_enable, "Home").findViewById(R.id.accountname_enable).performClick();
        host.idle(100);
        assertEquals(home.getId(), defaultId());
        // At this point the default row shows history_list_ic_red and the other row
        // nav_unregistered_profile.
        assertEquals(R.drawable.history_list_ic_red, icon(row(psa, R.id.enable_listview, R.id.accountname_enable, "Home")));
        assertEquals(R.drawable.nav_unregistered_profile, icon(row(psa, R.id.enable_listview, R.id.accountname_enable, "Office")));

        // disable the default: it moves to the inactive tab, the default passes to Office
        host.await("both registered", 15000, () -> registered(office) && registered(home));
        // Waiting for both registrations first means the later 404 shows an unregister, not a
        // registration that never happened.
        View homeRow = row(psa, R.id.enable_listview, R.id.accountname_enable, "Home");
        homeRow.findViewById(R.id.expand_button).performClick();
        row(psa, R.id.enable_listview, R.id.accountname_enable, "Home").findViewById(R.id.disable).performClick();
        host.idle(500);
        // Home has left the active list, and the default has passed to Office, the only other
        // account.
        assertNull(row(psa, R.id.enable_listview, R.id.accountname_enable, "Home"));
        assertEquals(office.getId(), defaultId());
        // The inactive tab button is button_inacticve; its list uses disable_listview and
        // accountname_disable.
        psa.findViewById(R.id.button_inacticve).performClick();
        host.idle(100);
        View inactive = row(psa, R.id.disable_listview, R.id.accountname_disable, "Home");
        assertNotNull(inactive);
        // The disabled extension 1002 no longer answers at the server.
        unreachable(host, caller, "1002");

        // enable it again: back to the active tab
        inactive.findViewById(R.id.expand_button).performClick();
        row(psa, R.id.disable_listview, R.id.accountname_disable, "Home").findViewById(R.id.enable).performClick();
        host.idle(500);
        // Enabling removes the row from the inactive list before it shows again on the active tab.
        assertNull(row(psa, R.id.disable_listview, R.id.accountname_disable, "Home"));
        psa.findViewById(R.id.button_acticve).performClick();
        host.idle(100);
        assertNotNull(row(psa, R.id.enable_listview, R.id.accountname_enable, "Home"));

        // delete the default: the row is gone and the default passes to the account left
        View officeRow = row(psa, R.id.enable_listview, R.id.accountname_enable, "Office");
        officeRow.findViewById(R.id.expand_button).performClick();
        // Office is the default at this point, so deleting it exercises the default passing on.
        row(psa, R.id.enable_listview, R.id.accountname_enable, "Office").findViewById(R.id.delete_enable).performClick();
        host.idle(500);
        assertNull(row(psa, R.id.enable_listview, R.id.accountname_enable, "Office"));
        // Deleting removes the stored profile, not only the row.
        assertNull(SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(office.getId()));
        assertEquals(home.getId(), defaultId());
        // Extension 1001 is unregistered too; the caller stops since no more calls follow.
        unreachable(host, caller, "1001");
        caller.stop();

        // LITE adds no second account: the upgrade toast, no details screen
        shadowOf(host.app).clearNextStartedActivities();
        shadowOf(psa).clickMenuItem(R.id.menu_add_profile);
        // The add item shows the upgrade string and nothing else.
        assertEquals(psa.getString(R.string.ask_for_upgrade_to_pro), ShadowToast.getTextOfLatestToast());
        // With the earlier starts cleared, a null here shows the add item started no screen.
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // the main screen is told that the accounts changed
        psa.finish();
        list.pause();
        // The result intent read after finish and pause carries a Message extra of true once
        // accounts changed.
        assertTrue(shadowOf(psa).getResultIntent().getBooleanExtra("Message", false));
    }

    static String button(ProfileSettingsActivity psa, String name) {
        View r = row(psa, R.id.enable_listview, R.id.accountname_enable, name);
        // Empty when the row is absent, so await predicates can poll before the row exists.
        return r == null ? "" : ((TextView) r.findViewById(R.id.register)).getText().toString();
    }

    @Test
    public void registerButtonUnregistersAndRegistersAtTheSipServer() {
        ProfileDataModel office = store("Office", "1001");
        AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setDefaultAccountId(office.getId());
        AndroidHost host = new AndroidHost();
        MainActivity main = AppStartTest.start(host);
        main.findViewById(R.id.nav_drawer_account_settings).performClick();
        final ProfileSettingsActivity psa = next(host, ProfileSettingsActivity.class).get();
        // The button reads Unregister while the account is registered and Register while it is
        // not.
        host.await("registered", 15000, () -> "Unregister".equals(button(psa, "Office")));
        View r = row(psa, R.id.enable_listview, R.id.accountname_enable, "Office");
        // Prints the row's status text to the output for reading alongside the logs.
        System.out.println("status: " + ((TextView) r.findViewById(R.id.registerstatus_enable)).getText());
        // A registered account's row shows history_list_ic_outgoing_call.
        assertEquals(R.drawable.history_list_ic_outgoing_call, icon(r));

        r.findViewById(R.id.register).performClick();
        host.await("unregistered", 15000, () -> "Register".equals(button(psa, "Office")));
        // The button text is checked against the account manager's own state.
        assertFalse(AppCoreInstances.getSIPAccountManager().getAccount(office.getId()).isRegistered());

        // The row is fetched again rather than reusing r before the second press.
        row(psa, R.id.enable_listview, R.id.accountname_enable, "Office").findViewById(R.id.register).performClick();
        host.await("registered again", 15000, () -> "Unregister".equals(button(psa, "Office")));
        assertTrue(AppCoreInstances.getSIPAccountManager().getAccount(office.getId()).isRegistered());
    }
}
