/*
 * Builds the stream-management "enable" element for the given protocol version, always asking the
 * server to allow later stream resumption.
 */
package com.sb.sdk.messagemanager.xmpp.stanzas.streammgmt;

import com.sb.sdk.messagemanager.xmpp.stanzas.AbstractStanza;

public class EnablePacket extends AbstractStanza {
    
    public EnablePacket(int streamManagementVersion) {
        super("enable");
        setAttribute("xmlns", "urn:xmpp:sm:" + streamManagementVersion);
        setAttribute("resume", "true");
    }
}
