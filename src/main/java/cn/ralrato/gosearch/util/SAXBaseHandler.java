/*
 * Base for SAX handlers: subclasses implement parse, and parserXml feeds an XML string to a
 * handler's callbacks through a namespace-aware reader with external general and parameter
 * entities turned off.
 */
package cn.ralrato.gosearch.util;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXBaseHandler extends DefaultHandler {
	// XML Parser
	public abstract boolean parse(String xmlString);

	public static void parserXml(SAXBaseHandler handler, String xml) throws Exception {
		// Null or empty input returns with no callback, so the handler keeps whatever state it
		// had.
		if (xml == null || xml.length() == 0) {
			return;
		}

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);

		SAXParser parser = factory.newSAXParser();
		XMLReader xmlReader = parser.getXMLReader();
		// do not resolve external entities
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		xmlReader.setContentHandler(handler);
		StringReader read = new StringReader(xml);
		xmlReader.parse(new InputSource(read));
		read.close();
	}
}
