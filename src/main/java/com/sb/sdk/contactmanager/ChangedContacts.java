/*
 * Reports the ids of contacts that were changed or deleted since the last check to a listener.
 * fireContactChangeEvent queues two AsyncTasks on the serial executor, so the change query runs
 * before the delete query, and each task picks its query from the tag it receives. The change
 * query keeps its start time in the SDK's shared preferences. The delete query keeps its own start
 * time only in memory, seeded through mSearchTime from the time the change query read.
 */
package com.sb.sdk.contactmanager;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;

import com.sb.sdk.SdkCore;

import java.util.ArrayList;
import java.util.List;

public class ChangedContacts {
	
	private static final String CLASS = ChangedContacts.class.getSimpleName();

	private static final String PREF_KEY_DELETE = "timestamp_delete";
	private static final String PREF_KEY_CHANGE = "timestamp_change";
	

	/**
	 * Tags handed to each task: doInBackground uses them to pick the query, and onPostExecute uses
	 * them to pick the listener method.
	 */
	private static final int ID_DELETE_LOADER = 2;
	private static final int ID_CHANGE_LOADER = 1;

	private long mSearchTime;
	/**
	 * Newest deletion timestamp seen by this instance; while it is zero, the delete query starts
	 * from mSearchTime instead.
	 */
	private long mDeleteSearchTime;
	
	private ContactChangedListener contactChangedListener;
	
	public interface ContactChangedListener {
		public void onChange(List<Integer> list);
		public void onDelete(List<Integer> list);
	}
	
	
    
    public ChangedContacts(ContactChangedListener contactChangedListener) {
    	this.contactChangedListener = contactChangedListener;
    }
    
