package com.sb.sdk.messagemanager.xml;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * <h2>LocalXmlReaderWriter</h2>
 * <p>Reads XML held in a message body: parses it into a DOM and reads the text of a child
 * element.</p>
 */
public class LocalXmlReaderWriter {

    private static final String TAG = "LocalXmlReaderWriter";

    /**
     * The document element of the XML text, or null when it does not parse.
     */
    public Element getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // External entities resolve to nothing, so a message body reads no local file.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            return builder
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            Log.e(TAG, "getDomElement| " + e);
            return null;
        }
    }

    /**
     * The text of the first element named tag under item, or "" when there is none.
     */
    public String getValue(Element item, String tag) {
        if (item == null) {
            return "";
        }
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString();
    }
}
