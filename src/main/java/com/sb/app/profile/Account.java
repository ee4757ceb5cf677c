package com.sb.app.profile;

import com.sb.sdk.sipmanager.SIPRegistrationStatus;
import com.sb.sdk.sipmanager.VoipProtocol;

/**
 * <h2>Account</h2>
 * <p>The app's in-memory mirror of one live SIP or IAX account: the settings it was added to the
 * SIP stack with (from its stored profile) and its registration state. {@link SIPAccountManager}
 * keeps the list of them, and the registration callbacks update the state. Messages to the
 * service and the main screen carry an Account (or a {@link #copy()} of one) as msg.obj.</p>
 * <p>The status and the last shown status start as NOT_REGISTERED, so getStatus() is never
 * null.</p>
 */
public class Account {

    private int id;
    private VoipProtocol protocol;
    private String accountName;
    private String extension;
    private String password;
    private String domain;
    /**
     * Kept as a string, as SIPManager.addSIPAccount takes it; "" or null means the default port.
     */
    private String port;
    private boolean securedAccount;
    private boolean securedVoice;
    private boolean useZRTP;
    private String zidFilePath;
    private boolean isDefault;
    private boolean isRegistered;
    private String cabinName;
    private SIPRegistrationStatus status = SIPRegistrationStatus.NOT_REGISTERED;
    /**
     * The status last put into the foreground notification (MainActivity compares it with
     * {@link #status} to post only real changes).
     */
    private SIPRegistrationStatus lastStatus = SIPRegistrationStatus.NOT_REGISTERED;

    public Account() {
    }

    /**
     * Returns a new Account with the same values, so the copy can be handed to another thread
     * while this one changes or is removed.
     */
    public Account copy() {
        Account account = new Account();
        account.id = id;
        account.protocol = protocol;
        account.accountName = accountName;
        account.extension = extension;
        account.password = password;
        account.domain = domain;
        account.port = port;
        account.securedAccount = securedAccount;
        account.securedVoice = securedVoice;
        account.useZRTP = useZRTP;
        account.zidFilePath = zidFilePath;
        account.isDefault = isDefault;
        account.isRegistered = isRegistered;
        account.cabinName = cabinName;
        account.status = status;
        account.lastStatus = lastStatus;
        return account;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public VoipProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(VoipProtocol protocol) {
        this.protocol = protocol;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public boolean isSecuredAccount() {
        return securedAccount;
    }

    public void setSecuredAccount(boolean securedAccount) {
        this.securedAccount = securedAccount;
    }

    public boolean isSecuredVoice() {
        return securedVoice;
    }

    public void setSecuredVoice(boolean securedVoice) {
        this.securedVoice = securedVoice;
    }

    public boolean isUseZRTP() {
        return useZRTP;
    }

    public void setUseZRTP(boolean useZRTP) {
        this.useZRTP = useZRTP;
    }

    public String getZidFilePath() {
        return zidFilePath;
    }

    public void setZidFilePath(String zidFilePath) {
        this.zidFilePath = zidFilePath;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setIsRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    public String getCabinName() {
        return cabinName;
    }

    public void setCabinName(String cabinName) {
        this.cabinName = cabinName;
    }

    public SIPRegistrationStatus getStatus() {
        return status;
    }

    public void setStatus(SIPRegistrationStatus status) {
        this.status = status;
    }

    public SIPRegistrationStatus getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(SIPRegistrationStatus lastStatus) {
        this.lastStatus = lastStatus;
    }

    /**
     * For the logs: every value but the password.
     */
    @Override
    public String toString() {
        return "Account{id=" + id
                + ", protocol=" + protocol
                + ", accountName=" + accountName
                + ", extension=" + extension
                + ", domain=" + domain
                + ", port=" + port
                + ", securedAccount=" + securedAccount
                + ", securedVoice=" + securedVoice
                + ", useZRTP=" + useZRTP
                + ", isDefault=" + isDefault
                + ", isRegistered=" + isRegistered
                + ", cabinName=" + cabinName
                + ", status=" + status
                + ", lastStatus=" + lastStatus + "}";
    }
}
