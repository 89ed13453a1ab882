/*
 * Keeps a process-wide registry of named services, built by parsing an XML document whose service
 * elements each describe an object to load and configure. The constructor runs two type
 * initializers by reflection and then publishes itself as the static instance, so getInstance
 * returns null until a subclass has been constructed. loadServices loads, registers and
 * initializes each enabled service in document order. Services are kept both by name and in load
 * order.
 */
package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.monitor.DistributedMonitoringService;
import emds.epi.impl.configuration.ParameterBasedConfigElement;
import emds.epi.impl.util.ClassLoaderHelper;
import emds.epi.impl.util.XMLHelper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ServiceRegistry
{
    public static Logger logger = Logger.getLogger("emds.runtime");

    private static ServiceRegistry serviceRegistry;

    public static final String ELEMENT_SERVICE = "service";
    public static final String ATTRIB_NAME = "name";
    public static final String ATTRIB_CLASS = "class";

    /**
     * A repeated name replaces the earlier entry here, while serviceLoadOrder keeps both objects.
     */
    protected Map<String, Service> serviceMap = new HashMap<String, Service>();
    protected List<Service> serviceLoadOrder = new ArrayList<Service>();

    public Map<String, Service> getServiceMap()
    {
        return this.serviceMap;
    }
    protected ServiceRegistry()
    {
        invokeTypeInitializer("emds.epi.impl.adapter.database.ExtendedTypes");
        invokeTypeInitializer("emds.mapping.proc.ScriptTypes");
        // Runs before any subclass constructor body, and a registry constructed later replaces the
        // earlier one.
        serviceRegistry = this;
    }

    private static void invokeTypeInitializer(String className)
    {
        try
        {
            Class<?> c = Class.forName(className);
            Method m = c.getMethod("all");
            m.invoke(null);
        } catch (Exception e)
        {
            // A missing class or method is only logged, so construction continues without that
            // initializer.
            logger.log(Level.SEVERE, "failed to invoke all on " + className, e);
        }
    }

    public static ServiceRegistry getInstance()
    {
        return serviceRegistry;
    }

    public static <T extends Service> T getDistributedService(String targetNode, String serviceName, Class<T> serviceClass)
            throws EpiBaseException
    {
        DistributedMonitoringService monitorService = ServiceRegistry.getServiceInstance(DistributedMonitoringService.NAME,
                DistributedMonitoringService.class);
        return monitorService.getRemoteInterfaceV2(targetNode, serviceClass, serviceName);
    }

    public static <T extends Service> T  getServiceInstance(String serviceName, Class<T> serviceClass)
    {
        // Throws NullPointerException if no registry has been constructed yet. An unknown name
        // returns null, and a service of another type makes cast throw ClassCastException.
        Service service = serviceRegistry.getService(serviceName);
        if (service == null)
            return null;
        return serviceClass.cast(service);
    }

    public void loadServices(InputStream inputStream) throws Exception
    {
        loadServices(inputStream, null);
    }

    public void loadServices(InputStream inputStream, Set<String> microProfileFilter) throws Exception
    {
        Document document = XMLHelper.getDocumentBuilder().parse(inputStream);
        Element root = document.getDocumentElement();
        for (Element child = XMLHelper.getFirstChildElement(root, ELEMENT_SERVICE); child != null; child = XMLHelper
                .getNextSiblingElement(child, ELEMENT_SERVICE))
        {
            ParameterBasedConfigElement configElement = new ParameterBasedConfigElement(child, null);
            // Disabled elements are skipped before the name is read or filtered.
            if (!configElement.isEnabled())
                continue;
            String name = configElement.getAttribute(ATTRIB_NAME);
            // an empty or missing filter allows every service
            if (microProfileFilter != null && microProfileFilter.size() > 0)
            {
                if (!microProfileFilter.contains(name))
                    continue;
            }
            logger.severe("Loading service: " + name);
            try
            {
                Service serviceObject = ClassLoaderHelper.loadTypedClass(configElement, Service.class);
                // Registered before initialization, so a service whose initialization throws stays
                // in both collections even though loading stops.
                addService(name, serviceObject);
                ClassLoaderHelper.initializeObject(serviceObject, configElement);
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, "Failed to load service " + name + "\nConfigurationElement: "
                        + configElement.getStringRepresentation(), e);
                // Rethrown after logging, which aborts the rest of the document; services loaded
                // earlier stay registered.
                throw e;
            }
        }
    }

    public void addService(String serviceName, Service serviceObject)
    {
        this.serviceLoadOrder.add(serviceObject);
        this.serviceMap.put(serviceName, serviceObject);
    }

    public Service getService(String serviceName)
    {
        return this.serviceMap.get(serviceName);
    }
}
