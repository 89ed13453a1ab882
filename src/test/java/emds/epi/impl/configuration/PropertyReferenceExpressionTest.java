/*
 * Tests PropertyReferenceExpression through its sample main and its constructor.
 */
package emds.epi.impl.configuration;

import static org.junit.jupiter.api.Assertions.*;

import emds.epi.decl.exceptions.ConfigurationException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PropertyReferenceExpressionTest {

	@Test
	void mainPrintsEachSampleOrItsError() {
		// Standard out and err are swapped for buffers and restored in finally, so a failing main
		// cannot leave the streams redirected.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true));
			System.setErr(new PrintStream(errors, true));
			PropertyReferenceExpression.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}

		String[] lines = printed.toString().split("\\R");
		// main is expected to print eleven lines, each pairing a sample with its rendered form
		// around "==", and to report the bad sample on err with its parse position.
		assertEquals(11, lines.length);
		assertEquals("property[0]#xxx:default == property[0]#xxx:default", lines[7]);
		assertEquals("queue.maxDelayTime:-1 == queue.maxDelayTime:-1", lines[9]);
		assertTrue(errors.toString().startsWith("property[0]#xxx:xxxx:default: Requiredvalue [xxx:xxxx]"));
		assertTrue(errors.toString().contains("position 3"));
	}

	@Test
	void partsAreSplitAndTheContextReplaced() throws Exception {
		// "%%" is replaced by the given context, and the parts render back in order.
		assertEquals("ctx.x[2]#on:a,b", new PropertyReferenceExpression("%%.x[2]#on:a,b", "ctx").toString());
		// A space, or an underscore after "#", is rejected when the expression is built.
		assertThrows(ConfigurationException.class, () -> new PropertyReferenceExpression("a b", ""));
		assertThrows(ConfigurationException.class, () -> new PropertyReferenceExpression("a#b_c", ""));
	}
}
