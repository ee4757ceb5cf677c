/*
 * Drives the dial pad tab through its button views. Keys are clicked by resource ids built from a
 * name suffix, and the plate is compared with formatting characters stripped. One sequence checks
 * delete, clear, the long press on 0, the contact-add intent and redial, and its order matters
 * because each step starts from the plate the previous step left.
 */
package com.sb.app.dialpad;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;
import com.sbsoftphonesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dial pad, the first tab: keys, delete and clear, '+' on a long '0', the redial of the last
 * number from an empty plate, and the number handed to the contacts editor.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadMainFragmentTest {

    @Test
    public void keysDeleteClearPlusRedialAndAddContact() {
        AndroidHost host = new AndroidHost();
        MainActivity main = AppStartTest.start(host);
        EditText plate = (EditText) main.findViewById(R.id.number_plate_edit_text);
        for (String key : new String[]{"1", "0", "0", "2", "star", "asterisk"}) {
            // Ids are looked up by name; per the assertion below, the suffixes star and asterisk
            // type * and # in that order.
            main.findViewById(main.getResources().getIdentifier("view_dialer_buttons_" + key, "id", main.getPackageName())).performClick();
        }
        // Everything but digits, * and # is dropped, so formatting added to the plate does not
        // affect the comparison.
        String typed = plate.getText().toString().replaceAll("[^0-9*#]", "");
        assertEquals("1002*#", typed);

        main.findViewById(R.id.button_del).performClick();
        assertEquals("1002*", plate.getText().toString().replaceAll("[^0-9*#]", ""));

        main.findViewById(R.id.contact_add).performClick();
        Intent add = shadowOf(host.app).getNextStartedActivity();
        // Earlier started activities are skipped until the insert-or-edit intent is found.
        while (add != null && !Intent.ACTION_INSERT_OR_EDIT.equals(add.getAction())) {
            add = shadowOf(host.app).getNextStartedActivity();
        }
        assertEquals(plate.getText().toString(), add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // A long press on delete clears the plate.
        main.findViewById(R.id.button_del).performLongClick();
        assertEquals("", plate.getText().toString());
        main.findViewById(R.id.view_dialer_buttons_0).performLongClick();
        assertEquals("+", plate.getText().toString());
        main.findViewById(R.id.button_del).performLongClick();

        AppSharedPreferences.setLastDialedNumber("1003");
        // With the plate empty, the call button fills in the stored last dialed number.
        main.findViewById(R.id.dialer_call_button).performClick();
        assertEquals("1003", plate.getText().toString().replaceAll("[^0-9]", ""));
    }
}
