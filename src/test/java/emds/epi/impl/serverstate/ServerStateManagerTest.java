/*
 * Tests ServerStateManagerImpl as configured by the inline SERVICES XML, together with
 * DeploymentManager. The manager, taken from the ServiceRegistry, dispatches each action to the
 * listeners of the group's matching action, including the adapter created for a listener service,
 * and then to general listeners. Every listener records its result through addEntry on the shared
 * DeploymentManager. A second test covers DeploymentManager parameters and their default values.
 */
package emds.epi.impl.serverstate;

import static org.junit.jupiter.api.Assertions.*;

import emds.epi.decl.server.baseservices.ServerStateManager;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.deployment.data.DeploymentInfo;
import emds.epi.impl.configuration.ServiceRegistryBase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServerStateManagerTest {

	/**
	 * The static counter gives each instance an id; with forceSingletonListener both groups report
	 * counter1, so they share one instance.
	 */
	public static class Counter implements ServerActionListener {
		static int created;
		final int id = ++created;

		@Override
		public void notifyServerAction(String action, Map<String, Object> details, DeploymentManager deploymentManager) {
			deploymentManager.addEntry(0, "counter" + id, action);
		}
	}

	/**
	 * Built from adapterClass for the listener service="Deployer" entry; initialize receives that
	 * service name, and its entries use category 1.
	 */
	public static class WarningAdapter implements ServiceEventAdapter {
		private String service;

		@Override
		public void initialize(String service) { this.service = service; }

		@Override
		public void notifyServerAction(String action, Map<String, Object> details, DeploymentManager deploymentManager) {
			deploymentManager.addEntry(1, service, action);
		}
	}

	static final String SERVICES = """
			<services>
				<service name="ServerStateManager" class="emds.epi.impl.serverstate.ServerStateManagerImpl"
						adapterClass="emds.epi.impl.serverstate.ServerStateManagerTest$WarningAdapter">
					<forceSingletonListener>true</forceSingletonListener>
					<group name="DEFAULT">
						<action name="DEPLOY,UNDEPLOY">
							<listener class="emds.epi.impl.serverstate.ServerStateManagerTest$Counter"/>
							<listener service="Deployer"/>
						</action>
					</group>
					<group name="other">
						<action name="DEPLOY">
							<listener class="emds.epi.impl.serverstate.ServerStateManagerTest$Counter"/>
						</action>
					</group>
				</service>
			</services>
			""";

	@Test
	void processNotifiesGroupListenersThenGeneralOnesAndCollectsEntries() throws Exception {
		// Reset so that the first Counter created in this test gets id 1, whatever earlier tests
		// made.
		Counter.created = 0;
		new ServiceRegistryBase().loadServices(new ByteArrayInputStream(SERVICES.getBytes(StandardCharsets.UTF_8)));
		ServerStateManager manager = ServiceRegistry.getServiceInstance(ServerStateManager.NAME, ServerStateManager.class);
		manager.registerGeneralStateListener((action, details, deploymentManager) -> deploymentManager.addEntry(0, "general", action));
		DeploymentManager deploymentManager = new DeploymentManager();
		Map<String, Object> details = new HashMap<String, Object>();

		// Without a group name the DEFAULT group is used.
		manager.process("UNDEPLOY", details, deploymentManager);
		manager.process("other", "DEPLOY", details, deploymentManager);
		manager.process("other", "UNDEPLOY", details, deploymentManager);
		manager.process("unknown", "DEPLOY", details, deploymentManager);
		deploymentManager.deploymentFinished();
		deploymentManager.deploymentFinished();

		List<String> entries = new ArrayList<String>();
		for (DeploymentInfo info : deploymentManager.getCurrentState()) {
			entries.add(info.getCategory() + " " + info.getOriginator() + " " + info.getDescription());
		}
		// UNDEPLOY in DEFAULT yields counter1, Deployer, then general; DEPLOY in "other" yields
		// counter1 and general; the list closes with one more category-1 Deployer entry and
		// nothing else.
		assertEquals(List.of("0 counter1 UNDEPLOY", "1 Deployer UNDEPLOY", "0 general UNDEPLOY", "0 counter1 DEPLOY",
				"0 general DEPLOY", "1 Deployer UNDEPLOY"), entries);
		// The date reads as two-digit hour:minute:second, then a space, then day.month and a
		// four-digit year.
		assertTrue(deploymentManager.getCurrentState().get(0).getDate().matches("\\d\\d:\\d\\d:\\d\\d \\d\\d\\.\\d\\d\\.\\d{4}"));
	}

	@Test
	void parametersFallBackToTheDefaultOnlyWhenAbsent() {
		DeploymentManager deploymentManager = new DeploymentManager();
		deploymentManager.addParameter("count", 3);
		deploymentManager.addParameter("empty", null);

		// The default is used only when the key is absent: a stored null comes back as null, and a
		// value of the wrong type throws ClassCastException.
		assertEquals(3, deploymentManager.getParameter("count", Integer.class, 7));
		assertEquals(7, deploymentManager.getParameter("missing", Integer.class, 7));
		assertNull(deploymentManager.getParameter("empty", Integer.class, 7));
		assertThrows(ClassCastException.class, () -> deploymentManager.getParameter("count", String.class, ""));
	}
}
