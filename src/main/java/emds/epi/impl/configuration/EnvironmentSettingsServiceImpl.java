/*
 * Loads environment settings from XML templates into an insertion-ordered map and answers lookups
 * by name, by group, as numbers or as durations in milliseconds. loadConfiguration opens each
 * template file named in the service configuration and hands it to attachEnvironmentTemplate,
 * which stores top-level parameters under the empty group and grouped parameters under their
 * group's name. A later definition of the same full name replaces the earlier value.
 * updateParameters checks every name before it changes anything, then applies the changes and
 * notifies each registered listener once with all values that changed now.
 */
package emds.epi.impl.configuration;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.EnvironmentSettingListener;
import emds.epi.decl.server.baseservices.EnvironmentSettingValues;
import emds.epi.decl.server.baseservices.EnvironmentSettingsService;
import emds.epi.impl.util.XMLHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the settings of this node, keyed by their full name "group/name", or "/name" outside any
 * group. Templates are read in document order, so a setting may reference one defined before it.
 */
public class EnvironmentSettingsServiceImpl implements EnvironmentSettingsService {

    public static final String ELEM_TEMPLATE = "template";

    public static final String ELEM_GROUP = "group";

    public static final String ELEM_PARAMETER = "parameter";

    public static final String ATT_NAME = "name";

    public static final String ATT_TYPE = "type";

    public static final String ATT_MODIFIABLE = "modifiable";

    public static final String ATT_RUNTIME_MODIFIABLE = "runtimeModifiable";

    /**
     * getMilliseconds uses matches(), so the whole value must be an optional minus, digits and one
     * of these units; text such as "5X" or "5 S" does not fit and falls back to the default.
     */
    static final Pattern TIME_PATTERN = Pattern.compile("(-?\\d+)(Wd|W|D|H|M|S)");

    /**
     * Keyed by full name; insertion order is the order in which group names, group values and
     * getGroup entries come out.
     */
    Map<String, EnvironmentSettingValues> settings = new LinkedHashMap<String, EnvironmentSettingValues>();

    /**
     * Called in registration order by updateParameters; nothing here removes an entry.
     */
    List<EnvironmentSettingListener> listeners = new ArrayList<EnvironmentSettingListener>();

    /**
     * A name without "/" stands outside any group.
     */
    static String fullName(String name) {
        // For example "mode" becomes "/mode" while "timers/retry" stays as it is, so "mode" and
        // "/mode" find the same setting.
        return name.contains("/") ? name : "/" + name;
    }

    static String groupOf(String fullName) {
        // Everything before the last "/": "/mode" gives the empty group and "timers/retry" gives
        // "timers". A name without "/" makes lastIndexOf return -1 and substring throw, so callers
        // pass full names only.
        return fullName.substring(0, fullName.lastIndexOf('/'));
    }

    @Override
    public void loadConfiguration(ConfigurationElement element) throws Exception {
        // Each template child's trimmed content is opened as a file path; each stream is closed
        // before the next template, and a failing template stops the loop, leaving the settings of
        // earlier templates in place.
        for (ConfigurationElement template : element.getChildElements(ELEM_TEMPLATE)) {
            try (InputStream input = new FileInputStream(template.getContent().trim())) {
                attachEnvironmentTemplate(input);
            }
        }
    }

