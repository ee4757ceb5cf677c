/*
 * Runs an IAX2 client over a single UDP socket, keeping one Friend per account id and passing
 * every received datagram to the Friend that owns the call. The constructor opens the socket and
 * starts a high-priority thread that runs run(). register and unregister add, replace and remove
 * Friend entries in the shared _friends table. run() splits datagrams into full, mini and meta
 * frames and finds the target Friend through several lookups, while send() writes outgoing frames
 * through the same socket. stop() sets _done, closes the socket so the blocked receive returns,
 * and then waits for the thread to end.
 */
package com.sb.sdk.sipmanager.iaxstack;

import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sb.sdk.sipmanager.iaxstack.protocol.Binder;
import com.sb.sdk.sipmanager.iaxstack.protocol.Call;
import com.sb.sdk.sipmanager.iaxstack.protocol.Frame;
import com.sb.sdk.sipmanager.iaxstack.protocol.Friend;
import com.sb.sdk.sipmanager.iaxstack.protocol.FullFrame;
import com.sb.sdk.sipmanager.iaxstack.protocol.Iax2EventListener;
import com.sb.sdk.sipmanager.iaxstack.protocol.IaxAccountState;
import com.sb.sdk.sipmanager.iaxstack.protocol.MetaFrame;
import com.sb.sdk.sipmanager.iaxstack.protocol.MiniFrame;
import com.sb.sdk.sipmanager.iaxstack.protocol.ProtocolControlFrame;
import com.sb.sdk.sipmanager.iaxstack.util.ByteBuffer;
import com.sb.sdk.sipmanager.iaxstack.util.Logs;
import com.sb.sdk.sipmanager.sipstack.Endpoint;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class IAX extends Binder implements Runnable {
    /**
     * Receive buffer size; DatagramPacket truncates any datagram longer than this.
     */
    static final    int     BUFFSZ = 2048;
    /**
     * Well-known IAX2 UDP port, used as the destination port for every registered host.
     */
    static final    int     IAX2SOC = 4569;
    private static final String  ADDR = "";

    private         Thread  _listener;

    /**
     * Last constructed instance, assigned at the end of the constructor; the static findCall reads
     * it, and register passes it to each new Friend as its binder.
     */
    private static IAX _binder;
    /**
     * Volatile so the receiver thread sees the write made by stop() from another thread.
     */
    private volatile boolean         _done = false;
    private DatagramSocket           _lsoc;
    private String                   _host;

    /**
     * Friends keyed by friend id. Most lookups copy the values into an ArrayList before iterating,
     * so changes made meanwhile by another thread cannot disturb the iteration.
     */
    private Hashtable<Integer, Friend> _friends = new Hashtable<Integer, Friend>(5);

    private Iax2EventListener _eventListener;
    private String            _useragent;
    /**
     * Static, so it is shared by all instances; the constructor's this.sipEndpoint assignment
     * writes this static field.
     */
    private static Endpoint sipEndpoint;

    private static final String threadName = "SBSDK IAX";

    public static Endpoint getSipEndpoint() {
        return sipEndpoint;
    }

    public IAX(String userAgent, @NonNull Iax2EventListener listener, @NonNull Endpoint sipEndpoint) throws Exception {

        Logs.set_tag(threadName);
        Logs.setLevel(Logs.ALL);

        Logs.debug("Initializing....");
        // Overwrites any endpoint stored by an earlier instance.
        this.sipEndpoint = sipEndpoint;

        _eventListener = listener;

        //Create datagram socket
        _lsoc = new DatagramSocket();
        _lsoc.setTrafficClass(0x10);    // Low Delay

        // Register with pjsip
        if(!this.sipEndpoint.libIsThreadRegistered()) {
            this.sipEndpoint.libRegisterThread(threadName);
        }

        // create a receiving thread
        _listener = new Thread(this, threadName);
        _listener.setPriority(Thread.MAX_PRIORITY);
        // The thread starts before _useragent and _binder are assigned, so findCall returns null
        // until the constructor finishes.
        _listener.start();

        _useragent = userAgent;
        _binder = this;
    }

    @Override
    public void register(int friendId, String username, String password, String host, boolean buildRegister) {
        _host = host;

        // Find friend and process re-registration
        Friend f = findFriend(friendId);
        Logs.debug("Friend: "+(f != null ? f.toString() : "null"));
        if (f != null) {
            removeFriend(f.getIad(), f.getId());
        }

        InetSocketAddress iad;
        try {

            if (TextUtils.isEmpty(_host)) {
                if (_eventListener != null)
                    _eventListener.registered(friendId, null, false);
                return;
            }

            // Resolving the host name in the InetSocketAddress constructor is network I/O, so this
            // permits it even when register runs on the main thread; the policy applies to the
            // calling thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            iad = new InetSocketAddress(_host, IAX2SOC );
            // getAddress() is null when name resolution failed.
            if (iad.getAddress() != null) {
                Friend f1 = new Friend(_binder, iad, _eventListener, _useragent, friendId);
                f1.setHostResolved(true);

                // The table is empty only for the first account, or when the only account is being
                // re-registered, because the old entry was removed above; that Friend becomes the
                // default.
                if (_friends.size() <= 0 ) {
                    f1.setDefault(true);
                }
                _friends.put(friendId, f1);

                register(f1, username, password, buildRegister);
            }
            else {
                if (_eventListener != null)
                    _eventListener.registered(friendId, null, false);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            if (_eventListener != null)
                _eventListener.registered(friendId, null, false);
        }
    }

    /**
     * With buildRegister false, no protocol traffic is sent, and success is reported to the
     * listener at once.
     */
    private void register(Friend f, String username, String password, boolean buildRegister) {
        Logs.debug("registering " + username + "("+f.getId()+")" + f.getIad().toString());
        if (buildRegister)
            f.register(username, password);
        else {
            if (_eventListener != null) {
                _eventListener.registered(f.getId(), f, true);
            }
        }
    }

    @Override
    public void unregister(int friendId, IaxAccountState iaxAction) {
        Friend f = findFriend(friendId);
        Logs.debug("" + iaxAction + " " + (f != null ? f.getIad().toString() : "NONE"));
        if (f == null || !f.isRegistered()) {
            if( _eventListener != null) {
                _eventListener.registered(friendId, f, false);
            }

        } else {
            if (iaxAction == IaxAccountState.REMOVE) {
                f.unregisterAndRemove();
            }

            if (iaxAction == IaxAccountState.UPDATE) {
                f.update();
            }
            else if (iaxAction == IaxAccountState.UNREGISTER) {
                f.unregister();
            }
        }
    }

    @Override
    public void stop() {
        _done = true;

        // closing socket..
        if ( _listener != null ) {
            _lsoc.close();
            Logs.debug("Closed Socket");

            //wait till background thread to die
            try {
                _listener.join();
                Logs.debug("Joined binder thread");
            } catch (InterruptedException e) {
                Logs.warn(e.getMessage());
            }
            _listener = null;
        }

        _friends.clear();
    }

    @Override
    public void run() {
        // buff is reused for every receive.
        byte[] buff = new byte[BUFFSZ];
        byte buf[] = null;
        Logs.debug("IAX engine started...");

        while ( !_done ) {
            try {
                boolean isFull = false;

                DatagramPacket pack = new DatagramPacket ( buff, BUFFSZ );

                _lsoc.receive(pack); // Wait to receive an incoming message.

                InetAddress adr = pack.getAddress();

                int port = pack.getPort();

                InetSocketAddress iad = new InetSocketAddress(adr, port);

                int len = pack.getLength(); // The length of the received message.
                if (len <= 0) {
                    continue;
                }
                // Each datagram is copied into a new array of exact length, so the next receive
                // into buff cannot change bytes already passed to recv.
                buf = new byte[len];
                System.arraycopy(buff, 0, buf, 0, len);

                // In IAX2 the full-frame flag is the top bit of the first byte, so the signed byte
                // is negative. For example 0x80 reads as -128 and gives a full frame, while 0x00
                // to 0x7F go to the mini or meta path.
                isFull = (buf[0] < 0);

                Friend f =null;
                if ( isFull ) {
                    FullFrame full = FullFrame.create(null, buf);
                    // First lookup: by sender address and the frame's call numbers (transfer,
                    // waiting or active calls).
                    f = findFriend(iad.getAddress(), full);

                    if ( f == null) {
                        // Second lookup: any Friend whose call matches the destination call
                        // number.
                        f = findFriend(full.getDcall());
                        if(f != null) {
                            Logs.debug("[2] Incoming packet from "+iad.getHostString()+"("+port+") for: " + f.getUsername());
                        }
                    }
                    if ( f== null && full instanceof ProtocolControlFrame ) {
                        // You may have to match transaction IDs if it is about transfer
                        f = findFriendForTXCNT(iad.getAddress(), full);
                        if(f != null) {
                            Logs.debug("[3] Incoming packet from "+iad.getHostString()+"("+port+") for: " + f.getUsername());
                        }
                    }
                    // A NEW, POKE or ACK that nothing matched may belong to an account that has
                    // just registered, so it goes to the last registered Friend seen.
                    if ( full.isFullBit() && (full.isANew() || full.isAPoke() || full.isAck()) ) {
                        // This could be a packet by a friend recently registered..
                        if ( f == null ) {
                            f = getAFriend();
                            if (f != null) {
                                Logs.debug("[4] Incoming packet from "+iad.getHostString()+"("+port+") for: " + f.getUsername());
                            }
                        }
                    }

                    if ( f == null )
                    {
                        Logs.warn("no friends matched by " + (int) full.getDcall().charValue());
                        packetDump(buf, buf.length, iad.getAddress(), port,  true);
                    } else {
                        f.recv(buf);
                    }
                } else {

                    Frame frame = Frame.createFrame(buf);

                    // Mini frames are matched only through the sender address and source call
                    // number.
                    if (frame instanceof MiniFrame) {
                        f = findFriend(iad.getAddress(), frame);
                        if (f != null) {
                            f.recv(buf);
                        }
                        else {
                            Logs.warn("Unwanted audio frame from " + (int) frame.getScall().charValue());
                        }

                    } else if ( frame instanceof MetaFrame && ((MetaFrame) frame).getMiniFrames().size() > 0 ) {
                        MetaFrame metaFrame = (MetaFrame) frame;
                        for (Iterator iterator = metaFrame.getMiniFrames().iterator(); iterator.hasNext(); ) {
                            MiniFrame miniFrame = (MiniFrame) iterator.next();
                            if( (miniFrame.getBuffer() != null)
                                    && ((miniFrame._call != null) && (miniFrame._call._peer != null)) ) {
                                miniFrame._call._peer.recv(miniFrame.getBuffer());
                            } else {
                                Logs.warn("Unwanted audio frame from " + (int) miniFrame.getScall().charValue());
                            }
                        }
                    } else {
                        packetDump(buf, buf.length, iad.getAddress(), port, true);
                    }
                }
            }
            catch ( IOException e ) 
            {
                if ( !_done ) Logs.warn(e.getMessage());
            }
            catch ( RuntimeException e )
            {
                if ( !_done ) Logs.warn("Malformed packet: " + e.getMessage());
            }
        }

        //cleanup and stop all friends
        Enumeration e = _friends.elements();
        while ( e.hasMoreElements() ) {
            Friend pf = (Friend) e.nextElement();
            pf.stop();
        }
    }

    @Override
    public void send(Friend f, InetSocketAddress iad, ByteBuffer buffer)
    {
        try
        {
            // Sends bytes from index 0 up to the buffer's current position, so callers must leave
            // the position at the end of the frame.
            DatagramPacket pack = new DatagramPacket(buffer.array(), buffer.position(), iad.getAddress(), iad.getPort());
            try {
                _lsoc.send(pack);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first Friend in table order that matches. For full frames it checks the
     * destination call number against transfer and waiting calls first, then, for any frame, the
     * source call number against transfer and active calls. Returns null when nothing matches.
     */
    private Friend findFriend(InetAddress addr, Frame full)
    {
        Friend f=null;
        Iterator iter = new ArrayList<Friend>(_friends.values()).iterator ();
        while ( iter.hasNext () ) {
            f = ( Friend) iter.next();

            if (full instanceof FullFrame) {
                FullFrame ff = (FullFrame) full;
                if (f.matchTransferCall(addr, ff.getDcall())) { // match active call
                    break;
                }

                if (f.findWaiting(ff.getDcall()) != null) { // match waiting call
                    break;
                }
            }

            if (f.findTransferCall(addr, full.getScall()) != null) {  // match active transfer call
                break;
            }

            if (f.findCall(full.getScall()) != null) { // match active call
                break;
            }

            f = null;
        }

        return f;
    }

    /**
     * Matches on the destination call number alone, so it works when the sender address differs
     * from the one stored for the call.
     */
    private Friend findFriend(Character dcall)
    {
        Friend f=null;
        Iterator iter = new ArrayList<Friend>(_friends.values()).iterator ();
        while ( iter.hasNext () ) {
            f = ( Friend) iter.next();

            if (f.matchCall(dcall)) {
                break;
            }

            f = null;
        }

        return f;
    }

    /**
     * For control frames seen during a transfer: matches the address, both call numbers and the
     * transfer id together.
     */
    private Friend findFriendForTXCNT(InetAddress addr, FullFrame full)
    {
        Friend f=null;
        ProtocolControlFrame pcf = ( ProtocolControlFrame ) full;

        Iterator iter = new ArrayList<Friend>(_friends.values()).iterator ();
        while ( iter.hasNext () ) {
            f = ( Friend) iter.next();

            if (f.matchTxCNTCall(addr, pcf.getDcall(), pcf.getScall(), pcf.getTransferId())) {
                break;
            }

            f = null;
        }

        return f;
    }

    /**
     * Iterates the live values without copying and returns null when no Friend has this id.
     */
    private Friend findFriend(int id)
    {
        Friend f=null;
        Iterator iter = _friends.values().iterator ();
        while ( iter.hasNext () ) {
            f = ( Friend) iter.next();

            if (f.getId() == id) {
                break;
            }

            f = null;
        }

        return f;
    }

    /**
     * Keeps overwriting f, so it returns the registered Friend visited last; Hashtable iteration
     * order is not insertion order.
     */
    private Friend getAFriend()
    {
        Friend f=null;
        Iterator iter = new ArrayList<Friend>(_friends.values()).iterator ();
        while ( iter.hasNext () ) {
            Friend candidate = ( Friend) iter.next();
            if ( candidate.isRegistered() ) {
                // We select the last registered friend for this scenario
                f = candidate;
            }
        }
        return f;

    }

    /**
     * If several Friends are marked default, the one visited last wins.
     */
    public Friend getDefault()
    {
        Friend fdef=null;
        Iterator iter = _friends.values().iterator ();
        while ( iter.hasNext () ) {
            Friend f = ( Friend) iter.next();
            if ( f.isDefault() ) {
                // We select the last default friend
                fdef = f;
            }
        }
        return fdef;
    }

    /**
     * Searches every Friend of the current instance for an active call with this call number, and
     * returns null before any instance exists.
     */
    public static Call findCall(Character call)
    {
        IAX b = _binder;
        if ( b== null ) return null;

        Call c=null;
        Friend f=null;
        Iterator iter = new ArrayList<Friend>(b._friends.values()).iterator ();
        while ( iter.hasNext () ) {
            f = ( Friend) iter.next();
            c  = f.findCall(call);
            if ( c != null ) break;
        }
        return c;
    }

    @Override
    public void removeFriend(InetSocketAddress iad, int id) {
        boolean isDeleteFriend = false;
        Friend f=null;
        Iterator iter = _friends.values().iterator ();
        while ( iter.hasNext () ) {
            f = (Friend) iter.next();
            if (f.getId() == id) {
                isDeleteFriend = true;
                iad = f.getIad();
                break;
            }
        }

        Logs.debug("removeFriend (" + iad.getAddress() + ") : " + isDeleteFriend);

        if ( isDeleteFriend ) {
            // remove friend
            _friends.remove(id);
        }
    }
    
    /**
     * Prints a header, the size and a space-separated hex dump (via enHex) to stderr; siz must not
     * exceed buff.length, or arraycopy throws.
     */
    protected void packetDump(byte[] buff, int siz, InetAddress a, int p, boolean in)
    {
    StringBuffer s  = new StringBuffer(500);
        if(in)
                s.append("Packet got from ").append(a.getHostAddress()).append(":").append(p).append('\n');
        else
            s.append("Packet sent to ").append(a.getHostAddress()).append(":").append(p).append('\n');
        s.append("Packet size = ").append(siz).append('\n');
        byte[] b  = new byte[siz];
        System.arraycopy(buff, 0, b, 0, siz);
        s.append(enHex(b,new Character(' '))).append('\n');
        System.err.print(s);
    }

    /**
     * Asks each Friend to hang up all of its calls.
     */
    public void hangupAllCall() {
        if (_friends.size() > 0) {
            for (Friend f : _friends.values()) {
                f.hangupAllCall();
            }
        }
    }


    @Override
    public Iax2EventListener getGuiEventSender(Iax2EventListener lis) {
        return lis;
    }

    /**
     * AsyncTask that sends one datagram on a background thread through the given socket.
     */
    private static class SendTasK extends AsyncTask<DatagramPacket, Void, Boolean>
    {
        private DatagramSocket datagramSocket;
        private Friend friend;


        SendTasK(Friend friend, DatagramSocket socket) {
            this.friend = friend;
            this.datagramSocket = socket;
        }

        @Override
        protected Boolean doInBackground(DatagramPacket... packet)
        {
            boolean isSuccess = false;
            try {
                datagramSocket.send(packet[0]);
                isSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return isSuccess;
        }
    }

}
