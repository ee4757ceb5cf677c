/*
 * Holds the server, user name, password and realm for a TURN server, and lets Android pass them
 * between components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, because the four strings are written and read back by position. Android rebuilds
 * instances from a Parcel through CREATOR.
 */
package com.sb.sdk.sipmanager.sipstack.sbsip;

import android.os.Parcel;
import android.os.Parcelable;

public class SbSIPTurnServerConfig implements Parcelable {

    /**
     * These package-private hosts are not used in this class; the constructor accepts any server
     * string.
     */
    static final String PRIMARY_TURN_SERVER = "turn.eu.voip.example";
    static final String SECONDARY_TURN_SERVER = "turn.us.voip.example";

    private String turnServer;
    private String userName;
    private String password;
    private String realm;

    /**
     * Stores the values as given; null is allowed, and Parcel's writeString and readString carry
     * null through.
     */
    public SbSIPTurnServerConfig(String turnServer, String userName, String password, String realm) {
        this.turnServer = turnServer;
        this.userName = userName;
        this.password = password;
        this.realm = realm;
    }

    public String getTurnServer() {
        return turnServer;
    }

    public void setTurnServer(String turnServer) {
        this.turnServer = turnServer;
    }

    public String getUserName() {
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

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is server, user name, password, realm, and the Parcel constructor must read
        // in that same order.
        dest.writeString(this.turnServer);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.realm);
    }

    /**
     * Android looks up this static field by name to unparcel the class; newArray creates typed
     * arrays for parcelled arrays.
     */
    public static final Creator<SbSIPTurnServerConfig> CREATOR = new Creator<SbSIPTurnServerConfig>() {
        @Override
        public SbSIPTurnServerConfig createFromParcel(Parcel source) {
            return new SbSIPTurnServerConfig(source);
        }

        @Override
        public SbSIPTurnServerConfig[] newArray(int size) {
            return new SbSIPTurnServerConfig[size];
        }
    };

    /**
     * Reads follow the write order; swapping two reads would not fail, but would mix up the
     * fields.
     */
    protected SbSIPTurnServerConfig(Parcel in) {
        this.turnServer = in.readString();
        this.userName = in.readString();
        this.password = in.readString();
        this.realm = in.readString();
    }

    @Override
    public String toString() {
        return "SbSIPTurnServerConfig{" +
                "turnServer='" + turnServer + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", realm='" + realm + '\'' +
                '}';
    }
}
