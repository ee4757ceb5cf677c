/*
 * Wraps the Android Telecom API for the app's single phone account. Every method rebuilds the same
 * handle from the SipTelConnectionService component and Protocol.ID_CALL_PROVIDER, so they all
 * address the same account. The usual order is: createPhoneAccount registers the account and opens
 * the system screen where the user enables it, then createOutgoingCall, createIncomingCall and
 * fireCallScreen drive calls through it. A static emergency flag, set by setEmergencyState, makes
 * isNativeCallingAccountEnabled report false while it is set.
 */
package com.sb.app.telecom;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import com.sb.app.application.AppCoreInstances;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.M)
class TelManager {
    private static final String TAG = TelManager.class.getSimpleName();
    /**
     * Static, so it is shared across the whole process; it starts as false.
     */
    private static boolean mEmergencyState;

    /*
     * This function returns false in case:
     * 1. For SDK below 23
     * 2. In the case of emergency state
     * 3. In case we do not have phone permission and we are able to remove the phone account from native * dialer setting(When user manually removes from Phone permission it asks for removal)
     * */
    public static boolean isNativeCallingAccountEnabled() {
        // The null-context check comes first because every later step uses that context.
        if (NativeDialerManager.getGenericContext() == null) {
            Log.d(TAG, "generic context is null");
            return false;
        } else if ((Build.VERSION.SDK_INT < 23)) {
            Log.d(TAG, "SDK_INT<23");
            return false;
        } else if (isEmergencyState()) {
            Log.d(TAG, "emergency state");
            return false;
        }
        PhoneAccount account = getSkylarPhoneAccount(NativeDialerManager.getGenericContext());
        if (account != null) {
            Log.d(TAG, "phone account is not null in isNativeCallingAccountEnabled()");
            // -1 is PackageManager.PERMISSION_DENIED. Without READ_PHONE_STATE the account is
            // unregistered, so a later check finds no account.
            if (ContextCompat.checkSelfPermission(NativeDialerManager.getGenericContext(), android.Manifest.permission.READ_PHONE_STATE) == -1) {
                Log.d(TAG, "phone permission denied, removing account");
                removePhoneAccount(NativeDialerManager.getGenericContext());
                return false;
            } else {
                Log.d(TAG, "Is phone account enabled? :" + account.isEnabled());
                // isEnabled reflects whether the user has switched the account on in the system
                // calling-accounts settings.
                return account.isEnabled();
            }
        }
        // Reached when no account is registered under the handle.
        return false;
    }

    /**
     * True only when a context exists and the device runs API 23 or higher.
     */
    public static boolean isCallingAccountSupported() {
        if (NativeDialerManager.getGenericContext() == null)
            return false;
        else if ((Build.VERSION.SDK_INT >= 23))
            return true;
        else
            return false;
    }

    /*
     * Sets the emergency state from the call status: set while the call is active, cleared when it ends.
     * */
    public static void setEmergencyState(String acctId, boolean callStatus) {
        // A true call while already in emergency is ignored, and false always clears the flag. For
        // example, calls of (true), (true), (false) leave the flag true, true, then false.
        if (mEmergencyState && callStatus)
            return;
        mEmergencyState = callStatus;
    }

    /*
     * This function return boolean variable which determine that emergency state is started or ended.
     * we use this function to determine whether application is in emergency state for not.
     *
     * */
    public static boolean isEmergencyState() {
        return TelManager.mEmergencyState;
    }

