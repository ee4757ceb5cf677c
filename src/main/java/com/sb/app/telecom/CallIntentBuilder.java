package com.sb.app.telecom;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.util.Log;

/**
 * <h2>CallIntentBuilder</h2>
 * <p>Builds the ACTION_CALL intent of a call placed through Telecom on the app's phone account
 * ({@link TelManager#createOutgoingCall}). Its data is the number's Uri; its extras are the ones
 * {@link TelecomManager#placeCall(Uri, Bundle)} reads: the phone account handle, the video state,
 * and the outgoing-call extras that Telecom hands on to {@link SipTelConnectionService} in the
 * ConnectionRequest (the call initiation type under
 * {@link TelcomMessages#TAG_CALL_INITIATION_TYPE}).</p>
 */
@TargetApi(Build.VERSION_CODES.M)
class CallIntentBuilder {

    private static final String TAG = CallIntentBuilder.class.getSimpleName();

    private final Uri mUri;
    private PhoneAccountHandle mPhoneAccountHandle;
    private boolean mIsVideoCall;
    private int mCallInitiationType;

    CallIntentBuilder(Uri uri) {
        mUri = uri;
    }

    CallIntentBuilder setCallInitiationType(int callInitiationType) {
        mCallInitiationType = callInitiationType;
        return this;
    }

    CallIntentBuilder setPhoneAccountHandle(PhoneAccountHandle phoneAccountHandle) {
        mPhoneAccountHandle = phoneAccountHandle;
        return this;
    }

    CallIntentBuilder setIsVideoCall(boolean isVideoCall) {
        mIsVideoCall = isVideoCall;
        return this;
    }

    Intent build() {
        Intent intent = new Intent(Intent.ACTION_CALL, mUri);
        intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE,
                mIsVideoCall ? VideoProfile.STATE_BIDIRECTIONAL : VideoProfile.STATE_AUDIO_ONLY);

        Bundle outgoingCallExtras = new Bundle();
        outgoingCallExtras.putInt(TelcomMessages.TAG_CALL_INITIATION_TYPE, mCallInitiationType);
        intent.putExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, outgoingCallExtras);

        if (mPhoneAccountHandle != null) {
            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, mPhoneAccountHandle);
        }
        Log.d(TAG, "build() " + mUri + " initiation type " + mCallInitiationType);
        return intent;
    }
}
