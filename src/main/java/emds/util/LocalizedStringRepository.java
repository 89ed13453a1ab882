/*
 * Process-wide store of localized strings keyed as context.id, loaded from every
 * config/localized_strings.xml resource the class loader finds. initialize picks the language,
 * parses the first resource into a new map and merges later resources over it, so later resources
 * win on shared keys. initializeFromStream merges one more stream. Lookups fall back to a readable
 * form of the key when no string is stored, and format fills numbered {n} placeholders.
 */
package emds.util;

import emds.epi.decl.exceptions.ConfigurationException;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalizedStringRepository {

    private static Logger logger = Logger.getLogger("emds.runtime");
    private static Map<String, String> localizedStrings = new ConcurrentHashMap<String, String>();
    private static ArrayList<String> supportedLanguages = new ArrayList<String>();

    /**
     * The argument is lowercased before comparison, while the listed languages are compared
     * exactly as parsed.
     */
    public static boolean isLanguageSupported(String language) {
        if (language == null || "".equals(language)) {
            return false;
        }
        
        for (String lang : supportedLanguages) {
            if (lang.equals(language.toLowerCase())) {               
                return true;
            }
        }
        return false;
    }

    public static void initializeFromStream(String lang, InputStream inputStream) throws ConfigurationException {
        try {
            LocalizedStringsParser parser = new LocalizedStringsParser(lang);
            Map<String, String> strings = parser.parse(inputStream);
            localizedStrings.putAll(strings);
            inputStream.close();
        } catch (Exception e) {
            throw new ConfigurationException("Failed to initialize localized string map", e);
        }
    }

    public static void initialize(String lang) throws ConfigurationException {
        // With no language requested and strings already loaded, the current map is kept; an empty
        // map or a named language always reloads.
        if ((lang == null || lang.isEmpty()) && !localizedStrings.isEmpty()) {
            return;
        }
        try {
            ClassLoader classLoader = LocalizedStringRepository.class.getClassLoader();

            // parse (new) localization file to collect supported languages
            SupportedLanguageParser langparser = new SupportedLanguageParser();

            // parse only first localization file
            URL mainurl = classLoader.getResource("config/localized_strings.xml");
            // When the resource is missing, the previous supportedLanguages list is kept, so if
            // none was ever loaded every language falls back to English.
            if (mainurl != null) {
                logger.fine("load supported languages from " + mainurl);
                try (InputStream inputStream = mainurl.openStream()) {
                    supportedLanguages = langparser.parse(inputStream);
                }
            }

            // check language
            if (lang == null || !isLanguageSupported(lang.toLowerCase())) {
                logger.warning("language " + lang + " is not supported, switch to English");
                lang = "en";
            } else {
                logger.info("your requested language: " + lang + " is now active");
            }
            LocalizedStringsParser parser = new LocalizedStringsParser(lang);

            Enumeration<URL> urls = classLoader.getResources("config/localized_strings.xml");
            // The first resource replaces the whole map, dropping strings added earlier by
            // initializeFromStream. Each later resource then overrides the keys it shares.
            if (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                logger.fine("load localized strings from " + url);
                try (InputStream inputStream = url.openStream()) {
                    localizedStrings = new ConcurrentHashMap<String, String>(parser.parse(inputStream));
                }
            }
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                logger.fine("update localized strings from " + url);
                try (InputStream inputStream = url.openStream()) {
                    Map<String, String> strings = parser.parse(inputStream);
                    localizedStrings.putAll(strings);
                }
            }
            // When this property is true, resources on the system class loader are merged last, so
            // they override the others.
            if (System.getProperty("classpathResourceFinder.useSystemLoader", "false").equalsIgnoreCase("true")) {
                urls = ClassLoader.getSystemClassLoader().getResources("config/localized_strings.xml");
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    System.out.println("load localized strings from " + url);
                    logger.fine("update localized strings from " + url);
                    try (InputStream inputStream = url.openStream()) {
                        Map<String, String> strings = parser.parse(inputStream);
                        localizedStrings.putAll(strings);
                    }
                }
            }

        } catch (Exception e) {
            throw new ConfigurationException("Failed to initialize localized string map", e);
        }
    }

    public static String get(String stringId) {
        String localizedString = localizedStrings.get(stringId);
        if (localizedString == null) {
            return formatKey(stringId);
        }
        return localizedString;
    }

    public static String get(String stringId, Object... objects) {
        String localizedString = localizedStrings.get(stringId);
        if (localizedString == null) {
            localizedString = formatKey(stringId);
        }
        try {
            // If formatting throws, the error is logged and the unformatted string is returned.
            localizedString = LocalizedStringRepository.format(localizedString, objects);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "failed to localize " + localizedString, e);
        }
        return localizedString;
    }

    public static Map<String, String> getMap() {
        // The live map is returned, so callers see later merges. A later initialize replaces it,
        // though, and leaves the caller holding the old map.
        return localizedStrings;
    }

    /**
     * Drops everything up to the first dot when that dot is neither first nor last, then turns
     * underscores into spaces. menu.Save_File gives Save File, .Save_File gives .Save File, and a
     * null key gives ??.
     */
    private static String formatKey(String key) {
        if (key == null) {
            return "??";
        }
        int dotIndex = key.indexOf('.');
        if (dotIndex > 0 && dotIndex < key.length() - 1) {
            key = key.substring(dotIndex + 1);
        }
        return key.replace('_', ' ');
    }

    /**
     * Scans once: text outside braces is copied, and the decimal digits inside a pair select the
     * argument to insert. For example, format("Hello {0}, {1x}!", "A", "B") gives "Hello A, !",
     * because {1x} holds a non-digit and nothing is inserted. Empty braces use argument 0. An
     * index past the end or a null argument inserts nothing, and a { that is never closed drops
     * the rest of the text. There is no escape for a literal brace.
     */
    public static String format(String stringId, Object... pars) {
        int vlen = stringId.length();
        StringBuilder builder = new StringBuilder(100 + vlen * 2);

        boolean inpar = false;
        boolean wrongPar = false;
        int paridx = 0;

        for (int i = 0; i < vlen; i++) {
            char c = stringId.charAt(i);
            if (inpar) {
                if (c == '}') {
                    inpar = false;
                    if (!wrongPar) {
                        if (paridx < pars.length) {
                            Object par = pars[paridx];
                            if (par != null) {
                                builder.append(par);
                            }
                        }
                    }
                    wrongPar = false;
                } else if (Character.isDigit(c)) {
                    int digit = c - '0';
                    paridx = (paridx * 10) + digit;
                } else {
                    wrongPar = true;
                }
            } else {
                if (c == '{') {
                    inpar = true;
                    paridx = 0;
                } else {
                    builder.append(c);
                }
            }

        }
        return builder.toString();
    }
}
