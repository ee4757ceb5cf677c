/*
 * Holds fixed notification IDs, source keys used both as switch labels and extra names, an intent
 * action and an extra name for the dismiss broadcast, and mutable static flags.
 */
package com.sb.sdk.notificationmanager;

public final class NotificationConstants {
	
	public static final String MISSED_CALL_NOTIFICATION_GROUP = "Missed Call";

	/**
	 * Fixed IDs passed to notify and cancel; per-number missed-call notifications instead use IDs
	 * from the stored map.
	 */
	public static final int MISSED_CALL_NOTIFICATION_ID = 999;
	public static final int IN_CALL_NOTIFICATION_ID = 666;
	public static final int	OUTGOING_CALL_NOTIFICATION_ID = 333;
	public static final int INCOMING_CALL_NOTIFICATION_ID = 1111;

	public static final String MISSED_CALL_NOTIFICATION = "missed_call_notification";
	public static final String OUTGOING_CALL_NOTIFICATION = "outgoing_call_notification";
	public static final String INCOMING_CALL_NOTIFICATION = "incoming_call_notification";
	public static final String INCALL_NOTIFICATION = "incall_notification";
	public static final String CALLING = "calling_notification";
	public static final String REMOTE_RINGING = "remote_ringing_notification";

	public static final String MISSED_CALL_NOTIFICATION_SWIPE_OR_CLEARALL_EVENT = "missed_call_notification_swipe_or_clearall_event";
	public static final String MISSED_CALL_NOTIFICATION_PHONE_NUMBER = "missed_call_notification_phone_number";

	
	/**
	 * Mutable global flags; NotificationBuilderManager reads the outgoing, incoming and in-call
	 * ones and clears the first two.
	 */
	public static boolean IS_FROM_MISSED_CALL_NOTIFICATION=false;
	public static boolean IS_FROM_OUTGOING_CALL_NOTIFICATION=false;
	public static boolean IS_FROM_INCOMING_CALL_NOTIFICATION=false;
	public static boolean IS_FROM_IN_CALL_NOTIFICATION=false;

}
