/*
 * Routes each log entry to standard output, printing only its message text.
 */
package com.sb.sdk.sipmanager.sipstack.sbsip;

import com.sb.sdk.sipmanager.sipstack.LogEntry;
import com.sb.sdk.sipmanager.sipstack.LogWriter;

public class SbSIPLogWriter extends LogWriter {
    @Override
    public void write(LogEntry entry) {
        System.out.println(entry.getMsg());
    }
}
