/*
 * Registration states, each with a display label from getValue. SIPJob retries registration for
 * accounts in SERVICE_UNAVAILABLE or REQUEST_TIMEOUT.
 */
package com.sb.sdk.sipmanager;

public enum SIPRegistrationStatus {
  REGISTERED("Registered"),
  NOT_REGISTERED("Not Registered"),
  IN_PROGRESS("In Progress"),
  DECLINE("Decline"),
  UNAUTHORIZED("Unauthorized"),
  SERVICE_UNAVAILABLE("Service Unavailable"),
  FORBIDDEN("Forbidden"),
  BAD_GATEWAY("Bad Gateway"),
  REQUEST_TIMEOUT("Request Timeout");

  private String value;

  SIPRegistrationStatus(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
