/*
 * Caches one ORMLite helper of type DatabaseHelperM per manager instance. getHelper obtains it
 * from OpenHelperManager on first use, and releaseHelper hands it back and clears the cache.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sb.sdk.messagemanager.persistance.DatabaseHelperM;

public class MDatabaseManager {
    private DatabaseHelperM databaseHelperM = null;


    /**
     * Only the first call, or the first call after a release, uses the context. Later calls return
     * the cached helper.
     */
    public DatabaseHelperM getHelper(Context context) {
        if (databaseHelperM == null) {
            databaseHelperM = OpenHelperManager.getHelper(context, DatabaseHelperM.class);
        }
        return databaseHelperM;
    }

    /**
     * Releases only when a helper is cached, then clears the field so the next getHelper acquires
     * a new one.
     */
    public void releaseHelper(DatabaseHelperM helper) {
        if (databaseHelperM != null) {
            OpenHelperManager.releaseHelper();
            databaseHelperM = null;
        }
    }
}
