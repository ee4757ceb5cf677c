package com.sb.sdk.aeroprobe;

/**
 * <h2>ErrorType</h2>
 * <p>What an error report is about. ApErrorModel parcels the ordinal, so the order must stay
 * fixed.</p>
 */
public enum ErrorType {
    SipCall,
    SipRegistration
}
