package com.sb.sdk.messagemanager;

/**
 * <h2>Config</h2>
 * <p>Fixed settings of the messaging SDK.</p>
 */
public final class Config {

    /**
     * A message body holding this text is a blocklist notice, not a chat line; lists leave such
     * messages out.
     */
    public static String BLOCKED_KEYWORD = "[xmpp:blocked]";

    /**
     * When set, every account lives on this one domain and screens show only local parts of the
     * own JID. Null: no lock.
     */
    public static String DOMAIN_LOCK = null;

    private Config() {
    }
}
