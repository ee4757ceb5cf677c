package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class AuthCredInfoVector (the vector of AuthCredInfo).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */
import java.util.ArrayList;

/**
 * <h2>AuthCredInfoVector</h2>
 * <p>The vector of AuthCredInfo: a list of {@link AuthCredInfo}.</p>
 */
public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
