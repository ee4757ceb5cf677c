/*
 * Watches the device's contacts and keeps two stored tables in step with them. The ChangedContacts
 * helper built in the constructor is fired on each content change, and the ids it reports arrive
 * in contactChangedListener. Edits and deletes start background tasks that rewrite the contact_id
 * of buddy tracker rows. notifyObserver then relinks every number of the recent database and calls
 * the listeners kept in a static list. A shared preference flag lets one batch of edits pass
 * without syncing or notifying, and it is set back to true after every edit batch.
 */
package com.sb.sdk.contactmanager;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.BuddyListTrackerDataModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ContactObserver extends ContentObserver {

    private final String TAG = "ContactObserver";

    /**
     * Shared by all instances and created on first registration, so it stays null until a listener
     * is registered.
     */
    private static List<ContactChangeListener> changeListener = null;

    /**
     * Receives the ids reported by changedContacts. Both callbacks ignore a null list.
     */
    protected ChangedContacts.ContactChangedListener contactChangedListener = new ChangedContacts.ContactChangedListener() {
        @Override
        public void onChange(List<Integer> ids) {
            // Locks the listener object itself, so an edit callback and a delete callback run one
            // at a time. The tasks they start still run later on a background thread.
            synchronized (this) {
                if (ids != null) {
                    Log.i(TAG, "Contact Updated");
                    // A false flag skips the sync and the notification for this batch only,
                    // because the flag is set back to true right after. For example, with the flag
                    // false, an edit of [3] syncs nothing and sets the flag to true, and the next
                    // edit of [3] is synced.
                    if (SdkSharedPreferences.getSyncContact()) {
                        // The task is only queued here, so the listeners called from
                        // notifyObserver may run before the tracker rows are fixed.
                        new AsyncTaskForEditedSynchronization().execute(ids);
                        notifyObserver(ids);
                    }
                    SdkSharedPreferences.setSyncContact(true);
                }
            }
        }

        @Override
        public void onDelete(List<Integer> ids) {
            synchronized (this) {
                if (ids != null) {
                    Log.i(TAG, "Contact Deleted");
                    Log.i(TAG, "Deleted id = " + ids.toString());
                    // Deletes are synced whatever the flag holds; the flag gates only edits.
                    new AsyncTaskForDeletedSynchronization().execute(ids);
                    notifyObserver(ids);
                }
            }
        }
    };

    ChangedContacts changedContacts;

    /**
     * The handler goes to ContentObserver for delivering onChange. The first event is fired only
     * when the contacts permission is held, while later events from onChange fire without that
     * check.
     */
    public ContactObserver(Handler handler) {
        super(handler);
        changedContacts = new ChangedContacts(contactChangedListener);
        if (PermissionUtil.checkContactsPermission(SdkCore.getContext())) {
            changedContacts.fireContactChangeEvent();
        }

    }

    /**
     * Adds a listener only if it is not already in the list; contains decides this by equals.
     */
    public static void registerContactChangeListener(ContactChangeListener listener) {
        if (changeListener == null)
            changeListener = new ArrayList<>();

        if (changeListener.size() > 0) {
            if (!changeListener.contains(listener)) {
                changeListener.add(listener);
            }
        } else {
            changeListener.add(listener);
        }
    }

    /**
     * Removes the listener if present; a null or empty list leaves nothing to do.
     */
    public static void unregisterContactChangeListener(ContactChangeListener listener) {
        if (changeListener != null && changeListener.size() > 0 && changeListener.contains(listener)) {
            changeListener.remove(listener);
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    /**
     * Every change notification, self-caused or not and whatever the uri, fires the
     * ChangedContacts event for the listener given in the constructor.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        changedContacts.fireContactChangeEvent();
    }

    /**
     * Starts the relink of the whole recent table whatever ids are given. It then calls each
     * registered listener synchronously on the current thread.
     */
    private void notifyObserver(List<Integer> ids) {
        new AsyncTaskForSynchronization().execute(ids);
        if (changeListener != null) {
            for (ContactChangeListener observer : changeListener) {
                observer.contactChange(ids);
            }
        }
    }

    /**
     * Re-links every number of the recent database to its current contact id ("0" when no contact matches).
     */
    private synchronized void compileSynchronizationNumberList() {
        // The method is synchronized on this observer, so relinks started by several tasks run one
        // after another.
        String contactReference;
        SdkCore.getInstance();
        List<String> recentNumberList = SdkCore.getDatabaseObjectInitiator().recentDAOManager.getNumberList();
        for (String phoneNumber : recentNumberList) {
            // The number is trimmed first, so the lookup and the update passed to
            // synUpdateFromContact both use the same form.
            phoneNumber = CommonMethods.trimingString(phoneNumber);
            contactReference = SdkCore.getContactInstance().getContactIDByPhoneNumber(phoneNumber);
            Log.i(TAG, "Checking Number " + phoneNumber + " in Recent DB. Contact Reference = " + contactReference);
            // A null or empty id becomes "0", so a number whose contact is gone is unlinked rather
            // than left pointing at an old id.
            if (TextUtils.isEmpty(contactReference)) {
                contactReference = "0";
            }
            SdkCore.getInstance();
            SdkCore.getDatabaseObjectInitiator().recentDAOManager.synUpdateFromContact(phoneNumber, contactReference);
        }
    }

    /**
     * The relink scans the whole recent table, so it runs in the background step, off the main
     * thread.
     */
    private class AsyncTaskForSynchronization extends AsyncTask<List<Integer>, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            compileSynchronizationNumberList();
            return null;
        }
    }

    /**
     * Checks the tracker rows linked to each given contact id against that contact's current
     * numbers.
     */
    private class AsyncTaskForAddedSynchronization extends AsyncTask<List<Integer>, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            // lists[0] is the id list passed to execute. Each id is looked up among tracker rows
            // by contact_id.
            for (Integer contactID : lists[0]) {
                List<BuddyListTrackerDataModel> buddyListTrackerDataModalList = SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("contact_id", String.valueOf(contactID));
                if (buddyListTrackerDataModalList != null) {
                    boolean isFound = false;
                    for (BuddyListTrackerDataModel buddyListTrackerDataModel : buddyListTrackerDataModalList) {
                        // The contact is fetched again for every row. A null contact or number
                        // list leaves isFound unchanged.
                        SoftPhoneContactModel softPhoneContactModel = SdkCore.getContactInstance().getContactDetailsByID(String.valueOf(contactID));
                        if (softPhoneContactModel != null) {
                            List<PhoneNumberAndType> numberAndTypeList = softPhoneContactModel.getNumberAndType();
                            if (numberAndTypeList != null) {
                                for (PhoneNumberAndType numberAndType : numberAndTypeList) {
                                    if (CommonMethods.trimingPhoneNumber(numberAndType.getPhoneNumber()).equals(buddyListTrackerDataModel.getJid())) {
                                        isFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // The row is set to contact_id "0" and saved while no trimmed number of
                        // the contact has matched a jid for this contact.
                        if (!isFound) {
                            buddyListTrackerDataModel.setContact_id("0");
                            SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.update(buddyListTrackerDataModel);
                        }
                    }

                }
            }
            return null;
        }
    }

    /**
     * Repairs links for edited contacts in two ways. A row still linked to the contact loses its
     * link when its jid matches none of the contact's numbers. A contact with no linked rows is
     * linked to existing rows whose jid equals one of its trimmed numbers.
     */
    private class AsyncTaskForEditedSynchronization extends AsyncTask<List<Integer>, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            for (Integer contactID : lists[0]) {
                List<BuddyListTrackerDataModel> buddyListTrackerDataModalList = SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("contact_id", String.valueOf(contactID));
                // A contact that no longer exists gives a null model and a null number list, so
                // every row linked to it is unlinked below.
                SoftPhoneContactModel softPhoneContactModel = SdkCore.getContactInstance().getContactDetailsByID(String.valueOf(contactID));
                List<PhoneNumberAndType> numberAndTypeList = softPhoneContactModel != null ? softPhoneContactModel.getNumberAndType() : null;
                boolean isFound = false;
                if (buddyListTrackerDataModalList != null && buddyListTrackerDataModalList.size() > 0) {
                    for (BuddyListTrackerDataModel buddyListTrackerDataModel : buddyListTrackerDataModalList) {
                        // Reset for each row, so each row is judged only by its own jid.
                        isFound = false;
                        if (softPhoneContactModel != null && numberAndTypeList != null) {
                            for (PhoneNumberAndType numberAndType : numberAndTypeList) {
                                // The stored jid is compared with the trimmed number. For example,
                                // a number that trims to 5550100 matches a row whose jid is
                                // 5550100.
                                if (CommonMethods.trimingPhoneNumber(numberAndType.getPhoneNumber()).equals(buddyListTrackerDataModel.getJid())) {
                                    isFound = true;
                                    break;
                                }
                            }
                        }
                        if (!isFound) {
                            buddyListTrackerDataModel.setContact_id("0");
                            SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.update(buddyListTrackerDataModel);
                        }
                    }
                }
                // Only an empty result starts the relink, not a null one. For example, contact 7
                // with no tracker rows and a number trimming to a jid that some row holds gets a
                // row linking that jid to 7.
                if (buddyListTrackerDataModalList != null && buddyListTrackerDataModalList.size() == 0) {
                    if (numberAndTypeList != null) {
                        for (PhoneNumberAndType numberAndType : numberAndTypeList) {
                            List<BuddyListTrackerDataModel> buddyTrackerDataModalList = SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("jid", CommonMethods.trimingPhoneNumber(numberAndType.getPhoneNumber()));
                            if (buddyTrackerDataModalList != null && buddyTrackerDataModalList.size() > 0) {
                                for (BuddyListTrackerDataModel buddyListTrackerDataModel : buddyTrackerDataModalList) {
                                    // Equality with the queried jid is checked again, and the loop
                                    // stops at the first match, so each number causes at most one
                                    // createUpdateTracker call.
                                    if (CommonMethods.trimingPhoneNumber(numberAndType.getPhoneNumber()).equals(buddyListTrackerDataModel.getJid())) {
                                        BuddyListTrackerDataModel buddyListDBModel = new BuddyListTrackerDataModel(String.valueOf(contactID), buddyListTrackerDataModel.getJid());
                                        SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.createUpdateTracker(buddyListDBModel);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Unlinks each tracker row of a deleted contact by writing a row with the same jid and
     * contact_id "0" through createUpdateTracker. A null result is skipped.
     */
    private class AsyncTaskForDeletedSynchronization extends AsyncTask<List<Integer>, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(List<Integer>... lists) {
            for (Integer contactID : lists[0]) {
                List<BuddyListTrackerDataModel> buddyListTrackerDataModalList = SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.getBuddyTrackerListByParam("contact_id", String.valueOf(contactID));
                if (buddyListTrackerDataModalList != null) {
                    for (BuddyListTrackerDataModel buddyListTrackerDataModel : buddyListTrackerDataModalList) {
                        BuddyListTrackerDataModel buddyListDBModel = new BuddyListTrackerDataModel("0", buddyListTrackerDataModel.getJid());
                        SdkCore.getDatabaseObjectInitiator().buddyListTrackerDAOManager.createUpdateTracker(buddyListDBModel);
                    }
                }
            }
            return null;
        }
    }
}
