/*
 * Checks that contact provider edits made while the main screen is open reach the history tab and
 * the contacts tab. One contact exists before start, and a history row for a number with no
 * contact is stored directly. A contact with that number is then added and the first contact
 * renamed. The test waits for the SDK to relink the history row and for the list to reload after a
 * pause and resume. Finally, a ContactObserver listener must receive a deleted contact's id even
 * when an edit follows right behind the deletion.
 */
package com.sb.app.recent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.app.application.MainActivity;
import com.sb.app.contact.ContactDetailsTest;
import com.sb.app.contact.ContactListFragment;
import com.sb.app.contact.ContactListFragmentTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.ContactChangeListener;
import com.sb.sdk.contactmanager.ContactObserver;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.utilitymanager.ObjectToJsonConverter;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;
import com.sbsoftphonesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * ContactObserver: a contact added or renamed in the provider shows in the history and in the
 * contacts list without a restart; a deletion is reported to the change listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactChangeTest {

    /**
     * Renders each adapter row and joins the name texts with ';', so two rows give "a;b;". A null
     * adapter yields "", which keeps a wait polling.
     */
    private static String historyNames(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contact_full_name)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void contactAddedAndRenamedShowInHistoryAndList() {
        AndroidHost host = new AndroidHost();
        ContentResolver cr = host.app.getContentResolver();
        long anna = ContactListFragmentTest.addContact(cr, "Anna Smith", "1001");
        ActivityController<MainActivity> controller = ContactDetailsTest.startMain(host);
        MainActivity main = controller.get();
        RecentDataModel call = new RecentDataModel();
        call.setCommunication_type(DatabaseFieldConstants.RECENT.COMMUNICATION_TYPE_CODE.CALL.getValue());
        call.setCommunication_type_category(1);
        call.setDestination_phone_number("1004");
        call.setStart_timer(1000);
        ProfileDataModel profile = new ProfileDataModel("Office", true, ProfileType.SIP, "1000", "secret", "127.0.0.1",
                "5060", false, false, false, false, true, SipProfileType.ONLINE_DEFAULT, false);
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(profile);
        // The row is stored before the history tab opens, so the tab's first load already holds
        // one row grouped under 1004.
        call.setMeta_data(ObjectToJsonConverter.convertProfileDataModelToJson(profile));
        call.setGroup_by_data("1004");
        SdkCore.getDatabaseObjectInitiator().recentDAOManager.create(call);

        ContactListFragment contacts = ContactListFragmentTest.contactsTab(main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Lets the pager attach page 2's fragment before the fragment manager is searched for it.
        host.idle(100);
        RecentListFragment history = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecentListFragment) {
                history = (RecentListFragment) f;
            }
        }
        final ListView list = (ListView) history.getView().findViewById(R.id.list);
        // With no contact for 1004, the row shows the bare number.
        host.await("history", 5000, () -> historyNames(list).equals("1004;"));

        long dora = ContactListFragmentTest.addContact(cr, "Dora Diaz", "1004");
        ContentValues name = new ContentValues();
        // data1 of the structured-name row holds the display name, so updating it renames the
        // first contact.
        name.put("data1", "Anna Jones");
        cr.update(ContactsContract.Data.CONTENT_URI, name, "contact_id = ? AND mimetype = ?", new String[]{
                String.valueOf(anna), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        // the contacts were edited in another app: the relink runs after the screens' own reload, and
        // the history shows it when the user comes back
        host.await("history relinked", 5000, () -> SdkCore.getDatabaseObjectInitiator().recentDAOManager
                .getRecentList().get(0).getContact_reference() > 0);
        // Resuming after the relink is what reloads the list, changing the row's name from the
        // number to the new contact.
        controller.pause().resume();
        host.await("history shows the contact", 5000, () -> historyNames(list).equals("Dora Diaz;"));

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Forces a layout pass so the RecyclerView binds its rows before their names are read.
        ContactListFragmentTest.layout(main.getWindow().getDecorView());
        RecyclerView names = (RecyclerView) contacts.getView().findViewById(R.id.recyclerView);
        assertEquals("[Anna Jones, Dora Diaz]", ContactListFragmentTest.names(names).toString());

        // a contact deleted, then another edited before the observer runs: the deletion is reported too
        List<Integer> reported = Collections.synchronizedList(new ArrayList<Integer>());
        // Adds every id from each report. The list is synchronized because the observer's callback
        // may run off the test thread.
        ContactChangeListener listener = reported::addAll;
        ContactObserver.registerContactChangeListener(listener);
        // The deletion is followed at once by an edit, so both changes can reach the observer
        // together and the deletion must still be reported.
        cr.delete(ContactsContract.Contacts.CONTENT_URI, "_id = ?", new String[]{String.valueOf(dora)});
        name.put("data1", "Anna Brown");
        cr.update(ContactsContract.Data.CONTENT_URI, name, "contact_id = ? AND mimetype = ?", new String[]{
                String.valueOf(anna), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        // Provider ids are long but are reported as Integer, hence the cast.
        host.await("deletion reported", 5000, () -> reported.contains((int) dora));
        // Unregistered so the listener doesn't outlive this test.
        ContactObserver.unregisterContactChangeListener(listener);
    }
}
