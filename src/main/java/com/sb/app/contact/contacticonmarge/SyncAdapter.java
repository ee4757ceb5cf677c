/*
 * Sync adapter for the app's account that does no sync work: onPerformSync only logs the request
 * and the account, and writes nothing to syncResult. The contact rows are written by
 * ContactSyncJobService instead.
 */
package com.sb.app.contact.contacticonmarge;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /*
     * Sync Adapter method; only logs the sync request.
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        Log.d("ContactSyncManager", "onPerformSync");
        Log.d("ContactSyncManager", "performSync: " + account.toString());
    }
}
