/*
 * Keeps the on-screen control state for one call id: hold, speaker, mute, swap, merge, dual-call
 * and DTMF flags plus a call duration, all mutable through setters. Objects compare by value over
 * every field, and hashCode uses the same fields, so equal objects hash alike. The Parcel
 * constructor reads fields in the order writeToParcel writes them, with booleans carried as int 1
 * or 0.
 */
package com.sb.app.call;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds all call related actions
 */

public class CallScreenModel implements Parcelable {

    private int callId;
    private boolean isHold;
    private boolean isSpeakerOn;
    private boolean isMute;
    private boolean isSwap;
    private boolean isMerge;
    private boolean isDualCall;
    private long callDuration;
    private boolean isDTMF;

    /**
     * Starts a call with every control off and the duration at zero.
     */
    public CallScreenModel(int callId) {
        this(callId, false, false, false, false, false, false, false);
    }

    public CallScreenModel(int callId, boolean hold, boolean speakerOn, boolean mute, boolean swap, boolean merge, boolean isDualCall, boolean isDtmf) {
        this.callId = callId;
        this.isHold = hold;
        this.isSpeakerOn = speakerOn;
        this.isMute = mute;
        this.isSwap = swap;
        this.isMerge = merge;
        this.isDualCall = isDualCall;
        // Duration has no constructor argument and always begins at 0; it changes only through
        // setCallDuration or a parcel.
        this.callDuration = 0;
        this.isDTMF = isDtmf;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public boolean isHold() {
        return isHold;
    }

    public void setHold(boolean hold) {
        this.isHold = hold;
    }

    public boolean isSpeakerOn() {
        return isSpeakerOn;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.isSpeakerOn = speakerOn;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        this.isMute = mute;
    }

    public boolean isSwap() {
        return isSwap;
    }

    public void setIsSwap(boolean swap) {
        this.isSwap = swap;
    }

    public boolean isMerge() {
        return isMerge;
    }

    public void setIsMerge(boolean merge) {
        this.isMerge = merge;
    }

    public boolean isDualCall() {
        return isDualCall;
    }

    public void setIsDualCall(boolean dualCall) {
        this.isDualCall = dualCall;
    }

    public long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }


    public boolean isDTMF() {
        return isDTMF;
    }

    public void setIsDTMF(boolean isDTMF) {
        this.isDTMF = isDTMF;
    }

    /**
     * Reads in the exact order writeToParcel writes; each flag is true only when the stored int
     * equals 1, so any other value, including 2, reads as false.
     */
    public CallScreenModel(Parcel in) {
        callId = in.readInt();
        isHold = in.readInt() == 1;
        isSpeakerOn = in.readInt() == 1;
        isMute = in.readInt() == 1;
        isSwap = in.readInt() == 1;
        isMerge = in.readInt() == 1;
        isDualCall = in.readInt() == 1;
        callDuration = in.readLong();
        isDTMF = in.readInt() == 1;

    }

    @Override
    public String toString() {
        return "CallScreenModel{" +
                "callId=" + callId +
                ", isHold=" + isHold +
                ", isSpeakerOn=" + isSpeakerOn +
                ", isMute=" + isMute +
                ", isSwap=" + isSwap +
                ", isMerge=" + isMerge +
                ", isDualCall=" + isDualCall +
                ", callDuration=" + callDuration +
                ", isDTMF=" + isDTMF +
                '}';
    }

    /**
     * Compares every field, callDuration included, so two snapshots of the same callId stop being
     * equal as soon as the duration or any flag differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallScreenModel that = (CallScreenModel) o;

        if (callId != that.callId) return false;
        if (isHold != that.isHold) return false;
        if (isSpeakerOn != that.isSpeakerOn) return false;
        if (isMute != that.isMute) return false;
        if (isSwap != that.isSwap) return false;
        if (isMerge != that.isMerge) return false;
        if (isDualCall != that.isDualCall) return false;
        if (callDuration != that.callDuration) return false;
        return isDTMF == that.isDTMF;
    }

    @Override
    public int hashCode() {
        // Folds the fields left to right, multiplying by 31 at each step. callDuration is reduced
        // to an int by XORing its high and low halves: for 4294967299 (2^32 + 3) the high half is
        // 1, giving 4294967298, which casts to 2.
        int result = callId;
        result = 31 * result + (isHold ? 1 : 0);
        result = 31 * result + (isSpeakerOn ? 1 : 0);
        result = 31 * result + (isMute ? 1 : 0);
        result = 31 * result + (isSwap ? 1 : 0);
        result = 31 * result + (isMerge ? 1 : 0);
        result = 31 * result + (isDualCall ? 1 : 0);
        result = 31 * result + (int) (callDuration ^ (callDuration >>> 32));
        result = 31 * result + (isDTMF ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is callId, six flags as ints, the long duration, then the DTMF flag; the Parcel
        // constructor must follow this order.
        dest.writeInt(callId);
        dest.writeInt(isHold ? 1 : 0);
        dest.writeInt(isSpeakerOn ? 1 : 0);
        dest.writeInt(isMute ? 1 : 0);
        dest.writeInt(isSwap ? 1 : 0);
        dest.writeInt(isMerge ? 1 : 0);
        dest.writeInt(isDualCall ? 1 : 0);
        dest.writeLong(callDuration);
        dest.writeInt(isDTMF ? 1 : 0);
    }

    /**
     * Android finds this public static field by name to create instances and arrays from a Parcel.
     */
    public static Parcelable.Creator<CallScreenModel> CREATOR = new Parcelable.Creator<CallScreenModel>() {
        @Override
        public CallScreenModel createFromParcel(Parcel in) {
            return new CallScreenModel(in);
        }

        @Override
        public CallScreenModel[] newArray(int size) {
            return new CallScreenModel[size];
        }
    };
}
