/*
 * SAX handler that reads a localized strings document into a map from context.id to one string per
 * entry. Each LocalizedString resets the candidate values. Each Value inside it collects text,
 * which is kept when its lang is the expected language or en. The end of the entry stores the
 * expected-language text, or the English one if that is missing. parse builds a fresh map per
 * call, but the rest of the handler state lives in the instance.
 */
package emds.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** parser for localized strings file
 */
public class LocalizedStringsParser implements ContentHandler {
    
    private final StringBuilder valueBuilder;
    private final String expectedLang;
    private Map<String, String> map;
    private boolean inValue = false;
    private String currentContext;
    private String currentLang;
    private String currentId;
    private String localized;
    private String english;
    
    public LocalizedStringsParser(String lang) {
        valueBuilder = new StringBuilder();
        // A null language means English, so en values are then the localized ones and there is no
        // separate fallback.
        if (lang == null)
            lang = "en";
        expectedLang = lang;
    }
    
    public Map<String, String> parse(InputStream inputStream) throws SAXException, IOException {
        map = new TreeMap<String, String>();
        InputSource inputSource = new InputSource(inputStream);
        XMLReader myReader = XMLReaderFactory.createXMLReader();
        // do not resolve external entities
        myReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        myReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        myReader.setContentHandler(this);
        myReader.parse(inputSource);
        return map;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        // ignore
    }

    @Override
    public void startDocument() throws SAXException {
        // ignore
    }

    @Override
    public void endDocument() throws SAXException {
        // ignore
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // ignore
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        // ignore
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Elements are matched on local name, which the default SAX reader reports because
        // namespace processing is on by default.
        if (localName.equals("Value")) {
            currentLang = atts.getValue("lang");
            inValue = true;
            valueBuilder.setLength(0);
        } else if (localName.equals("LocalizedString")) {
            currentId = atts.getValue("id");
            localized = null;
            english = null;
        } else if (localName.equals("context")) {
            // The context name is kept until the next context element, so every following entry is
            // keyed under it; an entry before any context gets a key starting with null.
            currentContext = atts.getValue("name");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("Value")) {
            inValue = false;
            String value = valueBuilder.toString();
            // A Value with no lang attribute or with another language is ignored. When one entry
            // holds two values of the same language, the last one wins.
            if (expectedLang.equals(currentLang)) {
                localized = value;
            } else if ("en".equals(currentLang)) {
                english = value;
            }
        } else if (localName.equals("LocalizedString")) {
            // For example, context menu and id save give the key menu.save.
            String key = currentContext + '.' + currentId;
            // An entry with neither the expected language nor English is left out, so its key
            // falls back to the readable form of the key.
            String value = (localized == null) ? english : localized;
            if (value == null) {
                return;
            }
            // On a repeated key, the later entry replaces the earlier one and the key is printed.
            String old = map.put(key, value);
            if (old != null) {
                System.out.println("key already exists: " + key);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A parser may split one text run over several calls, so the text is appended until the
        // Value ends.
        if (inValue) {
            valueBuilder.append(ch, start, length);
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // ignore
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        // ignore
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        // ignore
    }

}
