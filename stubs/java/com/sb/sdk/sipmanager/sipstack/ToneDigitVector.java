package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class ToneDigitVector (the vector of ToneDigit).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */
import java.util.ArrayList;

/**
 * <h2>ToneDigitVector</h2>
 * <p>The vector of ToneDigit: a list of {@link ToneDigit}.</p>
 */
public class ToneDigitVector extends ArrayList<ToneDigit> {
}
