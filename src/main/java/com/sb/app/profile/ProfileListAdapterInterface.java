/*
 * Callbacks the profile list adapter uses to register, unregister, set as default or update a
 * profile, and to check for a call in progress.
 */
package com.sb.app.profile;

import com.sb.sdk.profilemanager.Profile;

/*
* Callbacks used by the profile list adapter
* */
public interface ProfileListAdapterInterface {

    void unregisterActiveProfile(Profile profileObject);

    void registerActiveProfile(Profile profileObject);

    void setDefaultProfile(Profile profileObject);

    void onUpdateProfile(Profile profileObject);

    boolean isCallInProgress();

}
