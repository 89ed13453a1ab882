/*
 * Tests ServiceRegistryBase loading, filtering by name, stopping on a failing service, discovering
 * extensions and typed lookup, with RecordingService logging what happens. The xml and service
 * helpers build inline services documents and are also used by other tests in this package.
 */
package emds.epi.impl.configuration;

import static org.junit.jupiter.api.Assertions.*;

import emds.epi.decl.server.baseservices.ServerStateManager;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.impl.serverstate.ServerStateManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServiceRegistryTest {

	@BeforeEach
	void clear() {
		// EVENTS is static, so it is emptied before each test.
		RecordingService.EVENTS.clear();
	}

	static InputStream xml(String services) {
		return new ByteArrayInputStream(("<services>" + services + "</services>").getBytes(StandardCharsets.UTF_8));
	}

	static String service(String name, String className) {
		return "<service name=\"" + name + "\" class=\"" + className + "\"/>";
	}

	@Test
	void loadsServicesStartsTheContainerAndReleasesInReverseOrder() throws Exception {
		ServiceRegistryBase registry = new ServiceRegistryBase();
		// The flag true also starts the container, which sends the CONTAINER.STARTUP action.
		registry.initialize(getClass().getResourceAsStream("/services.xml"), true);

		assertNull(registry.getService("Skipped"));
		assertSame(registry.getService("Recorder"), ServiceRegistry.getServiceInstance("Recorder", RecordingService.class));
		assertInstanceOf(ServerStateManagerImpl.class, ServiceRegistry.getServiceInstance("ServerStateManager", ServerStateManager.class));
		registry.releaseAll();

		// Each service is registered before it is configured; release runs in reverse load order
		// after the shutdown action and leaves the service map empty.
		assertEquals(List.of("First configured, registered true", "Recorder configured, registered true",
				"Recorder CONTAINER.STARTUP", "Recorder CONTAINER.SHUTDOWN", "Recorder released", "First released"),
				RecordingService.EVENTS);
		assertTrue(registry.getServiceMap().isEmpty());
	}

	@Test
	void filterLoadsOnlyTheNamesItHolds() throws Exception {
		ServiceRegistryBase registry = new ServiceRegistryBase();
		String recorder = RecordingService.class.getName();
		registry.loadServices(xml(service("A", recorder) + service("B", recorder)), Set.of("B"));

		assertNull(registry.getService("A"));
		assertNotNull(registry.getService("B"));
	}

	@Test
	void failingServiceStopsTheLoad() throws Exception {
		ServiceRegistryBase registry = new ServiceRegistryBase();
		String recorder = RecordingService.class.getName();

		// Loading stops at the class that cannot be found: A, before it, stays loaded and C, after
		// it, is never created.
		assertThrows(ClassNotFoundException.class,
				() -> registry.loadServices(xml(service("A", recorder) + service("Bad", "no.such.Service") + service("C", recorder))));
		assertNotNull(registry.getService("A"));
		assertNull(registry.getService("C"));
	}

	@Test
	void extensionServicesComeFromTheClassPath() throws Exception {
		ServiceRegistryBase registry = new ServiceRegistryBase();
		registry.loadExtensionServices();

		// loadExtensionServices finds Extension without any services XML being passed.
		assertNotNull(ServiceRegistry.getServiceInstance("Extension", RecordingService.class));
	}

	@Test
	void lookupWithTheWrongTypeFails() throws Exception {
		ServiceRegistryBase registry = new ServiceRegistryBase();
		registry.loadServices(xml(service("A", RecordingService.class.getName())));

		// An unknown name gives null, while a known name requested as the wrong type throws
		// ClassCastException.
		assertNull(ServiceRegistry.getServiceInstance("missing", RecordingService.class));
		assertThrows(ClassCastException.class, () -> ServiceRegistry.getServiceInstance("A", ServerStateManager.class));
	}
}
