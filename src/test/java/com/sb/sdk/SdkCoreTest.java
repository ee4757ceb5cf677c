/*
 * Tests the SDK core on Robolectric's application: SdkCore.init, the ORMLite-style DAO managers
 * reached through SdkCore's static getters, the dial-plan rewrite through DialPlanUtils, the
 * schema upgrade, and the sound manager against the shadowed audio and vibrator services. Only
 * initOpensDatabaseAndSettings calls init; the other tests take the managers from the static
 * getters, so rows written in one test can still be there in the next. For that reason the history
 * and favourites tests count relative to what they find or filter by their own group instead of
 * asserting absolute totals.
 */
package com.sb.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.sb.app.dialpad.DialPlanUtils;
import com.sb.sdk.dbmanager.ContactFavoriteDataModel;
import com.sb.sdk.dbmanager.DatabaseHelper;
import com.sb.sdk.dbmanager.DatabaseObjectInitiator;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.messagemanager.persistance.DatabaseHelperM;
import com.sb.sdk.messagemanager.persistance.datamodel.AccountDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.IdentitiesDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.soundmanager.SoundManager;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK core as the application starts it: SdkCore.init on the app's context, the database managers,
 * the dial-plan rewrite, call history, favourites, settings and the sound manager.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    static ProfileDataModel newProfile(DatabaseObjectInitiator db, String name, String ext) {
        ProfileDataModel p = new ProfileDataModel(name, true, ProfileType.SIP, ext, "secret", "127.0.0.1", "5060",
                false, false, false, false, true, SipProfileType.ONLINE_DEFAULT, false);
        db.profileDAOManager.create(p);
        return p;
    }

    @Test
    public void initOpensDatabaseAndSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // The second argument is the version string handed to the core.
        SdkCore.getInstance().init(app, "6.0.1");
        assertNotNull(SdkCore.getLicenseManager());
        assertNotNull(SdkCore.getDatabaseObjectInitiator().profileDAOManager);
        SdkSharedPreferences settings = SdkCore.getSdkSharedPreference();
        settings.setDefaultAccountId(7);
        settings.setVibrateSettings(false);
        // A second SdkSharedPreferences on the same context has to read 7 and false back, so the
        // setters must persist the values rather than only keep them in the instance that SdkCore
        // holds.
        SdkSharedPreferences again = new SdkSharedPreferences(app);
        assertEquals(7, again.getDefaultAccountId());
        assertFalse(again.getVibrateSettings());
    }

    @Test
    public void profilesAndDialPlansAreStoredUpdatedAndDeleted() {
        DatabaseObjectInitiator db = SdkCore.getDatabaseObjectInitiator();
        ProfileDataModel profile = newProfile(db, "Office", "1001");
        assertTrue(profile.getId() > 0);
        // "late" is stored before "early", yet the list is expected to start with "early", so
        // getDialPlans does not return plans in the order they were inserted.
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "late", "9.", "9", "", 5));
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "early", "0.", "0", "49", 1));

        List<DialPlanDataModel> plans = db.profileDAOManager.getDialPlans(profile);
        assertEquals(2, plans.size());
        assertEquals("early", plans.get(0).getName());

        profile.setProfile_name("Home");
        db.profileDAOManager.update(profile);
        assertEquals("Home", db.profileDAOManager.getProfile(profile.getId()).getProfile_name());

        // Deleting the first plan, "early", leaves only "late" for this profile id.
        db.dialPlanDAOManager.delete(plans.get(0));
        assertEquals(1, db.dialPlanDAOManager.getDialPlansByProfileId(profile.getId()).size());
        // The plans are deleted by profile before the profile itself; afterwards both the lookup
        // by id and the plan query for that id come back empty.
        db.dialPlanDAOManager.deleteByProfile(profile);
        db.profileDAOManager.delete(profile);
        assertEquals(null, db.profileDAOManager.getProfile(profile.getId()));
        assertEquals(0, db.dialPlanDAOManager.getDialPlansByProfileId(profile.getId()).size());
    }

    @Test
    public void dialPlanOfTheDefaultAccountRewritesTheNumber() {
        DatabaseObjectInitiator db = SdkCore.getDatabaseObjectInitiator();
        ProfileDataModel profile = newProfile(db, "Office", "1001");
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "national", "0.", "0", "49", 1));
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "four digits", "9[2-5]xxT", "9", "", 2));
        db.dialPlanDAOManager.create(new DialPlanDataModel(profile, "uk", "+44.", "+44", "0", 3));
        // Making this profile the default account is what selects its three plans for
        // DialPlanUtils.
        SdkCore.getSdkSharedPreference().setDefaultAccountId(profile.getId());

        // "0301234" matches "0.", loses the "0" prefix to give "301234", and gains "49" for
        // "49301234"; "9301" matches "9[2-5]xxT" and loses "9" to give "301"; "+442071234" drops
        // "+44" and gains "0" for "02071234".
        assertEquals("49301234", DialPlanUtils.getExtensionApplyingDialPlan("0301234"));
        assertEquals("301", DialPlanUtils.getExtensionApplyingDialPlan("9301"));
        assertEquals("02071234", DialPlanUtils.getExtensionApplyingDialPlan("+442071234"));
        // a range out of bounds, a length that the T does not allow, or no match at all: unchanged
        assertEquals("9601", DialPlanUtils.getExtensionApplyingDialPlan("9601"));
        assertEquals("93011", DialPlanUtils.getExtensionApplyingDialPlan("93011"));
        assertEquals("1002", DialPlanUtils.getExtensionApplyingDialPlan("1002"));
    }

    /** A database of version 5 gets the table of the buddies' contact links when it is upgraded. */
    @Test
    public void upgradeFromVersionFiveAddsTheBuddyTrackerTable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The table is dropped and the stored version set back to 5 so that the next helper sees
        // an older database and runs its upgrade path, which has to create buddy_list_tracker
        // again.
        DatabaseHelper old = new DatabaseHelper(app);
        old.getWritableDatabase().execSQL("DROP TABLE buddy_list_tracker");
        old.getWritableDatabase().setVersion(5);
        // The old helper is closed so that the new one opens the database itself and reads version
        // 5.
        old.close();
        DatabaseHelper upgraded = new DatabaseHelper(app);
        // The insert reports one changed row only if the upgrade has recreated the table with the
        // contact_id and jid columns.
        assertEquals(1, upgraded.getBuddyListTrackerDataModelDao().executeRaw(
                "INSERT INTO buddy_list_tracker (contact_id, jid) VALUES ('7', '1002@localhost')"));
        upgraded.close();
    }

    /** The messaging database keeps an account's identity with the bytes of its certificate. */
    @Test
    public void anIdentityIsStoredWithItsCertificate() throws Exception {
        DatabaseHelperM db = new DatabaseHelperM(RuntimeEnvironment.getApplication());
        AccountDataModel account = new AccountDataModel("uuid-1001", "1001", "localhost", "secret", 0, "", "", "",
                "1001", "localhost", 5222, "online", "");
        // The account is stored first because the identity row below is created with a reference
        // to it.
        db.getmAccountDao().createOrUpdate(account);
        db.getmIdentitiesDao().create(new IdentitiesDataModel(account, "1001", 1, "fingerprint",
                new byte[]{48, -126, 1}, "trusted", 1, 0, "key"));
        // Reading the identity back must return exactly the three bytes written, including the
        // negative one, so the certificate is stored as raw bytes.
        assertArrayEquals(new byte[]{48, -126, 1}, db.getmIdentitiesDao().queryForAll().get(0).getCertificate());
        db.close();
    }

    /**
     * Builds a history row of the call communication type; category and status are passed through
     * as plain ints, and time goes into the start timer.
     */
    static RecentDataModel call(String number, String group, int category, int status, long time) {
        RecentDataModel r = new RecentDataModel();
        r.setDestination_phone_number(number);
        r.setGroup_by_data(group);
        r.setCommunication_type(DatabaseFieldConstants.RECENT.COMMUNICATION_TYPE_CODE.CALL.getValue());
        r.setCommunication_type_category(category);
        r.setMessage_status(status);
        r.setStart_timer(time);
        return r;
    }

    /**
     * Keeps only the rows of one group, because the shared history can hold rows left by earlier
     * runs.
     */
    static List<RecentDataModel> inGroup(List<RecentDataModel> list, String group) {
        List<RecentDataModel> out = new java.util.ArrayList<>();
        for (RecentDataModel r : list) {
            if (group.equals(r.getGroup_by_data())) {
                out.add(r);
            }
        }
        return out;
    }

    @Test
    public void callHistoryListsMissedCallsAndMarksThemSeen() {
        DatabaseObjectInitiator db = SdkCore.getDatabaseObjectInitiator();
        int seen = DatabaseFieldConstants.RECENT.CALL_STATUS_CODE.SEEN.getValue();
        int unseen = DatabaseFieldConstants.RECENT.CALL_STATUS_CODE.UNSEEN.getValue();
        // the SDK's database outlives one test (its managers are process-wide): one group per run
        String group = "History" + System.nanoTime();
        db.recentDAOManager.create(call("1002", group, 1, seen, 100));
        db.recentDAOManager.create(call("1003", group, 2, seen, 200));
        db.recentDAOManager.create(call("1004", group, 3, unseen, 300));
        // Four rows are written, but the list is expected to hold three entries with 1004 first,
        // so the two calls to 1004 form one entry and the newest calls come first. The missed-call
        // list has one entry, while the missed count for 1004 is two.
        db.recentDAOManager.create(call("1004", group, 3, unseen, 400));

        List<RecentDataModel> all = inGroup(db.recentDAOManager.getRecentList(), group);
        assertEquals(3, all.size());
        assertEquals("1004", all.get(0).getDestination_phone_number());
        assertEquals(1, inGroup(db.recentDAOManager.getRecentListMissedCall(), group).size());
        assertEquals(2, db.recentDAOManager.getMissCallCountForPlayStore("1004", group));

        // Only the number is passed, and afterwards the unseen count for 1004 in this group drops
        // from 2 to 0.
        db.recentDAOManager.updateMissCallStatus("1004");
        assertEquals(0, db.recentDAOManager.getMissCallCountForPlayStore("1004", group));

        // Deleting by phone string removes both 1004 rows, which leaves the 1002 and 1003 entries.
        db.recentDAOManager.deleteByColumn(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue(), "1004", group);
        assertEquals(2, inGroup(db.recentDAOManager.getRecentList(), group).size());
    }

    @Test
    public void favouritesAreKeptPerContact() {
        DatabaseObjectInitiator db = SdkCore.getDatabaseObjectInitiator();
        // The count is taken first because favourites from other tests may already be stored.
        int before = db.contactFavoriteDAOManager.getAllFavoriteContacts().size();
        // The favourite is keyed by contact id "12", with "1002" as its default phone; the same id
        // is used to look it up and, after deletion, to find nothing.
        db.contactFavoriteDAOManager.create(new ContactFavoriteDataModel("12", "1002"));
        ContactFavoriteDataModel favourite = db.contactFavoriteDAOManager.getFavoriteContactbyID("12");
        assertEquals("1002", favourite.getDefault_phone());
        assertEquals(before + 1, db.contactFavoriteDAOManager.getAllFavoriteContacts().size());
        db.contactFavoriteDAOManager.delete(favourite);
        assertEquals(null, db.contactFavoriteDAOManager.getFavoriteContactbyID("12"));
    }

    @Test
    public void soundManagerFollowsTheRingerModeAndTheCall() {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SoundManager sound = SdkCore.getSoundManager();

        // With the ringer on vibrate, an incoming call is expected to put the audio mode to
        // ringtone and start the vibrator, and stopRingTone to stop it.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        sound.ringModeConfiguration(1, SIPCallState.IN_COMING_CALL, SIPCallState.IN_COMING_CALL, false);
        sound.setAudioManagerMode(SIPCallState.IN_COMING_CALL);
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        sound.stopRingTone();
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // In a call the mode becomes in-communication and the speaker can be turned on; the DTMF
        // tone is played without a check, and moving to DISCONNECTED must reset both the mode to
        // normal and the speaker to off.
        sound.setAudioManagerMode(SIPCallState.IN_CALL);
        sound.setPhoneSpeakerState(true);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        sound.startDTMFKeyTone("5");
        sound.setAudioManagerMode(SIPCallState.DISCONNECTED);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }
}
