/*
 * Callback that receives a call duration as an int.
 */
package com.sb.app.call;

public interface ActiveCallDurationUpdate {

    public void onCallDurationUpdate(int duration);
}