    @Override
    public void attachEnvironmentTemplate(InputStream input) throws EpiBaseException {
        Element root;
        try {
            // Builder and parse failures alike are wrapped in a ConfigurationException, so callers
            // see one checked type.
            root = XMLHelper.getDocumentBuilder().parse(input).getDocumentElement();
        } catch (Exception e) {
            throw new ConfigurationException("Failed to read environment template", e);
        }
        // Only direct children of the root are examined; text nodes and elements with other names
        // are skipped, and the casts rely on nodes with these names being elements.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equals(ELEM_PARAMETER)) {
                addParameter("", (Element) node);
            } else if (node.getNodeName().equals(ELEM_GROUP)) {
                Element group = (Element) node;
                // Grouped parameters are read one level deep; other elements inside a group are
                // ignored.
                for (Element parameter = XMLHelper.getFirstChildElement(group, ELEM_PARAMETER); parameter != null;
                        parameter = XMLHelper.getNextSiblingElement(parameter, ELEM_PARAMETER)) {
                    addParameter(group.getAttribute(ATT_NAME), parameter);
                }
            }
        }
    }

    private void addParameter(String group, Element parameter) throws ConfigurationException {
        // A top-level parameter gets group "" and so a full name such as "/mode"; parameter retry
        // in group timers becomes "timers/retry".
        String fullName = group + "/" + parameter.getAttribute(ATT_NAME);
        // The value is the element's whole text content; each flag is true only for the text
        // "true" in any letter case, and anything else, a missing attribute included, gives false.
        // The type stays null when the attribute is absent.
        settings.put(fullName, new EnvironmentSettingValues(fullName, XMLHelper.getTextContent(parameter),
                Boolean.parseBoolean(parameter.getAttribute(ATT_MODIFIABLE)),
                Boolean.parseBoolean(parameter.getAttribute(ATT_RUNTIME_MODIFIABLE)),
                parameter.hasAttribute(ATT_TYPE) ? parameter.getAttribute(ATT_TYPE) : null));
    }

    /**
     * Shared by the flag and type lookups, so an unknown name raises a ConfigurationException
     * instead of giving a default.
     */
    private EnvironmentSettingValues getExisting(String name) throws ConfigurationException {
        EnvironmentSettingValues value = settings.get(fullName(name));
        if (value == null) {
            throw new ConfigurationException("Unknown environment setting " + name);
        }
        return value;
    }

    @Override
    public boolean hasParameterValue(String name) {
        return settings.containsKey(fullName(name));
    }

    @Override
    public String getParameterValue(String name) {
        EnvironmentSettingValues value = settings.get(fullName(name));
        // An unknown name gives null instead of throwing; the actual value is the one in force
        // now, which runtime updates replace.
        return value != null ? value.getAcutalValue() : null;
    }

    @Override
    public String getParameterValueWithDefault(String name, String defaultValue) throws EpiBaseException {
        // The default is used only when the name is absent, not when the stored value is empty.
        return hasParameterValue(name) ? getParameterValue(name) : defaultValue;
    }

    @Override
    public int getIntParameterValueWithDefault(String name, int defaultValue) throws EpiBaseException {
        String value = getParameterValue(name);
        try {
            // A missing setting gives the default, but a present value that is not a whole number,
            // even an empty one, is an error instead of the default.
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            throw new ConfigurationException("Environment setting " + name + " is no number: " + value, e);
        }
    }

    @Override
    public long getLongParameterValueWithDefault(String name, long defaultValue) throws EpiBaseException {
        String value = getParameterValue(name);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            throw new ConfigurationException("Environment setting " + name + " is no number: " + value, e);
        }
    }

    @Override
    public List<String> getAllGroupNames() throws EpiBaseException {
        // The set drops repeats while keeping first-seen order, and the empty group of top-level
        // settings is left out.
        Set<String> groups = new LinkedHashSet<String>();
        for (String fullName : settings.keySet()) {
            String group = groupOf(fullName);
            if (group.length() > 0) {
                groups.add(group);
            }
        }
        return new ArrayList<String>(groups);
    }

    @Override
    public List<EnvironmentSettingValues> getValuesForGroup(String groupName) {
        List<EnvironmentSettingValues> values = new ArrayList<EnvironmentSettingValues>();
        for (EnvironmentSettingValues value : settings.values()) {
            // An exact match on the part before the last "/", so "timers" does not pick up
            // "timers/sub/x", and "" returns the top-level settings.
            if (groupOf(value.getFullName()).equals(groupName)) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Parameter name to value, for the parameters of that group.
     */
    @Override
    public Map<String, String> getGroup(String name) throws EpiBaseException {
        Map<String, String> group = new LinkedHashMap<String, String>();
        for (EnvironmentSettingValues value : getValuesForGroup(name)) {
            // Strips the group and its slash: "timers/retry" in group "timers" becomes key
            // "retry".
            group.put(value.getFullName().substring(name.length() + 1), value.getAcutalValue());
        }
        return group;
    }

    @Override
    public boolean containsGroup(String name) throws EpiBaseException {
        // True only when at least one setting has exactly this group.
        return !getValuesForGroup(name).isEmpty();
    }

    @Override
    public boolean isParameterModifiable(String name) throws EpiBaseException {
        return getExisting(name).isModifiable();
    }

    @Override
    public boolean isParameterRuntimeModifiable(String name) throws EpiBaseException {
        return getExisting(name).isRuntimeModifiable();
    }

    @Override
    public String getParameterType(String name) throws EpiBaseException {
        return getExisting(name).getType();
    }

    /**
     * An unknown name is created, runtime modifiable. A runtime modifiable setting changes now; a
     * setting that is only modifiable keeps its value and records the new one for the next
     * startup. Nothing changes when one of the settings is not modifiable at all. Returns the
     * full names changed now, which the listeners receive with their new values.
     */
    @Override
    public List<String> updateParameters(Map<String, String> parameters) throws EpiBaseException {
        // Every name is checked before any change is made, so one setting that is not modifiable
        // at all rejects the whole map and leaves every value as it was.
        for (String name : parameters.keySet()) {
            EnvironmentSettingValues value = settings.get(fullName(name));
            if (value != null && !value.isModifiable() && !value.isRuntimeModifiable()) {
                throw new ConfigurationException("Environment setting " + name + " is not modifiable");
            }
        }
        Map<String, String> changed = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String fullName = fullName(entry.getKey());
            EnvironmentSettingValues value = settings.get(fullName);
            if (value == null) {
                // A new name is stored as both modifiable and runtime modifiable, with no type.
                value = new EnvironmentSettingValues(fullName, entry.getValue(), true, true, null);
                settings.put(fullName, value);
            } else if (value.isRuntimeModifiable()) {
                value.setConfigValue(entry.getValue());
            } else {
                // The value in force stays; continue keeps this name out of the returned list and
                // away from the listeners.
                value.setNextStartupValue(entry.getValue());
                value.setChangedForNextStartup(true);
                continue;
            }
            // Records the value read back after the change, which is what listeners receive.
            changed.put(fullName, value.getAcutalValue());
        }
        // Listeners get one call per update with the whole map, and none when nothing changed now.
        if (!changed.isEmpty()) {
            for (EnvironmentSettingListener listener : listeners) {
                listener.settingsChanged(changed);
            }
        }
        // The order follows the iteration order of the caller's map.
        return new ArrayList<String>(changed.keySet());
    }

    @Override
    public void registerListener(EnvironmentSettingListener theListener) {
        listeners.add(theListener);
    }

    @Override
    public int getMilliseconds(String group, String name, String defaultValueMilliseconds) {
        // The same lookup as getParameterValue, with group and name joined by "/".
        String value = getParameterValue(group + "/" + name);
        Matcher matcher = TIME_PATTERN.matcher(value != null ? value : "");
        // A missing value, a value that does not fit the pattern and a negative count all give -1
        // and so the default, which is parsed as an int on each such call.
        long x = matcher.matches() ? Long.parseLong(matcher.group(1)) : -1;
        if (x < 0) {
            return Integer.parseInt(defaultValueMilliseconds);
        }
        switch (matcher.group(2)) {
        case "Wd":
            // "Wd" counts days minus one: "2Wd" gives 1 × 86400000 = 86400000.
            return (int) ((x - 1) * 86400000L);
        case "W":
        case "D":
            // "W" is handled exactly like "D": "2W" and "2D" both give 2 × 86400000 = 172800000.
            return (int) (x * 86400000L);
        case "H":
            // "3H" gives 10800000; for every unit, a result above Integer.MAX_VALUE milliseconds,
            // about 24.8 days, wraps on the int cast.
            return (int) (x * 3600000L);
        case "M":
            return (int) (x * 60000L);
        default:
            // Only "S" reaches here, since the pattern allows no other unit: "5S" gives 5000.
            return (int) (x * 1000L);
        }
    }

    @Override
    public void releaseService() {
    }
}
