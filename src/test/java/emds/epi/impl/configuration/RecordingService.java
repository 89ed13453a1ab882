/*
 * A test double shared by the registry tests: it stores its configuration by service name in
 * CONFIGS and appends a line to EVENTS on configuration, on each server action and on release, so
 * tests can assert the order of calls.
 */
package emds.epi.impl.configuration;

import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.Service;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.impl.serverstate.DeploymentManager;
import emds.epi.impl.serverstate.ServerActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test service that records its configuration, the actions it hears and its release.
 */
public class RecordingService implements Service, ServerActionListener {

	/**
	 * Static and shared by every instance and test; ServiceRegistryTest empties EVENTS before each
	 * test, while CONFIGS is only overwritten by name.
	 */
	public static final List<String> EVENTS = new ArrayList<String>();
	public static final Map<String, ConfigurationElement> CONFIGS = new HashMap<String, ConfigurationElement>();
	private String name;

	@Override
	public void loadConfiguration(ConfigurationElement element) throws Exception {
		name = element.getAttribute("name");
		CONFIGS.put(name, element);
		// Records whether the registry already returns this instance under its name while it is
		// being configured.
		EVENTS.add(name + " configured, registered " + (ServiceRegistry.getInstance().getService(name) == this));
	}

	@Override
	public void notifyServerAction(String action, Map<String, Object> details, DeploymentManager deploymentManager) {
		EVENTS.add(name + " " + action);
	}

	@Override
	public void releaseService() {
		EVENTS.add(name + " released");
	}
}
