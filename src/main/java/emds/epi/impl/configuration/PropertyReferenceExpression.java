/*
 * Parses a placeholder of the form name[index]#required:default once, then resolves it on each
 * evaluation through the environment settings service, or through the masterdata service when no
 * environment service is registered. The constructor splits off the default, then the required
 * value, then the numeric index, substitutes the context for %% and validates the characters.
 * evaluate applies the default, then the comma-list index, then the optional case-insensitive
 * comparison that turns the result into true or false.
 */
package emds.epi.impl.configuration;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.EnvironmentSettingsService;
import emds.epi.decl.server.baseservices.MasterdataService;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.util.DynamicExpression;
import emds.util.LocalizedStringRepository;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertyReferenceExpression implements DynamicExpression {

	private static Logger logger = Logger.getLogger("emds.runtime.configuration");

	private String property;
	private String requiredValue;
	private String defaultValue;
	private int propIndex = -1;


	public PropertyReferenceExpression(String propertyData, String context) throws ConfigurationException {

	  // The last colon starts the default, so p#a:b:c gives default c and required value a:b,
	  // which then fails validation; a colon at position 0 is not a separator.
	  int defaultIndex = propertyData.lastIndexOf(":");
	  if (defaultIndex>0) {
	    defaultValue = propertyData.substring(defaultIndex+1, propertyData.length());
	    propertyData = propertyData.substring(0, defaultIndex);
	  }
		int index = propertyData.indexOf("#");
		if (index > 0) {
			property = propertyData.substring(0, index);
			requiredValue = propertyData.substring(index+1, propertyData.length());
		} else {
			property = propertyData;
		}

		// A trailing bracketed number selects one element of a comma-separated value; a
		// non-numeric index such as p[x] is rejected, and the bracket part is stripped from the
		// name.
		if (property.endsWith("]") && property.lastIndexOf('[') > 0) {
			int last = property.lastIndexOf('[');
			if (last > 0) {
				try {
					propIndex = Integer.parseInt(property.substring(last+1, property.length()-1));
				} catch (NumberFormatException e) {
					throw new ConfigurationException("Propertyname [" + property + "] has an invalid index", e);
				}
				property = property.substring(0, last);
			}
		}

		// Substitution happens before validation, so an inserted context must also consist only of
		// letters, digits, dots or hyphens.
		property = property.replace(ParameterExpressionFactory.CONTEXT, context);
		isValid(property, true, "Propertyname");

		if (requiredValue != null) {
		  isValid(requiredValue, true, "Requiredvalue");
		}
	}

	@Override
	public String evaluate(Object baseObject) throws EpiBaseException {
		MasterdataService masterdataService = ServiceRegistry.getServiceInstance(MasterdataService.NAME, MasterdataService.class);
		EnvironmentSettingsService environmentService = ServiceRegistry.getServiceInstance(EnvironmentSettingsService.NAME, EnvironmentSettingsService.class);
		String value = null;

		// The environment service takes precedence whenever it is registered, even if it returns
		// null for this name; masterdata is then not consulted.
		if (environmentService != null) {
			value = environmentService.getParameterValue(property);
		} else {
			value =  masterdataService.getParameterValue(property);
		}

		// The default is applied before indexing, so with p[1]:x and p missing, x is split, index
		// 1 is out of range, and the result is an empty string.
		if (value == null) {
		  if (defaultValue != null) {
		    value = defaultValue;
		  } else {
		    logger.log(Level.CONFIG, "The parameter {0} is empty or missing", property);
		  }
		}
		// Example: value a,b,c with index 1 gives b, while index 5 gives an empty string rather
		// than an error.
		if (propIndex >= 0 && value != null) {
			String[] split = value.split(",");
			if (propIndex < split.length) {
				value = split[propIndex];
			} else {
				value = "";
			}
		}

		// A missing value with no default compares unequal, so the result is false rather than
		// null.
		if (requiredValue != null) {
			return requiredValue.equalsIgnoreCase(value) ? "true" : "false";
		}

		return value;
	}




	@Override
	public boolean requiresMessage() {
		return false;
	}

	/**
	 * Accepts only letters, digits, dots and hyphens, and reports the first offending character
	 * with its position.
	 */
	private void isValid(String data, boolean digitAllowed, String errorMessage) throws ConfigurationException {
		for (int i = 0;i < data.length(); i++) {
			char c = data.charAt(i);
			if (!Character.isLetter(c) && !(digitAllowed && Character.isDigit(c)) && c != '.' && c!='-') {
				throw new ConfigurationException(LocalizedStringRepository.get("exception.{0}_[{1}]_has_invalid_format_at_position_{2}._char_{3}_not_allowed",
						errorMessage, data, i, c));
			}
		}
	}

	@Override
	public String toString() {
		// Rebuilds the placeholder in canonical order from the parsed parts, with the context
		// already substituted into the name.
		String result = property;
		if (propIndex >= 0) {
			result += "[" + propIndex + "]";
		}
		if (requiredValue != null) {
			result += "#" + requiredValue;
		}
		if (defaultValue != null) {
		  result += ":" + defaultValue;
		}
		return result;
	}

	/**
	 * Prints each sample pattern beside its reparsed form, or the validation message when parsing
	 * fails.
	 */
	public static void main(String args[]) {
		String testCase[] = {"property", "property:default", "property#value", "property#value:default", "property[0]", "property[0]:default", "property[0]#xxx","property[0]#xxx:default", 
				"property[0]#xxx:xxxx:default",
				"property[0]#xxx:default#dddd","queue.maxDelayTime:-1","runtime.peer.outgoing.RZ1-RI-Z02.endpoint"};
		for (String pattern : testCase) {
			PropertyReferenceExpression expr = null;
			try {
				expr = new PropertyReferenceExpression(pattern, "");
				System.out.println(pattern + " == " + expr.toString());
			} catch (ConfigurationException e) {
				System.err.println(pattern + ": " + e.getMessage());
			}
		}
	}

}
