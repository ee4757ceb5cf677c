/*
 * Gives app code one static entry point to the native dialer integration, passing each call
 * through to TelManager, TelSipManager or AppSharedPreferences. The phone number and app flavour
 * are kept in shared preferences. TelManager reads the flavour back when it builds the phone
 * account, so the flavour should be stored before createNativeDialerPhoneAccount runs. Call-state
 * changes are sent as local broadcasts with the action
 * Protocol.INFO_BROADCAST_SERVICE_TO_TELSIPMANAGER. Each broadcast carries a type string and the
 * CallModel as extras.
 */
package com.sb.app.telecom;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.call.CallModel;

public class NativeDialerManager {

    private static final String TAG = NativeDialerManager.class.getSimpleName();

    /**
     * May return null, and TelManager checks for that before using it.
     */
    public static Context getGenericContext() {
        return AppCoreInstances.getAppContext();
    }

    public static void setPhoneNumber(String phoneNumber) {
        AppSharedPreferences.setPhoneNumberForNativeDialer(phoneNumber);
    }

    public static String getPhoneNumber() {
        return AppSharedPreferences.getPhoneNumberForNativeDialer();
    }

    /**
     * TelManager.createPhoneAccount uses this value both as the account label and as the part
     * after "@" in the account address.
     */
    public static void setAppFlavour(String flavour) {
        AppSharedPreferences.setAppFlavourForNativeDialer(flavour);
    }

    public static String getAppFlavour() {
        return AppSharedPreferences.getAppFlavourForNativeDialer();
    }

    public static MainActivity getMainActivityInstance() {
        return MainActivity.getMainActivityInstance();
    }

    /*
     * This function returns false in case:
     * 1. For SDK below 23
     * 2. In the case of emergency state
     * 3. In case we do not have phone permission and we are able to remove the phone account from native
     * dialer setting (When user manually removes from Phone permission it asks for removal)
     * */
    public static boolean isNativeCallingAccountEnabled() {
        // Besides answering, this call can unregister the phone account as a side effect when
        // phone permission is missing.
        return TelManager.isNativeCallingAccountEnabled();
    }

    public static void registerBroadcaseReceiver() {
        TelSipManager.registerCallScreenReceiver();
        TelSipManager.registerServiceMessageReceiver();
    }

    /**
     * Reads the flag kept by TelSipManager and does not query the broadcast system.
     */
    public static boolean isBroadcaseReceiverRegistered() {
        return TelSipManager.isRegistered;
    }

    public static void unregisterBroadcaseReceiver() {
        TelSipManager.unregisterCallScreenReceiver();
        TelSipManager.unregisterServiceMessageReceiver();
    }

    /**
     * Only null or empty counts as invalid, so a whitespace-only number such as " " passes.
     */
    public static boolean isPhoneNumberValid() {
        String phoneNumber = AppSharedPreferences.getPhoneNumberForNativeDialer();
        return phoneNumber != null && !phoneNumber.isEmpty();
    }

    public static void createNativeDialerPhoneAccount(String phoneNumber) {
        // An existing account is unregistered first, so the new registration carries the new
        // number rather than keeping the old one.
        if(TelManager.getSkylarPhoneAccount(getGenericContext())!=null)
            TelManager.removePhoneAccount(getGenericContext());
        TelManager.createPhoneAccount(getGenericContext(), phoneNumber);
    }

    /**
     * Removes the account found through the fixed handle; the flavour argument plays no part in
     * choosing it.
     */
    public static void removeNativeDialerPhoneAccount(String flavour) {
        TelManager.removePhoneAccount(getGenericContext());
    }

    public static void createNativeOutgoingCall(Context context, String phoneNumber) {
        TelManager.createOutgoingCall(context, phoneNumber);
    }

    public static void fireNativeCallScreen() {
        TelManager.fireCallScreen(getGenericContext());
    }

    public static void createNativeIncomingCall(CallModel callModel) {
        // The incoming, callid, in-call, active-state, media-state and disconnect methods differ
        // only in the type string they place in the broadcast.
        sendLocalBroadcast("service_to_telsip_call_incoming", callModel);
    }

    public static void updateCallId(CallModel callModel) {
        sendLocalBroadcast("service_to_telsip_update_callid", callModel);
    }

    public static void updateInCallState(CallModel callModel) {
        sendLocalBroadcast("service_to_telsip_in_call", callModel);
    }

    public static void updateActiveCallState(CallModel callModel) {
        sendLocalBroadcast("service_to_telsip_active_call_state_update", callModel);
    }

    public static void updateMediaState(CallModel callModel) {
        sendLocalBroadcast("service_to_telsip_mediastate", callModel);
    }

    public static void disconnectNativeCall(CallModel model) {
        sendLocalBroadcast("service_to_telsip_disconnect", model);
    }

    /* Use LocalBroadcastManager to notify (send) and handle (receive) the communication events between components within an application without exposing them to external components.
     * */
    private static void sendLocalBroadcast(String type, CallModel model) {
        Intent intent = new Intent(Protocol.INFO_BROADCAST_SERVICE_TO_TELSIPMANAGER);
        intent.putExtra("service_to_telsip_type", type);
        // putExtra accepting the model means CallModel is Parcelable or Serializable, and it
        // travels with the broadcast in that form.
        intent.putExtra("service_to_telsip_call_model", model);
        LocalBroadcastManager.getInstance(getGenericContext()).sendBroadcast(intent);
    }
}
