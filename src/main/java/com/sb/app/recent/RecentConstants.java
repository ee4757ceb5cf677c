/*
 * Groups the Bundle keys and integer codes that the recent-calls loader, the details activity and
 * the recent fragments exchange, nested by the screen that reads them.
 */
package com.sb.app.recent;

public class RecentConstants {

	// Loader Manager constant int
	public static final int LOADER_ID = 1;

	// Loader List Type Constants
	public static final String LOADER_LIST_TYPE = "loader_list_type";
	/**
	 * CustomRecentListLoader reads the LOADER_LIST_TYPE argument: 1 loads every recent entry and 2
	 * loads only missed calls. Any other value, including 0 when the key is absent, leaves the
	 * list empty.
	 */
	public static final int LOADER_LIST_ALL_CALL = 1;
	public static final int LOADER_LIST_MISS_CALL = 2;

	// Activity Action Bar Constants
	public static final String ICON_TYPE = "action_bar_icon";

	// Recent Data Constants to pass through Bundle
	public static final String RECENT_DATA_ID = "recent_data_id";
	public static final String RECENT_DATA_CONTACT_NUMBER = "recent_data_contact_number";
	// Multiple fragment communication purpose
	public static final String RECENT_LIST_FRAGMENT_RESPONSE = "recent_list_fragment_response";

	// Activity Action Bar Constants
	public static final String SELECTED_ITEM_SIZE = "item_size";

	public static final String TITLE_ALL_CALL = "All Calls";
	public static final String TITLE_MISSED_CALL = "Missed Calls";
	public static final String TITLE_UNKNOWN_CALL = "Unknown Calls";

	public static final class RecentListFragmentResponseType {

		public static final int TYPE_SELECT_ITEM = 0;
		public static final int TYPE_REMOVE_ITEM = 1;
		public static final int TYPE_CALL_CONTACT = 2;
		public static final int CHANGE_ACTIONBAR_HOME_ICON = 3;

	}

	public static final class RecentDetailsActivityBroadcastTypeConstants {
		public static final String BROADCAST_TYPE_RECENT_DETAILS_ACTIVITY = "broadcast_type_recent_details_activity";
		/**
		 * RecentDetailsActivity.handleMessage rebuilds the details fragment for this value.
		 * Bundle.getInt returns 0 for a missing key, so a message without the type key also
		 * triggers the rebuild.
		 */
		public static final int TYPE_UPDATE_RECENT_DETAILS_LIST = 0;
	}

	public final static class RecentListFragmentBroadcastTypeConstants {
		public static final String BROADCAST_TYPE_RECENT_LIST_FRAGMENT = "broadcast_type_recent_list_fragment";
		public static final String RECENT_LIST_FRAGMENT_FILTER_TYPE_MISS_CALL_KEY = "miss_call";
		public static final int RECENT_LIST_FRAGMENT_FILTER_TYPE_MISS_CALL_VALUE = 1;

	}

	/**
	 * RecentDetailsActivity reads ARG_CONTACT_REFERENCE_NUMBER, ARG_CONTACT_NUMBER and
	 * ARG_CONTACT_DATA_MODEL from its launch extras and writes the same three keys in
	 * onSaveInstanceState.
	 */
	public class RecentDetailsConstants {

		public static final String ARG_CONTACT_NUMBER = "contact_number";
		public static final String ARG_CONTACT_DATA_MODEL = "contact_recent_data_model";

		public static final String ARG_CONTACT_REFERENCE_NUMBER = "contact_reference_number";
		public static final String DIAL_NUMBER = "dial_number";

		// Activity Action Bar Constants
		public static final String ICON_TYPE = "action_bar_icon";

		public static final String SELECTED_ITEM_SIZE = "item_size";
		public static final String RECENT_ITEM_ROW_ID = "recent_item_row_id";
		public static final String MESSAGE_MODEL = "message_model";
		public static final String RESPONSE = "response";
		/**
		 * Values of the RESPONSE key in RecentDetailsActivity.onFragmentInteraction.
		 * REMOVE_RECENT_ITEM deletes the row named by RECENT_ITEM_ROW_ID and rebuilds the
		 * fragment. MAKE_CALL forwards DIAL_NUMBER to the service. CHANGE_ACTIONBAR_HOME_ICON is
		 * the only code that skips the first, empty service message.
		 */
		public final class ResponseType {

			public final static int SEND_MESSAGE = 0;
			public final static int READ_MESSAGE = 1;
			public final static int REMOVE_RECENT_ITEM = 2;
			public final static int CHANGE_ACTIONBAR_HOME_ICON = 3;
			public final static int MAKE_CALL = 4;

		}

	}

}
