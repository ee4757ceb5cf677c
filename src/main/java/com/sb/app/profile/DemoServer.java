/*
 * Parcelable holder for a demo server's user name, demo flag and label, so it can be passed
 * between Android components. Fields start as empty strings and false, and the setters replace
 * them directly. writeToParcel and the Parcel constructor must use the same field order, and
 * CREATOR uses that constructor to rebuild the object.
 */
package com.sb.app.profile;

import android.os.Parcel;
import android.os.Parcelable;

public class DemoServer implements Parcelable {
    private String userName = "";
    private boolean demo = false;
    private String label = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "DemoServer: {" +
                "userName='" + userName + '\'' +
                ", demo=" + demo +
                ", label='" + label + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        // The boolean is written as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(demo ? (byte) 1 : (byte) 0);
        dest.writeString(label);
    }

    public DemoServer() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other would put the label into userName. A null written by writeString comes back as null,
     * replacing the empty default.
     */
    protected DemoServer(Parcel in) {
        userName = in.readString();
        demo = in.readByte() != 0;
        label = in.readString();
    }

    public static final Parcelable.Creator<DemoServer> CREATOR = new Parcelable.Creator<DemoServer>() {
        @Override
        public DemoServer createFromParcel(Parcel source) {
            return new DemoServer(source);
        }

        @Override
        public DemoServer[] newArray(int size) {
            // Returns an array of nulls, filled later by the Parcel machinery.
            return new DemoServer[size];
        }
    };
}
