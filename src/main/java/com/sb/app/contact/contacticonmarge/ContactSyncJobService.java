/*
 * Runs the two background jobs that copy the device's phone numbers into the app's contact-sync
 * table and then write them into the system contacts as raw contacts under the app's own account.
 * The instant job's task reads every phone row from the contacts provider, stores each one in the
 * table, and when done schedules the recurring job through ContactsSyncManager. The recurring
 * job's task takes the rows not yet synced and inserts a call entry for each, plus a message entry
 * if messaging is built in. It then marks those rows synced and stores the synced percentage. Each
 * task runs on AsyncTask's shared thread pool and reports completion through jobFinished itself.
 */
package com.sb.app.contact.contacticonmarge;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.sdk.BuildConfig;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.ContactSyncDAOManager;
import com.sb.sdk.dbmanager.ContactSyncDataModel;
import com.wang.avi.R;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteConstraintException;

public class ContactSyncJobService extends JobService {
    /**
     * Latest database-refresh task, kept so onStopJob can cancel it. A later instant job
     * overwrites this reference.
     */
    private UpdateContactSyncDatabase updateContactSyncDatabase;
    /**
     * Latest periodic merge task, kept here for cancellation in onStopJob.
     */
    private SyncAppContactWithNative syncAppContactWithNative;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ContactSyncManager", "ContactSyncJobService - onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ContactSyncManager", "ContactSyncJobService - onDestroy()");
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d("ContactSyncManager", "ContactSyncJobService started got job id " + job.getTag());
        // Only the periodic job carries the fixed tag. Instant jobs are tagged "0", "1", and so
        // on, so every other tag runs the database refresh. A task runs only once, so each job
        // gets a new one.
        switch (job.getTag()) {
            case ContactsSyncManager.DEFAULT_PERIODIC_JOB_ID:
                syncAppContactWithNative = new SyncAppContactWithNative(ContactsSyncManager.DEFAULT_PERIODIC_MAX_TASK, this, job);
                syncAppContactWithNative.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                updateContactSyncDatabase = new UpdateContactSyncDatabase(this, job);
                updateContactSyncDatabase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
        // True: the job is still running until its task calls jobFinished when it is done.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d("ContactSyncManager", "ContactSyncJobService stopped for job id " + job.getTag());
        switch (job.getTag()) {
            case ContactsSyncManager.DEFAULT_PERIODIC_JOB_ID:
                syncAppContactWithNative.cancel(true);
                break;
            default:
                updateContactSyncDatabase.cancel(true);
                break;
        }
        // False asks the dispatcher not to retry the stopped job. A cancelled AsyncTask gets
        // onCancelled instead of onPostExecute. Neither jobFinished, the periodic scheduling nor
        // the percentage update runs for that task.
        return false;
    }

    /**
     * Background task that fills the contact-sync table from the device's phone numbers, then
     * starts the periodic merge job from the main thread.
     */
    static class UpdateContactSyncDatabase extends AsyncTask<Void, Void, ArrayList<SyncContact>> {
        private final JobService jobService;
        private final JobParameters job;

        UpdateContactSyncDatabase(JobService jobService, JobParameters job) {
            this.jobService = jobService;
            this.job = job;
        }

