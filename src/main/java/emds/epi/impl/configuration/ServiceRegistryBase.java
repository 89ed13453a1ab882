/*
 * Extends the base registry with a load-then-start sequence: service definitions are read from a
 * stream, optionally followed by a container startup that runs through the ServerStateManager
 * inside a runtime context. Extension definitions found on the classpath can be loaded as well.
 * releaseAll reverses this by triggering container shutdown, releasing services from last loaded
 * to first, and emptying the inherited service map and load-order list.
 */
package emds.epi.impl.configuration;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.ServerStateManager;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.impl.context.ContextExec;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.serverstate.DeploymentManager;
import emds.epi.impl.serverstate.ServerAction;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Service registry that loads service definitions and drives the container
 * startup and shutdown through the <code>ServerStateManager</code>.
 * Services are released in reverse order of their loading.
 */
public class ServiceRegistryBase extends ServiceRegistry {

	static final String PARAMETER_SET_STARTUP = "Startup";
	static final String PARAM_RUNTIME = "RUNTIME";
	static final String PARAM_ASYNCH = "ASYNCH";

	public void initialize(InputStream inputStream, boolean wantContainerStartup) throws Exception {
	  
		loadServices(inputStream);

		if (wantContainerStartup) {
			startUpContainer();
		}
	}

	public void loadExtensionServices() throws Exception {
		// Every classpath resource with this name is loaded, in the class loader's enumeration
		// order, so several jars can each contribute definitions.
		Enumeration<URL> enumeration  = ServiceRegistryBase.class.getClassLoader().getResources("config/orchestra_configuration_ext.xml");
		while (enumeration !=null && enumeration.hasMoreElements()) {
			URL url = enumeration.nextElement();
			logger.info("load resource from url " +  url);
			loadServices(url.openStream());
		}
	}
	

	public void startUpContainer() throws Exception{
		// If no ServerStateManager is registered, startup does nothing and raises no error.
		RuntimeContext.execute(new ContextExec() {
			@Override
			public void executeMethod() throws EpiBaseException {
				ServerStateManager manager = ServiceRegistry.getServiceInstance(ServerStateManager.NAME, ServerStateManager.class);
				DeploymentManager deployManager = new DeploymentManager();

				HashMap<String, Object> input = new HashMap<String, Object>();

				if (manager != null) {
					manager.process(ServerAction.CONTAINER_STARTUP, input, deployManager);
				}
			}
		});
	}

	public void releaseAll() {
		
		// A failing shutdown is only logged, so the services below are still released and both
		// collections still cleared.
		try {
			RuntimeContext.execute(new ContextExec() {
				@Override
				public void executeMethod() throws EpiBaseException {
					ServerStateManager manager = ServiceRegistry.getServiceInstance(ServerStateManager.NAME, ServerStateManager.class);
					DeploymentManager deployManager = new DeploymentManager();

					HashMap<String, Object> input = new HashMap<String, Object>();

					if (manager != null) {
						manager.process(ServerAction.CONTAINER_SHUTDOWN, input, deployManager);
					}
				}
			});
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to release service registry", e);
		}

		// Counting down from the last index means that with three loaded services the release
		// order is 2, 1, 0.
		for (int i = serviceLoadOrder.size()-1; i >= 0; i--) {
			serviceLoadOrder.get(i).releaseService();
		}

		// Clearing both collections leaves the registry with no services registered.
		serviceMap.clear();
		serviceLoadOrder.clear();
	}

}
