package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class CodecInfoVector (the vector of CodecInfo).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */
import java.util.ArrayList;

/**
 * <h2>CodecInfoVector</h2>
 * <p>The vector of CodecInfo: a list of {@link CodecInfo}.</p>
 */
public class CodecInfoVector extends ArrayList<CodecInfo> {
}
