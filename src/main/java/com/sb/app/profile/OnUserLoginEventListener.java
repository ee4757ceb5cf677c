/*
 * A callback reporting a login outcome, a response code and an inactive-profile flag.
 */
package com.sb.app.profile;

public interface OnUserLoginEventListener {

    void onUserLoginEvent(boolean success, UserRegistrationResponseCode responseCode,
            boolean isProfileInactive);
}
