/*
 * Defines three constants, SDES, DTLS_SRTP and a final KEYINGS_COUNT entry, with int codes counted
 * from 0 in declaration order. toString returns the name, swigValue the code, and swigToEnum maps
 * a code back, throwing for codes it lacks.
 */
package com.sb.sdk.sipmanager.sipstack;

public final class sbmedia_srtp_keying_method {
  public final static sbmedia_srtp_keying_method SBMEDIA_SRTP_KEYING_SDES = new sbmedia_srtp_keying_method("SBMEDIA_SRTP_KEYING_SDES");
  public final static sbmedia_srtp_keying_method SBMEDIA_SRTP_KEYING_DTLS_SRTP = new sbmedia_srtp_keying_method("SBMEDIA_SRTP_KEYING_DTLS_SRTP");
  public final static sbmedia_srtp_keying_method SBMEDIA_SRTP_KEYINGS_COUNT = new sbmedia_srtp_keying_method("SBMEDIA_SRTP_KEYINGS_COUNT");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Codes 0 to 2 equal their array slots, so they are found by direct index; e.g. 1 yields
   * SBMEDIA_SRTP_KEYING_DTLS_SRTP, while 3 falls past the array, finds no match in the scan and
   * throws IllegalArgumentException.
   */
  public static sbmedia_srtp_keying_method swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + sbmedia_srtp_keying_method.class + " with value " + swigValue);
  }

  private sbmedia_srtp_keying_method(String swigName) {
    this.swigName = swigName;
    // Post-increment hands out the current counter and then bumps it, so SDES gets 0, DTLS_SRTP 1
    // and KEYINGS_COUNT 2.
    swigValue = swigNext++;
  }

  private sbmedia_srtp_keying_method(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private sbmedia_srtp_keying_method(String swigName, sbmedia_srtp_keying_method swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static sbmedia_srtp_keying_method[] swigValues = { SBMEDIA_SRTP_KEYING_SDES, SBMEDIA_SRTP_KEYING_DTLS_SRTP, SBMEDIA_SRTP_KEYINGS_COUNT };
  /**
   * Set back to 0 once the array is built; the constants above already hold their codes.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
