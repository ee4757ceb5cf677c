package com.sb.app.contact.contacticonmarge;

/**
 * <h2>AccountGeneral</h2>
 * <p>Constants of the app's contacts account (type "com.brotecs.skylar"). The contact merge writes
 * one Data row of {@link #ACCOUNT_MIMETYPE} per number ("Call via ..." / "Message via ..."); the
 * Contacts app shows it through the account's contacts XML and, when tapped, starts MainActivity
 * with the row's Uri and this MIME type. The same value must be used in res/xml/contacts.xml
 * (ContactsDataKind mimeType) and in MainActivity's VIEW intent-filter.</p>
 */
public class AccountGeneral {

    /**
     * The custom Data MIME type of the merged "Call via" / "Message via" rows.
     */
    public static final String ACCOUNT_MIMETYPE = "vnd.android.cursor.item/vnd.com.brotecs.skylar.profile";
}
