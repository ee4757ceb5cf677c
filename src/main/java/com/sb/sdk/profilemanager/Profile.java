/*
 * Holds one account profile's settings and state. This covers credentials and server, call and
 * message security flags, band flags, a list of DialPlan rules, enabled, default and registered
 * status, two enum types, metadata, a uuid, a display name and a ring group. It crosses component
 * bounds as an Android Parcel, and writeToParcel and the Parcel constructor must handle the same
 * fields in the same order. copy builds a new Profile field by field through the setters. toString
 * prints every field but masks the password.
 */
package com.sb.sdk.profilemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Profile implements Parcelable {
    /**
     * Starts false in each constructor; it becomes true only through setHeader, copy, or a parcel
     * that holds a nonzero byte.
     */
    private boolean isHeader;
    private int id;
    private String name;
    private String phoneNumber;
    private String password;
    private String domain;
    private String port;
    private boolean securedCall;
    private boolean useZRTP;
    private boolean securedAccount;
    private boolean isInBand;
    private boolean isOutBand;
    /**
     * Neither value-taking Java constructor sets this, so it stays null until setDialPlans, copy
     * or a parcel fills it.
     */
    private ArrayList<DialPlan> dialPlans;

    private boolean isEnabled;
    private boolean isDefault;
    private boolean isRegistered;
    private String registrationMessage;
    private SipProfileType sipProfileType;
    private ProfileType profileType;
    private String metaData;
    private boolean messageStatus;
    private String messageStatusMessage;
    private String uuid;
    private boolean secureMessage;
    private String displayName;
    private int ringGroup;

    public Profile() {
        this.isHeader = false;
    }

    /**
     * Sets everything except dialPlans, isRegistered, registrationMessage, metaData,
     * messageStatus, messageStatusMessage and uuid, which keep their Java defaults of null or
     * false. isEnabled and isDefault are set to false explicitly.
     */
    public Profile(int id, String name, String phoneNumber, String password, String domain, String port, boolean securedCall, boolean useZRTP, boolean securedAccount, boolean isInBand, boolean isOutBand, SipProfileType sipProfileType, ProfileType profileType, boolean secureMessage, String displayName, int ringGroup) {
        this.isHeader = false;
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.domain = domain;
        this.port = port;
        this.securedCall = securedCall;
        this.useZRTP = useZRTP;
        this.securedAccount = securedAccount;
        this.isInBand = isInBand;
        this.isOutBand = isOutBand;
        this.isEnabled = false;
        this.isDefault = false;
        this.sipProfileType = sipProfileType;
        this.profileType = profileType;
        this.secureMessage = secureMessage;
        this.displayName = displayName;
        this.ringGroup = ringGroup;
    }

    protected Profile(Parcel in) {
        isHeader = false;

        // Each boolean comes back as one byte and is true when that byte is nonzero.
        this.isHeader = in.readByte() != 0;
        this.id = in.readInt();
        this.name = in.readString();
        this.phoneNumber = in.readString();
        this.password = in.readString();

        this.domain = in.readString();
        this.port = in.readString();
        this.securedCall = in.readByte() != 0;
        this.useZRTP = in.readByte() != 0;
        this.securedAccount = in.readByte() != 0;

        this.isInBand = in.readByte() != 0;
        this.isOutBand = in.readByte() != 0;
        // Rebuilds the list with DialPlan.CREATOR. A null list written by writeTypedList comes
        // back null, and an empty list comes back empty.
        this.dialPlans = in.createTypedArrayList(DialPlan.CREATOR);
        this.isEnabled = in.readByte() != 0;
        this.isDefault = in.readByte() != 0;
        this.isRegistered = in.readByte() != 0;
        this.registrationMessage = in.readString();
        // Enums travel as their ordinal, with -1 for null, and the ordinal indexes values().
        // Reordering or inserting constants in SipProfileType or ProfileType therefore changes
        // what an existing parcel decodes to, and an out-of-range number throws
        // ArrayIndexOutOfBoundsException. For example, 2 read here becomes SipProfileType.OFFLINE.
        int tmpSipProfileType = in.readInt();
        this.sipProfileType = tmpSipProfileType == -1 ? null : SipProfileType.values()[tmpSipProfileType];
        int tmpProfileType = in.readInt();
        this.profileType = tmpProfileType == -1 ? null : ProfileType.values()[tmpProfileType];
        this.metaData = in.readString();
        this.messageStatus = in.readByte() != 0;
        this.messageStatusMessage = in.readString();
        this.uuid = in.readString();
        this.secureMessage = in.readByte() != 0;
        this.displayName = in.readString();
        this.ringGroup = in.readInt();
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public ArrayList<DialPlan> getDialPlans() {
        return dialPlans;
    }

    public void setDialPlans(ArrayList<DialPlan> dialPlans) {
        this.dialPlans = dialPlans;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    public boolean isSecuredCall() {
        return securedCall;
    }

    public void setSecuredCall(boolean securedCall) {
        this.securedCall = securedCall;
    }

    public boolean isUseZRTP() {
        return useZRTP;
    }

    public void setUseZRTP(boolean useZRTP) {
        this.useZRTP = useZRTP;
    }

    public boolean isSecuredAccount() {
        return securedAccount;
    }

    public void setSecuredAccount(boolean securedAccount) {
        this.securedAccount = securedAccount;
    }

    public boolean isInBand() {
        return isInBand;
    }

    public void setInBand(boolean inBand) {
        isInBand = inBand;
    }

    public boolean isOutBand() {
        return isOutBand;
    }

    public void setOutBand(boolean outBand) {
        isOutBand = outBand;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public String getRegistrationMessage() {
        return registrationMessage;
    }

    public void setRegistrationMessage(String registrationMessage) {
        this.registrationMessage = registrationMessage;
    }

    public ProfileType getProfileType() {
        return profileType;
    }

    public void setProfileType(ProfileType profileType) {
        this.profileType = profileType;
    }

    public SipProfileType getSipProfileType() {
        return sipProfileType;
    }

    public void setSipProfileType(SipProfileType sipProfileType) {
        this.sipProfileType = sipProfileType;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public boolean isMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(boolean messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getMessageStatusMessage() {
        return messageStatusMessage;
    }

    public void setMessageStatusMessage(String messageStatusMessage) {
        this.messageStatusMessage = messageStatusMessage;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isSecureMessage() {
        return secureMessage;
    }

    public void setSecureMessage(boolean secureMessage) {
        this.secureMessage = secureMessage;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getRingGroup() {
        return ringGroup;
    }

    public void setRingGroup(int ringGroup) {
        this.ringGroup = ringGroup;
    }

    /**
     * Copies each field through its setter into a fresh Profile. Strings and enums cannot change,
     * but dialPlans is the same ArrayList object. Adding or removing a plan on the copy therefore
     * also changes the original, and the DialPlan entries inside are shared as well.
     */
    public Profile copy() {
        Profile copiedProfile = new Profile();

        copiedProfile.setHeader(isHeader);
        copiedProfile.setId(id);
        copiedProfile.setName(name);
        copiedProfile.setPhoneNumber(phoneNumber);
        copiedProfile.setPassword(password);
        copiedProfile.setDomain(domain);
        copiedProfile.setPort(port);
        copiedProfile.setSecuredCall(securedCall);
        copiedProfile.setUseZRTP(useZRTP);
        copiedProfile.setSecuredAccount(securedAccount);
        copiedProfile.setInBand(isInBand);
        copiedProfile.setOutBand(isOutBand);
        copiedProfile.setDialPlans(dialPlans);
        copiedProfile.setEnabled(isEnabled);
        copiedProfile.setDefault(isDefault);
        copiedProfile.setRegistered(isRegistered);
        copiedProfile.setRegistrationMessage(registrationMessage);
        copiedProfile.setSipProfileType(sipProfileType);
        copiedProfile.setProfileType(profileType);
        copiedProfile.setMetaData(metaData);
        copiedProfile.setMessageStatus(messageStatus);
        copiedProfile.setMessageStatusMessage(messageStatusMessage);
        copiedProfile.setUuid(uuid);
        copiedProfile.setSecureMessage(secureMessage);
        copiedProfile.setDisplayName(displayName);
        copiedProfile.setRingGroup(ringGroup);

        return copiedProfile;
    }

    @Override
    public String toString() {
        // Prints every field except the password, which always shows as ***. Each dial plan is
        // included through DialPlan.toString.
        return "Profile{" +
                "isHeader=" + isHeader +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", password='***'" +
                ", domain='" + domain + '\'' +
                ", port='" + port + '\'' +
                ", securedCall=" + securedCall +
                ", useZRTP=" + useZRTP +
                ", securedAccount=" + securedAccount +
                ", isInBand=" + isInBand +
                ", isOutBand=" + isOutBand +
                ", dialPlans=" + dialPlans +
                ", isEnabled=" + isEnabled +
                ", isDefault=" + isDefault +
                ", isRegistered=" + isRegistered +
                ", registrationMessage='" + registrationMessage + '\'' +
                ", sipProfileType=" + sipProfileType +
                ", profileType=" + profileType +
                ", metaData='" + metaData + '\'' +
                ", messageStatus=" + messageStatus +
                ", messageStatusMessage='" + messageStatusMessage + '\'' +
                ", uuid='" + uuid + '\'' +
                ", secureMessage=" + secureMessage +
                ", displayName='" + displayName + '\'' +
                ", ringGroup=" + ringGroup +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly: isHeader, id, name, phone
        // number and password, then domain and port, security and band flags, the dial plan list,
        // status flags, registration message, the two enum ordinals, then metadata, message
        // status, uuid, secureMessage, display name and ring group.
        dest.writeByte(this.isHeader ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.password);

        dest.writeString(this.domain);
        dest.writeString(this.port);
        dest.writeByte(this.securedCall ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useZRTP ? (byte) 1 : (byte) 0);
        dest.writeByte(this.securedAccount ? (byte) 1 : (byte) 0);

        dest.writeByte(this.isInBand ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOutBand ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.dialPlans);
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRegistered ? (byte) 1 : (byte) 0);
        dest.writeString(this.registrationMessage);
        // A null enum becomes -1, so the reader can tell it apart from ordinal 0.
        dest.writeInt(this.sipProfileType == null ? -1 : this.sipProfileType.ordinal());
        dest.writeInt(this.profileType == null ? -1 : this.profileType.ordinal());
        dest.writeString(this.metaData);
        dest.writeByte(this.messageStatus ? (byte) 1 : (byte) 0);
        dest.writeString(this.messageStatusMessage);
        dest.writeString(this.uuid);
        dest.writeByte(this.secureMessage ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayName);
        dest.writeInt(this.ringGroup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel rebuild Profile objects and arrays through the protected Parcel constructor.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
