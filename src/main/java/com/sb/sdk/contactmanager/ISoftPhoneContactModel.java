/*
 * Write side of a contact model, with one setter for each of the id, display name, photo uri,
 * default number and the lists of numbers, emails, postal and web addresses. The list setters
 * require an ArrayList, and SoftPhoneContactModel implements every one of them.
 */
package com.sb.sdk.contactmanager;

import android.net.Uri;

import java.util.ArrayList;

public interface ISoftPhoneContactModel extends ISoftPhoneContact {

    void setId(String id);

    void setDisplayName(String displayName);

    void setImageUri(Uri imageUri);

    void setDefaultNumberAndType(PhoneNumberAndType defaultNumberAndType);

    void setNumberAndType(ArrayList<PhoneNumberAndType> phoneAddressArrayList);

    void setEmailAndType(ArrayList<EmailAndType> emailAndTypeList);

    void setPostalAddressAndType(ArrayList<PostalAddressAndType> postalAddressAndTypeList);

    void setWebAddressAndType(ArrayList<WebAddressAndType> webAddressAndTypeList);
}
