package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class LogEntry (one log line handed to a LogWriter).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>LogEntry</h2>
 * <p>One log line handed to a LogWriter.</p>
 */
public class LogEntry {
    private int level;
    private String msg;
    private String threadName;

    public LogEntry() {
    }

    LogEntry(int level, String msg, String threadName) {
        this.level = level;
        this.msg = msg;
        this.threadName = threadName;
    }

    public int getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }

    public String getThreadName() {
        return threadName;
    }
}
