package com.sb.sdk.messagemanager.xmpp.jid;

/**
 * <h2>Jid</h2>
 * <p>An XMPP address, <code>localpart@domainpart/resourcepart</code>, where only the domain is
 * required. The local part and the domain are kept in lower case, so two JIDs that differ only in
 * case are equal. {@link #toString()} gives the JID text back.</p>
 */
public final class Jid {

    /**
     * Stands for "no address yet", e.g. in a buddy made before its roster entry is known. Its text
     * and its local part are "".
     */
    public static final Jid NONE = new Jid(null, "", null);

    private final String localpart;
    private final String domainpart;
    private final String resourcepart;

    private Jid(String localpart, String domainpart, String resourcepart) {
        this.localpart = localpart;
        this.domainpart = domainpart;
        this.resourcepart = resourcepart;
    }

    /**
     * Parses a JID text. The resource is everything after the first '/', so it may itself hold
     * '@' or '/'.
     */
    public static Jid fromString(String jid) throws InvalidJidException {
        if (jid == null || jid.trim().isEmpty()) {
            throw new InvalidJidException("empty jid");
        }
        jid = jid.trim();
        String resource = null;
        int slash = jid.indexOf('/');
        if (slash >= 0) {
            resource = jid.substring(slash + 1);
            jid = jid.substring(0, slash);
            if (resource.isEmpty()) {
                throw new InvalidJidException("empty resource");
            }
        }
        String local = null;
        int at = jid.indexOf('@');
        if (at >= 0) {
            local = jid.substring(0, at);
            jid = jid.substring(at + 1);
            if (local.isEmpty() || jid.indexOf('@') >= 0) {
                throw new InvalidJidException("invalid local part");
            }
        }
        if (jid.isEmpty()) {
            throw new InvalidJidException("empty domain");
        }
        return new Jid(local == null ? null : local.toLowerCase(), jid.toLowerCase(), resource);
    }

    /**
     * Builds a JID from its parts; localpart and resource may be null.
     */
    public static Jid fromParts(String localpart, String domainpart, String resourcepart) throws InvalidJidException {
        StringBuilder sb = new StringBuilder();
        if (localpart != null && !localpart.isEmpty()) {
            sb.append(localpart).append('@');
        }
        sb.append(domainpart == null ? "" : domainpart);
        if (resourcepart != null && !resourcepart.isEmpty()) {
            sb.append('/').append(resourcepart);
        }
        return fromString(sb.toString());
    }

    /**
     * The part before '@', or "" for a domain JID.
     */
    public String getLocalpart() {
        return localpart == null ? "" : localpart;
    }

    public String getDomainpart() {
        return domainpart;
    }

    /**
     * The part after '/', or null for a bare JID.
     */
    public String getResourcepart() {
        return resourcepart;
    }

    public boolean isBareJid() {
        return resourcepart == null;
    }

    public Jid toBareJid() {
        return resourcepart == null ? this : new Jid(localpart, domainpart, null);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (localpart != null) {
            sb.append(localpart).append('@');
        }
        sb.append(domainpart);
        if (resourcepart != null) {
            sb.append('/').append(resourcepart);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Jid && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
