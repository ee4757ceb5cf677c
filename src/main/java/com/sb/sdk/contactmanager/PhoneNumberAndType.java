package com.sb.sdk.contactmanager;

/**
 * <h2>PhoneNumberAndType</h2>
 * <p>One phone number of a contact with its label (e.g. "mobile"). Has no setters: both values
 * are fixed at construction and kept as given, nulls included.</p>
 */
public class PhoneNumberAndType {
    private String phoneNumber;
    private String phoneNumberType;

    public PhoneNumberAndType(String phoneNumber, String phoneNumberType) {
        this.phoneNumber = phoneNumber;
        this.phoneNumberType = phoneNumberType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumberType() {
        return phoneNumberType;
    }

    @Override
    public String toString() {
        return "PhoneNumberAndType{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", phoneNumberType='" + phoneNumberType + '\'' +
                '}';
    }
}
