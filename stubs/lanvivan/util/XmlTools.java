package lanvivan.util;

import org.w3c.dom.Document;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Stand-in for the VAST library's XML helper (not served by any registry here): parses text into a
 * DOM document.
 */
public final class XmlTools {

    private XmlTools() {
    }

    /** Returns null when the text is not well-formed XML. */
    public static Document stringToDocument(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }
}
