package com.sb.app.profile;

import com.sb.app.application.AppCoreInstances;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.sipmanager.SIPRegistrationStatus;
import com.sb.sdk.sipmanager.VoipProtocol;

import org.robolectric.shadows.ShadowLog;

/**
 * The app's side of the VoIP tests: the app booted (VoipService starts the engine), a profile stored
 * and turned into a live account the way VoipService's profileDataModelToAccount does, then added and
 * registered through SIPAccountManager.
 */
final class Voip {

    private Voip() {
    }

    static AndroidHost boot() {
        ShadowLog.stream = System.out;
        return new AndroidHost();
    }

    static SIPAccountManager sam() {
        return AppCoreInstances.getSIPAccountManager();
    }

    /** A stored, enabled profile. */
    static ProfileDataModel profile(ProfileType type, String ext, String password, String domain) {
        ProfileDataModel p = new ProfileDataModel("P" + ext, true, type, ext, password, domain, "5060",
                false, false, false, false, true, SipProfileType.ONLINE_DEFAULT, false);
        SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(p);
        return p;
    }

    static Account account(ProfileDataModel p) {
        Account a = new Account();
        a.setId(p.getId());
        a.setAccountName(p.getProfile_name());
        a.setExtension(p.getExtension());
        a.setPassword(p.getPassword());
        a.setDomain(p.getServer_address());
        a.setPort(p.getServer_port());
        a.setProtocol(p.getProfile_type() == ProfileType.IAX ? VoipProtocol.IAX : VoipProtocol.SIP);
        return a;
    }

    /** Adds the profile's account and registers it; returns the live account once the status is reached. */
    static Account addAndRegister(AndroidHost host, ProfileDataModel p, SIPRegistrationStatus expected) throws Exception {
        sam().addAccount(account(p));
        sam().registerAccount(p.getId());
        Account live = sam().getAccount(p.getId());
        awaitStatus(host, live, expected);
        return live;
    }

    static void awaitStatus(AndroidHost host, final Account live, final SIPRegistrationStatus expected) {
        host.await(live.getExtension() + " " + expected, 15000, () -> live.getStatus() == expected);
    }

    /** The profile becomes the default one, as the profile list does it. */
    static void makeDefault(int id) throws Exception {
        SdkCore.getSdkSharedPreference().setDefaultAccountId(id);
        sam().setDefaultAccount(id);
    }
}
