/*
 * Holds the mutable state of one call and lets it travel between Android components as a
 * Parcelable: its ids, SIP codec, current and previous state, type, duration and start time,
 * control flags, SAS data, security progress, statistics and protocol. Every accessor only stores
 * or returns a field, and none checks or derives a value. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them, so an added or moved field has to change in both
 * places together. Enum fields travel as ordinals, with -1 standing for null.
 */
package com.sb.app.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.sipmanager.CallStatistics;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.sipmanager.SIPCallType;
import com.sb.sdk.sipmanager.SIPCodecName;
import com.sb.sdk.sipmanager.SecureCallProgress;
import com.sb.sdk.sipmanager.VoipProtocol;

public class CallModel implements Parcelable {
    private int callId;
    private int accountId;
    private String extension;
    private long contactId;
    private SIPCodecName codec;
    /**
     * Both states start as NOT_IN_USE, so a fresh model reports a non-null state until a setter or
     * a parcel holding -1 makes it null.
     */
    private SIPCallState state = SIPCallState.NOT_IN_USE;
    private SIPCallState prevState = SIPCallState.NOT_IN_USE;
    private SIPCallType type;
    private int callDuration = 0;
    /**
     * Boxed so it can be null; writeValue and readValue carry a type tag with the value, so a null
     * survives the parcel round trip, unlike the primitive writes used for the other numbers.
     */
    private Long callTime = (long) 0;
    private boolean isSecuredVoice = false;
    private boolean isActiveCall = false;
    private CallStatistics callStatistics;
    private boolean isDualCall = false;

    private boolean isMerged = false;
    private boolean isMergeEnabled = false;
    private boolean muteStatus = false;
    private boolean speakerStatus = false;
    private boolean holdStatus = false;
    private String sas;
    private boolean sasVerified;

    /**
     * Starts as NOT_SECURED, like the states above, so progress is non-null until it is set
     * otherwise.
     */
    private SecureCallProgress secureCallProgress = SecureCallProgress.NOT_SECURED;
    private String sasSignal;

    private VoipProtocol protocol;

    public CallModel() {
    }

    /**
     * Rebuilds a model from a Parcel written by writeToParcel, reading in the same order; one
     * field read out of step shifts every later value. Each enum comes back as values()[ordinal],
     * so the result depends on declaration order: a stored codec of 2 yields the third
     * SIPCodecName constant, and an ordinal outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    protected CallModel(Parcel in) {
        int protocolSaved = in.readInt();
        // -1 is the null marker written by writeToParcel; any other int is used directly as an
        // index into values().
        protocol = protocolSaved == -1 ? null : VoipProtocol.values()[protocolSaved];
        callId = in.readInt();
        accountId = in.readInt();
        extension = in.readString();
        contactId = in.readLong();
        int codecSaved = in.readInt();
        codec = codecSaved == -1 ? null : SIPCodecName.values()[codecSaved];
        int stateSaved = in.readInt();
        state = stateSaved == -1 ? null : SIPCallState.values()[stateSaved];
        int prevSYateSaved = in.readInt();
        prevState = prevSYateSaved == -1 ? null : SIPCallState.values()[prevSYateSaved];
        int typeSaved = in.readInt();
        type = typeSaved == -1 ? null : SIPCallType.values()[typeSaved];
        callDuration = in.readInt();
        callTime = (Long) in.readValue(Long.class.getClassLoader());
        // Flags are one byte each; any nonzero byte reads as true, and writeToParcel writes only 0
        // or 1.
        isSecuredVoice = in.readByte() != 0;
        isActiveCall = in.readByte() != 0;
        // The CallStatistics class loader is passed so the parcel can find that type's Creator; a
        // null written by writeParcelable reads back as null.
        callStatistics = in.readParcelable(CallStatistics.class.getClassLoader());
        isDualCall = in.readByte() != 0;
        isMerged = in.readByte() != 0;
        isMergeEnabled = in.readByte() != 0;
        muteStatus = in.readByte() != 0;
        speakerStatus = in.readByte() != 0;
        holdStatus = in.readByte() != 0;
        sas = in.readString();
        sasVerified = in.readByte() != 0;
        int secureCallProgressSaved = in.readInt();
        secureCallProgress = secureCallProgressSaved == -1 ? null : SecureCallProgress.values()[secureCallProgressSaved];
        sasSignal = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild CallModel objects and arrays
     * from a Parcel.
     */
    public static final Creator<CallModel> CREATOR = new Creator<CallModel>() {
        @Override
        public CallModel createFromParcel(Parcel in) {
            return new CallModel(in);
        }

        @Override
        public CallModel[] newArray(int size) {
            return new CallModel[size];
        }
    };

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public SIPCodecName getCodec() {
        return codec;
    }

    public void setCodec(SIPCodecName codec) {
        this.codec = codec;
    }

    public SIPCallState getState() {
        return state;
    }

    public void setState(SIPCallState state) {
        this.state = state;
    }

    public SIPCallState getPrevState() {
        return prevState;
    }

    public void setPrevState(SIPCallState prevState) {
        this.prevState = prevState;
    }

    public SIPCallType getType() {
        return type;
    }

    public void setType(SIPCallType type) {
        this.type = type;
    }

