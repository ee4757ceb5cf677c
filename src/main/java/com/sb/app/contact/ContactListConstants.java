/*
 * Holds shared constants for the contact lists: a pattern matching one ASCII letter, a selection
 * argument key, and three list-selection codes.
 */
package com.sb.app.contact;

public class ContactListConstants {
	public static final String CONTACTINDEXREGEX = "[a-zA-Z]";
	public static final String ARG_DEFAULT_SELECTION = "default_selection";
	/**
	 * Values for the default_selection argument, one for each list: favorites, contacts and
	 * buddies.
	 */
	public static final int DEFAULT_SELECTION_PARAM_FAVORITE_LIST = 0;
	public static final int DEFAULT_SELECTION_PARAM_CONTACT_LIST = 1;
	public static final int DEFAULT_SELECTION_PARAM_BUDDY_LIST = 2;

}
