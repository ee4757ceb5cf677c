/*
 * Tests the main screen's history tab over four call rows stored for one profile: an outgoing call
 * to a saved contact, two missed calls from one unknown number and an incoming call from another.
 * setUp writes these rows directly. historyTab switches the pager and finds the fragment. rows
 * waits until the list holds the expected count and then reads one view of each row. The tests
 * cover grouping and the missed badge, the missed filter, the details screen with call back, and
 * deleting one number's calls from the context menu.
 */
package com.sb.app.recent;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.contact.ContactDetailsTest;
import com.sb.app.contact.ContactListFragmentTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.dbmanager.RecentDAOManager;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.sipmanager.SIPCallType;
import com.sb.sdk.utilitymanager.ObjectToJsonConverter;
import com.sbsoftphonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history tab after calls: all and missed lists, the missed badge, one number's details, call
 * back and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentListTest {

    private AndroidHost host;
    private ActivityController<MainActivity> mainController;
    /**
     * Stored once per test and serialised into every row's metadata, which is why each row shows
     * "Office".
     */
    private ProfileDataModel profile;

    @Before
    public void setUp() {
        host = new AndroidHost();
        ContactListFragmentTest.addContact(host.app.getContentResolver(), "Anna Smith", "1001");
        mainController = ContactDetailsTest.startMain(host);
        profile = new ProfileDataModel("Office", true, ProfileType.SIP, "1000", "secret", "127.0.0.1", "5060",
                false, false, false, false, true, SipProfileType.ONLINE_DEFAULT, false);
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(profile);
        // Start times rise with each call, so the newest comes first: 1003, then 1002, then the
        // contact for 1001.
        ended("1001", SIPCallType.OutgoingCall, 1000);
        ended("1002", SIPCallType.MissCall, 2000);
        ended("1002", SIPCallType.MissCall, 3000);
        ended("1003", SIPCallType.IncomingCall, 4000);
    }

    /** The history row VoipService writes when a call of the profile ends. */
    private void ended(String number, SIPCallType type, long time) {
        RecentDataModel row = new RecentDataModel();
        row.setCommunication_type(DatabaseFieldConstants.RECENT.COMMUNICATION_TYPE_CODE.CALL.getValue());
        row.setCommunication_type_category(type.getValue());
        // Links the row to the contact found for the number, so the 1001 row shows the contact's
        // name.
        row.setContact_reference(SdkCore.getContactInstance().getContactIdByExtension(number));
        row.setDestination_phone_number(number);
        row.setDuration(0);
        row.setStart_timer(time);
        row.setMeta_data(ObjectToJsonConverter.convertProfileDataModelToJson(profile));
        row.setGroup_by_data(number);
        // Only missed calls are marked unseen; these feed the badge count.
        if (type == SIPCallType.MissCall) {
            row.setMessage_status(DatabaseFieldConstants.RECENT.CALL_STATUS_CODE.UNSEEN.getValue());
        }
        SdkCore.getDatabaseObjectInitiator().recentDAOManager.create(row);
    }

    private RecentListFragment historyTab() {
        MainActivity main = mainController.get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        host.idle(100);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecentListFragment) {
                return (RecentListFragment) f;
            }
        }
        // Fails the test outright rather than returning null when no history fragment is attached.
        throw new AssertionError("no history tab");
    }

    /** The list once its loader has delivered: the text of one view of each row. */
    private String rows(final ListView list, int view, int expected) {
        // Checks visibility and the exact count together, so a list still holding the previous
        // filter's rows isn't read.
        host.await("history rows", 5000, () -> list.getVisibility() == View.VISIBLE
                && list.getAdapter() != null && list.getAdapter().getCount() == expected);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(view);
            // Hidden views are written as '-'. For example, the badge column reads "-;2;-;",
            // because only the grouped pair of missed calls shows a count.
            texts.append(text.getVisibility() == View.VISIBLE ? text.getText() : "-").append(';');
        }
        return texts.toString();
    }

    @Test
    public void allAndMissedListsWithTheMissedBadge() {
        View tab = historyTab().getView();
        ListView list = (ListView) tab.findViewById(R.id.list);
        // The two missed calls from 1002 collapse into one row, so four stored calls give three
        // rows.
        assertEquals("1003;1002;Anna Smith;", rows(list, R.id.contact_full_name, 3));
        assertEquals("-;2;-;", rows(list, R.id.miss_call_count, 3));
        assertEquals("Office;Office;Office;", rows(list, R.id.user_name_text, 3));

        tab.findViewById(R.id.recent_missed_btn).performClick();
        assertEquals("1002;", rows(list, R.id.contact_full_name, 1));
        tab.findViewById(R.id.recent_all_btn).performClick();
        // split drops the trailing empty piece, so "a;b;c;" gives length 3.
        assertEquals(3, rows(list, R.id.contact_full_name, 3).split(";").length);
    }

    @Test
    public void detailsOfOneNumberThenCallBack() {
        ListView list = (ListView) historyTab().getView().findViewById(R.id.list);
        rows(list, R.id.contact_full_name, 3);
        // Position 1 is the 1002 row. The click queues the details activity, whose intent carries
        // the number.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals("1002", next.getStringExtra("contact_number"));
        // Pauses the main screen before the details activity is built from the captured intent.
        mainController.pause();
        RecentDetailsActivity details = Robolectric.buildActivity(RecentDetailsActivity.class, next).setup().get();
        host.idle(100);

        AbsListView calls = (AbsListView) details.findViewById(R.id.recent_details_list);
        assertEquals(2, calls.getAdapter().getCount());
        // Both missed calls are listed, and opening the details brings the unseen missed count for
        // 1002 down to zero.
        assertEquals(0, SdkCore.getDatabaseObjectInitiator().recentDAOManager.getMissCallCountForPlayStore("1002", "1002"));

        // Invokes the menu handler directly with the item found in the options menu; the dialled
        // number is then saved as the last one.
        details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                ContactListFragmentTest.menu(details).findItem(R.id.menu_item_call));
        host.idle(100);
        assertEquals("1002", AppSharedPreferences.getLastDialedNumber());
    }

    @Test
    public void longPressThenDeleteRemovesTheNumbersCalls() {
        RecentListFragment tab = historyTab();
        ListView list = (ListView) tab.getView().findViewById(R.id.list);
        rows(list, R.id.contact_full_name, 3);
        View row = list.getAdapter().getView(1, null, list);
        // The long-press selects the 1002 row, which the main activity's delete item then acts on.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        MainActivity main = mainController.get();
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, ContactListFragmentTest.menu(main).findItem(R.id.menu_item_delete));
        host.idle(100);
        // Delete first asks for confirmation in the dialog tagged "Delete Dialog"; its OK button
        // performs the deletion.
        DialogFragment dialog = (DialogFragment) tab.getFragmentManager().findFragmentByTag("Delete Dialog");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("1003;Anna Smith;", rows(list, R.id.contact_full_name, 2));
        RecentDAOManager recents = SdkCore.getDatabaseObjectInitiator().recentDAOManager;
        // Both rows for 1002 are gone from the database, not just hidden in the list.
        assertEquals(0, recents.getRecentListBySingleStringParameter("destination_phone_number", "1002").size());
    }
}
