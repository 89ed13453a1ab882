/*
 * For each "variable" child of the configuration, loads a ContextVariableHandler and registers it
 * globally in RuntimeContext under the child's name attribute, so any context can later create
 * that object on demand.
 */
package emds.epi.impl.context;

import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.RuntimeContextService;
import emds.epi.impl.util.ClassLoaderHelper;

public class RuntimeContextServiceImpl implements RuntimeContextService {
	static final String ELEMENT_VARIABLE = "variable";
	static final String ATTRIB_NAME = "name";

	@Override
	public void loadConfiguration(ConfigurationElement element) throws Exception {
		for (ConfigurationElement variable : element.getChildElements(ELEMENT_VARIABLE)) {
			ContextVariableHandler handler = ClassLoaderHelper.loadTypedClassFromConfiguration(variable, ContextVariableHandler.class);
			// A repeated name replaces the earlier handler, because registration is a plain map
			// put.
			RuntimeContext.registerHandler(variable.getAttribute(ATTRIB_NAME), handler);
		}
	}

	@Override
	public void releaseService() {
	}

}
