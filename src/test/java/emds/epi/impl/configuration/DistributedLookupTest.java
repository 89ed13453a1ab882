/*
 * Checks that a distributed lookup naming the local node returns the same instance as a local
 * lookup, while naming any other node fails with an EpiBaseException whose message contains that
 * node's name.
 */
package emds.epi.impl.configuration;

import static org.junit.jupiter.api.Assertions.*;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.ServiceRegistry;

import org.junit.jupiter.api.Test;

class DistributedLookupTest {

	@Test
	void localNodeServesItsServicesAndOtherNodesAreRefused() throws Exception {
		// Sets the value that the monitoring service's node attribute resolves to, NODE1 here.
		System.setProperty("lookup.node", "NODE1");
		ServiceRegistryBase registry = new ServiceRegistryBase();
		registry.loadServices(ServiceRegistryTest.xml(
				"<service name=\"DistributedMonitoringService\" class=\"standin.monitor.LocalMonitoringService\" node=\"{property.lookup.node}\"/>"
				+ ServiceRegistryTest.service("Target", RecordingService.class.getName())));

		assertSame(registry.getService("Target"), ServiceRegistry.getDistributedService("NODE1", "Target", RecordingService.class));
		EpiBaseException refused = assertThrows(EpiBaseException.class,
				() -> ServiceRegistry.getDistributedService("NODE2", "Target", RecordingService.class));
		assertTrue(refused.getMessage().contains("NODE2"));
	}
}
