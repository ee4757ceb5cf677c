/*
 * Places and controls calls from the app's account 1001 to far-end SipPeer phones, through the
 * account manager from Voip.sam. Each step is followed by polling: awaitState and awaitEnded wait
 * on the app's CallModel, and the peer's own waitFor methods check the far side. setUp runs before
 * every test: it boots the host, stores a dial plan, registers 1001 only when SIPManager does not
 * already report it registered, makes it the default and starts peer 1002. tearDown stops 1002,
 * and also 1003 when a test started it. Call ids are found by the new CallModel's position in the
 * manager's list, so the helpers count calls before acting.
 */
package com.sb.app.profile;

import com.sb.app.call.CallModel;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.sipmanager.CallStatistics;
import com.sb.sdk.sipmanager.SIPCallInfo;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.sipmanager.SIPCodecName;
import com.sb.sdk.sipmanager.SIPCodecParam;
import com.sb.sdk.sipmanager.SIPManager;
import com.sb.sdk.sipmanager.SIPRegistrationStatus;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIP;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;
import com.sb.sdk.sipmanager.sipstack.sbsua_call_media_status;
import com.sb.stubs.sip.SipPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * SIP calls through SIPAccountManager and SIPManager, between the app's 1001 (the default account)
 * and far-end phones 1002 and 1003 on Kamailio.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

    /**
     * The default account's id, set in setUp and passed to transferCall.
     */
    private static int accountId;
    private AndroidHost host;
    private SipPeer peer;
    /**
     * Second far-end phone 1003; only the transfer and two-call tests create it, so tearDown stops
     * it only when set.
     */
    private SipPeer third;

    @Before
    public void setUp() throws Exception {
        host = Voip.boot();
        // each test has a new database and settings; the engine and its accounts live on
        ProfileDataModel p = Voip.profile(ProfileType.SIP, "1001", "secret", "127.0.0.1");
        // the dial plan: 9 and four digits go out without the 9
        SdkCore.getDatabaseObjectInitiator().dialPlanDAOManager.create(new DialPlanDataModel(p, "out", "9xxxx", "9", "", 0));
        // Registration is skipped when SIPManager still reports 1001 registered, since the engine
        // outlives a single test.
        if (!SIPManager.getInstance().isRegistered(p.getId())) {
            Voip.addAndRegister(host, p, SIPRegistrationStatus.REGISTERED);
        }
        // 1001 is made the default on every run, since each test starts with new settings.
        Voip.makeDefault(p.getId());
        accountId = p.getId();
        peer = new SipPeer("1002", "secret");
        // Peer 1002 must start within 5 s, or the test fails in setUp.
        assertTrue(peer.start(5000));
    }

    @After
    public void tearDown() {
        peer.stop();
        if (third != null) {
            third.stop();
        }
    }

    private CallModel awaitState(final int callId, final SIPCallState state) {
        // Waits up to 10 s; isCallExist is checked first, so getCallModel is asked only for an id
        // that exists.
        host.await("call " + callId + " " + state, 10000,
                () -> Voip.sam().isCallExist(callId) && Voip.sam().getCallModel(callId).getState() == state);
        // Returns the model after the wait, for callers that inspect it.
        return Voip.sam().getCallModel(callId);
    }

    private void awaitEnded(final int callId) {
        // A call counts as ended once the manager no longer lists its id.
        host.await("call " + callId + " ended", 10000, () -> !Voip.sam().isCallExist(callId));
    }

    /** Dials the number from the dial pad's path; returns the new call's id. */
    private int dial(String number) {
        int before = Voip.sam().getTotalCalls();
        Voip.sam().makeCall(number);
        // The count must grow by exactly one; the new call sits at index before, for example index
        // 0 when no call existed.
        assertEquals(before + 1, Voip.sam().getTotalCalls());
        return Voip.sam().getCallModels().get(before).getCallId();
    }

    private int callAnswered(SipPeer to) throws Exception {
        // Dials the peer's own extension, which needs no dial plan rule.
        int id = dial(to.getExtension());
        awaitState(id, SIPCallState.IN_CALL);
        // The far side must confirm the dialog too, not only the app's model.
        assertTrue(to.waitForState(sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED, 5000));
        return id;
    }

    private int incoming(SipPeer from) throws Exception {
        int before = Voip.sam().getTotalCalls();
        from.call("1001");
        // Waits for the manager to list one more call, at index before, after the peer calls 1001.
        host.await("incoming call", 10000, () -> Voip.sam().getTotalCalls() == before + 1);
        CallModel model = Voip.sam().getCallModels().get(before);
        assertEquals(SIPCallState.IN_COMING_CALL, model.getState());
        // The incoming model must carry the caller's extension and still be ringing.
        assertEquals(from.getExtension(), model.getExtension());
        return model.getCallId();
    }

    @Test
    public void outgoingCallGoesThroughTheDialPlanRingsAndHangsUp() throws Exception {
        // RING mode keeps the peer ringing until answer is called, so REMOTE_RINGING can be seen.
        peer.setMode(SipPeer.Mode.RING);
        // 91002 matches the 9xxxx rule; the model keeps the dialed 91002 while peer 1002 rings, so
        // the 9 is dropped only on the way out.
        int id = dial("91002");
        assertEquals(SIPCallState.CALLING, Voip.sam().getCallModel(id).getState());
        assertEquals("91002", Voip.sam().getCallModel(id).getExtension());
        awaitState(id, SIPCallState.REMOTE_RINGING);
        peer.answer();
        awaitState(id, SIPCallState.IN_CALL);
        assertTrue(peer.waitForState(sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED, 5000));

        Voip.sam().hangupCall(id);
        awaitEnded(id);
        assertTrue(peer.waitForState(sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED, 5000));
    }

    @Test
    public void incomingCallIsAnsweredAndTheNextOneRejected() throws Exception {
        int id = incoming(peer);
        Voip.sam().answerCall(id);
        awaitState(id, SIPCallState.IN_CALL);
        assertTrue(peer.waitForState(sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED, 5000));
        // This time the far end hangs up, and the app's call must end as well.
        peer.hangup();
        awaitEnded(id);

        int rejected = incoming(peer);
        Voip.sam().rejectCall(rejected);
        awaitEnded(rejected);
        assertTrue(peer.waitForState(sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED, 5000));
        // Rejecting answers the caller with 486 Busy Here.
        assertEquals(sbsip_status_code.SBSIP_SC_BUSY_HERE, peer.getLastStatusCode());
    }

    @Test
    public void holdResumeMuteAndDtmfOnACall() throws Exception {
        int id = callAnswered(peer);

        // Hold shows in the model's flag and as remote hold at the peer's media.
        Voip.sam().holdCall(id);
        host.await("held", 5000, () -> Voip.sam().getCallModel(id).isHoldStatus());
        assertTrue(peer.waitForMediaStatus(sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD, 5000));
        Voip.sam().unHoldCall(id);
        host.await("resumed", 5000, () -> !Voip.sam().getCallModel(id).isHoldStatus());
        assertTrue(peer.waitForMediaStatus(sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE, 5000));

        Voip.sam().muteCall(true);
        // Mute sets the capture device's transmit level to 0 and unmute back to 1, compared with
        // zero tolerance.
        assertEquals(0f, SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().getTxLevel(), 0f);
        Voip.sam().muteCall(false);
        assertEquals(1f, SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().getTxLevel(), 0f);

        for (String digit : new String[]{"1", "2", "#"}) {
            // Each digit goes out-of-band on the call; the peer must collect "12#" in order within
            // 5 s.
            Voip.sam().sendOutBandDTMF(digit, id);
        }
        assertTrue(peer.getDigits(), peer.waitForDigits("12#", 5000));
        Voip.sam().hangupCall(id);
        awaitEnded(id);
    }

    @Test
    public void transferSendsReferAndReportsProgressAndResult() throws Exception {
        third = new SipPeer("1003", "secret");
        assertTrue(third.start(5000));
        third.setMode(SipPeer.Mode.RING);
        int id = callAnswered(peer);
        final SIPCallInfo call = SIPManager.getInstance().getActiveCall();
        // Transfers the active call to 1003 using the default account's id.
        Voip.sam().transferCall("1003", id, accountId);
        // The call reads TRANSFERRING while 1003 is still ringing, its dialog early.
        host.await("transferring while 1003 rings", 10000, () -> call.getState() == SIPCallState.TRANSFERRING
                && third.getState() == sbsip_inv_state.SBSIP_INV_STATE_EARLY);
        third.answer();
        // After 1003 answers, the transferred call reports TRANSFER_SUCCESS.
        host.await("transfer result", 10000, () -> call.getState() == SIPCallState.TRANSFER_SUCCESS);
        assertTrue(third.waitForState(sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED, 5000));
        // 1003's remote party is 1002, so the REFER made peer 1002 call 1003.
        assertTrue(third.getRemoteUri(), third.getRemoteUri().contains("1002"));
        Voip.sam().hangupCall(id);
        awaitEnded(id);
        third.hangup();
    }

    @Test
    public void twoCallsSwapMergeAndSplit() throws Exception {
        third = new SipPeer("1003", "secret");
        assertTrue(third.start(5000));
        int first = callAnswered(peer);
        int second = callAnswered(third);
        // Answering the second call puts the first on hold and marks it as one of two calls.
        host.await("first held", 5000, () -> Voip.sam().getCallModel(first).isHoldStatus());
        assertTrue(Voip.sam().getCallModel(second).isActiveCall());
        assertTrue(Voip.sam().getCallModel(first).isDualCall());

        // Swapping makes the first call active and holds the second.
        Voip.sam().swapCalls();
        host.await("swapped", 5000, () -> Voip.sam().getCallModel(first).isActiveCall()
                && !Voip.sam().getCallModel(first).isHoldStatus() && Voip.sam().getCallModel(second).isHoldStatus());

        Voip.sam().mergeCalls();
        // Merging joins both calls, and neither side stays held, so both peers' media is active.
        host.await("merged", 5000, () -> Voip.sam().getCallModel(first).isMerged()
                && !Voip.sam().getCallModel(second).isHoldStatus());
        assertTrue(peer.waitForMediaStatus(sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE, 5000));
        assertTrue(third.waitForMediaStatus(sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE, 5000));

        Voip.sam().splitCalls();
        // Splitting clears the merged flag on the first call.
        host.await("split", 5000, () -> !Voip.sam().getCallModel(first).isMerged());

        Voip.sam().hangupCall(first);
        Voip.sam().hangupCall(second);
        awaitEnded(first);
        awaitEnded(second);
    }

    @Test
    public void codecPriorityDecidesTheNextCallsCodecAndItsStatisticsShowIt() throws Exception {
        // Priority 250 for G.711 A-law makes the next call negotiate PCMA/8000/1 at the peer,
        // which the call statistics name "G.711 A-Law 8kHz".
        Voip.sam().updateCodec(new SIPCodecParam(SIPCodecName.G711a, (short) 250));
        int id = callAnswered(peer);
        assertEquals("PCMA/8000/1", peer.getCodec());

        CallStatistics statistics = Voip.sam().getCallStatistics(id);
        assertEquals("G.711 A-Law 8kHz", statistics.getCodec());
        // The statistics' remote peer names extension 1002.
        assertTrue(statistics.getRemotePeer(), statistics.getRemotePeer().contains("1002"));
        Voip.sam().hangupCall(id);
        awaitEnded(id);
    }
}
