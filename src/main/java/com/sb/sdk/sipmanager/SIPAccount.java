/*
 * Mutable per-account state for the VoIP layer. It holds credentials and server address, handles
 * to the stack-level SIP, ZRTP and IAX account objects, and three parallel sets of registration
 * status, message and code: plain SIP, SRTP and ZRTP. Access is through plain getters and setters
 * with no validation or synchronization, so code sharing one instance across threads must
 * coordinate itself. The constructor sets the text fields to empty strings and the protocol to
 * NONE, but leaves the SRTP and ZRTP status fields and several others null. toString masks the
 * password.
 */
package com.sb.sdk.sipmanager;

import com.sb.sdk.sipmanager.iaxstack.protocol.Friend;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPAccount;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;

public class SIPAccount {

    /**
     * Given at construction, but can be replaced later through setAccountId.
     */
    private int accountId;
    /**
     * Stack-level account handle; null until setSbSIPAccount is called.
     */
    private SbSIPAccount sbSIPAccount;
    /**
     * Separate stack handle for the ZRTP side; the constructor does not touch it, so it starts
     * null.
     */
    private SbSIPAccount sbSIPZRTPAccount;
    /**
     * IAX-side account object; null until set.
     */
    private Friend iaxAccount;
    private boolean defaultIaxAccount = false;
    /**
     * All four start as "" rather than null; the port is kept as text and is not parsed or
     * range-checked here.
     */
    private String sipUser, domain, port, password;
    /**
     * Both start false; isAccountReady can be written through either setIsAccountReady or
     * setAccountReady, which behave identically.
     */
    private boolean isAccountReady, regTryingFlag;

    // SIP
    private SIPRegistrationStatus registrationStatus;
    /**
     * Starts as "", while statusCode below starts null.
     */
    private String statusMessage;
    private sbsip_status_code statusCode;

    // SRTP
    private SIPRegistrationStatus registrationStatusSRTP;
    /**
     * Not set by the constructor, so unlike statusMessage it starts null; check for null before
     * using it.
     */
    private String statusMessageSRTP;
    private sbsip_status_code statusCodeSRTP;

    // ZRTP
    private SIPRegistrationStatus registrationStatusZRTP;
    /**
     * Also starts null, like the SRTP message, because the constructor leaves it unset.
     */
    private String statusMessageZRTP;
    private sbsip_status_code statusCodeZRTP;

    /**
     * Both false after construction; nothing here ties them to zrtpUse or to the SRTP and ZRTP
     * status fields.
     */
    private boolean isSecuredAccount, isSecuredVoice;
    /**
     * Defaults to 0 until setExpiration is called; no unit or range is enforced here.
     */
    private int expiration;
    private boolean zrtpUse;
    /**
     * Null until set; it is stored as given and not checked for existence here.
     */
    private String zidFilePath;
    /**
     * Starts null, because the constructor gives no default transport.
     */
    private SIPTransportType sipTransportType;
    private String cabinName;
    /**
     * Starts as VoipProtocol.NONE, so a fresh account reports no protocol rather than null.
     */
    private VoipProtocol protocol;

