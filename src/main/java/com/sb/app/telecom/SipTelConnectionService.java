/*
 * Bridges Android Telecom and the app's SIP layer by exchanging local broadcasts. Telecom calls
 * onCreateOutgoingConnection or onCreateIncomingConnection, which build a CallConnection and keep
 * it in mCalls. User actions on a connection or on the conference, such as answer, hold, reject,
 * DTMF, mute or audio route, are forwarded as TEL_TO_SIP broadcasts. The SIP side reports back on
 * the SIP_TO_TEL action, and mSipEventReceiver matches each report to a connection by call id and
 * turns it into Telecom state changes. Each add, removal or state change recomputes capabilities
 * and merge candidates from mCalls.
 */
package com.sb.app.telecom;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.CallAudioState;
import android.telecom.Conference;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.RemoteConference;
import android.telecom.TelecomManager;
import android.util.Log;
import android.widget.Toast;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@TargetApi(23)
public class SipTelConnectionService extends ConnectionService {
    private static final String TAG = SipTelConnectionService.class.getSimpleName();
    /**
     * Placeholder id given to each outgoing connection until a SIP action 2 replaces it, and also
     * the fallback when that action carries no new id. Two outgoing calls pending at once would
     * share it, and getConnectionByCallId then returns the earlier one.
     */
    public static final int DUMMY_CALL_ID = 500;

    /**
     * Last audio route and mute state forwarded to the SIP side, shared by the conference and
     * every connection. Each CallAudioState is compared against these, so a change is broadcast
     * once even when several objects report it.
     */
    private int mRouteMode = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
    private boolean mIsMuted = false;

