/*
 * Call quality grades from VBAD to EXCELLENT, where each value equals its ordinal, 0 to 5.
 */
package com.sb.sdk.sipmanager;

public enum VoiceQuality {
  VBAD(0),
  BAD(1),
  POOR(2),
  FAIR(3),
  GOOD(4),
  EXCELLENT(5);

  private int value;

  VoiceQuality(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
