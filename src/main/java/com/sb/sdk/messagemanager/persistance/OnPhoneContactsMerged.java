/*
 * Declares one callback that takes no arguments and returns nothing, for implementers.
 */
package com.sb.sdk.messagemanager.persistance;

public interface OnPhoneContactsMerged
{
	public void phoneContactsMerged();
}
