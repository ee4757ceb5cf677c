package com.sb.app.profile;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.sb.app.application.VoipService;
import com.sb.host.AndroidHost;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.sipmanager.SIPManager;
import com.sb.sdk.sipmanager.SIPRegistrationStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * SIP accounts through SIPAccountManager and SIPManager as VoipService joins them, against Kamailio
 * on 127.0.0.1:5060: the engine's start, register, unregister, update, remove, the default account
 * and the periodic re-registration.
 */
@RunWith(RobolectricTestRunner.class)
public class SipAccountTest {

    @Test
    public void engineStartsWithTheLicenceAndAnAccountRegisters() throws Exception {
        AndroidHost host = Voip.boot();
        // Boot alone leaves the licence verified and the stack initialized before any account
        // exists.
        assertTrue(SdkCore.getLicenseManager().isVerified());
        assertTrue(SIPManager.getInstance().isStackInitialized());

        ProfileDataModel p = Voip.profile(ProfileType.SIP, "1001", "secret", "127.0.0.1");
        Account live = Voip.addAndRegister(host, p, SIPRegistrationStatus.REGISTERED);
        assertTrue(live.isRegistered());
        // The account object and SIPManager agree on the registration for the profile's id.
        assertTrue(SIPManager.getInstance().isRegistered(p.getId()));

        Voip.sam().unRegisterAccount(p.getId());
        // Unregistering is asynchronous, so the status is polled before it is checked.
        Voip.awaitStatus(host, live, SIPRegistrationStatus.NOT_REGISTERED);
        assertFalse(live.isRegistered());
    }

    /** An account with ZRTP on but no zid file has no ZRTP leg; an account listed after it still registers. */
    @Test
    public void anAccountAfterOneWithZrtpButNoZidFileRegisters() throws Exception {
        AndroidHost host = Voip.boot();
        Account zrtp = Voip.account(Voip.profile(ProfileType.SIP, "1003", "secret", "127.0.0.1"));
        zrtp.setUseZRTP(true);
        // ZRTP on with an empty zid path is the case under test; this account is added but never
        // registered.
        zrtp.setZidFilePath("");
        Voip.sam().addAccount(zrtp);
        ProfileDataModel p = Voip.profile(ProfileType.SIP, "1001", "secret", "127.0.0.1");
        assertTrue(Voip.addAndRegister(host, p, SIPRegistrationStatus.REGISTERED).isRegistered());
    }

    @Test
    public void wrongPasswordIsUnauthorizedUntilTheUpdateGivesTheRightOne() throws Exception {
        AndroidHost host = Voip.boot();
        ProfileDataModel p = Voip.profile(ProfileType.SIP, "1003", "wrong", "127.0.0.1");
        // A wrong password for 1003 ends in UNAUTHORIZED, a rejection from the server rather than
        // a timeout.
        Account live = Voip.addAndRegister(host, p, SIPRegistrationStatus.UNAUTHORIZED);
        assertFalse(live.isRegistered());

        // A fresh Account built from the same profile carries the new password; the old live
        // object is what reaches REGISTERED, so the update acts on the existing account.
        Account edited = Voip.account(p);
        edited.setPassword("secret");
        Voip.sam().updateAccount(edited);
        Voip.awaitStatus(host, live, SIPRegistrationStatus.REGISTERED);
        assertEquals("secret", SIPManager.getInstance().getAccountByUserAccountId(p.getId()).getPassword());
    }

    @Test
    public void removedAccountLeavesBothListsAndTheDefaultMoves() throws Exception {
        AndroidHost host = Voip.boot();
        ProfileDataModel a = Voip.profile(ProfileType.SIP, "1001", "secret", "127.0.0.1");
        ProfileDataModel b = Voip.profile(ProfileType.SIP, "1003", "secret", "127.0.0.1");
        // Both accounts are added without registering; setting the default and removing need no
        // registration.
        Voip.sam().addAccount(Voip.account(a));
        Voip.sam().addAccount(Voip.account(b));

        Voip.makeDefault(a.getId());
        assertEquals(a.getId(), SIPManager.getInstance().getDefaultAccountId());
        Voip.makeDefault(b.getId());
        assertEquals(b.getId(), SIPManager.getInstance().getDefaultAccountId());
        assertTrue(Voip.sam().getAccount(b.getId()).isDefault());
        // Making b the default clears a's flag, so the second makeDefault moves the default rather
        // than adding one.
        assertFalse(Voip.sam().getAccount(a.getId()).isDefault());

        Voip.sam().removeAccount(a.getId());
        // After removal SIPManager no longer knows a, while b is untouched.
        assertFalse(SIPManager.getInstance().isAccountExist(a.getId()));
        assertTrue(SIPManager.getInstance().isAccountExist(b.getId()));
        try {
            // For a removed id getAccount throws NullPointerException, which the test takes as
            // absent; a normal return fails the test.
            Voip.sam().getAccount(a.getId());
            throw new AssertionError("account still listed");
        } catch (NullPointerException expected) {
            // no such account any more
        }
    }

