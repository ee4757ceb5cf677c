/*
 * Checked exception for SIP operations, with the usual message and cause constructors.
 */
package com.sb.sdk.sipmanager;

public class SIPException extends Exception {

  public SIPException(String msg) {
    super(msg);
  }

  public SIPException(Throwable t) {
    super(t);
  }

  public SIPException(String msg, Throwable t) {
    super(msg, t);
  }

  public SIPException() {
    super();
  }
}
