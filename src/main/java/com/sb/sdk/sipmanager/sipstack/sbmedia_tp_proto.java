/*
 * Lists media transport protocols as constants with int codes; the first code is read from
 * sbsua2JNI during class initialization and the rest count on from it. toString returns the name,
 * swigValue the code, and swigToEnum does the reverse lookup.
 */
package com.sb.sdk.sipmanager.sipstack;

public final class sbmedia_tp_proto {
  public final static sbmedia_tp_proto SBMEDIA_TP_PROTO_NONE = new sbmedia_tp_proto("SBMEDIA_TP_PROTO_NONE", sbsua2JNI.SBMEDIA_TP_PROTO_NONE_get());
  /**
   * The preceding constructor left swigNext one past SBMEDIA_TP_PROTO_NONE's code, so RTP_AVP,
   * RTP_SAVP and UNKNOWN take that code plus 1, 2 and 3.
   */
  public final static sbmedia_tp_proto SBMEDIA_TP_PROTO_RTP_AVP = new sbmedia_tp_proto("SBMEDIA_TP_PROTO_RTP_AVP");
  public final static sbmedia_tp_proto SBMEDIA_TP_PROTO_RTP_SAVP = new sbmedia_tp_proto("SBMEDIA_TP_PROTO_RTP_SAVP");
  public final static sbmedia_tp_proto SBMEDIA_TP_PROTO_UNKNOWN = new sbmedia_tp_proto("SBMEDIA_TP_PROTO_UNKNOWN");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * The index shortcut works only if the codes line up with array slots; e.g. were NONE 0, the
   * codes would be 0 to 3 and match directly, whereas a start of 5 would leave every lookup to the
   * linear scan.
   */
  public static sbmedia_tp_proto swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + sbmedia_tp_proto.class + " with value " + swigValue);
  }

  private sbmedia_tp_proto(String swigName) {
    this.swigName = swigName;
    swigValue = swigNext++;
  }

  private sbmedia_tp_proto(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private sbmedia_tp_proto(String swigName, sbmedia_tp_proto swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static sbmedia_tp_proto[] swigValues = { SBMEDIA_TP_PROTO_NONE, SBMEDIA_TP_PROTO_RTP_AVP, SBMEDIA_TP_PROTO_RTP_SAVP, SBMEDIA_TP_PROTO_UNKNOWN };
  /**
   * Set back to 0 after the four codes are fixed, so it no longer tracks them.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
