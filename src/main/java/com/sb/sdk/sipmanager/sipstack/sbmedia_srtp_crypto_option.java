/*
 * Wraps two SRTP crypto options as constant instances whose int codes are fetched from sbsua2JNI
 * while the class initializes, not counted in Java. toString gives the constant's name, swigValue
 * its code, and swigToEnum maps a code back to the matching constant.
 */
package com.sb.sdk.sipmanager.sipstack;

public final class sbmedia_srtp_crypto_option {
  public final static sbmedia_srtp_crypto_option SBMEDIA_SRTP_NO_ENCRYPTION = new sbmedia_srtp_crypto_option("SBMEDIA_SRTP_NO_ENCRYPTION", sbsua2JNI.SBMEDIA_SRTP_NO_ENCRYPTION_get());
  public final static sbmedia_srtp_crypto_option SBMEDIA_SRTP_NO_AUTHENTICATION = new sbmedia_srtp_crypto_option("SBMEDIA_SRTP_NO_AUTHENTICATION", sbsua2JNI.SBMEDIA_SRTP_NO_AUTHENTICATION_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Because the codes come from sbsua2JNI, the index shortcut holds only if they happen to equal 0
   * and 1; otherwise the loop compares both constants and throws IllegalArgumentException when
   * neither matches.
   */
  public static sbmedia_srtp_crypto_option swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + sbmedia_srtp_crypto_option.class + " with value " + swigValue);
  }

  private sbmedia_srtp_crypto_option(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private sbmedia_srtp_crypto_option(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Sets the counter one past the given code so a later name-only constant would follow it; both
    // constants here pass explicit codes.
    swigNext = swigValue+1;
  }

  private sbmedia_srtp_crypto_option(String swigName, sbmedia_srtp_crypto_option swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static sbmedia_srtp_crypto_option[] swigValues = { SBMEDIA_SRTP_NO_ENCRYPTION, SBMEDIA_SRTP_NO_AUTHENTICATION };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
