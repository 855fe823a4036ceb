package com.fenvavio.utils.xmlparser;

import com.fenvavio.utils.general.Reporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.Status;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML document into the elements that a factory makes.
 */
public class XMLParser {
	/**
	 * @return the top-level elements, none when the file is no file or cannot be read or parsed (the error is logged)
	 */
	protected Object[] parseXML(File file, AbstractXMLElementFactory factory) {
		if (!file.isFile()) {
			return new Object[0];
		}
		try {
			// A file that cannot be opened also ends up in the IOException branch.
			return parseXML(new FileInputStream(file), file.getAbsolutePath(), factory);
		} catch (IOException e) {
			Reporter.log(e);
			return new Object[0];
		}
	}

	/**
	 * Parses the stream (filtered by the factory) and closes it.
	 * 
	 * @param name the document's name, for the factory and the messages
	 * @return the top-level elements, none when the stream cannot be parsed (the error is logged)
	 */
	protected Object[] parseXML(InputStream stream, String name, AbstractXMLElementFactory factory) {
		List<AbstractXMLElement> roots = new ArrayList<>();
		// The factory learns the document name before filtering and parsing, so its hooks can use
		// it.
		factory.setCurrentFile(name);
		try (InputStream in = factory.filterStream(stream)) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Not namespace aware: qName is the name as written, prefix included, and that is what
			// the factory maps.
			spf.setNamespaceAware(false);
			spf.newSAXParser().parse(in, new DefaultHandler() {
				// the open elements; null for one that is left out
				private final Deque<AbstractXMLElement> open = new ArrayDeque<>();
				private final Deque<StringBuilder> texts = new ArrayDeque<>();
				private int skipped;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					String elementName = factory.mapElementName(qName);
					// Inside a left-out element every descendant is left out too. skipped counts
					// the open left-out elements, so endElement knows where the left-out subtree
					// ends.
					if (skipped > 0 || factory.ignoreElement(elementName, atts)) {
						skipped++;
						return;
					}
					if (!factory.elementSupported(elementName)) {
						if (!factory.ignoreUnsupported(elementName)) {
							Reporter.log(String.format("%s: element <%s> is not supported", name, elementName)); //$NON-NLS-1$
						}
						skipped++;
						return;
					}
					AbstractXMLElement element = factory.newElement(elementName);
					for (int i = 0; i < atts.getLength(); i++) {
						element.setProperty(atts.getQName(i), atts.getValue(i));
					}
					AbstractXMLElement parent = open.peek();
					// The open stack is empty only at document level, so this element is a root.
					if (parent == null) {
						roots.add(element);
					}
					element.setParentRelationship(parent);
					open.push(element);
					// Each open element has its own text buffer. Example: <a>x<b>y</b>z</a> gives
					// a the text xz and b the text y.
					texts.push(new StringBuilder());
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					// texts is empty outside the root element.
					if (skipped == 0 && !texts.isEmpty()) {
						texts.peek().append(ch, start, length);
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (skipped > 0) {
						skipped--;
						return;
					}
					AbstractXMLElement element = open.pop();
					String text = texts.pop().toString();
					// Whitespace-only text, such as indentation, sets no property.
					if (!text.isBlank()) {
						element.setProperty(AbstractXMLElement.CHARACTERS, text);
					}
				}
			});
		} catch (Exception e) {
			Reporter.log(Status.error(String.format("Cannot parse %s", name), e)); //$NON-NLS-1$
			// A failed parse yields no elements, not the elements built before the error.
			roots.clear();
		}
		Object[] result = roots.toArray();
		// The factory is given the roots even when there are none.
		factory.setRoot(result);
		return result;
	}
}
