/*
 * Holds one discovered extension's details as a mutable bean that can fill a BuddyItem slot and be
 * passed between Android components as a Parcel. writeToParcel and the Parcel constructor must
 * move the same fields in the same order, with profileType carried as its enum ordinal or as -1
 * for null. copy builds a fresh instance through the setters. The nested enums map cabin types to
 * display strings and ring-group numbers to names.
 */
package com.sb.sdk.autodiscovery;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.sb.sdk.messagemanager.entities.BuddyItem;
import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;
import com.sb.sdk.profilemanager.ProfileType;

import java.util.List;

public class AutoDiscoveryExtension implements BuddyItem, Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor, so that constructor's read order decides what each field receives.
     */
    public static final Creator<AutoDiscoveryExtension> CREATOR = new Creator<AutoDiscoveryExtension>() {
        @Override
        public AutoDiscoveryExtension createFromParcel(Parcel source) {
            return new AutoDiscoveryExtension(source);
        }

        @Override
        public AutoDiscoveryExtension[] newArray(int size) {
            return new AutoDiscoveryExtension[size];
        }
    };
    private String extension;
    private String manufacturer;
    private String type;
    private String displayName;
    private long timestamp;
    private boolean isFree;
    private boolean isSelected;
    /**
     * Kept as a plain int rather than a RingGroup; RingGroup.getName turns 1 to 6 into a name and
     * any other number into NONE.
     */
    private int ringGroup;
    private ProfileType profileType;
    private String password;
    private String ipAddress;

    /**
     * Leaves every field at its Java default: null strings and profileType, zero timestamp and
     * ringGroup, and false flags.
     */
    public AutoDiscoveryExtension() {

    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getRingGroup() {
        return ringGroup;
    }

    public void setRingGroup(int ringGroup) {
        this.ringGroup = ringGroup;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ProfileType getProfileType() {
        return profileType;
    }

    public void setProfileType(ProfileType profileType) {
        this.profileType = profileType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * The password is always printed as ***, whatever its value, so this output never carries it.
     */
    @Override
    public String toString() {
        return "AutoDiscoveryExtension{" +
                "extension='" + extension + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", type='" + type + '\'' +
                ", displayName='" + displayName + '\'' +
                ", timestamp=" + timestamp +
                ", isFree=" + isFree +
                ", isSelected=" + isSelected +
                ", ringGroup=" + ringGroup +
                ", profileType=" + profileType +
                ", password='***'" +
                ", ipAddress='" + ipAddress + '\'' +
                '}';
    }

    /**
     * BuddyItem members with no backing field here return fixed values: null, false or 0.
     */
    @Override
    public Jid getJid() {
        return null;
    }

    @Override
    public String getDisplayJid() {
        return null;
    }

    @Override
    public List<Tag> getTags(Context context) {
        return null;
    }

    @Override
    public Uri getSystemAccount() {
        return null;
    }

    @Override
    public String getProfilePhoto() {
        return null;
    }

    @Override
    public boolean match(Context context, String search) {
        return false;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    /**
     * Returns 0 for any argument, so every pair compares equal and a stable sort keeps the
     * incoming order.
     */
    @Override
    public int compareTo(@NonNull BuddyItem o) {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. Booleans
     * go as one byte each, 1 or 0, and profileType goes as its ordinal, or -1 when null; for
     * example, the third ProfileType constant is written as 2.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.extension);
        dest.writeString(this.manufacturer);
        dest.writeString(this.type);
        dest.writeString(this.displayName);
        dest.writeLong(this.timestamp);
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ringGroup);
        dest.writeInt(this.profileType == null ? -1 : this.profileType.ordinal());
        dest.writeString(this.password);
        dest.writeString(this.ipAddress);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Any nonzero byte becomes true. A
     * -1 becomes a null profileType, and any other number indexes ProfileType.values(), so both
     * sides need the same constant order.
     */
    protected AutoDiscoveryExtension(Parcel in) {
        this.extension = in.readString();
        this.manufacturer = in.readString();
        this.type = in.readString();
        this.displayName = in.readString();
        this.timestamp = in.readLong();
        this.isFree = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.ringGroup = in.readInt();
        int tmpProfileType = in.readInt();
        this.profileType = tmpProfileType == -1 ? null : ProfileType.values()[tmpProfileType];
        this.password = in.readString();
        this.ipAddress = in.readString();
    }

    @Override
    public Presence.Status getShownStatus() {
        return null;
    }

    /**
     * Builds an independent instance field by field through the setters, so later setter calls on
     * either object don't touch the other; the String and enum references themselves are shared.
     */
    public AutoDiscoveryExtension copy() {
        AutoDiscoveryExtension autoDiscoveryExtension = new AutoDiscoveryExtension();
        autoDiscoveryExtension.setExtension(this.extension);
        autoDiscoveryExtension.setManufacturer(this.manufacturer);
        autoDiscoveryExtension.setType(this.type);
        autoDiscoveryExtension.setDisplayName(this.displayName);
        autoDiscoveryExtension.setTimestamp(this.timestamp);
        autoDiscoveryExtension.setFree(this.isFree);
        autoDiscoveryExtension.setSelected(this.isSelected);
        autoDiscoveryExtension.setRingGroup(this.ringGroup);
        autoDiscoveryExtension.setProfileType(this.profileType);
        autoDiscoveryExtension.setPassword(this.password);
        autoDiscoveryExtension.setIpAddress(this.ipAddress);
        return autoDiscoveryExtension;
    }

    /**
     * Each constant carries the text returned by getValue; for example, CG_710_FC gives "CG-710
     * (FC)".
     */
    public enum CabinType {
        CNX_900("CNX-900"),
        CG_710_LEGACY("CG-710 (Legacy)"),
        CG_710_FC("CG-710 (FC)"),
        CG_710("CG-710"),
        AXXESS("Axxess"),
        SDR("SDR");

        private String value;

        CabinType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each constant carries a number from getValue: NONE is -1, and the others run from 1 for
     * PILOT to 6 for CABIN.
     */
    public enum RingGroup {
        NONE(-1),
        PILOT(1),
        VVIP(2),
        VIP(3),
        GUEST(4),
        SECRETARY(5),
        CABIN(6);

        private int value;

        RingGroup(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps the int argument, not this constant's own value, to a constant name: getName(3)
         * returns "VIP", while 0, -1 or 7 fall to the default and return "NONE".
         */
        public String getName(int value) {
            String displayName = "NONE";
            switch (value) {
                case 1:
                    displayName = "PILOT";
                    break;
                case 2:
                    displayName = "VVIP";
                    break;
                case 3:
                    displayName = "VIP";
                    break;
                case 4:
                    displayName = "GUEST";
                    break;
                case 5:
                    displayName = "SECRETARY";
                    break;
                case 6:
                    displayName = "CABIN";
                    break;
                default:
                    displayName = "NONE";
                    break;
            }
            return displayName;
        }
    }
}
