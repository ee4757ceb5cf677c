/*
 * Stages of call media security, each with a display label returned by getValue.
 */
package com.sb.sdk.sipmanager;

public enum SecureCallProgress {
  NOT_SECURED("Not Secured"),
  INITIATED("Initiated"),
  SRTP("SRTP"),
  ZRTP("ZRTP");

  private String value;

  SecureCallProgress(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
