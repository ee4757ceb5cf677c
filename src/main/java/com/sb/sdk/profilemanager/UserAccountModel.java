/*
 * Holds one account's settings (id, profile, display name, SIP login, call-mode flags, default
 * flag, dial plans and status) and lets them be passed as an Android Parcelable. The int
 * constructor starts the login model as a fresh LoginModel and the status as false, so those two
 * begin non-null, while the other references begin null. writeToParcel and the Parcel constructor
 * handle the fields in one shared order, and CREATOR connects the Parcel constructor to the
 * framework.
 */
package com.sb.sdk.profilemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserAccountModel implements Parcelable {
    private int accountId;
    private String profile;
    private String displayName;
    private LoginModel sipLoginModel;
    /**
     * These boxed flags can hold null for "not set"; writeValue keeps that null through a parcel
     * round trip, unlike the primitive isDefault.
     */
    private Boolean isInBand;
    private Boolean isOutOfBand;
    private Boolean isSecuredCall;
    /**
     * A primitive that starts false and is parcelled as a single byte.
     */
    private boolean isDefault = false;
    private List<DialPlan> dialPlans;
    private Boolean accountStatus;

    /**
     * Only the id is supplied; profile, displayName, the three call flags and dialPlans stay null
     * until their setters run.
     */
    public UserAccountModel(int accountId) {
        this.accountId = accountId;
        this.accountStatus = Boolean.FALSE;
        this.sipLoginModel = new LoginModel();
    }


    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public LoginModel getSipLoginModel() {
        return sipLoginModel;
    }

    public void setSipLoginModel(LoginModel sipLoginModel) {
        this.sipLoginModel = sipLoginModel;
    }

    /**
     * Returns the boxed value, which is null until set; unboxing a null into a boolean throws
     * NullPointerException.
     */
    public Boolean isInBand() {
        return isInBand;
    }

    public void setIsInBand(Boolean inBand) {
        isInBand = inBand;
    }

    public Boolean isOutOfBand() {
        return isOutOfBand;
    }

    public void setIsOutOfBand(Boolean outOfBand) {
        isOutOfBand = outOfBand;
    }

    public Boolean isSecuredCall() {
        return isSecuredCall;
    }

    public void setIsSecuredCall(Boolean securedCall) {
        isSecuredCall = securedCall;
    }

    /**
     * Returns the stored list reference itself, so a caller's changes to it show up in this model
     * and in any later parcel.
     */
    public List<DialPlan> getDialPlans() {
        return dialPlans;
    }

    public void setDialPlans(List<DialPlan> dialPlans) {
        this.dialPlans = dialPlans;
    }

    public Boolean getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(Boolean accountStatus) {
        this.accountStatus = accountStatus;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    @Override
    public String toString() {
        return "UserAccountModel{" +
                "accountId=" + accountId +
                ", profile='" + profile + '\'' +
                ", displayName='" + displayName + '\'' +
                ", sipLoginModel=" + sipLoginModel +
                ", isInBand=" + isInBand +
                ", isOutOfBand=" + isOutOfBand +
                ", isSecuredCall=" + isSecuredCall +
                ", isDefault=" + isDefault +
                ", dialPlans=" + dialPlans +
                ", accountStatus=" + accountStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel layout; the Parcel constructor reads in exactly this
        // order, so adding or moving a field means changing both places.
        dest.writeInt(this.accountId);
        dest.writeString(this.profile);
        dest.writeString(this.displayName);
        dest.writeParcelable(this.sipLoginModel, flags);
        dest.writeValue(this.isInBand);
        dest.writeValue(this.isOutOfBand);
        dest.writeValue(this.isSecuredCall);
        // Written as 1 for true and 0 for false; the reader treats any non-zero byte as true.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        // A null list is written as a marker that createTypedArrayList turns back into null, so an
        // unset dialPlans stays null after a round trip.
        dest.writeTypedList(this.dialPlans);
        dest.writeValue(this.accountStatus);
    }

    /**
     * Rebuilds an instance by reading values in writeToParcel's order; CREATOR calls it, and a
     * mismatch would shift every later field.
     */
    protected UserAccountModel(Parcel in) {
        this.accountId = in.readInt();
        this.profile = in.readString();
        this.displayName = in.readString();
        // Class loaders are passed so the framework can resolve the LoginModel and Boolean types
        // while reading.
        this.sipLoginModel = in.readParcelable(LoginModel.class.getClassLoader());
        this.isInBand = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isOutOfBand = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isSecuredCall = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isDefault = in.readByte() != 0;
        this.dialPlans = in.createTypedArrayList(DialPlan.CREATOR);
        this.accountStatus = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserAccountModel> CREATOR = new Parcelable.Creator<UserAccountModel>() {
        @Override
        public UserAccountModel createFromParcel(Parcel source) {
            return new UserAccountModel(source);
        }

        @Override
        public UserAccountModel[] newArray(int size) {
            return new UserAccountModel[size];
        }
    };
}
