/*
 * Drives the sign-in screen through Robolectric against a local provisioning server that is
 * rebuilt for each test, then checks what sign-in left behind. signIn builds the activity, fills
 * the email and password fields and clicks login. Each test then polls the shared AndroidHost
 * until either an activity was started or the error dialog fragment was added. The successful case
 * reads profiles and dial plans back from the SDK database and the default account id from shared
 * preferences.
 */
package com.sb.app.profile;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.MainActivity;
import com.sb.app.application.MainScreenTest;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.stubs.provisioning.ProvisioningServer;
import com.sbsoftphonesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in (UserRegistrationActivity, started by its intent) against the provisioning API stand-in
 * on 127.0.0.1:8080, where the app's live_servers resource points: the user's accounts and dial
 * plans are stored, the main screen opens and the default account registers; a wrong password gets
 * its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRegistrationActivityTest {

    /**
     * Recreated in startServer and stopped in stopServer, so each test sees only the one user set
     * up there and an empty login log.
     */
    private ProvisioningServer server;

    @Before
    public void startServer() throws Exception {
        ShadowLog.stream = System.out;
        server = new ProvisioningServer(8080);
        // One user with two accounts: the first is the default and carries a single dial plan
        // matching 9xxxx. The second has an extra identifier that later appears in its stored
        // profile's metadata.
        server.addUser("ann@example.org", "pw1",
                new ProvisioningServer.Account("", "Ann", "1001", "secret", "127.0.0.1").setDefault(true)
                        .addDialPlan("Outside", "9xxxx", "9", ""),
                new ProvisioningServer.Account("cabin1", "Ann cabin", "1003", "secret", "127.0.0.1"));
        server.start();
    }

    @After
    public void stopServer() {
        // Frees port 8080 so the next test's server can bind it again.
        server.stop();
    }

    static UserRegistrationActivity signIn(AndroidHost host, String email, String password) {
        Intent intent = new Intent(host.app, UserRegistrationActivity.class);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        UserRegistrationActivity ura = Robolectric.buildActivity(UserRegistrationActivity.class, intent).setup().get();
        ((EditText) ura.findViewById(R.id.edt_user_name)).setText(email);
        ((EditText) ura.findViewById(R.id.edt_user_password)).setText(password);
        // The click only starts sign-in, so callers must wait on the host before asserting the
        // outcome.
        ura.findViewById(R.id.button_login).performClick();
        return ura;
    }

    @Test
    public void signInStoresTheAccountsAndOpensTheMainScreen() {
        AndroidHost host = new AndroidHost();
        UserRegistrationActivity ura = signIn(host, "ann@example.org", "pw1");
        // Polls for up to 15 seconds; peek leaves the started intent queued so showNext can take
        // it.
        host.await("main screen", 15000, () -> shadowOf(host.app).peekNextStartedActivity() != null);
        host.showNext(MainActivity.class);
        assertTrue(ura.isFinishing());
        assertEquals("[ann@example.org]", server.getLogins().toString());

        List<ProfileDataModel> profiles = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfiles(true);
        // Both server accounts are stored, and the default one is expected first in the list.
        assertEquals(2, profiles.size());
        ProfileDataModel ann = profiles.get(0);
        assertEquals("1001", ann.getExtension());
        // The server's default flag must have become the SDK's default account id.
        assertEquals(ann.getId(), AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId());
        List<DialPlanDataModel> plans = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getDialPlans(ann);
        assertEquals(1, plans.size());
        assertEquals("9xxxx", plans.get(0).getMatch_number());
        assertTrue(profiles.get(1).getMeta_data().contains("cabin1"));
        // the default account registers with its secure leg (J1001) beside it
        MainScreenTest.awaitStatus(host, ann.getId(), "Registered");
    }

    @Test
    public void wrongPasswordShowsItsDialog() {
        AndroidHost host = new AndroidHost();
        UserRegistrationActivity ura = signIn(host, "ann@example.org", "nope");
        // The wait ends once the fragment tagged "Sign Out Dialog" exists, and only then is its
        // message view read.
        host.await("dialog", 15000, () -> ura.getSupportFragmentManager().findFragmentByTag("Sign Out Dialog") != null);
        Fragment dialog = ura.getSupportFragmentManager().findFragmentByTag("Sign Out Dialog");
        assertEquals(ura.getString(R.string.wrong_email_password_dialog_message),
                ((TextView) dialog.getView().findViewById(R.id.dialog_message)).getText().toString());
        // The form is still shown and no activity was queued, so the user stays on the sign-in
        // screen.
        assertNotNull(ura.findViewById(R.id.button_login));
        assertNull(shadowOf(host.app).peekNextStartedActivity());
    }
}
