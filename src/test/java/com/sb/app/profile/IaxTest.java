/*
 * Tests IAX2 accounts and calls through the app's account manager, reached via Voip.sam(), and
 * through SIPManager, against an IaxPeer run inside the test. The peer is static, so it is created
 * and started once and then shared by every test in the class, while setUp boots a new host before
 * each test. Each step is checked on both sides: the app's state is polled through host.await, and
 * the peer's state through its own await methods. The helpers registered, callAnswered, awaitState
 * and awaitEnded bring an account or call to a known state for the tests.
 */
package com.sb.app.profile;

import com.sb.app.call.CallModel;
import com.sb.host.AndroidHost;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.sipmanager.SIPCallInfo;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.sipmanager.SIPManager;
import com.sb.sdk.sipmanager.SIPRegistrationStatus;
import com.sb.stubs.iax.IaxPeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * IAX2 accounts and calls through SIPAccountManager and SIPManager with an IAX profile, against the
 * IAX2 peer on 127.0.0.1:4569 (users 2001 and 2002, password "pw").
 */
@RunWith(RobolectricTestRunner.class)
public class IaxTest {

    /**
     * Static, so it outlives a single test; setUp builds it only when it is still null.
     */
    private static IaxPeer server;
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        // A fresh host for every test.
        host = Voip.boot();
        if (server == null) {
            server = new IaxPeer();
            server.addUser("2001", "pw");
            server.addUser("2002", "pw");
            server.start();
        }
    }

    /** The IAX profile 2001, registered and the default account. */
    private ProfileDataModel registered() throws Exception {
        ProfileDataModel p = Voip.profile(ProfileType.IAX, "2001", "pw", "127.0.0.1");
        // Registration is skipped if SIPManager already has the account registered, for example
        // from an earlier test.
        if (!SIPManager.getInstance().isRegistered(p.getId())) {
            Voip.addAndRegister(host, p, SIPRegistrationStatus.REGISTERED);
        }
        // Making 2001 the default account means makeCall in callAnswered goes out through it.
        Voip.makeDefault(p.getId());
        // Confirms the registration on the server side as well, within 5 seconds.
        assertTrue(server.awaitRegistered("2001", true, 5000));
        return p;
    }

    private CallModel awaitState(final int callId, final SIPCallState state) {
        host.await("call " + callId + " " + state, 10000,
                () -> Voip.sam().isCallExist(callId) && Voip.sam().getCallModel(callId).getState() == state);
        return Voip.sam().getCallModel(callId);
    }

    private void awaitEnded(final int callId) {
        host.await("call " + callId + " ended", 10000, () -> !Voip.sam().isCallExist(callId));
    }

    /** Calls the number through the default (IAX) account; the peer answers. */
    private int callAnswered(String number) {
        Voip.sam().makeCall(number);
        // The call counts as up only when it is the single call and is IN_CALL.
        host.await("call up", 10000, () -> Voip.sam().getTotalCalls() == 1
                && Voip.sam().getCallModels().get(0).getState() == SIPCallState.IN_CALL);
        // The peer's newest call must be answered and must carry the dialed number.
        int peerCall = server.lastCall();
        assertEquals(IaxPeer.State.ANSWERED, server.getState(peerCall));
        assertEquals(number, server.getCalledNumber(peerCall));
        // Returns the app's call ID, which is separate from the peer's call number.
        return Voip.sam().getCallModels().get(0).getCallId();
    }

    @Test
    public void registersAndAWrongPasswordIsRefused() throws Exception {
        ProfileDataModel p = registered();
        assertTrue(Voip.sam().getAccount(p.getId()).isRegistered());

        // User 2002 with a wrong password must end as NOT_REGISTERED in the app and as not
        // registered on the server.
        ProfileDataModel wrong = Voip.profile(ProfileType.IAX, "2002", "nope", "127.0.0.1");
        Voip.sam().addAccount(Voip.account(wrong));
        Voip.sam().registerAccount(wrong.getId());
        host.await("refused", 5000, () -> SIPManager.getInstance().getAccountByUserAccountId(wrong.getId())
                .getRegistrationStatus() == SIPRegistrationStatus.NOT_REGISTERED);
        assertFalse(server.isRegistered("2002"));
        assertFalse(Voip.sam().getAccount(wrong.getId()).isRegistered());
        // Removed so the failed account does not stay behind.
        Voip.sam().removeAccount(wrong.getId());
    }

    @Test
    public void unregisterUpdateAndRemove() throws Exception {
        ProfileDataModel p = Voip.profile(ProfileType.IAX, "2002", "pw", "127.0.0.1");
        // The returned account object is the one whose status is awaited below.
        Account live = Voip.addAndRegister(host, p, SIPRegistrationStatus.REGISTERED);
        assertTrue(server.awaitRegistered("2002", true, 5000));

        Voip.sam().unRegisterAccount(p.getId());
        assertTrue(server.awaitRegistered("2002", false, 5000));
        Voip.awaitStatus(host, live, SIPRegistrationStatus.NOT_REGISTERED);

        Voip.sam().registerAccount(p.getId());
        Voip.awaitStatus(host, live, SIPRegistrationStatus.REGISTERED);
        // Updating a registered account makes the server see it unregister and then register
        // again, in that order.
        Voip.sam().updateAccount(Voip.account(p));
        assertTrue(server.awaitRegistered("2002", false, 5000));
        assertTrue(server.awaitRegistered("2002", true, 5000));
        Voip.awaitStatus(host, live, SIPRegistrationStatus.REGISTERED);

        Voip.sam().removeAccount(p.getId());
        assertTrue(server.awaitRegistered("2002", false, 5000));
        assertFalse(SIPManager.getInstance().isAccountExist(p.getId()));
        // Passes either when no accounts remain at all or when this ID is no longer listed.
        host.await("account gone", 5000, () -> !Voip.sam().isAccountExist() || !hasAccount(p.getId()));
    }

    /**
     * Linear scan of the account list by ID.
     */
    private static boolean hasAccount(int id) {
        for (Account account : Voip.sam().getAccounts()) {
            if (account.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void outgoingCallIsAnsweredAndHungUp() throws Exception {
        registered();
        int id = callAnswered("3000");
        Voip.sam().hangupCall(id);
        awaitEnded(id);
        assertTrue(server.awaitState(server.lastCall(), IaxPeer.State.HUNGUP, 5000));
    }

    @Test
    public void incomingCallIsAnswered() throws Exception {
        registered();
        // The server calls 2001 from 3000 with the name "Front Desk"; the app must report 3000 as
        // the extension.
        int peerCall = server.callIn("2001", "3000", "Front Desk");
        host.await("incoming", 10000, () -> Voip.sam().getTotalCalls() == 1);
        CallModel model = Voip.sam().getCallModels().get(0);
        assertEquals(SIPCallState.IN_COMING_CALL, model.getState());
        assertEquals("3000", model.getExtension());
        Voip.sam().answerCall(model.getCallId());
        awaitState(model.getCallId(), SIPCallState.IN_CALL);
        assertTrue(server.awaitState(peerCall, IaxPeer.State.ANSWERED, 5000));
        // A hangup from the server side must end the call in the app too.
        server.hangup(peerCall);
        awaitEnded(model.getCallId());
    }

    @Test
    public void holdResumeMuteAndDtmf() throws Exception {
        registered();
        final int id = callAnswered("3000");
        final int peerCall = server.lastCall();

        Voip.sam().holdCall(id);
        // Hold is confirmed on both sides: held on the server and flagged in the app's call model.
        host.await("held", 5000, () -> server.isHeld(peerCall) && Voip.sam().getCallModel(id).isHoldStatus());
        Voip.sam().unHoldCall(id);
        host.await("resumed", 5000, () -> !server.isHeld(peerCall) && !Voip.sam().getCallModel(id).isHoldStatus());

        SIPCallInfo call = SIPManager.getInstance().getActiveCall();
        assertNotNull(call.getIaxCall().getMedia());
        Voip.sam().muteCall(true);
        // Muting sets the media's transmit level to exactly 0 and unmuting sets it back to 1; the
        // delta is 0.
        assertEquals(0f, call.getIaxCall().getMedia().getTxLevel(), 0f);
        Voip.sam().muteCall(false);
        assertEquals(1f, call.getIaxCall().getMedia().getTxLevel(), 0f);

        Voip.sam().sendOutBandDTMF("4", id);
        Voip.sam().sendOutBandDTMF("#", id);
        // Out-of-band digits reach the server in order and build up there as "4#".
        host.await("digits", 5000, () -> "4#".equals(server.getDtmf(peerCall)));

        Voip.sam().hangupCall(id);
        awaitEnded(id);
    }

    @Test
    public void transferHandsTheCallToTheNumber() throws Exception {
        ProfileDataModel p = registered();
        int id = callAnswered("3000");
        int peerCall = server.lastCall();
        // No transfer target exists before the transfer; afterwards the server's call is hung up
        // with target 3001.
        assertNull(server.getTransferTarget(peerCall));
        Voip.sam().transferCall("3001", id, p.getId());
        assertTrue(server.awaitState(peerCall, IaxPeer.State.HUNGUP, 5000));
        assertEquals("3001", server.getTransferTarget(peerCall));
        awaitEnded(id);
    }
}
