package emds.util;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** collects the languages of a localized strings file
 */
public class SupportedLanguageParser extends DefaultHandler {

    private ArrayList<String> languages;

    /**
     * Each lang attribute of a Value element once, in order of first appearance.
     */
    public ArrayList<String> parse(InputStream inputStream) throws Exception {
        languages = new ArrayList<String>();
        SAXParserFactory.newInstance().newSAXParser().parse(inputStream, this);
        return languages;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        String lang = atts.getValue("lang");
        if (qName.equals("Value") && lang != null && !languages.contains(lang)) {
            languages.add(lang);
        }
    }
}
