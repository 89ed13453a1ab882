/*
 * Tests ParameterParser, which splits text around $(name) markers and rebuilds it from a value
 * map, dummy names, a hook or an expression. It also tests DynamicParameterParser, which evaluates
 * parameters that a DynamicExpressionFactory claims and takes the others from values that were
 * set.
 */
package emds.util;

import static org.junit.jupiter.api.Assertions.*;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParameterParserTest {

	@Test
	void textIsSplitAndRebuiltInEveryForm() throws Exception {
		ParameterParser parser = new ParameterParser("Dear $(name), $(count) of $(name)!");
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("name", "Ann");
		values.put("count", 2);
		List<String> asked = new ArrayList<String>();

		assertEquals("Dear Ann, 2 of Ann!", parser.buildText(values));
		// A missing value becomes empty text, so count leaves nothing between the spaces.
		assertEquals("Dear Ann,  of Ann!", parser.buildTextString(Map.of("name", "Ann")));
		// Dummies are numbered by first appearance (name T1, count T2); the repeated name reuses
		// T1, and the suffix is appended to each.
		assertEquals("Dear T1_s, T2_s of T1_s!", parser.buildDummyText("_s"));
		// The hook is called once per occurrence, in text order, repeats included.
		assertEquals("Dear <name>, <count> of <name>!", parser.resolveWithParameterHook(p -> { asked.add(p); return "<" + p + ">"; }));
		assertEquals(List.of("name", "count", "name"), asked);
		assertEquals(List.of("name", "count", "name"), ParameterParser.parseParameters("Dear $(name), $(count) of $(name)!"));

		// Only literal text is replaced; the parameters stay as they were.
		parser.replace("of", "from");
		assertEquals("Dear Ann, 2 from Ann!", parser.buildText(values));
		StringBuilder expression = new StringBuilder();
		parser.buildExpression(expression);
		// Each parameter becomes [' + $(x) + '], and the text ends with a closing quote.
		assertEquals("Dear [' + $(name) + '], [' + $(count) + '] from [' + $(name) + ']!'", expression.toString());
	}

	@Test
	void unclosedOrMissingText() throws Exception {
		assertThrows(ConfigurationException.class, () -> new ParameterParser("a $(b"));
		assertThrows(ConfigurationException.class, () -> ParameterParser.parseParameters("a $(b"));
		// Null text has no parameters and builds to an empty string.
		assertFalse(new ParameterParser(null).hasParameters());
		assertEquals("", new ParameterParser(null).buildText(Map.of()));
	}

	@Test
	void dynamicParserEvaluatesTheFactoryExpressions() throws Exception {
		DynamicExpressionFactory factory = new DynamicExpressionFactory() {
			@Override
			public boolean canHandle(String expression) {
				return expression.startsWith("up:");
			}

			@Override
			public DynamicExpression createExpression(String expression, Object context) {
				return new DynamicExpression() {
					@Override
					public String evaluate(Object content) throws EpiBaseException {
						return (expression.substring(3) + content).toUpperCase();
					}

					@Override
					public boolean requiresMessage() {
						return true;
					}
				};
			}
		};
		DynamicParameterParser parser = new DynamicParameterParser("$(up:a)/$(plain)", factory);
		parser.setParameter("plain", "p");
		// "up:a" is claimed by the factory, so this set value is ignored and never appears in the
		// output.
		parser.setParameter("up:a", "lost");

		assertTrue(parser.requiresMessage());
		// The expression drops its "up:" prefix and appends the content: "a" + "x" is upper-cased
		// to "AX".
		assertEquals("AX/p", parser.buildText("x"));
		parser.clear();
		// clear() removes set values, so plain is empty; buildText() with no content appends null,
		// which upper-cases to "ANULL".
		assertEquals("ANULL/", parser.buildText());
		System.setProperty("parser.value", "v");
		// With "{" and "}" as delimiters, the property. prefix reads the system property.
		assertEquals("[v]", DynamicParameterParser.evaluateExpression("{", "}", "[{property.parser.value}]", null, null));
	}
}
