package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class SipHeaderVector (the vector of SipHeader).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */
import java.util.ArrayList;

/**
 * <h2>SipHeaderVector</h2>
 * <p>The vector of SipHeader: a list of {@link SipHeader}.</p>
 */
public class SipHeaderVector extends ArrayList<SipHeader> {
}
