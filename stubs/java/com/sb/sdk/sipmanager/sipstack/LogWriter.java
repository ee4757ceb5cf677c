package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class LogWriter: the application's receiver
 * of library log lines (set in LogConfig). The replacement hands it its own log lines.
 */

/**
 * <h2>LogWriter</h2>
 * <p>Receives the library's log lines; subclasses override {@link #write(LogEntry)}.</p>
 */
public class LogWriter {

    public LogWriter() {
    }

    public void write(LogEntry entry) {
    }
}