    /**
     * Only the id is required. Strings become "" and flags false, while the handles, SRTP and ZRTP
     * status fields, transport and ZID path remain null.
     */
    public SIPAccount(int accountId) {
        this.accountId = accountId;
        this.sbSIPAccount = null;
        this.sipUser = "";
        this.domain = "";
        this.port = "";
        this.password = "";
        this.isAccountReady = false;
        this.regTryingFlag = false;
        this.statusMessage = "";
        this.statusCode = null;
        this.isSecuredAccount = false;
        this.isSecuredVoice = false;
        this.cabinName = "";
        this.protocol = VoipProtocol.NONE;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getSipUser() {
        return sipUser;
    }

    public void setSipUser(String sipUser) {
        this.sipUser = sipUser;
    }

    public SbSIPAccount getSbSIPAccount() {
        return sbSIPAccount;
    }

    public void setSbSIPAccount(SbSIPAccount sbSIPAccount) {
        this.sbSIPAccount = sbSIPAccount;
    }

    public SbSIPAccount getSbSIPZRTPAccount() {
        return sbSIPZRTPAccount;
    }

    public void setSbSIPZRTPAccount(SbSIPAccount sbSIPZRTPAccount) {
        this.sbSIPZRTPAccount = sbSIPZRTPAccount;
    }

    public Friend getIaxAccount() {
        return iaxAccount;
    }

    public void setIaxAccount(Friend iaxAccount) {
        this.iaxAccount = iaxAccount;
    }

    public boolean isDefaultIaxAccount() {
        return defaultIaxAccount;
    }

    public void setDefaultIaxAccount(boolean defaultIaxAccount) {
        this.defaultIaxAccount = defaultIaxAccount;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAccountReady() {
        return isAccountReady;
    }

    /**
     * Same effect as setAccountReady; both write isAccountReady.
     */
    public void setIsAccountReady(boolean accountReady) {
        isAccountReady = accountReady;
    }

    public boolean isRegTryingFlag() {
        return regTryingFlag;
    }

    public void setRegTryingFlag(boolean regTryingFlag) {
        this.regTryingFlag = regTryingFlag;
    }

    public SIPRegistrationStatus getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(SIPRegistrationStatus registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public sbsip_status_code getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(sbsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public SIPRegistrationStatus getRegistrationStatusSRTP() {
        return registrationStatusSRTP;
    }

    public void setRegistrationStatusSRTP(SIPRegistrationStatus registrationStatusSRTP) {
        this.registrationStatusSRTP = registrationStatusSRTP;
    }

    public String getStatusMessageSRTP() {
        return statusMessageSRTP;
    }

    public void setStatusMessageSRTP(String statusMessageSRTP) {
        this.statusMessageSRTP = statusMessageSRTP;
    }

    public sbsip_status_code getStatusCodeSRTP() {
        return statusCodeSRTP;
    }

    public SIPRegistrationStatus getRegistrationStatusZRTP() {
        return registrationStatusZRTP;
    }

    public void setRegistrationStatusZRTP(SIPRegistrationStatus registrationStatusZRTP) {
        this.registrationStatusZRTP = registrationStatusZRTP;
    }

    /**
     * Writes the SRTP code, although it sits among the ZRTP accessors.
     */
    public void setStatusCodeSRTP(sbsip_status_code statusCodeSRTP) {
        this.statusCodeSRTP = statusCodeSRTP;
    }

    public String getStatusMessageZRTP() {
        return statusMessageZRTP;
    }

    public void setStatusMessageZRTP(String statusMessageZRTP) {
        this.statusMessageZRTP = statusMessageZRTP;
    }

    public sbsip_status_code getStatusCodeZRTP() {
        return statusCodeZRTP;
    }

    public void setStatusCodeZRTP(sbsip_status_code statusCodeZRTP) {
        this.statusCodeZRTP = statusCodeZRTP;
    }

    public boolean isSecuredAccount() {
        return isSecuredAccount;
    }

    public void setSecuredAccount(boolean securedAccount) {
        isSecuredAccount = securedAccount;
    }

    public boolean isSecuredVoice() {
        return isSecuredVoice;
    }

    public void setSecuredVoice(boolean securedVoice) {
        isSecuredVoice = securedVoice;
    }

    public int getExpiration() {
        return expiration;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public boolean isZrtpUse() {
        return zrtpUse;
    }

    public void setZrtpUse(boolean zrtpUse) {
        this.zrtpUse = zrtpUse;
    }

    public String getZidFilePath() {
        return zidFilePath;
    }

    public void setZidFilePath(String zidFilePath) {
        this.zidFilePath = zidFilePath;
    }

    public SIPTransportType getSipTransportType() {
        return sipTransportType;
    }

    public void setSipTransportType(SIPTransportType sipTransportType) {
        this.sipTransportType = sipTransportType;
    }

    public String getCabinName() {
        return cabinName;
    }

    public void setCabinName(String cabinName) {
        this.cabinName = cabinName;
    }

    public VoipProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(VoipProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Duplicate of setIsAccountReady; either one may be used.
     */
    public void setAccountReady(boolean accountReady) {
        isAccountReady = accountReady;
    }

    @Override
    public String toString() {
        // Prints every field but replaces the password with asterisks, so the output can go to
        // logs. The nested stack objects appear through their own toString.
        return "SIPAccount{" +
                "accountId=" + accountId +
                ", sbSIPAccount=" + sbSIPAccount +
                ", sbSIPZRTPAccount=" + sbSIPZRTPAccount +
                ", iaxAccount=" + iaxAccount +
                ", defaultIaxAccount=" + defaultIaxAccount +
                ", sipUser='" + sipUser + '\'' +
                ", domain='" + domain + '\'' +
                ", port='" + port + '\'' +
                ", password='***'" +
                ", isAccountReady=" + isAccountReady +
                ", regTryingFlag=" + regTryingFlag +
                ", registrationStatus=" + registrationStatus +
                ", statusMessage='" + statusMessage + '\'' +
                ", statusCode=" + statusCode +
                ", registrationStatusSRTP=" + registrationStatusSRTP +
                ", statusMessageSRTP='" + statusMessageSRTP + '\'' +
                ", statusCodeSRTP=" + statusCodeSRTP +
                ", registrationStatusZRTP=" + registrationStatusZRTP +
                ", statusMessageZRTP='" + statusMessageZRTP + '\'' +
                ", statusCodeZRTP=" + statusCodeZRTP +
                ", isSecuredAccount=" + isSecuredAccount +
                ", isSecuredVoice=" + isSecuredVoice +
                ", expiration=" + expiration +
                ", zrtpUse=" + zrtpUse +
                ", zidFilePath='" + zidFilePath + '\'' +
                ", sipTransportType=" + sipTransportType +
                ", cabinName='" + cabinName + '\'' +
                ", protocol=" + protocol +
                '}';
    }
}
