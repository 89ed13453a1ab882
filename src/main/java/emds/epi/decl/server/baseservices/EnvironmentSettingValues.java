/*
 * Holds one environment setting: its raw configured value, that value after resolving
 * brace-delimited parameter expressions, two modifiability flags, a type string, and a pending
 * value for the next startup. The constructor and setConfigValue both go through resolveValue, so
 * the resolved value is recomputed every time the raw value is set.
 */
package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.configuration.ParameterExpressionFactory;
import emds.util.DynamicParameterParser;
import emds.util.LocalizedStringRepository;

public class EnvironmentSettingValues
{
    static final String START_LITERAL = "{";
    static final String END_LITERAL = "}";
    static final String DEFAULT_CONTEXT = "";

    /**
     * The fullName is in the form <b>"Datum/Name"</b> for the attribute <i>Name</i> that is a child of the section <i>Datum</i>. If the
     * attribute has no section, then the fullName is <b>"/Name"</b>. This name is also used as key in the map.<br>
     * 
     */
    private String fullName;

    private String configValue;

    /**
     * Result of resolveValue on configValue: the same string when no expression is detected, and
     * null when configValue is null.
     */
    private String acutalValue;

    private boolean isModifiable;

    private boolean isRuntimeModifiable;

    private String type;

    private boolean isChangedForNextStartup;

    private String nextStartupValue;

    public EnvironmentSettingValues(String fullName, String value, boolean isModifiable, boolean isRuntimeModifiable,
            String type) throws ConfigurationException
    {
        this.fullName = fullName;
        this.isModifiable = isModifiable;
        this.isRuntimeModifiable = isRuntimeModifiable;
        this.type = type;
        // Called last so the resolved value is computed once all fields are set; an expression
        // that fails to evaluate makes construction throw ConfigurationException.
        setConfigValue(value);
    }

    public String getFullName()
    {
        return this.fullName;
    }

    public String getConfigValue()
    {
        return this.configValue;
    }

    public String getAcutalValue()
    {
        return this.acutalValue;
    }

    /**
     * Treats content as an expression only if the first '}' lies more than two characters after
     * the first '{'. Example: "{ab}" has '{' at 0 and '}' at 3, and 3 > 2 gives true; "{a}" has
     * '}' at 2, giving false. A missing '}' (index -1) or a '}' before the '{' also gives false.
     */
    private boolean isProperty(String content)
    {
        int startIndex = content.indexOf('{');
        if (startIndex >= 0)
        {
            int endIndex = content.indexOf('}');
            return endIndex > startIndex + 2;
        } else
            return false;
    }

    protected String resolveValue(String content) throws ConfigurationException
    {
        if (content == null)
        {
            return content;
        }
        if (isProperty(content))
        {
            try
            {
                // Evaluates with the literal braces as delimiters, the parameter expression
                // factory and an empty default context.
                return DynamicParameterParser.evaluateExpression(START_LITERAL, END_LITERAL, content,
                        ParameterExpressionFactory.FACTORY, DEFAULT_CONTEXT);
            } catch (EpiBaseException e)
            {
                String msg = LocalizedStringRepository.get("exception.failed_to_evaluate_parameter_value_{0}", content);
                // Wraps the evaluation failure in a ConfigurationException whose message names the
                // raw content.
                throw new ConfigurationException(msg, e);
            }
        } else
            return content; // no { or non standard {}
    }

    public void setConfigValue(String configValue) throws ConfigurationException
    {
        this.configValue = configValue;
        // The raw value is stored first, so if resolution throws, configValue holds the new value
        // while acutalValue keeps the previous one.
        this.acutalValue = resolveValue(configValue);
    }

    public boolean isModifiable()
    {
        return this.isModifiable;
    }
    public boolean isRuntimeModifiable()
    {
        return this.isRuntimeModifiable;
    }
    public String getType()
    {
        return this.type;
    }

    public boolean isChangedForNextStartup()
    {
        return this.isChangedForNextStartup;
    }

    public void setChangedForNextStartup(boolean isChangedForNextStartup)
    {
        this.isChangedForNextStartup = isChangedForNextStartup;
    }

    public String getNextStartupValue()
    {
        return this.nextStartupValue;
    }

    public void setNextStartupValue(String nextStartupValue)
    {
        this.nextStartupValue = nextStartupValue;
    }
}
