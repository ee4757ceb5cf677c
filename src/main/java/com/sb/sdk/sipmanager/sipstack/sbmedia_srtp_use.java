/*
 * Represents three SRTP use levels, disabled, optional and mandatory, as constant instances with
 * codes 0, 1 and 2 in that order. swigValue gives the code, toString the name, and swigToEnum
 * turns a code back into the same shared instance.
 */
package com.sb.sdk.sipmanager.sipstack;

public final class sbmedia_srtp_use {
  public final static sbmedia_srtp_use SBMEDIA_SRTP_DISABLED = new sbmedia_srtp_use("SBMEDIA_SRTP_DISABLED");
  public final static sbmedia_srtp_use SBMEDIA_SRTP_OPTIONAL = new sbmedia_srtp_use("SBMEDIA_SRTP_OPTIONAL");
  public final static sbmedia_srtp_use SBMEDIA_SRTP_MANDATORY = new sbmedia_srtp_use("SBMEDIA_SRTP_MANDATORY");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Any code from 0 to 2 is returned straight from its array slot; any other value makes the scan
   * run over all three constants and end in IllegalArgumentException.
   */
  public static sbmedia_srtp_use swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + sbmedia_srtp_use.class + " with value " + swigValue);
  }

  private sbmedia_srtp_use(String swigName) {
    this.swigName = swigName;
    // Static fields initialize in textual order, so the constants draw on swigNext's default 0
    // before its explicit initializer runs.
    swigValue = swigNext++;
  }

  private sbmedia_srtp_use(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private sbmedia_srtp_use(String swigName, sbmedia_srtp_use swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static sbmedia_srtp_use[] swigValues = { SBMEDIA_SRTP_DISABLED, SBMEDIA_SRTP_OPTIONAL, SBMEDIA_SRTP_MANDATORY };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
