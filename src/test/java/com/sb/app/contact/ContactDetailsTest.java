/*
 * Exercises ContactDetailsActivity on one contact that setUp writes into the contacts provider,
 * with two numbers, a work e-mail, a home address and a homepage. Each test opens the screen with
 * an intent naming the contact's id and URI. It then clicks the views the lists' adapters bind for
 * a row and reads the activities that start from the application shadow. MainActivity is started
 * through the splash screen and kept as a controller, so tests can pause, resume or destroy it
 * around the details screen. The call test restarts it so that it registers a newly stored
 * profile.
 */
package com.sb.app.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.SplashScreenActivity;
import com.sb.app.application.MainActivity;
import com.sb.app.application.MainScreenTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.stubs.sip.SipPeer;
import com.sbsoftphonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ContactDetailsActivity: call, e-mail, map, web, edit, delete and the favourite star, and the
 * favourite then listed and called from the contacts tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

    private AndroidHost host;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Id of the contact that setUp creates; the details intent and the delete check both rest on
     * it.
     */
    private long anna;

    @Before
    public void setUp() {
        host = new AndroidHost();
        ContentResolver cr = host.app.getContentResolver();
        // The contact gets two numbers, and the number list shows the first in row 0 and the
        // second in row 1.
        anna = ContactListFragmentTest.addContact(cr, "Anna Smith", "1002", "+49 30 7654321");
        long raw = rawOf(cr, anna);
        // Each data row needs a fresh ContentValues. add writes the raw contact id and mime type
        // into the one it is given, so a reused one would carry the previous row's columns into
        // the next.
        ContentValues v = new ContentValues();
        v.put("data1", "anna@example.org");
        v.put("data2", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        add(cr, raw, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, v);
        v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, "Main Street 1");
        v.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, "Berlin");
        v.put("data2", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
        add(cr, raw, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, v);
        v = new ContentValues();
        v.put("data1", "example.org/anna");
        v.put("data2", ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE);
        add(cr, raw, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, v);
        mainController = startMain(host);
        main = mainController.get();
    }

    /**
     * The launcher as in AppStartTest.start, keeping MainActivity's controller: it pauses while
     * a screen it starts covers it.
     */
    public static ActivityController<MainActivity> startMain(AndroidHost host) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(host.app, SplashScreenActivity.class.getName());
        // The splash screen is set up with the permissions it requests already granted. The idle
        // then lets it start MainActivity, and the controller is built from that started intent.
        host.grantRequestedPermissions(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get());
        host.idle(1600);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup();
        // The services that MainActivity started are run before the test goes on.
        host.runStartedServices();
        host.idle(100);
        return main;
    }

    static long rawOf(ContentResolver cr, long contact) {
        // Returns the first raw contact of the given contact. setUp creates exactly one, so every
        // data row attaches to it.
        Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                "contact_id = ?", new String[]{String.valueOf(contact)}, null);
        c.moveToFirst();
        long raw = c.getLong(0);
        c.close();
        return raw;
    }

    static void add(ContentResolver cr, long raw, String mimetype, ContentValues v) {
        // The raw contact id ties the row to the contact, and the mime type tells the provider
        // what kind of row it is; v itself is changed.
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, mimetype);
        cr.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    private ContactDetailsActivity open() {
        // Every test opens the screen the same way, with the contact id as a string and the
        // contact's content URI as extras.
        Intent intent = new Intent(host.app, ContactDetailsActivity.class)
                .putExtra("contact_reference_id", String.valueOf(anna))
                .putExtra("contact_uri", ContactsContract.Contacts.CONTENT_URI + "/" + anna);
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
        host.idle(100);
        return details;
    }

    /** Taps the view of the list's row (as the adapter binds it). */
    private static void tap(ContactDetailsActivity details, int list, int row, int view) {
        AbsListView listView = (AbsListView) details.findViewById(list);
        // The row is bound afresh through the adapter rather than taken from the list on screen,
        // so its click listeners are the ones the adapter sets. A view id of 0 clicks the whole
        // row.
        View rowView = listView.getAdapter().getView(row, null, listView);
        (view == 0 ? rowView : rowView.findViewById(view)).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void callFromTheDetailsRingsTheContactsPhone() throws Exception {
        // The MainActivity from setUp is torn down, so the one started below registers the profile
        // stored first.
        mainController.pause().stop().destroy();
        ProfileDataModel office = MainScreenTest.storeProfile("Office", "1001");
        SipPeer phone = new SipPeer("1002", "secret");
        try {
            assertTrue(phone.start(5000));
            // The peer is set to ring on incoming calls, and the wait below checks its incoming
            // count.
            phone.setMode(SipPeer.Mode.RING);
            mainController = startMain(host);
            main = mainController.get();
            MainScreenTest.awaitStatus(host, office.getId(), "Registered");
            // Row 0 holds the number 1002, so calling it must reach the peer.
            tap(open(), R.id.number_list, 0, R.id.button_call);
            host.await("the contact's phone rings", 10000, () -> phone.getIncomingCount() == 1);
        } finally {
            phone.stop();
            // The stored profile is removed whether or not the call reached the peer.
            SdkCore.getDatabaseObjectInitiator().profileDAOManager.delete(office);
        }
    }

    @Test
    public void callEmailMapAndWebStartTheirIntents() {
        ContactDetailsActivity details = open();
        // Clearing the starts from setUp and from opening makes each nextStarted below return the
        // intent of the tap just made.
        shadowOf(host.app).clearNextStartedActivities();

        tap(details, R.id.number_list, 1, R.id.button_call);
        host.idle(100);
        // Row 1 is the second number. Only the first 11 characters of the last dialed number are
        // compared. They cover the plus sign and digits without the spaces of the stored form, and
        // anything after them is ignored.
        assertEquals("+4930765432", AppSharedPreferences.getLastDialedNumber().substring(0, 11));

        tap(details, R.id.email_list, 0, 0);
        // The e-mail tap starts a chooser, and the ACTION_SEND intent it wraps holds the address.
        Intent chooser = nextStarted();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("anna@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(details, R.id.address_list, 0, 0);
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map opens as a web query that starts with the contact's street.
        assertTrue(map.getDataString(), map.getDataString().startsWith("http://maps.google.co.in/maps?q=Main Street 1"));

        tap(details, R.id.web_address_list, 0, 0);
        Intent web = nextStarted();
        // The homepage is stored without a scheme, and the started intent carries it with https in
        // front.
        assertEquals("https://example.org/anna", web.getDataString());
    }

    @Test
    public void editOpensTheEditorAndDeleteRemovesTheContact() {
        ContactDetailsActivity details = open();
        shadowOf(host.app).clearNextStartedActivities();
        // The options menu is built once, and its items are delivered to onMenuItemSelected as
        // options-panel selections.
        android.view.Menu menu = ContactListFragmentTest.menu(details);

        details.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_edit_contact));
        Intent edit = nextStarted();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + anna, edit.getDataString());
        assertTrue(edit.getBooleanExtra("finishActivityOnSaveCompleted", false));

        details.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_delete_contact));
        host.idle(100);
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("Delete Dialog");
        // The delete confirmation uses the dialog tag "Delete Dialog", and OK confirms it.
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        // setUp adds a single contact, so an empty contacts table shows that it was deleted. The
        // deletion may finish after the click, hence the wait.
        host.await("contact deleted", 5000, () -> {
            Cursor c = host.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            int n = c.getCount();
            c.close();
            return n == 0;
        });
        assertTrue(details.isFinishing());
    }

    @Test
    public void favouriteChosenIsListedAndCalled() {
        // MainActivity stays paused while the details screen covers it and resumes once that
        // screen finishes.
        mainController.pause();
        ContactDetailsActivity details = open();
        details.findViewById(R.id.fvt_contact).performClick();
        host.idle(100);
        DialogFragment chooser = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("Choose Favorite Dialog");
        ListView numbers = (ListView) chooser.getDialog().findViewById(R.id.choose_fvt_number);
        // The arguments keep both numbers, for the dialog as it is built again after a rotation.
        assertEquals(2, chooser.getArguments().getStringArrayList("choose_fvt_number").size());
        // Picks the second number (position 1) as the favourite, leaving exactly one favourite
        // stored.
        numbers.performItemClick(null, 1, 1);
        host.idle(100);
        assertEquals(1, SdkCore.getDatabaseObjectInitiator().contactFavoriteDAOManager.getAllFavoriteContacts().size());

        details.finish();
        mainController.resume();
        host.idle(100);
        ContactListFragment tab = ContactListFragmentTest.contactsTab(main);
        tab.getView().findViewById(R.id.fvt_list_btn).performClick();
        // The layout pass gives the RecyclerView its rows, which findViewByPosition below needs.
        ContactListFragmentTest.layout(main.getWindow().getDecorView());
        RecyclerView favourites = (RecyclerView) tab.getView().findViewById(R.id.recyclerViewFvt);
        assertEquals(1, favourites.getAdapter().getItemCount());
        View row = favourites.getLayoutManager().findViewByPosition(0);
        assertEquals("Anna Smith", ((android.widget.TextView) row.findViewById(R.id.fvt_contact_name)).getText().toString());
        row.findViewById(R.id.fvt_contact_name).performClick();
        host.idle(100);
        // Tapping the favourite dials the number chosen in the dialog, which is the contact's
        // second one.
        assertEquals("+4930765432", AppSharedPreferences.getLastDialedNumber().substring(0, 11));
    }
}
