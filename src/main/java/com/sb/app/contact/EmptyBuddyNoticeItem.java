/*
 * Wraps a single notice text, fixed at construction and read through getNoticeText.
 */
package com.sb.app.contact;

public class EmptyBuddyNoticeItem{
	String notice;
	
	public EmptyBuddyNoticeItem(String notice){
		this.notice=notice;
	}
	
	public String getNoticeText(){
		return this.notice;
	}
	
}
