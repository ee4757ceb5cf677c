/*
 * Drives the account details screen end to end under Robolectric. The tests reach it in one of two
 * ways: through the main screen's drawer and the accounts list, using the next and row helpers
 * from ProfileSettingsActivityTest, or by launching it directly with a null profile extra. Each
 * test fills the form with type and saves through the options menu item. It then checks the latest
 * toast, the stored profile rows, and, where an account was saved, the live account in the SIP
 * account manager. host.idle calls between steps let queued work run before those checks.
 */
package com.sb.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppStartTest;
import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sbsoftphonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.sb.app.profile.ProfileSettingsActivityTest.next;
import static com.sb.app.profile.ProfileSettingsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account details screen (ProfileDetailsActivity with DetailsFragment): a new account added
 * from the accounts list, then edited from its row; a form without domain or extension refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsActivityTest {

    @Before
    public void log() {
        // Sends Robolectric's captured log output to standard output, so the app's logs print
        // beside the test's own output.
        ShadowLog.stream = System.out;
    }

    /**
     * Replaces the whole text of the EditText with the given id; an empty string clears the field,
     * which the refusal test uses to leave the extension missing.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static List<ProfileDataModel> stored() {
        // Reads every profile row through the SDK's profile DAO; the first test takes index 0 as
        // its new account, which holds only because the list starts with no accounts.
        return SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfiles();
    }

    @Test
    public void accountIsAddedFromTheListAndEdited() {
        AndroidHost host = new AndroidHost();
        MainActivity main = AppStartTest.start(host);
        main.findViewById(R.id.nav_drawer_account_settings).performClick();
        ActivityController<ProfileSettingsActivity> list = next(host, ProfileSettingsActivity.class);
        ProfileSettingsActivity psa = list.get();
        // With no stored account the list shows its empty-state view, so the profile saved below
        // is the only row.
        assertEquals(View.VISIBLE, psa.findViewById(R.id.no_active_account).getVisibility());

        // The add menu item records a start of the details screen, which next then builds from
        // that intent.
        shadowOf(psa).clickMenuItem(R.id.menu_add_profile);
        ProfileDetailsActivity pda = next(host, ProfileDetailsActivity.class).get();
        assertEquals("New Account", pda.getTitle().toString());
        type(pda, R.id.edit_text_displayname, "Office");
        type(pda, R.id.edit_text_phoneNumber, "1001");
        type(pda, R.id.edit_text_password, "secret");
        // The domain carries a port; after saving, the stored server port reads 5060, so the part
        // after the colon lands in its own field.
        type(pda, R.id.edit_text_domain, "127.0.0.1:5060");
        shadowOf(pda).clickMenuItem(R.id.menu_save_settings);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(pda.isFinishing());
        ProfileDataModel office = stored().get(0);
        assertEquals("1001", office.getExtension());
        assertEquals("5060", office.getServer_port());
        // Saving the only account also makes it the default account in the SDK's shared
        // preferences.
        assertEquals(office.getId(), AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId());
        // Queued work runs for 100 ms before the SIP account manager is asked for the account
        // under the profile's id.
        host.idle(100);
        assertNotNull(AppCoreInstances.getSIPAccountManager().getAccount(office.getId()));

        // Pausing and resuming the list's controller makes it show the account saved meanwhile.
        list.pause().resume();
        host.idle(100);
        View officeRow = row(psa, R.id.enable_listview, R.id.accountname_enable, "Office");
        // Row actions appear only after the row's expand button is pressed; the row is then looked
        // up again rather than reusing officeRow.
        officeRow.findViewById(R.id.expand_button).performClick();
        row(psa, R.id.enable_listview, R.id.accountname_enable, "Office").findViewById(R.id.edit).performClick();
        pda = next(host, ProfileDetailsActivity.class).get();
        // An existing profile titles the screen with the account's name instead of New Account and
        // preloads its extension.
        assertEquals("Office", pda.getTitle().toString());
        assertEquals("1001", ((TextView) pda.findViewById(R.id.edit_text_phoneNumber)).getText().toString());
        type(pda, R.id.edit_text_displayname, "Desk");
        type(pda, R.id.edit_text_phoneNumber, "1003");
        shadowOf(pda).clickMenuItem(R.id.menu_save_settings);
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(pda.isFinishing());
        // A longer idle than after the add, before both the stored profile and the live account
        // are checked for the edited name and extension.
        host.idle(500);
        office = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(office.getId());
        assertEquals("Desk", office.getProfile_name());
        assertEquals("1003", office.getExtension());
        assertEquals("1003", AppCoreInstances.getSIPAccountManager().getAccount(office.getId()).getExtension());

        list.pause().resume();
        host.idle(100);
        assertNotNull(row(psa, R.id.enable_listview, R.id.accountname_enable, "Desk"));
    }

    @Test
    public void formWithoutDomainOrExtensionIsRefused() {
        AndroidHost host = new AndroidHost();
        int before = stored().size();
        // A null Parcelable under the profile extra opens the screen for a new account without the
        // accounts list.
        Intent intent = new Intent(host.app, ProfileDetailsActivity.class).putExtra("profile", (android.os.Parcelable) null);
        ProfileDetailsActivity pda = Robolectric.buildActivity(ProfileDetailsActivity.class, intent).setup().get();
        type(pda, R.id.edit_text_phoneNumber, "1001");
        // A domain of blanks only counts as missing, not as invalid.
        type(pda, R.id.edit_text_domain, "  ");
        shadowOf(pda).clickMenuItem(R.id.menu_save_settings);
        assertEquals("Registration Error\nMissing domain", ShadowToast.getTextOfLatestToast());

        type(pda, R.id.edit_text_phoneNumber, "");
        type(pda, R.id.edit_text_domain, "127.0.0.1");
        shadowOf(pda).clickMenuItem(R.id.menu_save_settings);
        assertEquals("Registration Error\nMissing extension", ShadowToast.getTextOfLatestToast());

        type(pda, R.id.edit_text_phoneNumber, "1001");
        // A domain with an empty label between two dots is refused as invalid rather than missing.
        type(pda, R.id.edit_text_domain, "pbx..example");
        shadowOf(pda).clickMenuItem(R.id.menu_save_settings);
        assertEquals("Registration Error\nDoesn't look like a valid domain", ShadowToast.getTextOfLatestToast());

        // After switching to type_xmpp with a valid extension and domain, the empty password is
        // what the save refuses.
        pda.findViewById(R.id.type_xmpp).performClick();
        type(pda, R.id.edit_text_domain, "127.0.0.1");
        shadowOf(pda).clickMenuItem(R.id.menu_save_settings);
        assertEquals("Registration Error\nMissing password", ShadowToast.getTextOfLatestToast());
        // No refusal closes the screen or stores anything, so the profile count still matches the
        // count taken before.
        assertFalse(pda.isFinishing());
        assertEquals(before, stored().size());
    }

    @Test
    public void editAfterTheDialPlanTabKeepsTheCabinAndRegistration() {
        // The profile gets its meta data before the app starts, so the edit below opens an account
        // that already carries cabin_router.
        ProfileDataModel cabin = ProfileSettingsActivityTest.store("Cabin", "1002");
        cabin.setMeta_data("{\"cabin_router\":\"r1\",\"manufacturer\":\"sb softphone\"}");
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.update(cabin);
        AndroidHost host = new AndroidHost();
        MainActivity main = AppStartTest.start(host);
        main.findViewById(R.id.nav_drawer_account_settings).performClick();
        ProfileSettingsActivity psa = next(host, ProfileSettingsActivity.class).get();
        row(psa, R.id.enable_listview, R.id.accountname_enable, "Cabin").findViewById(R.id.expand_button).performClick();
        row(psa, R.id.enable_listview, R.id.accountname_enable, "Cabin").findViewById(R.id.edit).performClick();
        ProfileDetailsActivity pda = next(host, ProfileDetailsActivity.class).get();
        // Visiting the dial plan tab and returning to the details tab before editing is the path
        // under test.
        pda.findViewById(R.id.button_dialplan).performClick();
        pda.findViewById(R.id.button_account_details).performClick();
        host.idle(100);
        type(pda, R.id.edit_text_displayname, "Cabin 2");
        shadowOf(pda).clickMenuItem(R.id.menu_save_settings);
        cabin = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(cabin.getId());
        assertEquals("Cabin 2", cabin.getProfile_name());
        // The meta data doubles as the failure message; the save must keep its cabin_router value
        // and leave a registration message on the stored profile.
        assertTrue(cabin.getMeta_data(), cabin.getMeta_data().contains("r1"));
        assertNotNull(cabin.getRegistration_msg());
    }
}