        @Override
        protected ArrayList<SyncContact> doInBackground(Void... voids) {
            Log.d("ContactSyncManager", "Start Updating Contact Sync Database");
            ArrayList<SyncContact> contacts = new ArrayList<>();
            try {
                // Queries the Phone data table, so a contact with several numbers gives one row
                // per number. On this URI, _ID is the phone data row's id. Rows come sorted by
                // display name.
                Cursor cursor = AppCoreInstances.getAppContext().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null,
                        null,
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            SyncContact syncContact = new SyncContact();
                            // A parse failure or any query error jumps to the catch below, which
                            // ends the read. The contacts collected up to that point are still
                            // stored by the loop that follows.
                            syncContact.id = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                            syncContact.phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            syncContact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            contacts.add(syncContact);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (contacts.size() > 0) {
                for (SyncContact contact : contacts) {
                    ContactSyncDataModel contactSyncDataModel = new ContactSyncDataModel();
                    contactSyncDataModel.setContact_id(String.valueOf(contact.id));
                    contactSyncDataModel.setDisplay_name(contact.name);
                    contactSyncDataModel.setNumber(contact.phone);
                    try {
                        AppCoreInstances.getSbSIPSDKCore();
                        // Each row is inserted on its own. A constraint violation is logged and
                        // skipped, so one rejected row does not stop the rest.
                        SdkCore.getDatabaseObjectInitiator().contactSyncDAOManager.create(contactSyncDataModel);
                    } catch (SQLiteConstraintException e) {
                        Log.d("ContactSyncManager", "Error Syncing Contact for " + contactSyncDataModel.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(ArrayList<SyncContact> contacts) {
            super.onPostExecute(contacts);
            // Scheduling the periodic job only here, after the insert loop, means the merge never
            // starts before the table has been filled.
            Log.d("ContactSyncManager", "Done Updating Contact Sync Database");
            // Start Periodic Contact sync
            AppCoreInstances.getContactsSyncManager().startSyncWithNative();
            // False tells the dispatcher this one-off job needs no rescheduling.
            jobService.jobFinished(job, false);
        }
    }

    /**
     * Background task that writes unsynced table rows into the system contacts, a limited number
     * per run, and then refreshes the stored merge percentage.
     */
    static class SyncAppContactWithNative extends AsyncTask<Void, Void, Void> {
        private int periodicJobMaxEventCount = 0;
        private final JobService jobService;
        private final JobParameters job;

        SyncAppContactWithNative(int _periodicJobMaxEventCount, JobService jobService, JobParameters job) {
            periodicJobMaxEventCount = _periodicJobMaxEventCount;
            this.jobService = jobService;
            this.job = job;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("ContactSyncManager", "Start Syncing App Contact Data with Native");
            try {
                AppCoreInstances.getSbSIPSDKCore();
                ContactSyncDAOManager contactSyncDAOManager = SdkCore.getDatabaseObjectInitiator().contactSyncDAOManager;
                // Rows are fetched with the false flag. Each row handled below has its sync state
                // set to true, and the true query in onPostExecute counts those rows.
                List<ContactSyncDataModel> notSynced = contactSyncDAOManager.getContactSyncList(false);
                int loopCounter = 0;
                for (ContactSyncDataModel contactSyncDataModel : notSynced) {
                    Log.d("ContactSyncManager", "UnSynced Contact: " + contactSyncDataModel.toString());
                    SyncContact contact = new SyncContact();
                    contact.name = contactSyncDataModel.getDisplay_name();
                    contact.phone = contactSyncDataModel.getNumber();
                    // A non-numeric id throws into the outer catch and ends the whole run. Rows
                    // already updated before it stay marked as synced.
                    contact.id = Long.parseLong(contactSyncDataModel.getContact_id());
                    mergeCallContact(contact);
                    // The message entry is added only when both the app build and the SDK build
                    // enable messaging.
                    if(BuildConfig.MESSAGING && com.sbsoftphonesdk.BuildConfig.MESSAGING) {
                        mergeMessageContact(contact);
                    }
                    // The row is marked synced even when a batch above failed, because
                    // mergeCallContact and mergeMessageContact catch and print their own errors.
                    contactSyncDataModel.setSync_state(true);
                    AppCoreInstances.getSbSIPSDKCore();
                    SdkCore.getDatabaseObjectInitiator().contactSyncDAOManager.update(contactSyncDataModel);
                    loopCounter++;
                    // The counter is checked after the increment, so with the cap of 50 the loop
                    // stops after the 51st row. The remaining rows wait for the next periodic run.
                    if (loopCounter > periodicJobMaxEventCount) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("ContactSyncManager", "Done Syncing App Contact Data with Native");
            // Update Percentage
            AppCoreInstances.getSbSIPSDKCore();
            // Percentage is synced rows over all rows in integer math. For example, 37 synced of
            // 120 gives 3700 / 120 = 30. With an empty table the stored value is left unchanged,
            // which also avoids dividing by zero.
            int totalEntry = SdkCore.getDatabaseObjectInitiator().contactSyncDAOManager.getContactSyncList().size();
            AppCoreInstances.getSbSIPSDKCore();
            int totalSynced = SdkCore.getDatabaseObjectInitiator().contactSyncDAOManager.getContactSyncList(true).size();
            if (totalEntry > 0) {
                AppSharedPreferences.setMergedContactPercentage(totalSynced * 100 / totalEntry);
            }
            // Finishes without asking for a reschedule, since the recurring trigger brings the job
            // back by itself.
            jobService.jobFinished(job, false);
        }

        /**
         * Inserts one new raw contact under the app account, holding the name, the number and a
         * custom-mimetype call action row, all sent to the provider as one batch.
         */
        private void mergeCallContact(SyncContact contact) {
            Context appContext = AppCoreInstances.getAppContext();
            Log.d("ContactSyncManager", "ContactSyncJobService addContact()");
            ArrayList<ContentProviderOperation> operationList;
            ContentResolver resolver = AppCoreInstances.getAppContext().getContentResolver();

            operationList = new ArrayList<>();
            // Operation 0 creates the raw contact. The later data rows use
            // withValueBackReference(..., 0), which fills in the id this insert produces when the
            // batch runs. AGGREGATION_MODE_DEFAULT lets the provider join the new raw contact with
            // a matching existing contact.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.RawContacts.CONTENT_URI, true));
            builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Skylar");
            builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.brotecs.skylar");
            builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT);
            operationList.add(builder.build());

            builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true));
            builder.withValue(ContactsContract.Settings.ACCOUNT_NAME, "Skylar");
            builder.withValue(ContactsContract.Settings.ACCOUNT_TYPE, "com.brotecs.skylar");
            operationList.add(builder.build());

            builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true));
            builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.name);    //Contact Name
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.lastName);
            operationList.add(builder.build());

            builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true));
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phone);
            operationList.add(builder.build());

