/*
 * Lists four request kinds; toString prints each one's label, so PWDCHG prints PasswordChange.
 */
package com.sb.sdk.aeroprobe.models;

public enum ApSettingRequestTypeEnum {

    RESYN("Resynchronization"),
    SIGN("Sign"),
    PWDCHG("PasswordChange"),
    PWDFOR("ForgotPassword");
    private final String text;

    ApSettingRequestTypeEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

}