    public static void createPhoneAccount(Context context, String phoneNumber) {
        if (!isCallingAccountSupported())
            return;
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            PhoneAccountHandle phoneAccountHandle =
                    new PhoneAccountHandle(new ComponentName(context,
                            SipTelConnectionService.class), Protocol.ID_CALL_PROVIDER);
            // Listing both schemes lets the system route sip: and tel: addresses to this account.
            ArrayList<String> uriSchemes = new ArrayList<>();
            uriSchemes.add("sip");
            uriSchemes.add("tel");

            // With number "1001" and flavour "x", the account's address and subscription address
            // are both "1001@x".
            PhoneAccount phoneAccount = PhoneAccount.builder(phoneAccountHandle, NativeDialerManager.getAppFlavour())
                    .setAddress(Uri.parse(phoneNumber + "@" + NativeDialerManager.getAppFlavour()))
                    .setSubscriptionAddress(Uri.parse(phoneNumber + "@" + NativeDialerManager.getAppFlavour()))
                    .setCapabilities(67)
                    .setHighlightColor(Color.TRANSPARENT)
                    .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher)).setShortDescription("Please enable for native dialer integration.")
                    .setSupportedUriSchemes(uriSchemes).build();
            Log.i(TAG, "Created phone account...");
            // Registration happens first, then the settings screen opens so the user can enable
            // the newly added account.
            telecomManager.registerPhoneAccount(phoneAccount);
            openPhoneAccountSettingsActivity(context);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    public static void removePhoneAccount(Context context) {
        if (!isCallingAccountSupported())
            return;
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            PhoneAccountHandle phoneAccountHandle =
                    new PhoneAccountHandle(new ComponentName(context,
                            SipTelConnectionService.class), Protocol.ID_CALL_PROVIDER);
            // Uses the same handle as createPhoneAccount, so it unregisters exactly that account.
            telecomManager.unregisterPhoneAccount(phoneAccountHandle);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    public static PhoneAccount getSkylarPhoneAccount(Context context) {
        // getPhoneAccount returns null when nothing is registered under this handle, and callers
        // check for that null.
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle phoneAccountHandle =
                new PhoneAccountHandle(new ComponentName(context,
                        SipTelConnectionService.class), Protocol.ID_CALL_PROVIDER);
        return telecomManager.getPhoneAccount(phoneAccountHandle);
    }

    public static void openPhoneAccountSettingsActivity(Context context) {
        Intent intent = new Intent();
        // Below Lollipop this targets a component in the phone app; otherwise it targets the
        // telecom server's account-enable activity. If no matching activity starts, the exception
        // is logged rather than thrown.
        intent.setComponent(ComponentName.unflattenFromString(
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                        ? "com.android.phone/.sip.SipSFettings"
                        : "com.android.server.telecom/.settings.EnableAccountPreferenceActivity")));
        intent.setAction("android.intent.action.MAIN");
        // NEW_TASK is needed because callers may pass the application context, which cannot start
        // an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error starting intent", e);
        }
    }

    public static void createIncomingCall(Context context, String phoneNumber, int callId) {
        PhoneAccountHandle phoneAccountHandle =
                new PhoneAccountHandle(new ComponentName(context,
                        SipTelConnectionService.class), Protocol.ID_CALL_PROVIDER);
        Bundle extras = new Bundle();
        // With a null number the extras stay empty, so neither the address nor the call id is
        // sent.
        if (phoneNumber != null) {
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_SIP, phoneNumber, null);
            extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, uri);
            extras.putInt("sip_to_tel_call_id", callId);
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            // A SecurityException here, for example when the account is not enabled, is logged.
            telecomManager.addNewIncomingCall(phoneAccountHandle, extras);
        } catch (SecurityException ex) {
            Log.e(TAG, "Incoming call not added, please enable account from phone setting", ex);
        }
    }

    public static void createOutgoingCall(Context context, String number) {
        // Returns silently when the SIP account manager already counts two calls.
        if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 2) return;

        PhoneAccountHandle phoneAccountHandle = new PhoneAccountHandle(new ComponentName(context,
                SipTelConnectionService.class), Protocol.ID_CALL_PROVIDER);

        // A null number ends the method silently, after the handle is built but before any telecom
        // call.
        if (number == null) return;

        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            // The builder wraps the number as a sip: URI; placeCall receives that URI and the
            // extras from the built intent.
            Intent callIntent = new CallIntentBuilder(Uri.fromParts(PhoneAccount.SCHEME_SIP, number, null))
                    .setCallInitiationType(TelcomMessages.CALL_INITIATION_TYPE_NATIVE)
                    .setPhoneAccountHandle(phoneAccountHandle)
                    .setIsVideoCall(false)
                    .build();
            telecomManager.placeCall(callIntent.getData(), callIntent.getExtras());
        } catch (SecurityException ex) {
            Log.d(TAG, "Please Enable Account from Phone Setting");
        }
    }

    /*
     * Brings up the system in-call screen when phone state permission is granted.
     * */
    public static void fireCallScreen(Context context) {
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // Without READ_PHONE_STATE the method returns without showing anything. Any other
            // exception is printed and not rethrown.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return;
            tm.showInCallScreen(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