            // The custom row stores the action kind in data1, the app name in data2 and the label
            // in data3. For number 555 0100 the label reads Call via, then the app name, then (555
            // 0100).
            builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true));
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE, AccountGeneral.ACCOUNT_MIMETYPE);
            builder.withValue("data1", "call");
            builder.withValue("data2", appContext.getString(R.string.app_name));
            builder.withValue("data3", "Call via " + appContext.getString(R.string.app_name) + " (" + contact.phone + ")");
            operationList.add(builder.build());

            try {
                // A failed batch is only printed and swallowed, so the caller still marks the row
                // as synced.
                resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the same batch as mergeCallContact but with a message action, so each contact
         * gets a second, separate raw contact.
         */
        private void mergeMessageContact(SyncContact contact) {
            Context appContext = AppCoreInstances.getAppContext();
            Log.d("ContactSyncManager", "ContactSyncJobService addContact()");
            ArrayList<ContentProviderOperation> operationList;
            ContentResolver resolver = AppCoreInstances.getAppContext().getContentResolver();

            operationList = new ArrayList<>();
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.RawContacts.CONTENT_URI, true));
            builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Skylar");
            builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.brotecs.skylar");
            builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT);
            operationList.add(builder.build());

            builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true));
            builder.withValue(ContactsContract.Settings.ACCOUNT_NAME, "Skylar");
            builder.withValue(ContactsContract.Settings.ACCOUNT_TYPE, "com.brotecs.skylar");
            operationList.add(builder.build());

            builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true));
            builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.name);    //Contact Name
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.lastName);
            operationList.add(builder.build());

            builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true));
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phone);
            operationList.add(builder.build());

            builder = ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true));
            builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
            builder.withValue(ContactsContract.Data.MIMETYPE, AccountGeneral.ACCOUNT_MIMETYPE);
            // The action kind message and the Message via label are the only differences from the
            // call batch.
            builder.withValue("data1", "message");
            builder.withValue("data2", appContext.getString(R.string.app_name));
            builder.withValue("data3", "Message via " + appContext.getString(R.string.app_name) + " (" + contact.phone + ")");
            operationList.add(builder.build());

            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends CALLER_IS_SYNCADAPTER=true so the provider treats these writes as coming from
         * the account's sync adapter. Every call here passes true; false would return the URI
         * unchanged.
         */
        private Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
            if (isSyncOperation) {
                return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
            }
            return uri;
        }
    }
}
