/*
 * Holds a handle to a native object and reads and writes its count field through sbsua2JNI.
 */
package com.sb.sdk.sipmanager.sipstack;

public class sbmedia_tone_digit_map {
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native object; only then does delete call the native
   * destructor.
   */
  protected transient boolean swigCMemOwn;

  protected sbmedia_tone_digit_map(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(sbmedia_tone_digit_map obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and zeroes the pointer, so repeated calls, including the one from finalize, free
   * the object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_sbmedia_tone_digit_map(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCount(long value) {
    sbsua2JNI.sbmedia_tone_digit_map_count_set(swigCPtr, this, value);
  }

  public long getCount() {
    return sbsua2JNI.sbmedia_tone_digit_map_count_get(swigCPtr, this);
  }

  public sbmedia_tone_digit_map() {
    // Creates a new native object and takes ownership of it.
    this(sbsua2JNI.new_sbmedia_tone_digit_map(), true);
  }

}
