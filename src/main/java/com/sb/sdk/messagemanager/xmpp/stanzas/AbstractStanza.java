package com.sb.sdk.messagemanager.xmpp.stanzas;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <h2>AbstractStanza</h2>
 * <p>A top-level XML element of the stream: a name and its attributes, in the order they were
 * set. {@link #toString()} gives the element as XML (an empty element). The connection reads the
 * attributes to build what it sends.</p>
 */
public class AbstractStanza {

    private final String elementName;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public AbstractStanza(String elementName) {
        this.elementName = elementName;
    }

    public String getName() {
        return elementName;
    }

    /**
     * A null value removes the attribute.
     */
    public void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<").append(elementName);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            sb.append(' ').append(attribute.getKey()).append("='")
                    .append(attribute.getValue().replace("&", "&amp;").replace("'", "&apos;")
                            .replace("<", "&lt;").replace(">", "&gt;"))
                    .append('\'');
        }
        return sb.append("/>").toString();
    }
}
