/*
 * Builds the stream-management "resume" element, naming the earlier stream by previd and reporting
 * in "h" how many stanzas were handled; the version picks the namespace.
 */
package com.sb.sdk.messagemanager.xmpp.stanzas.streammgmt;

import com.sb.sdk.messagemanager.xmpp.stanzas.AbstractStanza;

public class ResumePacket extends AbstractStanza {
    
    public ResumePacket(String previd, int handledCount, int streamManagementVersion) {
        super("resume");
        setAttribute("xmlns", "urn:xmpp:sm:" + streamManagementVersion);
        setAttribute("previd", previd);
        setAttribute("h", Integer.toString(handledCount));
    }
}
