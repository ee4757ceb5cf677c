/*
 * Walks the full life of one account's dial plan through the user interface and the database, then
 * dials through it to a SIP peer run by the test. Account settings lead to profile details, whose
 * dial plan tab opens DialPlanDetailActivity for adding and editing plans. After each save the
 * details activity is paused and resumed so the tab reloads. Results are checked both on screen,
 * through firstPlan, and in storage, through plans. The call is placed once the account registers,
 * and the peer is stopped in a finally block.
 */
package com.sb.app.profile;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.sb.app.profile.ProfileDetailsActivityTest.type;
import static com.sb.app.profile.ProfileSettingsActivityTest.next;
import static com.sb.app.profile.ProfileSettingsActivityTest.row;
import static com.sb.app.profile.ProfileSettingsActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dial plans of an account: the details screen's dial plan tab (DialplanFragment) and the dial plan
 * screen (DialPlanDetailActivity) add, edit and delete them, and a call dialled on the account is
 * rewritten by its plan on the way to the SIP server.
 */
@RunWith(RobolectricTestRunner.class)
public class DialPlanTest {

    /**
     * Sends Robolectric's log output to standard output so app logs show up in the test output.
     */
    @Before
    public void log() {
        ShadowLog.stream = System.out;
    }

    static List<DialPlanDataModel> plans(ProfileDataModel p) {
        // Reads straight from the profile DAO, so the checks do not depend on what the list shows.
        return SdkCore.getDatabaseObjectInitiator().profileDAOManager.getDialPlans(p);
    }

    /**
     * Returns null while the list is hidden, which is the case with no plans; otherwise it returns
     * the first row's text.
     */
    static String firstPlan(ProfileDetailsActivity pda) {
        ListView list = pda.findViewById(R.id.dialplanlist);
        if (list.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Robolectric does not lay out ListView children on its own, so without this getChildAt(0)
        // would return null.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(0).findViewById(R.id.dialplan_row)).getText().toString();
    }

    @Test
    public void dialPlanIsAddedEditedAppliedToACallAndDeleted() throws Exception {
        ProfileDataModel office = store("Office", "1001");
        // Making Office the default account lets makeCall below go out through it.
        AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().setDefaultAccountId(office.getId());
        SipPeer peer = new SipPeer("1002", "secret");
        // start waits up to 5000 ms; in RING mode the peer rings without answering.
        assertTrue(peer.start(5000));
        peer.setMode(SipPeer.Mode.RING);
        try {
            AndroidHost host = new AndroidHost();
            MainActivity main = AppStartTest.start(host);
            main.findViewById(R.id.nav_drawer_account_settings).performClick();
            ProfileSettingsActivity psa = next(host, ProfileSettingsActivity.class).get();
            // The edit button is reached only after the row is expanded, so the two clicks must
            // happen in this order.
            row(psa, R.id.enable_listview, R.id.accountname_enable, "Office").findViewById(R.id.expand_button).performClick();
            row(psa, R.id.enable_listview, R.id.accountname_enable, "Office").findViewById(R.id.edit).performClick();
            ActivityController<ProfileDetailsActivity> details = next(host, ProfileDetailsActivity.class);
            ProfileDetailsActivity pda = details.get();
            pda.findViewById(R.id.button_dialplan).performClick();
            host.idle(100);
            // With no plans yet, the empty-state view is shown.
            assertEquals(View.VISIBLE, pda.findViewById(R.id.no_dialplan).getVisibility());

            // add: the FAB opens the dial plan screen; a plan without name is refused
            pda.findViewById(R.id.save_dialplan_fab).performClick();
            DialPlanDetailActivity plan = next(host, DialPlanDetailActivity.class).get();
            // Only the match pattern is filled, so the save is refused with a toast and the screen
            // stays open.
            type(plan, R.id.edit_text_match_number, "9xxxx");
            shadowOf(plan).clickMenuItem(R.id.menu_save_settings);
            assertEquals("Please enter name.", ShadowToast.getTextOfLatestToast());
            assertFalse(plan.isFinishing());
            type(plan, R.id.edit_text_dialplan_name, "Outside");
            type(plan, R.id.edit_text_remove_pref, "9");
            shadowOf(plan).clickMenuItem(R.id.menu_save_settings);
            assertTrue(plan.isFinishing());
            // Pause and resume make the tab reload plans after the detail screen closes.
            details.pause().resume();
            host.idle(100);
            assertEquals("Outside", firstPlan(pda));

            // edit: a tap on the row opens it filled in
            shadowOf((ListView) pda.findViewById(R.id.dialplanlist)).populateItems();
            ((ListView) pda.findViewById(R.id.dialplanlist)).getChildAt(0).findViewById(R.id.row).performClick();
            plan = next(host, DialPlanDetailActivity.class).get();
            assertEquals("9xxxx", ((TextView) plan.findViewById(R.id.edit_text_match_number)).getText().toString());
            type(plan, R.id.edit_text_dialplan_name, "Line out");
            shadowOf(plan).clickMenuItem(R.id.menu_save_settings);
            details.pause().resume();
            host.idle(100);
            assertEquals("Line out", firstPlan(pda));
            // Renaming kept the remove prefix "9" that was entered when the plan was added.
            assertEquals("9", plans(office).get(0).getRemove_prefix());

            // a call to 91002 on the account goes out as 1002 and rings the peer (left ringing: the
            // call screens are another area's)
            host.await("registered", 15000, () -> AppCoreInstances.getSIPAccountManager().getAccount(office.getId()).isRegistered());
            // The saved plan matches 9xxxx and removes the prefix 9, so 91002 should reach the
            // peer as 1002.
            AppCoreInstances.getSIPAccountManager().makeCall("91002");
            // Waits up to 10 seconds for one incoming call; the caller URI is printed for
            // inspection.
            assertTrue(peer.waitForIncoming(1, 10000));
            System.out.println("peer called by " + peer.getRemoteUri());

            // delete: long-press selects the row, the action bar's delete removes it
            shadowOf((ListView) pda.findViewById(R.id.dialplanlist)).populateItems();
            ((ListView) pda.findViewById(R.id.dialplanlist)).getChildAt(0).findViewById(R.id.row).performLongClick();
            // Long-press selects the row, and the delete item then removes the selected plan from
            // storage.
            shadowOf(pda).clickMenuItem(R.id.menu_deleteDialplan_settings);
            host.idle(100);
            assertTrue(plans(office).isEmpty());
            assertEquals(View.VISIBLE, pda.findViewById(R.id.no_dialplan).getVisibility());
        } finally {
            peer.stop();
        }
    }
}
