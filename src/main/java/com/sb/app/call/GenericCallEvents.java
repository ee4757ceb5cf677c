/*
 * Holds the state of the call in progress as static fields, so every screen and helper in the
 * process reads and writes one shared copy. It also holds the drawable resource ids for the
 * call-control buttons in each of their states. Each setter simply overwrites its field, and
 * nothing resets the fields, so a value stays until some caller sets it again. Fields without
 * accessors, such as the mute flag and redial number, are read and written directly.
 */
package com.sb.app.call;

import android.graphics.Bitmap;

import com.sbsoftphonesdk.R;

public class GenericCallEvents {

    private static String TAG = "GenericCallEvents";

    /**
     * Null until setActiveCallExtension is first called, so readers must handle a null extension.
     */
    private static String mActiveCallExtension;
    /**
     * A null image means no image has been set, not that loading failed.
     */
    private static Bitmap mActiveCallImage = null;
    private static boolean isCallTransfer = false;
    private static boolean isCallScreenActive = false;
    private static boolean isMergedState = false;
    private static boolean isDTMFkeypadState = false;
    /**
     * Public and mutable with no accessor, so any class can flip it directly, unlike the private
     * flags below.
     */
    public static boolean isMuteActive = false;
    /**
     * Starts as the empty string rather than null, so callers can test its length without a null
     * check.
     */
    public static String redial_number = "";

    /**
     * Button icons come in up to three variants: ACTIVE_ON and ACTIVE_OFF for an enabled control
     * in its two toggle states, and INACTIVE for a disabled one. Controls that do not toggle have
     * only ACTIVE and INACTIVE.
     */
    public static final int MUTE_ACTIVE_ON = R.drawable.call_ic_mute_active_on;
    public static final int MUTE_ACTIVE_OFF = R.drawable.call_ic_mute_active_off;
    public static final int MUTE_INACTIVE = R.drawable.call_ic_mute_inactive;
    public static final int HOLD_ACTIVE_ON = R.drawable.call_ic_hold_active_on;
    public static final int HOLD_ACTIVE_OFF = R.drawable.call_ic_hold_active_off;
    public static final int HOLD_INACTIVE = R.drawable.call_ic_hold_inactive;
    public static final int ADD_CALL_ACTIVE = R.drawable.call_ic_add_call_active;
    public static final int ADD_CALL_INACTIVE = R.drawable.call_ic_add_call_inactive;
    public static final int TRANSFER_ACTIVE = R.drawable.call_ic_transfer;
    public static final int TRANSFER_INACTIVE = R.drawable.call_ic_transfer_inactive;
    public static final int DTMF_ACTIVE_ON = R.drawable.call_ic_dtmf_keypad_active;
    public static final int DTMF_INACTIVE = R.drawable.call_ic_dtmf_keypad_inactive;
    public static final int SPEAKER_ACTIVE_ON = R.drawable.call_ic_speaker_active_on;
    public static final int SPEAKER_ACTIVE_OFF = R.drawable.call_cd_speaker_active_off;
    public static final int MERGE_ACTIVE = R.drawable.call_ic_merge_active;
    public static final int MERGE_INACTIVE = R.drawable.call_ic_merge_inactive;
    /**
     * Split has only an active icon here, with no inactive variant.
     */
    public static final int SPLIT_ACTIVE = R.drawable.call_ic_split_active;

    public static String getActiveCallExtension() {
        return mActiveCallExtension;
    }

    public static void setActiveCallExtension(String activeCallExtension) {
        mActiveCallExtension = activeCallExtension;
    }

    public static Bitmap getActiveCallImage() {
        return mActiveCallImage;
    }

    public static void setActiveCallImage(Bitmap activeCallImage) {
        mActiveCallImage = activeCallImage;
    }

    public static boolean getIsCallTransfer() {
        return isCallTransfer;
    }

    public static void setIsCallTransfer(boolean transfer) {
        isCallTransfer = transfer;
    }

    public static boolean isCallScreenActive() {
        return isCallScreenActive;
    }

    public static void setCallScreenActive(boolean callScreenActive) {
        isCallScreenActive = callScreenActive;
    }

    public static boolean isMergedState() {
        return isMergedState;
    }

    public static void setMergedState(boolean mergedState) {
        isMergedState = mergedState;
    }

    public static boolean isDTMFkeypadState() {
        return isDTMFkeypadState;
    }

    public static void setDTMFkeypadState(boolean DTMFkeypadState) {
        isDTMFkeypadState = DTMFkeypadState;
    }


    public static String incall_duration(){
        String duration = "";
        duration += "16" + ":";
        duration += "40";
        return duration;
    }


}
