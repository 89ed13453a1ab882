/*
 * Creates objects named by a configuration element's class attribute, using the current thread's
 * context class loader. The loadClassFromConfiguration path also hands the same element to the new
 * object when it is a ConfigurableObject. The typed variants add a cast to the requested type. A
 * missing class is logged as severe and rethrown.
 */
package emds.epi.impl.util;

import emds.epi.decl.server.baseservices.ConfigurableObject;
import emds.epi.decl.server.baseservices.ConfigurationElement;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassLoaderHelper {

    private static Logger logger = Logger.getLogger(ClassLoaderHelper.class.getCanonicalName());
    
    final static String ATTRIB_CLASS = "class";
    

    /**
     * Loads the class named by the class attribute of the configuration element
     */
    public static <T> Class<T> loadClass(ConfigurationElement configurationElementBase, Class<T> refClass)
            throws Exception {
        String className = configurationElementBase.getAttribute(ATTRIB_CLASS);
        try {
            // The cast is unchecked, so refClass is never compared with the loaded class, and a
            // mismatch only surfaces when the caller uses the result.
            return (Class<T>) Thread.currentThread().getContextClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            logger.severe("class " + className + " not found");
            throw e;
        }
    }

    /**
     * Load a class, instantiate it and configure it if it is configurable
     */
    public static Object loadClassFromConfiguration(ConfigurationElement configurationElementBase) throws Exception {
        String className = configurationElementBase.getAttribute(ATTRIB_CLASS);
        logger.log(Level.CONFIG, "Loading class: {0}", className);
        Object object = null;
        try {
            // newInstance needs an accessible no-argument constructor, and its failures propagate
            // without the not-found log entry.
            object = Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
        } catch (ClassNotFoundException e) {
            logger.log(Level.SEVERE, "class " + className + " not found", e);
            throw e;
        }
        if (object instanceof ConfigurableObject) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.CONFIG, "loadConfiguration: \n{0}", configurationElementBase.getStringRepresentation());
            }
            ((ConfigurableObject) object).loadConfiguration(configurationElementBase);
        }
        return object;
    }

    /**
     * Initialize an object
     */
    public static void initializeObject(Object object, ConfigurationElement configurationElementBase) throws Exception {
        if (object instanceof ConfigurableObject) {
            ((ConfigurableObject) object).loadConfiguration(configurationElementBase);
        }
    }

    public static <T> T loadTypedClassFromConfiguration(ConfigurationElement configurationElementBase,
                                                        Class<T> requiredClass) throws Exception {
        // The cast runs after the object was created and configured, so a class of the wrong type
        // fails with ClassCastException only after loadConfiguration has already run on it.
        return requiredClass.cast(loadClassFromConfiguration(configurationElementBase));
    }

    public static <T> T loadTypedClass(ConfigurationElement configurationElementBase, Class<T> requiredClass) throws Exception {
        // Unlike loadTypedClassFromConfiguration, the new object is not given the configuration
        // element.
        return requiredClass.cast(loadClass(configurationElementBase, requiredClass).newInstance());
    }
}
