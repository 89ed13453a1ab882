/*
 * Tests LocalizedStringRepository: falling back to English when the requested language is
 * unsupported, reading localized strings from an XML stream, and the placeholder rules of format.
 */
package emds.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class LocalizedStringRepositoryTest {

	@Test
	void initializeFallsBackToEnglishAndFormatsArguments() throws Exception {
		// "fr" is not supported, so lookups fall back to the English texts; the support check
		// ignores case, since "EN" passes.
		LocalizedStringRepository.initialize("fr");

		assertTrue(LocalizedStringRepository.isLanguageSupported("EN"));
		assertFalse(LocalizedStringRepository.isLanguageSupported("fr"));
		assertEquals("No variable of type a.B", LocalizedStringRepository.get("exception.no_variable_of_type_{0}", "a.B"));
		assertEquals("Save File", LocalizedStringRepository.get("ctx.Save_File"));
		// the shared store stays safe for threads that read and merge after initialize
		assertInstanceOf(ConcurrentHashMap.class, LocalizedStringRepository.getMap());
	}

	@Test
	void streamEntriesPreferTheRequestedLanguage() throws Exception {
		String xml = "<LocalizedStrings><context name=\"ui\">"
				+ "<LocalizedString id=\"yes\"><Value lang=\"en\">Yes</Value><Value lang=\"de\">Ja</Value></LocalizedString>"
				+ "<LocalizedString id=\"ok\"><Value lang=\"en\">OK</Value></LocalizedString>"
				+ "</context></LocalizedStrings>";
		// Keys combine the context name with the string id ("ui.yes"); the requested "de" value is
		// used where one exists, and "en" otherwise.
		LocalizedStringRepository.initializeFromStream("de", new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		assertEquals("Ja", LocalizedStringRepository.get("ui.yes"));
		assertEquals("OK", LocalizedStringRepository.get("ui.ok"));
		// Languages are listed in the order they first appear in the XML.
		assertEquals(List.of("en", "de"),
				new SupportedLanguageParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	void formatRules() {
		// The index picks the argument, not its position in the call: {1} is 7 and {0} is 3.
		assertEquals("7 of 3", LocalizedStringRepository.format("{1} of {0}", 3, 7));
		// {5} lies past the two arguments and adds nothing, and {} and {x} together add just one
		// "a".
		assertEquals("a-a-", LocalizedStringRepository.format("{}-{x}{0}-{5}", "a", "b"));
		// An unclosed brace drops the rest of the pattern.
		assertEquals("x", LocalizedStringRepository.format("x{0", "y"));
	}
}
