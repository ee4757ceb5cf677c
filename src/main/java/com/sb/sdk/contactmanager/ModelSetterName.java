/*
 * Names the eight setters declared by ISoftPhoneContactModel, one constant each, spelled exactly
 * as the method names.
 */
package com.sb.sdk.contactmanager;

public enum ModelSetterName {
    setId,
    setDisplayName,
    setImageUri,
    setDefaultNumberAndType,
    setNumberAndType,
    setEmailAndType,
    setPostalAddressAndType,
    setWebAddressAndType
}
