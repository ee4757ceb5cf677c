/*
 * Mutable record of one call. It holds up to three stack call handles (plain, ZRTP, SRTP) plus an
 * IAX call, the owning SIPAccount, remote-party details, codec and statistics text, state and
 * media status, timing values, and secure-call progress with its SAS verification data. It is the
 * argument most SIPCallBacks methods receive. The constructor starts a call as NOT_IN_USE with no
 * media, zero duration, active and NOT_SECURED. The handles, account, timestamps, type and
 * protocol stay null until set.
 */
package com.sb.sdk.sipmanager;

import com.sb.sdk.sipmanager.iaxstack.protocol.Call;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPCall;

public class SIPCallInfo {

    /**
     * Main stack call handle; null until setCall.
     */
    private SbSIPCall call;
    /**
     * ZRTP and SRTP legs are held separately from the main handle, and each is null until its
     * setter runs.
     */
    private SbSIPCall zrtpCall;
    private SbSIPCall srtpCall;

    /**
     * The setter stores the reference it is given, so changes to that SIPAccount are seen through
     * this call.
     */
    private SIPAccount account;
    private String extension;
    private String displayExtension;
    private String contactName;
    private SIPCodecName codec;
    /**
     * Kept as free text; nothing here parses it.
     */
    private String callStatistics;
    /**
     * Starts at NOT_IN_USE until the owner moves it on.
     */
    private SIPCallState state;
    private SIPCallMediaStatus mediaStatus;
    /**
     * Starts at 0; no unit is fixed here.
     */
    private int callDuration;
    private boolean hasImage = false;
    /**
     * Defaults to 0 when no contact has been assigned.
     */
    private long contactId;
    /**
     * Null until setType is called.
     */
    private SIPCallType type;

    private boolean manualHoldState;
    /**
     * Boxed Long, so null means "not yet accepted"; assigning a null value to a primitive long
     * throws NullPointerException.
     */
    private Long callAcceptTimestamp;
    /**
     * Set true by the constructor, so a new record counts as active until setIsActive(false) is
     * called.
     */
    private boolean isActive;
    /**
     * Same null-means-unset rule as callAcceptTimestamp.
     */
    private Long callStartTimestamp;

    // 1- do the call secure or not
    private boolean isSecureVoice = false;
    /**
     * Starts as NOT_SECURED, independent of isSecureVoice.
     */
    private SecureCallProgress secureCallProgress;
    /**
     * IAX-side call object; null for calls that do not use IAX.
     */
    private Call iaxCall;
    /**
     * Not set by the constructor, so it is null, whereas SIPAccount starts its protocol at NONE.
     */
    private VoipProtocol protocol;

    public VoipProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(VoipProtocol protocol) {
        this.protocol = protocol;
    }

    // 2- short authentication string
    private String sas;

    /**
     * Defaults to 0; it is stored apart from the call handles, and nothing here links it to them.
     */
    private int securedCallId;
    // 4- Store verified result
    private boolean sasVerified;
    /**
     * Free-text secure-call detail; null until set.
     */
    private String securedInfo;

    /**
     * Puts a fresh record into an idle, unsecured, active state; hasImage and isSecureVoice are
     * reset even though their declarations already default to false.
     */
    public SIPCallInfo() {

        state = SIPCallState.NOT_IN_USE;
        mediaStatus = SIPCallMediaStatus.CALL_MEDIA_NONE;
        callDuration = 0;
        hasImage = false;
        isSecureVoice = false;
        manualHoldState = false;
        isActive = true;
        this.secureCallProgress = SecureCallProgress.NOT_SECURED;
    }

    public int getSecuredCallId() {
        return securedCallId;
    }

    public void setSecuredCallId(int securedCallId) {
        this.securedCallId = securedCallId;
    }

    public SbSIPCall getCall() {
        return call;
    }

    public void setCall(SbSIPCall call) {
        this.call = call;
    }

    public Call getIaxCall() {
        return iaxCall;
    }

