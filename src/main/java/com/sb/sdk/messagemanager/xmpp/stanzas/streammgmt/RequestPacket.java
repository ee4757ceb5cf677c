/*
 * Builds the stream-management request element "r", which carries only the version-specific
 * namespace and no other attributes.
 */
package com.sb.sdk.messagemanager.xmpp.stanzas.streammgmt;

import com.sb.sdk.messagemanager.xmpp.stanzas.AbstractStanza;

public class RequestPacket extends AbstractStanza {
    public RequestPacket(int streamManagementVersion) {
        super("r");
        setAttribute("xmlns", "urn:xmpp:sm:" + streamManagementVersion);
    }
}
