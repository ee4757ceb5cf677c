/*
 * Enumerates the outcomes of a sign-in attempt, each paired with a readable label that getValue
 * returns.
 */
package com.sb.app.profile;

public enum UserRegistrationResponseCode {
    SUCCESS_OK("Success"),
    ADD_PROFILE_SUCCESS_OK("Add Profile Success"),
    ERROR_BAD_REQUEST("Bad Request"),
    ERROR_UNAUTHORIZED("Unauthorized"),
    ERROR_SERVICE_UNAVAILABLE("VoipService Unavailable");

    String sval;

    UserRegistrationResponseCode(String sval){
        this.sval=sval;
    }

    public String getValue(){return this.sval;}
}
