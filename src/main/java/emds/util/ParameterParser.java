/*
 * Splits a template string into alternating constant and parameter tokens and renders it in
 * several ways. Parameters are marked by start and end literals, by default "$(" and ")". The
 * constructor fills the parallel lists tokens and isParameter once, and replace may rewrite
 * constants afterwards. The build and resolve methods walk both lists by the same index, filling
 * parameters from a map, a callback, generated placeholders or a re-wrapped expression. The static
 * parseParameters only lists parameter names and keeps no constants.
 */
package emds.util;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterParser
{

    static final String DEFAULT_START_LITERAL = "$(";
    static final String DEFAULT_END_LITERAL = ")";

    /**
     * Parallel to isParameter: entry i is constant text where isParameter has false, otherwise a
     * parameter name without its delimiters.
     */
    protected List<String> tokens;
    protected List<Boolean> isParameter;
    /**
     * Overwritten by both constructors and read again by buildExpression to re-wrap parameter
     * names.
     */
    protected String startLiteral = DEFAULT_START_LITERAL;
    protected String endLiteral = DEFAULT_END_LITERAL;

    public ParameterParser(String text) throws ConfigurationException
    {
        this(DEFAULT_START_LITERAL, DEFAULT_END_LITERAL, text);
    }

    public ParameterParser(String startLiteral, String endLiteral, String text) throws ConfigurationException
    {
        this.startLiteral = startLiteral;
        this.endLiteral = endLiteral;
        this.tokens = new ArrayList<String>();
        this.isParameter = new ArrayList<Boolean>();

        if (text==null) return;

        int i = 0;
        int j = 0;
        // Each round searches from j, the position just past the previous end literal. Example
        // "a$(x)b": i=1 gives constant "a", the end literal at 4 gives name "x", j becomes 5, no
        // further start is found, and "b" becomes the trailing constant.
        for (i = text.indexOf(startLiteral); i >= 0; i = text.indexOf(startLiteral, j))
        {
            // Skips empty constants, so adjacent parameters have no empty token between them.
            if (i>j)
            {
                // Die Konstante
                String literal = text.substring(j, i);
                tokens.add(literal);
                isParameter.add(false);
            }
            // Takes the first end literal after the start, so parameters cannot nest.
            j = text.indexOf(endLiteral, i + 1);
            if (j < 0)
            {
                throw new ConfigurationException("Variable name not closed");
            }
            String varname = text.substring(i + startLiteral.length(), j);
            tokens.add(varname);
            isParameter.add(true);
            // The next search and the trailing constant start right after the end literal.
            j += endLiteral.length();
        }

        // Die Restkonstante
        i = text.length();
        // Empty text yields no tokens, and null text also leaves both lists empty.
        if (i>j)
        {
            String literal = text.substring(j, i);
            tokens.add(literal);
            isParameter.add(false);
        }
    }

    /**
     * Replaces every occurrence, but only inside constant tokens; parameter names stay unchanged.
     */
    public void replace(String expr, String replacement)
    {
        for (int i=0;i<tokens.size();i++)
        {
            if (!isParameter.get(i))
            {
                tokens.set(i, tokens.get(i).replace(expr, replacement));
            }
        }
    }

    public static List<String> parseParameters(String text) throws ConfigurationException
    {
        return parseParameters(DEFAULT_START_LITERAL, DEFAULT_END_LITERAL, text);
    }


    /**
     * Returns names in order of appearance, duplicates included, and an empty list for null or
     * parameter-free text.
     */
    public static List<String> parseParameters(String startLiteral, String endLiteral, String text) throws ConfigurationException
    {
        List<String> result = new ArrayList<String>();

        if (text==null) return result;

        int i = 0;
        int j = 0;
        // Here j is the index of the previous end literal, so the next search starts one character
        // past it.
        for (i = text.indexOf(startLiteral); i >= 0; i = text.indexOf(startLiteral, j+1))
        {
            j = text.indexOf(endLiteral, i + 1);
            if (j < 0)
            {
                throw new ConfigurationException("Variable name not closed");
            }
            String varname = text.substring(i + startLiteral.length(), j);
            result.add(varname);
        }
        return result;
    }


    /**
     * Each distinct parameter name gets "T", a running number and the suffix, numbered by first
     * appearance. Example: "$(a)-$(b)-$(a)" with suffix "_x" gives "T1_x-T2_x-T1_x".
     */
    public String buildDummyText(String suffix)
    {
        Map<String, String> props = new HashMap<String, String>();
        String value;
        int valueIndex = 0;
        int i = 0;

        StringBuilder stringBuilder = new StringBuilder();
        for(String token : tokens)
        {
            value = token;
            if (isParameter.get(i))
            {
                if (props.containsKey(token))
                {
                    value = props.get(token);
                }
                else
                {
                    value = "T" + (++valueIndex)+ suffix;
                    props.put(token, value);
                }
            }
            if (value != null)
            {
                stringBuilder.append(value);
            }
            i += 1;
        }
        return stringBuilder.toString();
    }

    /**
     * Opens each run of consecutive parameters with "['" and writes each parameter as " + " and
     * its re-wrapped name. Example: "a$(x)b" appends a[' + $(x) + ']b' to the caller's builder.
     */
    public void buildExpression(StringBuilder stringBuilder)
    {
        String token;
        int tokenCount = tokens.size();
        boolean lastIsParameter = false;
        for (int i = 0; i < tokenCount; i++)
        {
            token = tokens.get(i);
            if (isParameter.get(i))
            {
                if (!lastIsParameter) stringBuilder.append("['"); 
                stringBuilder.append(" + "+startLiteral);
                stringBuilder.append(token);
                stringBuilder.append(endLiteral);
                lastIsParameter = true;
            }
            else
            {
                if (lastIsParameter) stringBuilder.append(" + ']");
                stringBuilder.append(token);
                lastIsParameter = false;
            }
        }
        if (lastIsParameter) stringBuilder.append(" + ']'"); 
        else stringBuilder.append('\'');
    }

    /**
     * A parameter that is missing from props or mapped to null contributes nothing; any other
     * value is appended through its string form.
     */
    public String buildText(Map<String, Object> props)
    {
        Object value;
        int i = 0;

        StringBuilder stringBuilder = new StringBuilder();
        for(String token : tokens)
        {
            if (isParameter.get(i))
            {
                value = props.get(token);
                if (value != null)
                {
                    stringBuilder.append(value);
                }
            }
            else
            {
                stringBuilder.append(token);
            }
            i += 1;
        }
        return stringBuilder.toString();
    }

    public String buildTextString(Map<String, String> props)
    {
        Object value;
        int i = 0;

        StringBuilder stringBuilder = new StringBuilder();
        for(String token : tokens)
        {
            if (isParameter.get(i))
            {
                value = props.get(token);
                if (value != null)
                {
                    stringBuilder.append(value);
                }
            }
            else
            {
                stringBuilder.append(token);
            }
            i += 1;
        }
        return stringBuilder.toString();
    }

    public boolean hasParameters()
    {
        return isParameter.contains(true);
    }

    /**
     * Calls the hook once per parameter occurrence, repeats included, in text order. A null result
     * is omitted, and an exception from the hook ends the build.
     */
    public String resolveWithParameterHook(DynamicParameterCallback hook) throws EpiBaseException
    {
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for(String token : this.tokens)
        {
            if (this.isParameter.get(i))
            {
                String value = hook.resolveParameter(token);
                if (value != null)
                {
                    stringBuilder.append(value);
                }
            }
            else
            {
                stringBuilder.append(token);
            }
            i += 1;
        }
        return stringBuilder.toString();
    }

}