    /**
     * A registrar that does not answer leaves the account timed out; the SIPJob the engine's start
     * scheduled registers it again, and this time the registrar answers.
     */
    @Test
    public void timedOutAccountRegistersAgainWhenTheSipJobRuns() throws Exception {
        AndroidHost host = Voip.boot();
        // A socket on a free loopback port plays a registrar that leaves the first REGISTER
        // unanswered; try-with-resources closes it.
        try (DatagramSocket registrar = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            // Each receive waits at most 10 s, so a missing REGISTER fails the test instead of
            // hanging.
            registrar.setSoTimeout(10000);
            ProfileDataModel p = Voip.profile(ProfileType.SIP, "1001", "secret", "127.0.0.1:" + registrar.getLocalPort());
            Voip.sam().addAccount(Voip.account(p));
            Voip.sam().registerAccount(p.getId());
            DatagramPacket first = new DatagramPacket(new byte[4096], 4096);
            // Blocks until the first REGISTER arrives, showing the account sent to this socket's
            // port.
            registrar.receive(first);
            Account live = Voip.sam().getAccount(p.getId());
            Voip.awaitStatus(host, live, SIPRegistrationStatus.REQUEST_TIMEOUT);
            // Retransmissions of the first REGISTER are discarded, so the next receive sees the
            // one the job sends.
            drain(registrar);

            // The first request tagged SIPJob is taken and must be periodic.
            JobRequest request = JobManager.instance().getAllJobRequestsForTag("SIPJob").iterator().next();
            assertTrue(request.isPeriodic());
            // JobProxy.Common runs the request now, with the VoipService as its context, instead
            // of waiting for its period.
            JobProxy.Common scheduler = new JobProxy.Common(host.service(VoipService.class), new JobCat("SIPJob"), request.getJobId());
            // The job run must report SUCCESS before its REGISTER is awaited.
            assertEquals(Job.Result.SUCCESS, scheduler.executeJobRequest(scheduler.getPendingRequest(true, true), null));

            DatagramPacket again = new DatagramPacket(new byte[4096], 4096);
            registrar.receive(again);
            // The datagram's bytes up to its length are read as UTF-8 text, which must start a new
            // REGISTER.
            String register = new String(again.getData(), 0, again.getLength(), StandardCharsets.UTF_8);
            assertTrue(register, register.startsWith("REGISTER "));
            // The 200 OK goes back to the sender's address, which moves the account from
            // REQUEST_TIMEOUT to REGISTERED.
            registrar.send(new DatagramPacket(ok(register), ok(register).length, again.getSocketAddress()));
            Voip.awaitStatus(host, live, SIPRegistrationStatus.REGISTERED);
        }
    }

    /** Drops the retransmissions of the unanswered REGISTER. */
    private static void drain(DatagramSocket socket) throws Exception {
        // Each receive within 300 ms discards one retransmission; the first 300 ms of silence ends
        // the loop through SocketTimeoutException, and the 10 s timeout is restored.
        socket.setSoTimeout(300);
        try {
            while (true) {
                socket.receive(new DatagramPacket(new byte[4096], 4096));
            }
        } catch (java.net.SocketTimeoutException done) {
            socket.setSoTimeout(10000);
        }
    }

    /** The registrar's 200 OK to a REGISTER: its dialog headers copied, the To given a tag. */
    private static byte[] ok(String request) {
        StringBuilder ok = new StringBuilder("SIP/2.0 200 OK\r\n");
        for (String line : request.split("\r\n")) {
            String name = line.contains(":") ? line.substring(0, line.indexOf(':')).trim().toLowerCase() : "";
            if (name.equals("via") || name.equals("from") || name.equals("call-id") || name.equals("cseq")
                    || name.equals("contact")) {
                ok.append(line).append("\r\n");
            } else if (name.equals("to")) {
                // The To header is copied with ";tag=reg1" added, the only header changed.
                ok.append(line).append(";tag=reg1\r\n");
            }
        }
        // Expires 300 grants a 300-second registration; Content-Length 0 and the blank line end
        // the message.
        ok.append("Expires: 300\r\nContent-Length: 0\r\n\r\n");
        return ok.toString().getBytes(StandardCharsets.UTF_8);
    }
}
