/*
 * Holds one contact's id, name and photo uri, plus lists of phone numbers, emails, postal and web
 * addresses. The fields are filled through the ISoftPhoneContactModel setters and read through
 * plain getters, and each list is stored and returned as the same reference it was given. The
 * class also finds the type of a given number and orders contacts by display name, ignoring case.
 */
package com.sb.sdk.contactmanager;

import android.net.Uri;

import com.sb.sdk.utilitymanager.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class SoftPhoneContactModel implements ISoftPhoneContactModel, Comparable<SoftPhoneContactModel> {
    private String id;
    private String displayName;
    private Uri imageUri;
    private PhoneNumberAndType defaultNumberAndType;
    /**
     * Stays null until setNumberAndType is called; getTypeByNumber treats null as having no
     * numbers.
     */
    private List<PhoneNumberAndType> numberAndType;
    private List<EmailAndType> emailAddressAndType;
    private List<PostalAddressAndType> postalAddressAndType;
    private List<WebAddressAndType> webAddressAndType;

    public String getId() {
        return id;
    }

    /**
     * The interface setters are final here, except setWebAddressAndType, so a subclass cannot
     * change how these fields are filled.
     */
    @Override
    public final void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    public final void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public PhoneNumberAndType getDefaultNumberAndType() {
        return defaultNumberAndType;
    }

    @Override
    public final void setDefaultNumberAndType(PhoneNumberAndType defaultNumberAndType) {
        this.defaultNumberAndType = defaultNumberAndType;
    }

    public List<PhoneNumberAndType> getNumberAndType() {
        return numberAndType;
    }

    @Override
    public final void setNumberAndType(ArrayList<PhoneNumberAndType> numberAndType) {
        this.numberAndType = numberAndType;
    }

    /**
     * Returns the type of the first stored number whose trimmed form equals phoneNumber exactly.
     * phoneNumber itself is not trimmed here, so callers must pass it already trimmed. Returns ""
     * when the list is null or nothing matches.
     */
    public String getTypeByNumber(String phoneNumber) {
        String type = "";
        if (numberAndType != null) {
            for (PhoneNumberAndType numberType : numberAndType) {
                if (CommonMethods.trimingPhoneNumber(numberType.getPhoneNumber()).equals(phoneNumber)) {
                    type = numberType.getPhoneNumberType();
                    break;
                }
            }
        }
        return type;
    }

    public List<EmailAndType> getEmailAddressAndType() {
        return emailAddressAndType;
    }

    @Override
    public final void setEmailAndType(ArrayList<EmailAndType> emailAddressAndType) {
        this.emailAddressAndType = emailAddressAndType;
    }

    public List<PostalAddressAndType> getPostalAddressAndType() {
        return postalAddressAndType;
    }

    @Override
    public final void setPostalAddressAndType(ArrayList<PostalAddressAndType> postalAddressAndType) {
        this.postalAddressAndType = postalAddressAndType;
    }

    public List<WebAddressAndType> getWebAddressAndType() {
        return webAddressAndType;
    }

    @Override
    public void setWebAddressAndType(ArrayList<WebAddressAndType> webAddressAndType) {
        this.webAddressAndType = webAddressAndType;
    }

    @Override
    public String toString() {
        return "SoftPhoneContactModel{" +
                "id='" + id + '\'' +
                ", displayName='" + displayName + '\'' +
                ", imageUri=" + imageUri +
                ", defaultNumberAndType=" + defaultNumberAndType +
                ", numberAndType=" + numberAndType +
                ", emailAddressAndType=" + emailAddressAndType +
                ", postalAddressAndType=" + postalAddressAndType +
                ", webAddressAndType=" + webAddressAndType +
                '}';
    }

    /**
     * Orders contacts by display name ignoring case, so "bob" comes before "Carol". Both names
     * must be non-null, or the comparison throws a NullPointerException.
     */
    @Override
    public int compareTo(SoftPhoneContactModel otherModel) {
        return this.getDisplayName().compareToIgnoreCase(otherModel.getDisplayName());
    }

}
