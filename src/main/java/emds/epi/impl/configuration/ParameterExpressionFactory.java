/*
 * Maps each placeholder expression to a small evaluator object by checking prefixes in a fixed
 * order: logging-manager properties, host name or address, Java system properties, the bare
 * context marker, environment variables and the base path. Anything matching none of these becomes
 * a PropertyReferenceExpression that looks the name up in the configuration services, which is why
 * canHandle accepts every expression. Evaluators that need the context capture the object passed
 * at creation.
 */
package emds.epi.impl.configuration;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.util.DynamicExpression;
import emds.util.DynamicExpressionFactory;
import emds.util.PathResolver;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ParameterExpressionFactory implements DynamicExpressionFactory {

	/**
	 * Shared instance that configuration elements pass to the expression parser; the factory holds
	 * no per-call state.
	 */
	public static ParameterExpressionFactory FACTORY = new ParameterExpressionFactory();

	private static Logger logger = Logger.getLogger("emds.runtime.configuration");

	final static String JAVA_PROP = "property.";
	final static String SYSTEM_PROP = "system.";
	final static String HOST_PROP =  "host.";
	final static String BASE_PATH = "basepath";
	final static String CONTEXT = "%%";

	final static String LOG_PROP = "java.util.logging";
	final static String LOG_PATTERN = "java.util.logging.FileHandler.pattern";
	final static String LOG_PATTERN_PARENT = "java.util.logging.FileHandler.pattern.parent";


	@Override
	public boolean canHandle(String expression) {
		return true;
	}




	@Override
	public DynamicExpression createExpression(final String expression, final Object context) throws ConfigurationException {

		// Checked first, so every expression with the logging prefix, including the pattern.parent
		// pseudo-key, is read from the LogManager configuration and never treated as a property
		// reference.
		if (expression.startsWith(LOG_PROP)) {
			return new DynamicExpression() {
				@Override
				public String evaluate(Object baseObject) throws EpiBaseException {
					// Yields the directory part of the configured FileHandler pattern, not the
					// pattern itself, or null when no pattern is set.
					if (expression.equals(LOG_PATTERN_PARENT)) {
						String value = LogManager.getLogManager().getProperty(LOG_PATTERN);
						if (value == null) {
							return null;
						}
						File logFile = new File(value);
						return logFile.getParent();
					}
					return LogManager.getLogManager().getProperty(expression);
				}

				@Override
				public boolean requiresMessage() {
					return false;
				}
			};
		} else if (expression.startsWith(HOST_PROP)) {
			final String property = expression.substring(HOST_PROP.length());
			return new DynamicExpression() {
				@Override
				public String evaluate(Object baseObject) throws EpiBaseException {
					// Only NAME (returned upper-cased) and IPADRESS are recognised, ignoring case;
					// any other host key, or a failed lookup, yields an empty string instead of an
					// error.
					if (property.equalsIgnoreCase("NAME")) {
						try {
							return InetAddress.getLocalHost().getHostName().toUpperCase();
						} catch (UnknownHostException e) {
							logger.severe("Failed to read hostname. Returning empty string");
							return "";
						}
					} else if (property.equalsIgnoreCase("IPADRESS")) {
						try {
							return InetAddress.getLocalHost().getHostAddress();
						} catch (UnknownHostException e) {
							logger.severe("Failed to read host adress. Returning empty string");
							return "";
						}
					} else {
						return "";
					}
				}

				@Override
				public boolean requiresMessage() {
					return false;
				}
			};
		}else if (expression.startsWith(JAVA_PROP)) {
			// The property. prefix reads a Java system property, e.g. property.user.home looks up
			// user.home; the result is null when it is unset.
			final String property = expression.substring(JAVA_PROP.length());
			return new DynamicExpression() {
				@Override
				public String evaluate(Object baseObject) throws EpiBaseException {
					return System.getProperty(property);
				}

				@Override
				public boolean requiresMessage() {
					return false;
				}
			};
		} else if (expression.equals(CONTEXT)) {
			return new DynamicExpression() {
				@Override
				public String evaluate(Object baseObject) throws EpiBaseException {
					return context != null ? context.toString() : "";
				}

				@Override
				public boolean requiresMessage() {
					return false;
				}
			};
		} else if (expression.startsWith(SYSTEM_PROP)) {
			// The system. prefix reads an operating-system environment variable, not a Java system
			// property.
			final String property = expression.substring(SYSTEM_PROP.length());
			return new DynamicExpression() {
				@Override
				public String evaluate(Object baseObject) throws EpiBaseException {
					return System.getenv(property);
				}

				@Override
				public boolean requiresMessage() {
					return false;
				}
			};
		} else if (expression.startsWith(BASE_PATH)) {
			return new DynamicExpression() {
				@Override
				public String evaluate(Object baseObject) throws EpiBaseException {
					return PathResolver.getRootPath();
				}

				@Override
				public boolean requiresMessage() {
					return false;
				}
			};
		}

		// Fallback for plain parameter names; a null context becomes an empty string, so %% is
		// simply removed.
		return new PropertyReferenceExpression(expression, context != null ? context.toString() : "" );
	}
}
