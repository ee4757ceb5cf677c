/*
 * Classifies media as none, audio, video, application or unknown using five constants numbered 0
 * to 4 in declaration order. Each keeps its name for toString and its code for swigValue, and
 * swigToEnum returns the shared instance for a code so callers can compare by reference.
 */
package com.sb.sdk.sipmanager.sipstack;

public final class sbmedia_type {
  public final static sbmedia_type SBMEDIA_TYPE_NONE = new sbmedia_type("SBMEDIA_TYPE_NONE");
  public final static sbmedia_type SBMEDIA_TYPE_AUDIO = new sbmedia_type("SBMEDIA_TYPE_AUDIO");
  public final static sbmedia_type SBMEDIA_TYPE_VIDEO = new sbmedia_type("SBMEDIA_TYPE_VIDEO");
  public final static sbmedia_type SBMEDIA_TYPE_APPLICATION = new sbmedia_type("SBMEDIA_TYPE_APPLICATION");
  public final static sbmedia_type SBMEDIA_TYPE_UNKNOWN = new sbmedia_type("SBMEDIA_TYPE_UNKNOWN");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * With codes matching array slots, any value from 0 to 4 returns on the first check, e.g. 3
   * gives SBMEDIA_TYPE_APPLICATION; a value such as 5 fails the bounds test, the scan matches
   * nothing, and IllegalArgumentException reports the class and value.
   */
  public static sbmedia_type swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + sbmedia_type.class + " with value " + swigValue);
  }

  private sbmedia_type(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private sbmedia_type(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Gives the new constant the same code as an existing one and continues numbering after it; none
   * of the five constants here uses this form.
   */
  private sbmedia_type(String swigName, sbmedia_type swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static sbmedia_type[] swigValues = { SBMEDIA_TYPE_NONE, SBMEDIA_TYPE_AUDIO, SBMEDIA_TYPE_VIDEO, SBMEDIA_TYPE_APPLICATION, SBMEDIA_TYPE_UNKNOWN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
