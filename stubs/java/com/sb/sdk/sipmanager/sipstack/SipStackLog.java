/*
 * Routes JAIN-SIP stack logging to the endpoint returned by Endpoint.instance(), with each line
 * prefixed "jain-sip: ". Errors and exceptions go at level 1, SIP messages at level 5 with their
 * direction and peer, and nothing is written while no endpoint exists.
 */
package com.sb.sdk.sipmanager.sipstack;

/*
 * Part of the stand-in for the native SIP library: the logger given to JAIN-SIP, so the stack
 * needs no log4j. Stack messages go to the endpoint's LogWriter (level 5 and up), errors at
 * level 1.
 */

import gov.nist.core.ServerLogger;
import gov.nist.core.StackLogger;
import gov.nist.javax.sip.message.SIPMessage;

import java.util.Properties;

import javax.sip.SipStack;

/**
 * <h2>SipStackLog</h2>
 * <p>JAIN-SIP's stack and server logger, writing through {@link Endpoint#log(int, String)} of
 * the library's endpoint.</p>
 */
public class SipStackLog implements StackLogger, ServerLogger {

    private static void log(int level, String message) {
        Endpoint ep = Endpoint.instance();
        if (ep != null) {
            ep.log(level, "jain-sip: " + message);
        }
    }

    @Override
    public void logStackTrace() {
    }

    @Override
    public void logStackTrace(int traceLevel) {
    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public void logException(Throwable ex) {
        log(1, String.valueOf(ex));
    }

    @Override
    public void logDebug(String message) {
    }

    @Override
    public void logDebug(String message, Exception ex) {
    }

    @Override
    public void logTrace(String message) {
    }

    @Override
    public void logFatalError(String message) {
        log(1, message);
    }

    @Override
    public void logError(String message) {
        log(1, message);
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public boolean isLoggingEnabled(int logLevel) {
        return logLevel <= TRACE_ERROR || logLevel == TRACE_MESSAGES;
    }

    @Override
    public void logError(String message, Exception ex) {
        log(1, message + ": " + ex);
    }

    @Override
    public void logWarning(String message) {
    }

    @Override
    public void logInfo(String message) {
    }

    @Override
    public void disableLogging() {
    }

    @Override
    public void enableLogging() {
    }

    @Override
    public void setBuildTimeStamp(String buildTimeStamp) {
    }

    @Override
    public void setStackProperties(Properties stackProperties) {
    }

    @Override
    public String getLoggerName() {
        return "sbsip";
    }

    @Override
    public void closeLogFile() {
    }

    @Override
    public void logMessage(SIPMessage message, String from, String to, boolean sender, long time) {
        log(5, (sender ? "sent to " + to : "received from " + from) + "\n" + message);
    }

    @Override
    public void logMessage(SIPMessage message, String from, String to, String status, boolean sender,
                           long time) {
        logMessage(message, from, to, sender, time);
    }

    @Override
    public void logMessage(SIPMessage message, String from, String to, String status, boolean sender) {
        logMessage(message, from, to, sender, 0);
    }

    @Override
    public void logException(Exception ex) {
        log(1, String.valueOf(ex));
    }

    @Override
    public void setSipStack(SipStack sipStack) {
    }
}