    /**
     * New tasks are built on each call because an AsyncTask runs only once; the lock covers the
     * queuing, not the queries.
     */
    public synchronized void fireContactChangeEvent() {
    	final AsyncQueryExecutor changeExecutor = new AsyncQueryExecutor();
		final AsyncQueryExecutor deleteExecutor = new AsyncQueryExecutor();
		final Integer[] changeInt = { ID_CHANGE_LOADER };
		final Integer[] deleteInt = { ID_DELETE_LOADER };
		
		try {
			// Run the change and delete queries one after another off the main thread
			changeExecutor.executeOnExecutor(
					AsyncTask.SERIAL_EXECUTOR, changeInt);
			deleteExecutor.executeOnExecutor(
					AsyncTask.SERIAL_EXECUTOR, deleteInt);

		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}
    
   
	
	
	
	private void saveLastTimestamp(long stamp) {
		SdkCore.getInstance();
		SdkCore.getSdkSharedPreference().setContactChangeLastTimeStamp(stamp);
	}
	
	private long getLastTimestamp() {
		SdkCore.getInstance();
		return SdkCore.getSdkSharedPreference().getContactChangeLastTimeStamp();
	}
	
	
	
	private List<Integer> getChangedContactIdList() {
		final String LastUpdateColumn = Data.CONTACT_LAST_UPDATED_TIMESTAMP;
		
    	final String[] projection = new String[] {
    			Data.CONTACT_ID,
    			LastUpdateColumn
    	};
    	
		// Only the change query reads and writes the stored timestamp.
		mSearchTime = this.getLastTimestamp();

		String where = LastUpdateColumn + " > ?";
		String[] selectionArg = { mSearchTime + "" };
		String order = LastUpdateColumn + " desc, " + Data.CONTACT_ID + " desc";

		Cursor c = SdkCore.getContext().getContentResolver().query(Data.CONTENT_URI, projection,
				where, selectionArg, order);

		
		// Rows are sorted newest first, so the first row holds the largest timestamp; e.g. a
		// stored value of 1000 with rows at 1500 and 1200 saves 1500, and the next call asks for
		// rows after 1500.
		long current_timestamp = 0;
		long timeStamp = 0;
		if(c != null && c.moveToFirst()) {
			timeStamp = c.getLong(c.getColumnIndex(LastUpdateColumn));
			if(timeStamp > current_timestamp)
				current_timestamp = timeStamp;
		}
		// Set the last search time as a shared preference only
		// if some results were found
		if (current_timestamp > 0) {
			this.saveLastTimestamp(current_timestamp);
		}
		// The cursor is closed only after getDistinctContactIds has rescanned it from its first
		// row.
		List<Integer> contactIds = getDistinctContactIds(c);
		if (c != null) {
			c.close();
		}
		return contactIds;
	}
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private List<Integer> getDeletedContactIdList() {
		
		final String LastUpdateColumn = ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP;

    	final String[] projection = new String[] {
    			ContactsContract.DeletedContacts.CONTACT_ID,
    			LastUpdateColumn
    	};
    
		// The delete query runs right after the change query and starts from the time that query
		// read; later it goes on from the last deletion it saw, kept in memory.
		if (mDeleteSearchTime == 0)
			mDeleteSearchTime = mSearchTime;
		// This also overwrites mSearchTime, so after both queries it holds the delete start time,
		// not the change one.
		mSearchTime = mDeleteSearchTime;
	
		String where = LastUpdateColumn + " > ?";
		String[] selectionArg = { mSearchTime + "" };
		String order = LastUpdateColumn + " desc";
		
		Cursor c = SdkCore.getContext().getContentResolver().query(ContactsContract.DeletedContacts.CONTENT_URI, projection,
				where, selectionArg, order);
		
		long current_timestamp = 0;
		long timeStamp = 0;
		if(c != null && c.moveToFirst()) {
			timeStamp = c.getLong(c.getColumnIndex(LastUpdateColumn));
			if(timeStamp > current_timestamp)
				current_timestamp = timeStamp;
		}
		if (current_timestamp > 0) {
			mDeleteSearchTime = current_timestamp;
		}
		
		List<Integer> contactIds = getDistinctContactIds(c);
		if (c != null) {
			c.close();
		}
		return contactIds;
	}
	
	
	
	/**
	 * Takes a cursor with set of contact id and return a unique list of contact id.
	 * @param c cursor whose first column holds the contact id
	 * @return List<Integer> 
	 */
	private List<Integer> getDistinctContactIds(Cursor c) {
		// Keeps each id once, in cursor order, by scanning the list for every row; ids 7, 3, 7, 5
		// give [7, 3, 5].
		final List<Integer> contactIds = new ArrayList<Integer>();
		
		if(c == null || c.getCount() <= 0)
			return contactIds;
		
		if(c.moveToFirst()) {
			do {
				// Column 0 is the contact id in both queries' projections.
				int contactId = c.getInt(0);
				boolean found = false;
				if(contactIds.size() > 0) {
					for(int id : contactIds) {
						if(id == contactId) {
							found = true;
							break;
						}
					}
				}
				if(!found) {
					contactIds.add(contactId);
				}
			}while(c.moveToNext());
		}
		
		return contactIds;
	}
	
	
	/**
	 * Class to run ASync task for fetching contact on separate thread
	 */
	private class AsyncQueryExecutor extends AsyncTask<Integer, Void, List<Integer>> {

		/**
		 * Set in doInBackground, then read in onPostExecute, which AsyncTask runs on the main
		 * thread afterwards.
		 */
		int query_type = 0;
		
		public AsyncQueryExecutor() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
			
		@Override
		protected void onPostExecute(List<Integer> result) {
			super.onPostExecute(result);
			
			// Change results reach the listener only when non-empty; delete results are passed on
			// even when empty.
			switch(query_type) {
				case ID_CHANGE_LOADER: {
					if(result != null && result.size() > 0)
						contactChangedListener.onChange(result);
				}break;
				case ID_DELETE_LOADER: {
					contactChangedListener.onDelete(result);
				}break;
			}
		}
			
		@Override
		protected void onProgressUpdate(Void... values) {
	    	super.onProgressUpdate(values);
		}
		
		@Override
		protected List<Integer> doInBackground(Integer... ids) {
			query_type = ids[0];
			switch(query_type) {
				case ID_CHANGE_LOADER: {
					return getChangedContactIdList();
				}
				case ID_DELETE_LOADER: {
					return getDeletedContactIdList();
				}
			}
			
			// An unknown tag returns null, and onPostExecute then calls neither listener method.
			return null;
		}
    	
    }///~class
	
}///~class
