/*
 * Tests how ParameterBasedConfigElement resolves references in attributes and content, both
 * through the registry loading services.xml and on elements built straight from inline XML. It
 * covers system properties, the root path, the host name, environment variables, defaults, the
 * enabled and context rules on children, and the error for an unclosed expression.
 */
package emds.epi.impl.configuration;

import static org.junit.jupiter.api.Assertions.*;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.util.PathResolver;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParameterBasedConfigElementTest {

	@Test
	void registryHandsServicesTheirResolvedConfiguration() throws Exception {
		// Read by references in services.xml for the service named First.
		System.setProperty("config.user", "alice");
		System.setProperty("config.on", "TRUE");
		new ServiceRegistryBase().loadServices(getClass().getResourceAsStream("/services.xml"));
		ConfigurationElement config = RecordingService.CONFIGS.get("First");

		assertEquals("alice", config.getAttribute("user"));
		assertEquals(PathResolver.getRootPath() + "/conf", config.getAttribute("path"));
		assertEquals("[]", config.getAttribute("ctx"));
		assertEquals(InetAddress.getLocalHost().getHostName().toUpperCase(), config.getAttribute("host"));
		assertEquals(System.getenv("PATH"), config.getAttribute("env"));
		// "%h" and "{a}" are expected back unchanged as literal text.
		assertEquals("%h", config.getAttribute("logdir"));
		assertEquals("{a}", config.getAttribute("short"));
		assertEquals("Hello alice", config.getContent().trim());

		assertEquals("on", config.getChild("item").getAttribute("name"));
		List<String> nodes = new ArrayList<String>();
		for (ConfigurationElement node : config.getChildElements("node")) {
			nodes.add(node.getAttribute("value"));
		}
		assertEquals(List.of("a-node", "b-node"), nodes);
	}

	@Test
	void attributeDefaultsAndEnabledRules() throws Exception {
		// The unset property leaves attribute a without a value, so the two-argument getAttribute
		// returns its default, and an enabled attribute with no value disables the element.
		ParameterBasedConfigElement element = element("<e a=\"{property.config.unset}\" enabled=\"{property.config.unset}\"><c enabled=\"false\"/><d context=\"a,b\" enabled=\"false\"/></e>");

		assertEquals("d", element.getAttribute("a", "d"));
		assertEquals("d", element.getAttribute("missing", "d"));
		assertFalse(element.isEnabled());
		// Children with enabled false are hidden from every lookup, and d is hidden as well
		// despite its context list.
		assertNull(element.getChild("c"));
		assertNull(element.getChildContent("c"));
		assertFalse(element.getChildElements("c").iterator().hasNext());
		assertFalse(element.getChildElements("d").iterator().hasNext());
		// The string form still shows the raw XML, disabled children included.
		assertTrue(element.getStringRepresentation().contains("<c enabled=\"false\"/>"));
	}

	@Test
	void basepathFollowsTheOverride() throws Exception {
		// orc.basepath replaces the computed base path for {basepath}; clearing it in finally
		// keeps the other tests on the default.
		System.setProperty("orc.basepath", "/opt/platform");
		try {
			assertEquals("/opt/platform/x", element("<e p=\"{basepath}/x\"/>").getAttribute("p"));
		} finally {
			System.clearProperty("orc.basepath");
		}
	}

	@Test
	void unclosedExpressionIsAConfigurationError() throws Exception {
		// The unclosed "{def" fails when the attribute is read, not when the element is built.
		assertThrows(ConfigurationException.class, () -> element("<e p=\"{abc} {def\"/>").getAttribute("p"));
	}

	static ParameterBasedConfigElement element(String xml) throws Exception {
		return new ParameterBasedConfigElement(emds.epi.impl.util.XMLHelper.getDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
	}
}
