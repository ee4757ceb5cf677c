/*
 * Opens the settings screen from the main screen's drawer before each test and checks that each
 * switch stores the preference its readers use and causes its effect: the foreground notification,
 * contact sync, the Telecom phone account, the SIP engine's codec priorities, the tone choices and
 * the PIN-guarded URL screen. The tap helper presses and clicks a switch, then idles 2.1 s so that
 * posted work finishes before the asserts. Stored values can carry over from earlier tests, so
 * tests read the current value and assert its inverse, or first drive a switch into a known state.
 * priority reads codec priorities from the engine's endpoint, and answer fills dialog fragments
 * found by tag.
 */
package com.sb.app.application;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.sb.app.telecom.NativeDialerManager;
import com.sb.app.Sound.MessagetoneSelectionManager;
import com.sb.host.AndroidHost;
import com.sb.sdk.sipmanager.sipstack.CodecInfoVector;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIP;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sb.sdk.SdkCore;
import com.sbsoftphonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the user opens it from the drawer: its switches stored and acted on,
 * the codecs handed to the SIP engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    private AndroidHost host;
    private MainActivity main;
    private PreferenceActivity prefs;

    @Before
    public void openFromDrawer() {
        host = new AndroidHost();
        main = AppStartTest.start(host);
        main.findViewById(R.id.nav_drawer_preference).performClick();
        prefs = host.showNext(PreferenceActivity.class);
        // Idles as long as the tap helper does, so work the screen posts when it opens has run
        // before any test reads a switch.
        host.idle(2100);
    }

    /** A user's tap: the switch is pressed while it toggles. */
    private Switch tap(int id) {
        Switch view = (Switch) prefs.findViewById(id);
        // setPressed brackets performClick so that code checking isPressed during the change sees
        // a user tap.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        // Each tap idles before returning, so a test can assert right after calling it.
        host.idle(2100);
        return view;
    }

    @Test
    public void switchesAreStoredWhereTheirReadersLook() {
        // The value is read first because it is not reset between tests, and one tap must store
        // its inverse.
        boolean vibrate = SdkCore.getSdkSharedPreference().getVibrateSettings();
        assertEquals(!vibrate, tap(R.id.vibration_switch).isChecked());
        assertEquals(!vibrate, SdkCore.getSdkSharedPreference().getVibrateSettings());

        boolean missed = AppSharedPreferences.getMissedCallNotificationSelectionSelection();
        tap(R.id.missed_call_notification_switch);
        assertEquals(!missed, AppSharedPreferences.getMissedCallNotificationSelectionSelection());

        boolean message = AppSharedPreferences.getMessageNotificationSelectionSelection();
        tap(R.id.message_notification_switch);
        assertEquals(!message, AppSharedPreferences.getMessageNotificationSelectionSelection());

        boolean photo = AppSharedPreferences.getCallScreenContactImageSelection();
        tap(R.id.contact_image_switch);
        assertEquals(!photo, AppSharedPreferences.getCallScreenContactImageSelection());

        boolean dual = AppSharedPreferences.isDualCallSelected();
        tap(R.id.dual_call_switch);
        assertEquals(!dual, AppSharedPreferences.isDualCallSelected());

        boolean transfer = AppSharedPreferences.isTransferCallSelected();
        tap(R.id.transfer_call_switch);
        assertEquals(!transfer, AppSharedPreferences.isTransferCallSelected());
    }

    @Test
    public void runInBackgroundShowsAndRemovesTheForegroundNotification() {
        // the service the app's messages reach (its handler is kept static across the tests of a JVM)
        VoipService service = ReflectionHelpers.getField(VoipService.getIncomingHandler(), "this$0");
        // If run-in-background is on, it is switched off first, so the next tap always switches it
        // on.
        if (AppSharedPreferences.isRunInBackground()) {
            tap(R.id.run_in_background_switch);
        }
        tap(R.id.run_in_background_switch);
        assertTrue(AppSharedPreferences.isRunInBackground());
        // Switching on must give the service a foreground notification; switching off must stop
        // its foreground state.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        assertFalse(shadowOf(service).isForegroundStopped());

        tap(R.id.run_in_background_switch);
        assertFalse(AppSharedPreferences.isRunInBackground());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void contactSyncStartsAndShowsTheMergedShare() {
        // Both contact permissions are granted first so the tap reaches the sync itself.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        boolean sync = AppSharedPreferences.getContactSyncSelection();
        tap(R.id.contact_sync_switch);
        assertEquals(!sync, AppSharedPreferences.getContactSyncSelection());
        TextView merged = (TextView) prefs.findViewById(R.id.merge_contact_percentage);
        // If sync was off before the tap, it is now on and the merged share shows, ending in "%
        // merged". If it was on, the label is hidden.
        assertEquals(sync ? View.GONE : View.VISIBLE, merged.getVisibility());
        assertTrue(sync || merged.getText().toString().endsWith("% merged"));
    }

    @Test
    public void nativeDialerNeedsTheRegisteredNumberAndAddsThePhoneAccount() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Switch dialer = (Switch) prefs.findViewById(R.id.native_dialer_switch);
        // Driven off first so the steps below start from an unchecked switch.
        if (dialer.isChecked()) {
            tap(R.id.native_dialer_switch);
        }
        // An empty number stands for no registered account, so the tap is refused: the switch
        // stays off and a dialog tagged "SIP account not registered" is shown.
        NativeDialerManager.setPhoneNumber("");
        tap(R.id.native_dialer_switch);
        assertFalse(dialer.isChecked());
        assertTrue(prefs.getSupportFragmentManager().findFragmentByTag("SIP account not registered") != null);

        NativeDialerManager.setPhoneNumber("1001"); // as MainActivity does when the account registers
        TelecomManager telecom = (TelecomManager) host.app.getSystemService(Context.TELECOM_SERVICE);
        tap(R.id.native_dialer_switch);
        // Switching on adds one phone account to the TelecomManager, and switching off removes it;
        // the shadow does the counting.
        assertEquals(1, shadowOf(telecom).getAllPhoneAccountsCount());
        tap(R.id.native_dialer_switch);
        assertEquals(0, shadowOf(telecom).getAllPhoneAccountsCount());
    }

    /** G711a, G711u and GSM are the LITE edition's codecs; the engine's table gets each change. */
    @Test
    public void codecChangeReachesTheEngineAndTheLastCodecStaysOn() throws Exception {
        int[] ids = {R.id.codec_g711a_switch, R.id.codec_g711u_switch, R.id.codec_gsm_switch};
        int on = 0;
        for (int id : ids) {
            // Keeps the first checked codec and taps off each further checked one, so that at most
            // one of the three stays on. `on` only counts checked switches, because && stops
            // before ++ for an unchecked one.
            if (((Switch) prefs.findViewById(id)).isChecked() && ++on > 1) {
                tap(id);
            }
        }
        if (on == 0) {
            tap(R.id.codec_g711a_switch);
        }
        Switch g711u = (Switch) prefs.findViewById(R.id.codec_g711u_switch);
        // If the codec left on is G711u, G711a is switched on first and G711u off afterwards,
        // which leaves G711a alone. Turning G711u off first would be refused because it is the
        // last codec.
        if (g711u.isChecked()) {
            tap(R.id.codec_g711a_switch);
            tap(R.id.codec_g711u_switch);
        }
        // one codec on (G711a): switching it off is refused
        assertTrue(AppSharedPreferences.isCodecG711A());
        // The test reads an engine priority of 0 as disabled, as it does for G722 below.
        assertEquals(0, priority("PCMU"));
        // Tapping the last enabled codec is refused: the switch stays checked, a toast is shown
        // and PCMA's priority stays at 60.
        tap(R.id.codec_g711a_switch);
        assertTrue(((Switch) prefs.findViewById(R.id.codec_g711a_switch)).isChecked());
        assertTrue(AppSharedPreferences.isCodecG711A());
        assertEquals(prefs.getString(R.string.atleast_one_codec), ShadowToast.getTextOfLatestToast());
        assertEquals(60, priority("PCMA"));

        // Turning G711u on raises PCMU's priority in the engine from 0 to 70.
        tap(R.id.codec_g711u_switch);
        assertTrue(AppSharedPreferences.isCodecG711U());
        assertEquals(70, priority("PCMU"));

        tap(R.id.codec_g722_switch); // LITE: refused, an upgrade is asked for
        assertFalse(((Switch) prefs.findViewById(R.id.codec_g722_switch)).isChecked());
        assertEquals(0, priority("G722"));
    }

    /** Opens a tone chooser, enables it, picks a row and saves: the name is stored and shown. */
    private String chooseTone(int arrow, int row) {
        shadowOf(host.app).grantPermissions(PermissionUtil.PERMISSIONS_STORAGE);
        prefs.findViewById(arrow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Switch enable = (Switch) dialog.findViewById(R.id.dialog_switch_tone);
        // The dialog's tone switch is clicked only when it is off, so the helper works whatever
        // the stored setting is.
        if (!enable.isChecked()) {
            enable.performClick();
        }
        ListView list = (ListView) dialog.findViewById(R.id.dialog_tone_list);
        // populateItems makes the ListView create its rows, so the item click below lands on a
        // real row.
        shadowOf(list).populateItems();
        // The adapter item at the row is the tone name that is returned to the caller.
        String name = (String) list.getAdapter().getItem(row);
        shadowOf(list).performItemClick(row);
        dialog.findViewById(R.id.dialog_tone_ok_btn).performClick();
        host.idle(100);
        assertFalse(dialog.isShowing());
        return name;
    }

    @Test
    public void ringtoneAndMessageToneChosenStoredAndShown() {
        String ringtone = chooseTone(R.id.ringtone_arrow, 3);
        assertEquals("ArgoNavis", ringtone);
        assertEquals(ringtone, SdkCore.getSdkSharedPreference().getRingtoneName());
        assertEquals(ringtone, ((TextView) prefs.findViewById(R.id.ringtone_name)).getText().toString());
        // A non-empty ringtone file must also exist under the SDK's absolute path, and the stored
        // ringtone URI must come from the media content provider.
        assertTrue(new File(SdkCore.getSdkSharedPreference().getAbsolutePath(), "ringtones/SkylarPro.mp3").length() > 0);
        assertTrue(SdkCore.getSdkSharedPreference().getRingtoneUri().startsWith("content://media/"));

        String tone = chooseTone(R.id.messagetone_arrow, 1);
        assertEquals("SMS", tone);
        assertEquals(tone, ((TextView) prefs.findViewById(R.id.messagetone_name)).getText().toString());
        assertEquals(tone, MessagetoneSelectionManager.getMessagetoneName());

        // a tone picked, then the tones turned off before OK: they stay off
        prefs.findViewById(R.id.messagetone_arrow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_tone_list);
        shadowOf(list).populateItems();
        // Row 2 is picked, then the dialog switch is clicked; because the previous chooseTone left
        // tones on, this click turns them off, and OK must keep them disabled.
        shadowOf(list).performItemClick(2);
        ((Switch) dialog.findViewById(R.id.dialog_switch_tone)).performClick();
        dialog.findViewById(R.id.dialog_tone_ok_btn).performClick();
        host.idle(100);
        assertFalse(SdkCore.getSdkSharedPreference().isMessagetoneEnabled());
    }

    /** The open dialog fragment's view: its text fields filled in order, then its OK button. */
    private void answer(FragmentActivity activity, String tag, String... texts) {
        host.idle(100);
        // The idle before this lookup lets the fragment create its view, which is then looked up
        // by the fragment's tag.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        // Fields are filled in this fixed order and any field the dialog lacks is skipped. texts
        // must therefore hold one value per field present, one for the check dialog and three
        // (old, new, confirm) for the change dialog. Too few values throws
        // ArrayIndexOutOfBoundsException.
        int[] fields = {R.id.pin, R.id.old_pin, R.id.new_pin, R.id.confirm_pin};
        int n = 0;
        for (int field : fields) {
            EditText edit = (EditText) dialog.findViewById(field);
            if (edit != null) {
                edit.setText(texts[n++]);
            }
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        host.idle(100);
    }

    /** The AeroSphere PIN (the entry is SKYLARAS's; the screen's own dialog), then its settings. */
    @Test
    public void pinIsCheckedBeforeTheApSettingsOpen() {
        prefs.openCheckPinCodeDialog();
        // Two digits fail the length check; a wrong four-digit PIN gives the mismatch dialog.
        answer(prefs, "Check Pin Dialog", "12");
        assertTrue(prefs.getSupportFragmentManager().findFragmentByTag("Error Pin Code Length") != null);
        prefs.openCheckPinCodeDialog();
        answer(prefs, "Check Pin Dialog", "9999");
        assertTrue(prefs.getSupportFragmentManager().findFragmentByTag("PIN Mismatch Error") != null);
        // Drains every started intent and checks that none opens the URL screen after the two
        // failed attempts. Intents without a component are ignored.
        for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().contains("ApApiUrl"));
        }

        prefs.openCheckPinCodeDialog();
        // Entering the stored PIN starts ApApiUrlActivity, which showNext then brings up.
        answer(prefs, "Check Pin Dialog", AppSharedPreferences.getPinCode("1234"));
        host.showNext(ApApiUrlActivity.class);
    }

    @Test
    public void apUrlIsTheWifiGatewayOrTypedAndThePinChanges() {
        // joinWifi gives the device a Wi-Fi connection, so automatic configuration fills in the
        // gateway address as the URL and disables the field.
        host.joinWifi();
        AppSharedPreferences.setAeroSphereDomainConfig(true);
        ApApiUrlActivity ap = Robolectric.buildActivity(ApApiUrlActivity.class).setup().get();
        EditText url = (EditText) ap.findViewById(R.id.ap_api_url);
        assertEquals("127.0.0.1", AppSharedPreferences.getApApiURL());
        assertEquals("127.0.0.1", url.getText().toString());
        assertFalse(url.isEnabled());

        Switch automatic = (Switch) ap.findViewById(R.id.configuration_switch);
        // Switching automatic off stores false and makes the field editable.
        automatic.setPressed(true);
        automatic.performClick();
        assertFalse(AppSharedPreferences.getAeroSphereDomainConfig());
        assertTrue(url.isEnabled());
        url.requestFocus();
        // An incomplete address is rejected when focus leaves the field: the field reverts to the
        // stored value and an invalid-domain dialog appears.
        url.setText("127.0.0");
        url.clearFocus();
        host.idle(100);
        assertEquals("127.0.0.1", url.getText().toString());
        assertTrue(ap.getSupportFragmentManager().findFragmentByTag("Invalid Domain Error") != null);
        url.requestFocus();
        // Surrounding spaces are trimmed, and the valid address is stored when focus leaves the
        // field.
        url.setText(" 127.0.0.2 ");
        url.clearFocus();
        assertEquals("127.0.0.2", AppSharedPreferences.getApApiURL());

        String pin = AppSharedPreferences.getPinCode("1234");
        ap.findViewById(R.id.change_pin_arrow).performClick();
        // The change dialog takes the old, new and confirm PINs; a wrong old PIN leaves the stored
        // PIN unchanged.
        answer(ap, "Change Pin Dialog", "0000", "4321", "4321");
        assertTrue(ap.getSupportFragmentManager().findFragmentByTag("PIN Mismatch Error") != null);
        assertEquals(pin, AppSharedPreferences.getPinCode("1234"));
        ap.findViewById(R.id.change_pin_arrow).performClick();
        answer(ap, "Change Pin Dialog", pin, "4321", "4321");
        assertEquals("4321", AppSharedPreferences.getPinCode("1234"));
    }

    private static int priority(String codec) throws Exception {
        // Returns the priority of the first engine codec whose id starts with the given name; a
        // codec absent from the engine fails the test.
        CodecInfoVector codecs = SbSIP.getEndpoint().codecEnum();
        for (int i = 0; i < codecs.size(); i++) {
            if (codecs.get(i).getCodecId().startsWith(codec)) {
                return codecs.get(i).getPriority();
            }
        }
        throw new AssertionError(codec + " not in the engine");
    }
}
