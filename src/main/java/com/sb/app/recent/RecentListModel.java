/*
 * Pairs a stored RecentDataModel record with the contact details looked up for display: name,
 * number, number type and image URI. The adapter reads these fields to draw rows, and the filter
 * matches against the name and the record's destination number.
 */
package com.sb.app.recent;

import com.sb.sdk.dbmanager.RecentDataModel;
import com.sb.sdk.utilitymanager.CommonMethods;

public class RecentListModel {

    /**
     * May be null or empty. The adapter then shows the formatted destination number, and the
     * filter skips name matching.
     */
    private String contactName;
    private String phoneNumber;
    private String phoneNumberType;
    /**
     * The adapter passes a non-null value to Uri.parse, and a null value selects the placeholder
     * picture.
     */
    private String contactImageUri;
    RecentDataModel recentDataModel;

    public RecentListModel(String contactName, String phoneNumber, String phoneNumberType, String contactImageUri, RecentDataModel recentDataModel) {
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
        this.phoneNumberType = phoneNumberType;
        this.contactImageUri = contactImageUri;
        this.recentDataModel = recentDataModel;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Title-cases the stored value on every read and leaves the field raw, so toString prints the
     * value as it was set.
     */
    public String getPhoneNumberType() {
        return CommonMethods.toTitleCase(phoneNumberType);
    }

    public void setPhoneNumberType(String phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }

    public String getContactImageUri() {
        return contactImageUri;
    }

    public void setContactImageUri(String contactImageUri) {
        this.contactImageUri = contactImageUri;
    }

    public RecentDataModel getRecentDataModel() {
        return recentDataModel;
    }

    public void setRecentDataModel(RecentDataModel recentDataModel) {
        this.recentDataModel = recentDataModel;
    }

    @Override
    public String toString() {
        return "RecentListModel{" +
                "contactName='" + contactName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", phoneNumberType='" + phoneNumberType + '\'' +
                ", contactImageUri='" + contactImageUri + '\'' +
                ", recentDataModel=" + recentDataModel +
                '}';
    }
}
