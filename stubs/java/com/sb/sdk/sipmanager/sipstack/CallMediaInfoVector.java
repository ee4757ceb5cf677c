package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class CallMediaInfoVector (the vector of CallMediaInfo).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */
import java.util.ArrayList;

/**
 * <h2>CallMediaInfoVector</h2>
 * <p>The vector of CallMediaInfo: a list of {@link CallMediaInfo}.</p>
 */
public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