    /**
     * Returns the boxed value, which can be null after setCallTime(null) or a parcel; unboxing it
     * into a long then throws NullPointerException.
     */
    public Long getCallTime() {
        return callTime;
    }

    public void setCallTime(Long callTime) {
        this.callTime = callTime;
    }

    public int getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public boolean isSecuredVoice() {
        return isSecuredVoice;
    }

    public void setSecuredVoice(boolean securedVoice) {
        isSecuredVoice = securedVoice;
    }

    public boolean isActiveCall() {
        return isActiveCall;
    }

    public void setIsActiveCall(boolean activeCall) {
        isActiveCall = activeCall;
    }

    public CallStatistics getCallStatistics() {
        return callStatistics;
    }

    public void setCallStatistics(CallStatistics callStatistics) {
        this.callStatistics = callStatistics;
    }

    public boolean isDualCall() {
        return isDualCall;
    }

    public void setIsDualCall(boolean dualCall) {
        isDualCall = dualCall;
    }

    public boolean isMerged() {
        return isMerged;
    }

    public void setIsMerged(boolean merged) {
        isMerged = merged;
    }

    public boolean isMergeEnabled() {
        return isMergeEnabled;
    }

    public void setIsMergeEnabled(boolean mergeEnabled) {
        isMergeEnabled = mergeEnabled;
    }

    public boolean isMuteStatus() {
        return muteStatus;
    }

    public void setMuteStatus(boolean muteStatus) {
        this.muteStatus = muteStatus;
    }

    public boolean isSpeakerStatus() {
        return speakerStatus;
    }

    public void setSpeakerStatus(boolean speakerStatus) {
        this.speakerStatus = speakerStatus;
    }

    public boolean isHoldStatus() {
        return holdStatus;
    }

    public void setHoldStatus(boolean holdStatus) {
        this.holdStatus = holdStatus;
    }

    public String getSas() {
        return sas;
    }

    public void setSas(String sas) {
        this.sas = sas;
    }

    public boolean isSasVerified() {
        return sasVerified;
    }

    public void setSasVerified(boolean sasVerified) {
        this.sasVerified = sasVerified;
    }

    public SecureCallProgress getSecureCallProgress() {
        return secureCallProgress;
    }

    public void setSecureCallProgress(SecureCallProgress secureCallProgress) {
        this.secureCallProgress = secureCallProgress;
    }

    public String getSasSignal() {
        return sasSignal;
    }

    public void setSasSignal(String sasSignal) {
        this.sasSignal = sasSignal;
    }

    public VoipProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(VoipProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        // Lists every field in the same order as the parcel layout, with the three string fields
        // wrapped in single quotes, so an empty string shows as ''.
        return "CallModel{" +
                "protocol=" + protocol +
                ", callId=" + callId +
                ", accountId=" + accountId +
                ", extension='" + extension + '\'' +
                ", contactId=" + contactId +
                ", codec=" + codec +
                ", state=" + state +
                ", prevState=" + prevState +
                ", type=" + type +
                ", callDuration=" + callDuration +
                ", callTime=" + callTime +
                ", isSecuredVoice=" + isSecuredVoice +
                ", isActiveCall=" + isActiveCall +
                ", callStatistics=" + callStatistics +
                ", isDualCall=" + isDualCall +
                ", isMerged=" + isMerged +
                ", isMergeEnabled=" + isMergeEnabled +
                ", muteStatus=" + muteStatus +
                ", speakerStatus=" + speakerStatus +
                ", holdStatus=" + holdStatus +
                ", sas='" + sas + '\'' +
                ", sasVerified=" + sasVerified +
                ", secureCallProgress=" + secureCallProgress +
                ", sasSignal='" + sasSignal + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Protocol comes first in the layout, and the constructor reads it first; a null enum is
        // written as -1, which no ordinal can equal.
        parcel.writeInt(protocol == null ? -1 : protocol.ordinal());
        parcel.writeInt(callId);
        parcel.writeInt(accountId);
        parcel.writeString(extension);
        parcel.writeLong(contactId);
        parcel.writeInt(codec == null ? -1 : codec.ordinal());
        parcel.writeInt(state == null ? -1 : state.ordinal());
        parcel.writeInt(prevState == null ? -1 : prevState.ordinal());
        parcel.writeInt(type == null ? -1 : type.ordinal());
        parcel.writeInt(callDuration);
        parcel.writeValue(callTime);
        parcel.writeByte((byte) (isSecuredVoice ? 1 : 0));
        parcel.writeByte((byte) (isActiveCall ? 1 : 0));
        // writeParcelable records the concrete class name before the contents and forwards the
        // flags argument i unchanged.
        parcel.writeParcelable(callStatistics, i);
        parcel.writeByte((byte) (isDualCall ? 1 : 0));
        parcel.writeByte((byte) (isMerged ? 1 : 0));
        parcel.writeByte((byte) (isMergeEnabled ? 1 : 0));
        parcel.writeByte((byte) (muteStatus ? 1 : 0));
        parcel.writeByte((byte) (speakerStatus ? 1 : 0));
        parcel.writeByte((byte) (holdStatus ? 1 : 0));
        parcel.writeString(sas);
        parcel.writeByte((byte) (sasVerified ? 1 : 0));
        parcel.writeInt(secureCallProgress == null ? -1 : secureCallProgress.ordinal());
        parcel.writeString(sasSignal);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }
}
