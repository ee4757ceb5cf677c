/*
 * Drives the contacts tab of the main activity under Robolectric. Contacts are written straight
 * into the emulated contacts provider with addContact, and then the app is started. contactsTab
 * switches the pager to that tab and finds its fragment, and layout forces a fixed 480 by 800 pass
 * so the RecyclerView attaches the rows that names reads. Search goes through the toolbar's
 * SearchView, and a row is opened with synthetic touch events before the next started activity is
 * checked. Other tests cover the permission box shown before contact access is granted, the own
 * number taken from the default SIP account, and the no-contacts view after a cleared search.
 */
package com.sb.app.contact;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sbsoftphonesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts tab of MainActivity: the list by letter with its sticky index, search, a contact
 * opened, the permission box, the own number.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {

    /** Adds a contact to the provider as the Contacts app does: a raw contact, its name and phone rows. */
    public static long addContact(ContentResolver cr, String name, String... numbers) {
        // Inserting an empty RawContacts row lets the provider assign the raw id used here, and
        // the Data rows that follow all hang off that raw id.
        long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        // The name goes into data1 of a StructuredName row; data2 stays null for it.
        data(cr, raw, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, null);
        // Each number becomes its own Phone row typed as mobile, so a contact given no numbers
        // gets only its name row.
        for (String number : numbers) {
            data(cr, raw, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number,
                    String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
        }
        // The aggregate contact id, not the raw id, is what opening a row passes on, so it is read
        // back from the raw contact's CONTACT_ID column.
        android.database.Cursor c = cr.query(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, raw),
                new String[]{ContactsContract.RawContacts.CONTACT_ID}, null, null, null);
        // The cursor is expected to hold the raw contact just inserted, and column 0 is the only
        // projected column.
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /**
     * Uses the raw column names data1 and data2, which hold the number and its type for a Phone
     * row and the display name for a StructuredName row.
     */
    static void data(ContentResolver cr, long raw, String mimetype, String data1, String data2) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, mimetype);
        v.put("data1", data1);
        v.put("data2", data2);
        cr.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /**
     * Page 1 of the pager is selected, and the fragment is then found by type among all the
     * manager's fragments; the test fails with an AssertionError if none is a ContactListFragment.
     */
    public static ContactListFragment contactsTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactListFragment) {
                return (ContactListFragment) f;
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /**
     * Menu items such as the contact search are looked up on the toolbar with id tool_bar.
     */
    public static android.view.Menu menu(android.app.Activity activity) {
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
    }

    /**
     * A RecyclerView attaches row views only during layout, so the whole tree is measured and laid
     * out at exactly 480 by 800; without this, names finds no children.
     */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** A finger tap on the row at the position of the list. */
    static void tapRow(RecyclerView list, int position) {
        // The row must already be attached; findViewByPosition returns null otherwise, and the
        // next line would then fail.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at the row's centre: a row spanning 0 to 480 across and 100 to 180 down
        // gives x 240 and y 140.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point make a tap rather than a drag or a
        // long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads only the attached children in screen order, so the result reflects the last layout
     * pass and not the adapter's full data.
     */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.contact_name)).getText().toString());
        }
        return names;
    }

    /**
     * The contacts are added out of order, with one lower-case first name, and are expected sorted
     * as Anna, bob, Carl, so case does not decide the order.
     */
    @Test
    public void contactsListedByLetterSearchedAndOpened() {
        AndroidHost host = new AndroidHost();
        ContentResolver cr = host.app.getContentResolver();
        addContact(cr, "bob Brown", "1002");
        addContact(cr, "Anna Smith", "1001");
        long carl = addContact(cr, "Carl Jones", "+49 30 1234567");
        MainActivity main = AppStartTest.start(host);
        ContactListFragment tab = contactsTab(main);
        // Rows are read only after idling and a layout pass, and reading before either would find
        // no children.
        host.idle(100);
        View root = main.getWindow().getDecorView();
        layout(root);

        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
        assertEquals("[Anna Smith, bob Brown, Carl Jones]", names(list).toString());
        // With Anna at the top, the sticky index shows her initial, A.
        StickyIndex index = (StickyIndex) tab.getView().findViewById(R.id.sticky_index_container);
        assertEquals(View.VISIBLE, index.getVisibility());
        assertEquals("A", index.getStickyIndex().getText().toString());

        SearchView search = (SearchView) menu(main).findItem(R.id.menu_contact_search).getActionView();
        // Passing false types the query without submitting it. The lower-case car still matches
        // Carl Jones, and another layout pass is needed before the filtered rows are attached.
        search.setQuery("car", false);
        layout(root);
        assertEquals("[Carl Jones]", names(list).toString());

        // Position 0 is Carl Jones, the only row left after the search.
        tapRow(list, 0);
        Intent details = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Both extras carry the aggregate id that addContact returned, once as a plain string and
        // once appended to the Contacts content URI.
        assertEquals(String.valueOf(carl), details.getStringExtra("contact_reference_id"));
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + carl, details.getStringExtra("contact_uri"));
    }

    @Test
    public void withoutContactsPermissionThePermissionBoxShowsUntilGranted() {
        AndroidHost host = new AndroidHost();
        addContact(host.app.getContentResolver(), "Anna Smith", "1001");
        // PERMISSIONS_ALL is copied into a mutable list so the two contacts permissions can be
        // removed before the rest are granted.
        List<String> others = new ArrayList<>(java.util.Arrays.asList(com.sb.sdk.utilitymanager.PermissionUtil.PERMISSIONS_ALL));
        others.remove(Manifest.permission.READ_CONTACTS);
        others.remove(Manifest.permission.WRITE_CONTACTS);
        shadowOf(host.app).grantPermissions(others.toArray(new String[0]));
        // The activity is built directly, keeping its controller, so that pause and resume can be
        // driven around the permission answer.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        host.idle(100);
        View tab = contactsTab(main).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.permission_box).getVisibility());

        // The prompt covers the screen: the activity pauses, gets the answer, and resumes.
        tab.findViewById(R.id.ask_contact_permission_button).performClick();
        controller.pause();
        host.grantRequestedPermissions(main);
        controller.resume();
        host.idle(100);
        // Once the grant has arrived and the activity has resumed, the box is gone and the one
        // contact is listed after a layout pass.
        assertEquals(View.GONE, tab.findViewById(R.id.permission_box).getVisibility());
        layout(main.getWindow().getDecorView());
        assertEquals("[Anna Smith]", names((RecyclerView) tab.findViewById(R.id.recyclerView)).toString());
    }

    /**
     * A SIP profile stored as the default account supplies the own number; its stored digits
     * 4930123456 are expected on screen as +49 30 123456.
     */
    @Test
    public void ownNumberIsTheDefaultAccountsExtension() {
        AndroidHost host = new AndroidHost();
        // SdkCore is initialised first because the DAO manager and the shared preference below are
        // reached through it.
        SdkCore.getInstance().init(host.app, "6.0.1");
        ProfileDataModel p = new ProfileDataModel("Office", true, ProfileType.SIP, "4930123456", "secret",
                "127.0.0.1", "5060", false, false, false, false, true, SipProfileType.ONLINE_DEFAULT, false);
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(p);
        // The default account is set from the id the profile holds after create has stored it.
        SdkCore.getSdkSharedPreference().setDefaultAccountId(p.getId());
        MainActivity main = AppStartTest.start(host);
        View tab = contactsTab(main).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.own_number).getVisibility());
        assertEquals("+49 30 123456", ((TextView) tab.findViewById(R.id.text_own_number)).getText().toString());
    }

    /**
     * With an empty address book, typing a query and then clearing it is expected to leave the
     * no-contacts view visible.
     */
    @Test
    public void searchClearedOnAnEmptyAddressBookShowsNoContacts() {
        AndroidHost host = new AndroidHost();
        MainActivity main = AppStartTest.start(host);
        View tab = contactsTab(main).getView();
        host.idle(100);
        SearchView search = (SearchView) menu(main).findItem(R.id.menu_contact_search).getActionView();
        search.setQuery("zed", false);
        search.setQuery("", false);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_contacts).getVisibility());
    }
}
