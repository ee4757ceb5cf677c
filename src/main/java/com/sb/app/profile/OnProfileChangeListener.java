/*
 * Lists the callbacks that the enabled-profile list uses to pass update, register, unregister,
 * set-default and remove requests to its host.
 */
package com.sb.app.profile;

import com.sb.sdk.profilemanager.Profile;

public interface OnProfileChangeListener {

    void onUpdateProfileState(Profile profile);

    void onRegisterProfile(Profile activeProfile);

    void onUnregisterProfile(Profile activeProfile);

    void onSetDefaultProfile(Profile profile);

    void onRemoveProfile(Profile profile);
}
