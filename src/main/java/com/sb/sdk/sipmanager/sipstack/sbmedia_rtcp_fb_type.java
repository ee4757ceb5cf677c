/*
 * Maps four RTCP feedback kinds to int codes and back. Each constant keeps a name for toString and
 * a code for swigValue, and swigToEnum returns the shared constant for a code, so callers can
 * compare instances by reference.
 */
package com.sb.sdk.sipmanager.sipstack;

public final class sbmedia_rtcp_fb_type {
  public final static sbmedia_rtcp_fb_type SBMEDIA_RTCP_FB_ACK = new sbmedia_rtcp_fb_type("SBMEDIA_RTCP_FB_ACK");
  public final static sbmedia_rtcp_fb_type SBMEDIA_RTCP_FB_NACK = new sbmedia_rtcp_fb_type("SBMEDIA_RTCP_FB_NACK");
  public final static sbmedia_rtcp_fb_type SBMEDIA_RTCP_FB_TRR_INT = new sbmedia_rtcp_fb_type("SBMEDIA_RTCP_FB_TRR_INT");
  public final static sbmedia_rtcp_fb_type SBMEDIA_RTCP_FB_OTHER = new sbmedia_rtcp_fb_type("SBMEDIA_RTCP_FB_OTHER");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the array slot equal to the code first, which succeeds whenever codes run 0..n-1 in
   * array order, then scans every constant; e.g. 2 returns SBMEDIA_RTCP_FB_TRR_INT at once, while
   * 7 or -1 fails the bounds check, matches nothing and throws IllegalArgumentException.
   */
  public static sbmedia_rtcp_fb_type swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + sbmedia_rtcp_fb_type.class + " with value " + swigValue);
  }

  private sbmedia_rtcp_fb_type(String swigName) {
    this.swigName = swigName;
    // The four constants are built before swigNext's own initializer runs, so it counts up from
    // its default 0, giving ACK 0, NACK 1, TRR_INT 2 and OTHER 3.
    swigValue = swigNext++;
  }

  private sbmedia_rtcp_fb_type(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private sbmedia_rtcp_fb_type(String swigName, sbmedia_rtcp_fb_type swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static sbmedia_rtcp_fb_type[] swigValues = { SBMEDIA_RTCP_FB_ACK, SBMEDIA_RTCP_FB_NACK, SBMEDIA_RTCP_FB_TRR_INT, SBMEDIA_RTCP_FB_OTHER };
  /**
   * Set back to 0 after the constants are built; only constructors read it, so the codes already
   * assigned stay as they are.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