    /**
     * Reads sip_to_tel_call_id, finds the matching tracked connection, then switches on
     * sip_to_tel_action. A missing id (-1), an id with no connection, or an action with no case
     * (including the -1 default) changes nothing.
     */
    private BroadcastReceiver mSipEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int callId = intent.getIntExtra("sip_to_tel_call_id", -1);
            Log.d(TAG, "TelcomMessages.TAG_SIP_TO_TEL_CALL_ID " + callId);
            if (callId != -1) {
                CallConnection callConnection = getConnectionByCallId(callId);
                if(callConnection !=null) {
                    int action = intent.getIntExtra("sip_to_tel_action", -1);
                    log("mSipEventReceiver: callId: " + callId + " | action: " + action);
                    switch (action) {
                        case 1: // call ended
                            log("mSipEventReceiver: callConnection.getState(): "+callConnection.getState());
                            // The cause is chosen from the current state before destroyCall
                            // removes and destroys the connection, so a still-ringing call ends as
                            // MISSED and a dialing one as BUSY.
                            callConnection = setDisconnectCause(callConnection);
                            destroyCall(callConnection);
                            break;
                        case 3: // call confirmed
                            Log.d(TAG, "SIP_TO_TEL_CONFIRMED");
                            // setActive changes the connection state, which reaches onStateChanged
                            // and recomputes capabilities and merge candidates.
                            callConnection.setActive();
                            break;
                        case 2: // call id updated
                            // A missing extra falls back to DUMMY_CALL_ID.
                            int newCallId = intent.getIntExtra("sip_to_tel_new_call_id",DUMMY_CALL_ID);
                            Log.d(TAG, "Call id updated to: "+newCallId);
                            // From here on, reports must carry newCallId to reach this connection.
                            // setInitialized moves it out of the initializing state that
                            // startOutgoing set.
                            callConnection.setCallId(newCallId);
                            callConnection.setInitialized();
                            break;
                        case 4: // media state update
                            // A missing extra defaults to 1, which counts as active; any other
                            // value holds the call. For example, 1 gives setActive and 0 gives
                            // setOnHold.
                            int currentMediaState = intent.getIntExtra("sip_to_tel_media_state", 1);
                            Log.d(TAG, "media state is " + currentMediaState);
                            if (currentMediaState == 1) {
                                callConnection.setActive();
                                // The conference, if any, mirrors the same state. Its capabilities
                                // are rebuilt because management is offered only while it is
                                // active.
                                if (mCallConference != null) {
                                    Log.d(TAG, "call conference is NOT null");
                                    mCallConference.setActive();
                                    mCallConference.updateConnectionCapabilities();
                                } else {
                                    Log.d(TAG, "call conference is null");
                                }
                            } else {
                                callConnection.setOnHold();
                                if (mCallConference != null) {
                                    Log.d(TAG, "call conference is NOT null");
                                    mCallConference.setOnHold();
                                    mCallConference.updateConnectionCapabilities();
                                } else {
                                    Log.d(TAG, "call conference is null");
                                }
                            }
                            break;
                        case 6: // call ended because of an error
                            Log.d(TAG, "SIP_TO_TEL_END_CALL_FOR_ERROR");
                            String title = intent.getStringExtra("sip_to_tel_call_error_title");
                            String message = intent.getStringExtra("sip_to_tel_call_error_message");
                            // Title and message come from the broadcast and are null when absent.
                            // The cause is set before destroyCall removes the connection.
                            callConnection.setDisconnected(new DisconnectCause(DisconnectCause.ERROR, title, message, null, 95));
                            destroyCall(callConnection);
                            break;
                        case 5: // remote side ringing
                            Log.d(TAG, "SIP_TO_TEL_REMOTE_RINGING");
                            // Moves the call to dialing and asks Telecom to play a local ringback
                            // tone.
                            callConnection.setDialing();
                            callConnection.setRingbackRequested(true);
                            break;
                        case 9: // active call state update
                            Log.d(TAG, "SIP_TO_TEL_ACTIVE_CALL_STATE_UPDATE");
                            Log.d(TAG, "Connection state: " + (callConnection.getState() == Connection.STATE_ACTIVE ? "Active" : (callConnection.getState() == Connection.STATE_HOLDING ? "Hold" : "Note sure?")));
                            // Same active-or-hold rule as the media-state update, but only this
                            // connection changes and the conference is left alone.
                            int state = intent.getIntExtra("sip_to_tel_media_state", 1);
                            Log.i(TAG, "active call State: " + state);
                            if (state == 1) {
                                callConnection.setActive();
                            } else {
                                callConnection.setOnHold();
                            }
                            break;
                        case 10: // call screen requested
                            // Only logged; no state changes.
                            Log.d(TAG, "SIP_TO_TEL_FIRE_CALL_SCREEN");
                            break;
                        case 7: // call switched
                            Log.d(TAG, "SIP_TO_TEL_CALL_SWITCHED");
                            callConnection.setActive();
                            break;
                        case 8: // all calls finished
                            String errTitle = intent.getStringExtra("sip_to_tel_call_error_title");
                            String errMessage = intent.getStringExtra("sip_to_tel_call_error_message");
                            // Iterates over a copy because destroyCall removes each connection
                            // from mCalls while the loop runs. Every tracked call ends as
                            // ANSWERED_ELSEWHERE, but this runs only if callId first matched one
                            // of them.
                            for (CallConnection c : new ArrayList<>(mCalls)) {
                                c.setDisconnected(new DisconnectCause(
                                        DisconnectCause.ANSWERED_ELSEWHERE,
                                        errTitle,
                                        errMessage,
                                        null,
                                        92));
                                destroyCall(c);
                            }
                            break;
                    }
                }else{
                    Log.d(TAG, "callConnection for the call id is null");
                }
            }
        }
    };

    /**
     * Live calls in creation order; destroyCall removes ended ones, and index 0 becomes foreground
     * when the foreground call is removed.
     */
    private final List<CallConnection> mCalls = new ArrayList<>();
    /**
     * Foreground call: the one most recently added, switched to or separated, or the first
     * remaining one after a destroy.
     */
    private CallConnection mFgConnection = null;
    /**
     * The one conference built in onConference; cleared by its onDisconnect and onSeparate. The
     * receiver mirrors hold state onto it.
     */
    private CallConference mCallConference = null;
    /**
     * Account handle of the last accepted request. CallConference passes it to its super
     * constructor, so a conference relies on an earlier accepted request.
     */
    private PhoneAccountHandle mPhoneAccountHandle = null;
    private final Handler mHandler = new Handler();

    /**
     * Undoes the registration made in onCreate; called from onUnbind.
     */
    public void cleanupCall() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSipEventReceiver);
    }

    /**
     * Logs every message at warning level.
     */
    final static void log(String string) {
        Log.w(TAG, string);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate!");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSipEventReceiver, new IntentFilter("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL"));
        Log.d(TAG, "mSipEventReceiver: registered!");
        // TelSipManager's receivers are registered here only while its isRegistered flag is false.
        if (!TelSipManager.isRegistered) {
            TelSipManager.registerCallScreenReceiver();
            TelSipManager.registerServiceMessageReceiver();
        }
    }

    /**
     * Fails the request unless the account handle belongs to this service's component and the
     * native calling account is enabled. The SIP layer's call count must also allow one more call:
     * with one call, dual call must be selected (otherwise a toast and a failure); with two calls
     * it always fails. An accepted request gets a tracked CallConnection that asks the SIP side to
     * dial.
     */
    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, final ConnectionRequest request) {
        PhoneAccountHandle phoneAccountHandle = request.getAccountHandle();
        ComponentName componentName = new ComponentName(getApplicationContext(), getClass());
        Log.d(TAG, "onCreateOutgoingConnection => to: " + request.getAddress());
        if (phoneAccountHandle == null || !componentName.equals(phoneAccountHandle.getComponentName())) {
            return Connection.createFailedConnection(
                    new DisconnectCause(DisconnectCause.ERROR, "Invalid inputs: " + phoneAccountHandle + " " + componentName));
        }


        if (!TelManager.isNativeCallingAccountEnabled()) {
            return Connection.createFailedConnection(
                    new DisconnectCause(DisconnectCause.RESTRICTED, "Call restricted",
                            "Skylar is not ready.", null, 95));
        }
        if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 1) {
            if (!AppSharedPreferences.isDualCallSelected()) {
                Toast.makeText(getBaseContext(), "Dual call is disabled", Toast.LENGTH_SHORT).show();
                return Connection.createFailedConnection(
                        new DisconnectCause(DisconnectCause.RESTRICTED, "Call restricted",
                                "Dual call is disabled", null, 95));
            }
        } else if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 2) {
            return Connection.createFailedConnection(
                    new DisconnectCause(DisconnectCause.RESTRICTED, "Call restricted",
                            "Max call limit", null, 95));
        }
        mPhoneAccountHandle = phoneAccountHandle;
        CallConnection connection = new CallConnection(false);

        Bundle bundle = request.getExtras();

        Log.d(TAG, "request.extra : " + bundle.toString());
        connection.setExtras(bundle);
        // Placeholder until the receiver's action 2 assigns the real id.
        connection.setCallId(DUMMY_CALL_ID);
        Uri uri = request.getAddress();
        log("request.getAddress: " + request.getAddress());
        // Rewrites the request address into a sip URI and display name; uri must be non-null here.
        setAddress(connection, uri);
        // Added before dialing so the connection is already in mCalls when SIP reports about it
        // arrive.
        addCall(connection);
        connection.startOutgoing();
        return connection;
    }

    /**
     * Same component check as for outgoing calls, but with no call-count limits. The call id and
     * caller address come from the extras; Bundle.getInt yields 0 when the id is missing. The
     * connection is tracked and set ringing.
     */
    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        PhoneAccountHandle phoneAccountHandle = request.getAccountHandle();
        ComponentName componentName = new ComponentName(getApplicationContext(), getClass());
        log("onCreateIncomingConnection from: " + request.getAddress());

        if (phoneAccountHandle == null || !componentName.equals(phoneAccountHandle.getComponentName())) {
            return Connection.createFailedConnection(
                    new DisconnectCause(DisconnectCause.ERROR, "Invalid inputs: " + phoneAccountHandle + " " + componentName));
        }

        mPhoneAccountHandle = phoneAccountHandle;
        final CallConnection connection = new CallConnection(true);
        Bundle bundle = request.getExtras();
        Uri uri = bundle.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS);
        int callId = bundle.getInt("sip_to_tel_call_id");
        connection.setCallId(callId);
        log("request.getAddress: " + request.getAddress() + " | callId: " + callId);
        connection.setExtras(bundle);
        setAddress(connection, uri);
        addCall(connection);
        connection.setAsRinging();
        return connection;
    }

    /**
     * Merges the two connections into a new CallConference and replaces any earlier
     * mCallConference reference.
     */
    @Override
    public void onConference(final Connection connection1, final Connection connection2) {
        mCallConference = new CallConference(connection1, connection2);
        addConference(mCallConference);
    }

    @Override
    public void onRemoteConferenceAdded(RemoteConference conference) {
        log("onRemoteConferenceAdded");
    }

    /**
     * Linear search for the first connection with this id, else null. With duplicate ids, for
     * example two calls still at DUMMY_CALL_ID, the earlier one wins.
     */
    private CallConnection getConnectionByCallId(int callId) {
        for (CallConnection conn : mCalls) {
            if (callId == conn.getCallId()) {
                return conn;
            }
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        cleanupCall();
        return super.onUnbind(intent);
    }

    /**
     * The new call becomes foreground. Capabilities and merge lists are recomputed for every call
     * because the count changed.
     */
    private void addCall(CallConnection connection) {
        mCalls.add(connection);
        mFgConnection = connection;
        updateCallCapabilities();
        updateConferenceable();
    }

    /**
     * Does nothing for a connection not in mCalls, so repeat calls from the receiver and from
     * callbacks have no further effect. Destroying the connection's conference ends that
     * conference for its other member too.
     */
    private void destroyCall(CallConnection connection) {
        if (mCalls.contains(connection)) {
            mCalls.remove(connection);
            connection.destroy();
            if (connection.getConference() != null) {
                connection.getConference().destroy();
            }
            if (mCalls.size() > 0) {
                mFgConnection = mCalls.get(0);
            } else {
                mFgConnection = null;
            }
            updateCallCapabilities();
            updateConferenceable();
        }
    }

    private void destroyAllCalls() {
        for (Connection connection : mCalls) {
            connection.onDisconnect();
        }
    }

    /**
     * Returns the first connection other than the given one. With no other call, it returns the
     * given one itself.
     */
    private CallConnection getAnotherCall(CallConnection callConnection) {
        for (CallConnection connection : mCalls) {
            if (!Objects.equals(connection, callConnection)) {
                return connection;
            }
        }
        return callConnection;
    }

    /**
     * Maps the pre-disconnect state to a cause: RINGING gives MISSED, DIALING gives BUSY with
     * texts, ACTIVE or HOLDING gives REJECTED, and anything else gives ERROR. It returns the same
     * connection.
     */
    private CallConnection setDisconnectCause(CallConnection connection) {
        switch (connection.getState()) {
            case Connection.STATE_RINGING:
                // Remote canceled an incoming call before it was answered.
                connection.setDisconnected(new DisconnectCause(DisconnectCause.MISSED));
                break;

            case Connection.STATE_DIALING:
                // Remote ended an outgoing call before it was answered.
                connection.setDisconnected(
                        new DisconnectCause(
                                DisconnectCause.BUSY,
                                "User Busy",
                                "User is busy.",
                                null,
                                17));
                break;

            case Connection.STATE_ACTIVE:
            case Connection.STATE_HOLDING:
                connection.setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
                break;

            default:
                connection.setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
                break;
        }
        return connection;
    }

    /**
     * Gives each connection not already in a conference the list of the other such connections as
     * merge candidates. Does nothing unless isConferenceable holds.
     */
    private void updateConferenceable() {
        if (!isConferenceable()) {
            return;
        }

        List<Connection> availableConnections = new ArrayList<>();
        availableConnections.addAll(mCalls);

        // Removes in place and advances the index only when nothing was removed, so consecutive
        // conferenced entries are all dropped.
        int i = 0;
        while (i < availableConnections.size()) {
            final Connection c = availableConnections.get(i);
            if (c.getConference() != null) {
                availableConnections.remove(i);
            } else {
                i++;
            }
        }

        // Removing c and reinserting it at i hands over a list without c. For example, [A,B] gives
        // A the list [B] and B the list [A].
        for (i = 0; i < availableConnections.size(); i++) {
            Connection c = availableConnections.remove(i);
            c.setConferenceableConnections(availableConnections);
            availableConnections.add(i, c);
        }
    }

    /**
     * True only with at least two calls, all active or holding. An empty list gives false because
     * flag is never set. For example, active plus holding gives true, and active plus ringing
     * gives false.
     */
    private boolean isConferenceable() {
        boolean flag = false;
        for (CallConnection c : mCalls) {
            if (mCalls.size() < 2 || !(c.getState() == Connection.STATE_ACTIVE || c.getState() == Connection.STATE_HOLDING)) {
                return false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Recomputes every call's capabilities from the shared count and conferenceable flag, writing
     * only values that differ.
     */
    private void updateCallCapabilities() {
        boolean conferenceable = isConferenceable();
        for (CallConnection c : mCalls) {
            int caps = getCallCapabilities(c, mCalls.size(), conferenceable);
            if (c.getConnectionCapabilities() != caps) {
                c.setConnectionCapabilities(caps);
            }
        }
    }

    /**
     * Example: one active call gives HOLD|SUPPORT_HOLD|MUTE. Two active calls give
     * SUPPORT_HOLD|MUTE plus MERGE_CONFERENCE|SEPARATE_FROM_CONFERENCE, and also SWAP_CONFERENCE
     * on the listed models.
     */
    private int getCallCapabilities(Connection connection, int callCount, boolean conferenceable) {
        int connectionCapabilities;
       if (callCount == 1 && (connection.getState() == Connection.STATE_ACTIVE || connection.getState() == Connection.STATE_HOLDING)) {
            connectionCapabilities = Connection.CAPABILITY_HOLD | Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE;
        } else
            connectionCapabilities = Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE;
        if (callCount >= 2) {
            // Swap is offered only on devices whose Build.MODEL starts with one of these prefixes.
            if (Build.MODEL.startsWith("SM-G93") || Build.MODEL.startsWith("SM-G95")) {
                connectionCapabilities |= Connection.CAPABILITY_SWAP_CONFERENCE;
            }
        }
        if (conferenceable) {
            connectionCapabilities |= Connection.CAPABILITY_MERGE_CONFERENCE | Connection.CAPABILITY_SEPARATE_FROM_CONFERENCE;
        }
        return connectionCapabilities;
    }

    /**
     * Example: "tel:1001" has scheme-specific part "1001", so the address becomes a sip URI on
     * "1001" with the fixed fragment, and the display name is "1001".
     */
    private void setAddress(Connection connection, Uri uri) {
        connection.setAddress(Uri.fromParts(PhoneAccount.SCHEME_SIP, uri.getSchemeSpecificPart(), "@SKYLAR"), TelecomManager.PRESENTATION_ALLOWED);
        connection.setCallerDisplayName(uri.getSchemeSpecificPart(), TelecomManager.PRESENTATION_ALLOWED);
    }

    /**
     * Same test as isConferenceable: at least two calls, all active or holding.
     */
    private boolean canSwitchCall() {
        if (mCalls.size() < 2) {
            return false;
        }
        boolean switchable = false;
        for (CallConnection connection : mCalls) {
            if (connection.getState() != Connection.STATE_ACTIVE && connection.getState() != Connection.STATE_HOLDING)
                return false;
            switchable = true;
        }
        return switchable;
    }

    /**
     * Sends action 11 with this call's id, then makes the other call foreground. Neither
     * connection's state changes here.
     */
    private void performSwitchCall(CallConnection callConnection) {
        CallConnection connection2Activate = getAnotherCall(callConnection);
        callConnection.sendLocalBroadcast(11);
        mFgConnection = connection2Activate;
    }

    /**
     * Conference of two CallConnections; its user actions reach the SIP side as call type 2
     * without a per-call id.
     */
    private final class CallConference extends Conference {
        public CallConference(final Connection connection1, final Connection connection2) {
            super(mPhoneAccountHandle);
            log("conference: CallConference(" + connection1.getAddress() + ", " + connection2.getAddress() + ")");

            // Set active first so the capabilities include MANAGE_CONFERENCE. Then both members
            // are added and action 8 is broadcast.
            setActive();
            updateConnectionCapabilities();
            addConnection(connection1);
            addConnection(connection2);
            // conference started
            sendLocalBroadcast(8);
        }

        /**
         * Disconnects the conference, then each member through CallConnection.onDisconnect, which
         * destroys the member and sends action 2 for it. The cast assumes every member is a
         * CallConnection.
         */
        @Override
        public void onDisconnect() {
            log("conference: onDisconnect()");
            setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            for (Connection c : getConnections()) {
                ((CallConnection) c).onDisconnect();
            }
            mCallConference = null;
        }

        /**
         * Separating any member ends the whole conference. That member becomes foreground and its
         * id goes out with action 9.
         */
        @Override
        public void onSeparate(Connection connection) {
            log("conference: onSeparate(" + connection.getAddress() + ")");
            mFgConnection = (CallConnection) connection;
            sendLocalBroadcast(9, mFgConnection.getCallId());
            destroy();
            mCallConference = null;
        }

        /**
         * Forwards hold as action 5. The conference state itself changes only when the receiver
         * handles a media-state update.
         */
        @Override
        public void onHold() {
            log("conference: onHold()");
            sendLocalBroadcast(5);
            updateConnectionCapabilities();
        }

        /**
         * Forwards unhold as action 6, with the same state rule as onHold.
         */
        @Override
        public void onUnhold() {
            log("conference: onUnhold()");
            sendLocalBroadcast(6);
            updateConnectionCapabilities();
        }

        @Override
        public void onMerge(final Connection connection) {
            log("conference: onMerge(" + connection.getAddress() + ")");
            super.onMerge(connection);
        }

        @Override
        public void onMerge() {
            log("conference: onMerge()");
            super.onMerge();
        }

        @Override
        public void onSwap() {
            log("conference: onSwap()");
            super.onSwap();
        }

        @Override
        public void onConnectionAdded(final Connection connection) {
            log("conference: onConnectionAdded(" + connection.getAddress() + ")");
            super.onConnectionAdded(connection);
        }

        /**
         * Compares against the service-wide cache, so a change already forwarded through a member
         * connection is not sent again.
         */
        @Override
        public void onCallAudioStateChanged(CallAudioState state) {
            super.onCallAudioStateChanged(state);
            log("conference: onCallAudioStateChanged(" + state.toString() + ")");

            if (mIsMuted != state.isMuted())
                toggleMute(state);

            if (mRouteMode != state.getRoute())
                toggleSpeaker(state);
            updateConnectionCapabilities();
        }

        /**
         * Call type 2 marks conference-level actions; no call id is attached.
         */
        private void sendLocalBroadcast(int action) {
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");
            intent.putExtra("tel_to_sip_call_type", 2);
            intent.putExtra("tel_to_sip_action", action);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }


        /**
         * Same as above, but adds the given call id, which onSeparate uses to name the separated
         * member.
         */
        private void sendLocalBroadcast(int action, int confID) {
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");
            intent.putExtra("tel_to_sip_call_type", 2);
            intent.putExtra("tel_to_sip_action", action);
            intent.putExtra("tel_to_sip_call_id", confID);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        /**
         * Combines the base and management capabilities and writes them only when they differ.
         */
        protected final void updateConnectionCapabilities() {
            int newCapabilities = buildConnectionCapabilities();
            int applyConferenceTerminationCapabilities = applyConferenceTerminationCapabilities(newCapabilities);
            if (getConnectionCapabilities() != applyConferenceTerminationCapabilities) {
                setConnectionCapabilities(applyConferenceTerminationCapabilities);
            }
        }

        /**
         * Hold is offered only while the conference is active or holding; mute and hold support
         * are always present.
         */
        protected int buildConnectionCapabilities() {
            log("conference: getState(" + getState() + ")");
            return (getState() == Connection.STATE_ACTIVE || getState() == Connection.STATE_HOLDING)
                    ? Connection.CAPABILITY_HOLD | Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE
                    : Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_MUTE;
        }

        private int applyConferenceTerminationCapabilities(int orig) {
            int caps = orig;
            // Conference can only be managed while it is active.
            if (getState() == Connection.STATE_ACTIVE) {
                log("conference: CAPABILITY_MANAGE_CONFERENCE");
                caps |= Connection.CAPABILITY_MANAGE_CONFERENCE;
            }
            return caps;
        }
    }

    /**
     * A single call known to Telecom. Its broadcasts use call type 1 and carry the current
     * mCallId.
     */
    final class CallConnection extends Connection {
        private final boolean mIsIncoming;
        /**
         * -1 until set: DUMMY_CALL_ID for outgoing calls, the extras value for incoming ones,
         * later replaced by action 2.
         */
        private int mCallId = -1;

        CallConnection(boolean isIncoming) {
            mIsIncoming = isIncoming;
            // Initial capabilities are computed before the call is active, giving
            // SUPPORT_HOLD|MUTE|SEPARATE_FROM_CONFERENCE. addCall's recomputation then replaces
            // them.
            setAudioModeIsVoip(true);
            createConnectionCapabilities();
        }

        public int getCallId() {
            return mCallId;
        }

        public void setCallId(int mCallId) {
            this.mCallId = mCallId;
        }

        /**
         * Stays initializing until action 2 calls setInitialized. The address travels under the
         * EXTRA_OUTGOING_CALL_EXTRAS key.
         */
        void startOutgoing() {
            setInitializing();
            Log.d(TAG, "address from startOutgoing: " + getAddress());
            // dial
            sendLocalBroadcast(7, getAddress());
        }

        void setAsRinging() {
            setRinging();
        }

        /**
         * The broadcast comes after destroyCall; getCallId still returns the id after removal.
         */
        @Override
        public void onAbort() {
            log("onAbort(" + getAddress() + ")");
            setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            destroyCall(this);
            sendLocalBroadcast(4);
        }

        /**
         * The connection stays ringing here and becomes active only when the receiver handles a
         * confirm or media update.
         */
        @Override
        public void onAnswer(int videoState) {
            log("onAnswer(" + getAddress() + ")");
            updateConferenceable();
            sendLocalBroadcast(3);
        }

        /**
         * Each tone character goes out as action 10; stopping a tone is not forwarded.
         */
        @Override
        public void onPlayDtmfTone(char c) {
            log("onPlayDtmfTone: " + c);
            sendLocalBroadcast(10, c);
        }

        @Override
        public void onStopDtmfTone() {
            log("DTMF stopped!");
        }

        /**
         * Disconnects with cause REMOTE, removes the call, then sends action 2.
         */
        @Override
        public void onDisconnect() {
            log("onDisconnect(" + getAddress() + ")");
            setDisconnected(new DisconnectCause(DisconnectCause.REMOTE));
            destroyCall(this);
            sendLocalBroadcast(2);
        }

        /**
         * With two calls both active or holding, hold becomes a switch to the other call;
         * otherwise action 5 is sent.
         */
        @Override
        public void onHold() {
            log("onHold(" + getAddress() + ")");
            if (canSwitchCall()) {
                log("canSwitchCall true");
                performSwitchCall(this);
            } else {
                log("canSwitchCall false");
                sendLocalBroadcast(5);
            }
        }

        /**
         * Sends action 1 after the disconnect and removal, then lets the superclass handle reject.
         */
        @Override
        public void onReject() {
            log("onReject(" + getAddress() + ")");
            setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
            destroyCall(this);
            sendLocalBroadcast(1);
            super.onReject();
        }

        @Override
        public void onUnhold() {
            log("onUnhold(" + getAddress() + ")");
            sendLocalBroadcast(6);
        }

        /**
         * Capabilities and merge candidates depend on every call's state, so both are recomputed
         * on each change.
         */
        @Override
        public void onStateChanged(int state) {
            log("onStateChanged(" + getAddress() + ") : " + state);
            Log.d(TAG, "address is: " + getAddress());
            Log.d(TAG, "state is: " + state);
            updateCallCapabilities();
            updateConferenceable();
        }

        @Override
        public void onSeparate() {
            log("onSeparate()");
        }

        /**
         * Forwards only real changes against the service cache.
         */
        @Override
        public void onCallAudioStateChanged(CallAudioState state) {
            log("onCallAudioStateChanged(" + getAddress() + ") -> " + state.toString());
            super.onCallAudioStateChanged(state);

            if (mIsMuted != state.isMuted())
                toggleMute(state);

            if (mRouteMode != state.getRoute())
                toggleSpeaker(state);
        }

        /**
         * Each overload sends the same type, action and id extras; the others add one payload
         * each.
         */
        private void sendLocalBroadcast(int action) {
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");
            intent.putExtra("tel_to_sip_call_type", 1);
            intent.putExtra("tel_to_sip_action", action);
            intent.putExtra("tel_to_sip_call_id", getCallId());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        private void sendLocalBroadcast(int action, char dtmfChar) {
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");
            intent.putExtra("tel_to_sip_call_type", 1);
            intent.putExtra("tel_to_sip_action", action);
            intent.putExtra("tel_to_sip_call_id", getCallId());
            intent.putExtra("tel_to_sip_dtmf_char", dtmfChar);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        /**
         * The URI is sent under EXTRA_OUTGOING_CALL_EXTRAS and must be non-null for the log line.
         */
        private void sendLocalBroadcast(int action, Uri uri) {
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");
            intent.putExtra("tel_to_sip_call_type", 1);
            intent.putExtra("tel_to_sip_action", action);
            intent.putExtra("tel_to_sip_call_id", getCallId());
            intent.putExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, uri);
            Log.d(TAG, "sendLocalBroadcast: " + uri.toString());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        private void sendLocalBroadcast(int action, boolean muted) {
            Log.d(TAG, "sending local broadcast for speaker mute mode");
            Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP");
            intent.putExtra("tel_to_sip_call_type", 1);
            intent.putExtra("tel_to_sip_action", action);
            intent.putExtra("tel_to_sip_call_id", getCallId());
            intent.putExtra("tel_to_sip_speaker_mute_state", muted);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        /**
         * Always adds SEPARATE_FROM_CONFERENCE to the given capabilities.
         */
        private int applyConferenceTerminationCapabilities(int orig) {
            int caps = orig;
            caps |= CAPABILITY_SEPARATE_FROM_CONFERENCE;
            return caps;
        }

        protected final void createConnectionCapabilities() {
            int newCapabilities = buildConnectionCapabilities();
            int applyConferenceTerminationCapabilities = applyConferenceTerminationCapabilities(newCapabilities);
            if (getConnectionCapabilities() != applyConferenceTerminationCapabilities) {
                setConnectionCapabilities(applyConferenceTerminationCapabilities);
            }
        }

        /**
         * Hold is offered only while active or holding, as in the service-level rule for a single
         * call.
         */
        protected int buildConnectionCapabilities() {
            return (getState() == STATE_ACTIVE || getState() == STATE_HOLDING)
                    ? CAPABILITY_HOLD | CAPABILITY_SUPPORT_HOLD | CAPABILITY_MUTE
                    : CAPABILITY_SUPPORT_HOLD | CAPABILITY_MUTE;
        }
    }

    /**
     * Updates the cache, then breaks after the first connection, so one action 12 broadcast goes
     * out per change, carrying the first call's id. With no calls nothing is sent, but the cache
     * still changes.
     */
    private void toggleMute(CallAudioState state) {
        Log.d(TAG, "toggle mute");
        mIsMuted = state.isMuted();
        for (CallConnection conn : mCalls) {
            conn.sendLocalBroadcast(12, mIsMuted);
            break;
        }
    }

    /**
     * Only ROUTE_SPEAKER sends true; earpiece, wired or Bluetooth send false. One action 13
     * broadcast goes out from the first call, with the same empty-list rule as toggleMute.
     */
    private void toggleSpeaker(CallAudioState state) {
        Log.d(TAG, "toggle speaker");
        mRouteMode = state.getRoute();
        for (CallConnection conn : mCalls) {
            if (mRouteMode == CallAudioState.ROUTE_SPEAKER)
                conn.sendLocalBroadcast(13, true);
            else
                conn.sendLocalBroadcast(13, false);
            break;
        }
    }
}
