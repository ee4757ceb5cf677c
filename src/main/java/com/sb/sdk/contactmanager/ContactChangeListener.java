/*
 * Declares a callback that receives a list of changed contact ids.
 */
package com.sb.sdk.contactmanager;

import java.util.List;

public interface ContactChangeListener {
	public void contactChange(List<Integer> contactIds);
}///~Interface
