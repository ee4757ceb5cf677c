package com.sb.app.profile;

import com.sb.sdk.profilemanager.Profile;

/**
 * Interface used to delete a Profile form List in a Adapter
 */

public interface DeleteProfileFromList {

    /**
     * Deletes the selected Profile from a List in a Adapter
     *
     * @param profile Profile Object in a RecyclerView to be Removed
     */
    void deleteProfileFromList(Profile profile);
}
