/*
 * Builds the stream-management acknowledgement element "a", namespaced by protocol version, with
 * "h" holding the handled-stanza count as decimal text.
 */
package com.sb.sdk.messagemanager.xmpp.stanzas.streammgmt;

import com.sb.sdk.messagemanager.xmpp.stanzas.AbstractStanza;

public class AckPacket extends AbstractStanza {
    
    public AckPacket(int handledCount, int streamManagementVersion) {
        super("a");
        setAttribute("xmlns", "urn:xmpp:sm:" + streamManagementVersion);
        setAttribute("h", Integer.toString(handledCount));
    }
}
