import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.EnvironmentSettingsService;
import emds.epi.decl.server.baseservices.Service;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.impl.configuration.ServiceRegistryBase;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.serverstate.DeploymentManager;
import emds.epi.impl.serverstate.ServerActionListener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Does a host's part: builds a registry from a services XML with container startup, uses it, and
 * releases it. Run from the project's root, since the services XML names its template from there.
 */
public class ContainerExample {

	/**
	 * A service of the example's own that hears the container actions.
	 */
	public static class Greeter implements Service, ServerActionListener {
		String greeting;

		@Override
		public void loadConfiguration(ConfigurationElement element) throws Exception {
			greeting = element.getAttribute("greeting");
		}

		@Override
		public void notifyServerAction(String action, Map<String, Object> details, DeploymentManager deploymentManager) {
			System.out.println("Greeter heard " + action);
		}

		@Override
		public void releaseService() {
		}
	}

	public static void main(String[] args) throws Exception {
		ServiceRegistryBase registry = new ServiceRegistryBase();
		try (InputStream input = new FileInputStream(args[0])) {
			registry.initialize(input, true);
		}
		Greeter greeter = ServiceRegistry.getServiceInstance("Greeter", Greeter.class);
		System.out.println("greeting resolved from {greeting}: " + greeter.greeting);

		RuntimeContext.execute(() -> {
			System.out.println("executing in a runtime context: " + RuntimeContext.isActive());
			RuntimeContext.obtainContext().addPostProcessing(() -> System.out.println("runtime context closed"));
		});

		EnvironmentSettingsService settings = ServiceRegistry.getServiceInstance(EnvironmentSettingsService.NAME, EnvironmentSettingsService.class);
		String node = settings.getParameterValue("node.name");
		Greeter fetched = ServiceRegistry.getDistributedService(node, "Greeter", Greeter.class);
		System.out.println("fetched the Greeter service from node " + node + ": " + fetched.greeting);

		registry.releaseAll();
	}
}
