/*
 * Holds the login details for one account: user name, password, server address, port and name, a
 * status string, an online flag and the time of the last online check. Constructors fill strings
 * the caller does not pass with "" and set lastOnlineCheck to 0. The object moves between Android
 * components as a Parcel, and writeToParcel and the Parcel constructor share one field order.
 * equals and hashCode cover all eight fields.
 */
package com.sb.sdk.profilemanager;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginModel implements Parcelable {
    private String userName;
    private String password;
    private String serverAddress;
    private String serverPort;
    private String serverName;
    private String loginStatus;
    private boolean isOnline;
    private long lastOnlineCheck;

    /**
     * Empty strings rather than null keep equals and hashCode working, since both call methods on
     * userName and password directly.
     */
    public LoginModel() {
        this.userName = "";
        this.password = "";

        this.serverAddress = "";
        this.serverPort = "";

        this.serverName = "";

        this.loginStatus = "";
        this.isOnline = false;
        this.lastOnlineCheck = 0;
    }

    /**
     * Only the credentials are given. Server fields and status start empty, isOnline starts false
     * and lastOnlineCheck starts at 0.
     */
    public LoginModel(String userName, String password) {
        this.userName = userName;
        this.password = password;

        this.serverAddress = "";
        this.serverPort = "";

        this.serverName = "";

        this.loginStatus = "";
        this.isOnline = false;
        this.lastOnlineCheck = 0;
    }

    /**
     * Same as the eight-argument form, with lastOnlineCheck fixed at 0.
     */
    public LoginModel(String userName, String password, String serverAddress, String serverPort, String serverName, String loginStatus, boolean isOnline) {
        this.userName = userName;
        this.password = password;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.serverName = serverName;
        this.loginStatus = loginStatus;
        this.isOnline = isOnline;
        this.lastOnlineCheck = 0;
    }

    public LoginModel(String userName, String password, String serverAddress, String serverPort, String serverName, String loginStatus, boolean isOnline, long lastOnlineCheck) {
        this.userName = userName;
        this.password = password;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.serverName = serverName;
        this.loginStatus = loginStatus;
        this.isOnline = isOnline;
        this.lastOnlineCheck = lastOnlineCheck;
    }

    /**
     * Reads six strings, then one byte for isOnline (any nonzero value means true), then a long,
     * in the order writeToParcel writes them.
     */
    protected LoginModel(Parcel in) {
        this.userName = in.readString();
        this.password = in.readString();
        this.serverAddress = in.readString();
        this.serverPort = in.readString();
        this.serverName = in.readString();
        this.loginStatus = in.readString();
        this.isOnline = in.readByte() != 0;
        this.lastOnlineCheck = in.readLong();
    }

    /**
     * Returns the userName field; no getter named getUserName exists, so this is the way to read
     * it.
     */
    public String getExtension() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns serverAddress, the same field that setServerAddress writes.
     */
    public String getDomain() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public long getLastOnlineCheck() {
        return lastOnlineCheck;
    }

    public void setLastOnlineCheck(long lastOnlineCheck) {
        this.lastOnlineCheck = lastOnlineCheck;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginModel that = (LoginModel) o;

        // Nullable fields use the null-safe pattern, where null equals only null. userName and
        // password are dereferenced directly and must be non-null.
        if (serverPort != null ? !serverPort.equals(that.serverPort) : that.serverPort != null) return false;
        if (isOnline != that.isOnline) return false;
        if (lastOnlineCheck != that.lastOnlineCheck) return false;
        if (!userName.equals(that.userName)) return false;
        if (!password.equals(that.password)) return false;
        if (serverAddress != null ? !serverAddress.equals(that.serverAddress) : that.serverAddress != null)
            return false;
        if (serverName != null ? !serverName.equals(that.serverName) : that.serverName != null)
            return false;
        return loginStatus != null ? loginStatus.equals(that.loginStatus) : that.loginStatus == null;
    }

    @Override
    public int hashCode() {
        int result = userName.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (serverAddress != null ? serverAddress.hashCode() : 0);
        result = 31 * result + (serverPort != null ? serverPort.hashCode() : 0);
        result = 31 * result + (serverName != null ? serverName.hashCode() : 0);
        result = 31 * result + (loginStatus != null ? loginStatus.hashCode() : 0);
        result = 31 * result + (isOnline ? 1 : 0);
        // Folds the 64-bit lastOnlineCheck into an int by XOR-ing its high half onto its low half.
        // For example, 0x100000002 XOR 0x1 gives 0x100000003, whose low 32 bits are 3.
        result = 31 * result + (int) (lastOnlineCheck ^ (lastOnlineCheck >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LoginModel{" +
                "userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", serverAddress='" + serverAddress + '\'' +
                ", serverPort=" + serverPort +
                ", serverName='" + serverName + '\'' +
                ", loginStatus='" + loginStatus + '\'' +
                ", isOnline=" + isOnline +
                ", lastOnlineCheck=" + lastOnlineCheck +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.serverAddress);
        dest.writeString(this.serverPort);
        dest.writeString(this.serverName);
        dest.writeString(this.loginStatus);
        // The boolean is stored as byte 1 or 0, matching the readByte() != 0 check in the Parcel
        // constructor.
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastOnlineCheck);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel rebuild LoginModel objects and arrays through the protected Parcel constructor.
     */
    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel source) {
            return new LoginModel(source);
        }

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };
}