    public void setIaxCall(Call iaxCall) {
        this.iaxCall = iaxCall;
    }

    public SbSIPCall getZrtpCall() {
        return zrtpCall;
    }

    public void setZrtpCall(SbSIPCall zrtpCall) {
        this.zrtpCall = zrtpCall;
    }

    public SbSIPCall getSrtpCall() {
        return srtpCall;
    }

    public void setSrtpCall(SbSIPCall srtpCall) {
        this.srtpCall = srtpCall;
    }

    public SIPAccount getAccount() {
        return account;
    }

    public void setAccount(SIPAccount account) {
        this.account = account;
    }

    public SIPCallType getType() {
        return type;
    }

    public void setType(SIPCallType type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDisplayExtension() {
        return displayExtension;
    }

    public void setDisplayExtension(String displayExtension) {
        this.displayExtension = displayExtension;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public boolean isSecureVoice() {
        return isSecureVoice;
    }

    /**
     * Only changes the flag; it does not alter secureCallProgress.
     */
    public void setIsSecureVoice(boolean secureVoice) {
        isSecureVoice = secureVoice;
    }

    public SIPCodecName getCodec() {
        return codec;
    }

    public void setCodec(SIPCodecName codec) {
        this.codec = codec;
    }

    public String getCallStatistics() {
        return callStatistics;
    }

    public void setCallStatistics(String callStatistics) {
        this.callStatistics = callStatistics;
    }

    public SIPCallState getState() {
        return state;
    }

    public void setState(SIPCallState state) {
        this.state = state;
    }

    public SIPCallMediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public void setMediaStatus(SIPCallMediaStatus mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public int getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public boolean isManualHoldState() {
        return manualHoldState;
    }

    public void setManualHoldState(boolean manualHoldState) {
        this.manualHoldState = manualHoldState;
    }

    public Long getCallAcceptTimestamp() {
        return callAcceptTimestamp;
    }

    public void setCallAcceptTimestamp(Long callAcceptTimestamp) {
        this.callAcceptTimestamp = callAcceptTimestamp;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public Long getCallStartTimestamp() {
        return callStartTimestamp;
    }

    public void setCallStartTimestamp(Long callStartTimestamp) {
        this.callStartTimestamp = callStartTimestamp;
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

    public String getSecuredInfo() {
        return securedInfo;
    }

    public void setSecuredInfo(String securedInfo) {
        this.securedInfo = securedInfo;
    }

    public SecureCallProgress getSecureCallProgress() {
        return secureCallProgress;
    }

    public void setSecureCallProgress(SecureCallProgress secureCallProgress) {
        this.secureCallProgress = secureCallProgress;
    }

    @Override
    public String toString() {
        // Nests the account's toString, which masks the password. It leaves out iaxCall, protocol
        // and securedCallId.
        return "SIPCallInfo{" +
                "call=" + call +
                ", zrtpCall=" + zrtpCall +
                ", srtpCall=" + srtpCall +
                ", account=" + account +
                ", type=" + type +
                ", extension='" + extension + '\'' +
                ", displayExtension='" + displayExtension + '\'' +
                ", contactName='" + contactName + '\'' +
                ", hasImage=" + hasImage +
                ", contactId=" + contactId +
                ", isSecureVoice=" + isSecureVoice +
                ", codec=" + codec +
                ", callStatistics='" + callStatistics + '\'' +
                ", state=" + state +
                ", mediaStatus=" + mediaStatus +
                ", callDuration=" + callDuration +
                ", manualHoldState=" + manualHoldState +
                ", callAcceptTimestamp=" + callAcceptTimestamp +
                ", isActive=" + isActive +
                ", callStartTimestamp=" + callStartTimestamp +
                ", sas='" + sas + '\'' +
                ", sasVerified=" + sasVerified +
                ", securedInfo='" + securedInfo + '\'' +
                ", secureCallProgress=" + secureCallProgress +
                '}';
    }
}
