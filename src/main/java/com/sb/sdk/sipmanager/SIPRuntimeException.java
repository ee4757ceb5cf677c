/*
 * Unchecked SIP exception, plus an Exceptions helper that builds standard message strings from
 * objects for use as the message argument. Every helper calls toString on its arguments, so
 * passing null throws NullPointerException instead of returning a message.
 */
package com.sb.sdk.sipmanager;

public class SIPRuntimeException extends RuntimeException {

  public SIPRuntimeException(String msg) {
    super(msg);
  }

  public SIPRuntimeException(Throwable t) {
    super(t);
  }

  public SIPRuntimeException(String msg, Throwable t) {
    super(msg, t);
  }

  public SIPRuntimeException() {
    super();
  }

  public final static class Exceptions {
    public static String initializationError(Object obj) {
      return obj.toString() + "  not initialized properly";
    }

    /**
     * notFoundInListError("accounts", 3) gives "accounts[3] not found". The index is printed as
     * given, so INVALID shows as [-1].
     */
    public static String notFoundInListError(Object obj, int idx) {
      return obj.toString() + "[" + idx + "] not found";
    }

    public static String notValidInListError(Object obj, int idx) {
      return obj.toString() + "[" + idx + "] is not valid";
    }

    public static String emptyError(Object obj) {
      return obj.toString() + " is empty";
    }

    public static String nullError(Object obj) {
      return obj.toString() + " is null";
    }

    public static String invalidObjectError(Object obj) {
      return obj.toString() + " is invalid";
    }

    public static String canNotRemoveError(Object obj) {
      return "Can not remove " + obj.toString();
    }

    public static String canNotBeEmptyError(Object obj) {
      return obj.toString() + " can not be NULL";
    }

    /**
     * maximumLimitReached("calls", 2) gives "Maximum calls[2] reached".
     */
    public static String maximumLimitReached(Object maximum, Object obj) {
      return "Maximum " + maximum.toString() + "[" + obj.toString() + "] reached";
    }

    public static String uriParseException(Object sipuri, Object obj) {
      return sipuri.toString() + " can not parse uri: " + obj.toString();
    }
  }
}
