package com.sb.app.application;

/**
 * Constants for broadcast messages.
 */
public final class ServiceBroadcastConstants {
	
	/**
	 * Broadcast Receiver Action Caller Strings
	 */
	public static final String BROADCAST_CALL_SCREEN = "broadcast_call_screen";
	/**
	 * Senders and receivers must use the same action text exactly. Changing a value here breaks
	 * every pairing that hardcodes the old string.
	 */
	public static final String BROADCAST_MAIN_ACTIVITY = "broadcast_main_activity";
	/**
	 * The integer values in each nested class are numbered separately, so 0 and 1 mean different
	 * things per class. Check the type name key before reading the value.
	 */
	public static final String BROADCAST_RECENT_DETAILS_ACTIVITY = "broadcast_recent_details_activity";
	
	/**
	 * Broadcast Type Constants
	 */
	public static final class MainActivityBroadcastTypeConstants {
		
		/**
		 * Name Constants
		 */
		public static final String BROADCAST_TYPE_MAIN_ACTIVITY = "broadcast_type_main_activity";
		
		/**
		 * Value Constants
		 */
		// Update Recent List
		public static final int TYPE_UPDATE_RECENT_LIST = 0;
		// Finish Activity
		public static final int TYPE_FINISH_MAIN_ACTIVITY = 1;
		// Update SIP Registration Status to Registered
		public static final int TYPE_UPDATE_SIP_REGISTRATION_STATUS_TO_REGISTERED = 2;
		// Update SIP Registration Status to Not Registered
		public static final int TYPE_UPDATE_SIP_REGISTRATION_STATUS_TO_NOT_REGISTERED = 3;
		// Update SIP Registration Status to In Progress
		public static final int TYPE_UPDATE_SIP_REGISTRATION_STATUS_TO_IN_PROGRESS = 4;
		// Update Recent Badge Counter
		public static final int TYPE_UPDATE_RECENT_NOTIFICATION_BADGE_COUNTER = 5;
		// Stop Service
		public static final int TYPE_STOP_SERVICE = 6;
	}
	
	/**
	 * Broadcast Args Constants
	 */
	public static final class MainActivityBroadcastArgsConstants {
		
		/**
		 * Name Constants
		 */
		public static final String BROADCAST_ARGS_RECENT_NOTIFICATION_BADGE_COUNTER = "broadcast_args_recent_notification_badge_counter";
	}
	
	/**
	 * Broadcast Type Constants
	 */
	public static final class ContactListFragmentBroadcastTypeConstants {
		
		/**
		 * Name Constants
		 */
		public static final String BROADCAST_TYPE_CONTACT_LIST_FRAGMENT = "broadcast_type_contact_list_fragment";
	}
	
	/**
	 * Broadcast Type Constants
	 */
	public static final class RecentListFragmentBroadcastTypeConstants {
		
		/**
		 * Name Constants
		 */
		public static final String BROADCAST_TYPE_RECENT_LIST_FRAGMENT = "broadcast_type_recent_list_fragment";
		/**
		 * Key/value pair for the missed-call filter: "miss_call" carries 1.
		 */
		public static final String RECENT_LIST_FRAGMENT_FILTER_TYPE_MISS_CALL_KEY = "miss_call";
		
		/**
		 * Value Constants
		 */
		public static final int RECENT_LIST_FRAGMENT_FILTER_TYPE_MISS_CALL_VALUE = 1;
	}
	
	/**
	 * Broadcast Type Constants
	 */
	public static final class DialpadFragmentBroadcastTypeConstants {
		
		/**
		 * Name Constants
		 */
		public static final String BROADCAST_TYPE_DIALPAD_FRAGMENT = "broadcast_type_dialpad_fragment";
	}
	
	/**
	 * Broadcast Type Constants
	 */
	public static final class CallScreenBroadcastTypeConstants {
		
		/**
		 * Name Constants
		 */
		// Update or Finish Call Screen
		public static final String BROADCAST_TYPE_CALL_SCREEN = "broadcast_type_call_screen";
		
		/**
		 * Value Constants
		 */
		// Finish Call Screen
		public static final int TYPE_CALL_SCREEN_INTENT_FINISH = 0;
		// Update Call Screen
		public static final int TYPE_CALL_SCREEN_UPDATE = 1;
		// Change Call Screen
		public static final int TYPE_CALL_SCREEN_CHANGE = 2;
	}
	
	/**
	 * Broadcast Args Constants
	 */
	public static final class CallScreenBroadcastArgsConstants {
		
		/**
		 * Name Constants
		 */
		public static final String BROADCAST_ARGS_ACTIVE_CALL_UPDATE_TYPE = "broadcast_args_active_call_update_type";
		/**
		 * The update type key carries ARGS_ACTIVE_CALL_UPDATE_TIMER or
		 * ARGS_ACTIVE_CALL_UPDATE_EVENT. This key carries the call model.
		 */
		public static final String BROADCAST_ARGS_ACTIVE_CALL_MODEL = "broadcast_args_active_call_model";
		
		/**
		 * Value Constants
		 */
		// Update Active Call Timer
		public static final int ARGS_ACTIVE_CALL_UPDATE_TIMER = 0;
		// Update Active Call for Call Event changing
		public static final int ARGS_ACTIVE_CALL_UPDATE_EVENT = 1;
	}
	
	/**
	 * Broadcast Type Constants
	 */
	public static final class RecentDetailsActivityBroadcastTypeConstants {
		
		/**
		 * Name Constants
		 */
		// Update Recent Details List
		public static final String BROADCAST_TYPE_RECENT_DETAILS_ACTIVITY = "broadcast_type_recent_details_activity";
		
		/**
		 * Value Constants
		 */
		// Update Recent Details List
		public static final int TYPE_UPDATE_RECENT_DETAILS_LIST = 0;
	}
	
	/**
	 * Broadcast Type Argument Constants
	 */
	public static final String BROADCAST_TYPE_CALL_ID = "call_id";
}
