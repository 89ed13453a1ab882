/*
 * Fills placeholders in a text that ParameterParser splits into tokens, where some placeholders
 * are computed by expressions. The constructor asks the factory about each placeholder token and
 * keeps an expression for each one it accepts. Each build evaluates them all against the given
 * object and stores the results alongside values set by setParameter. It then builds the text from
 * that combined map.
 */
package emds.util;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.configuration.ParameterExpressionFactory;

import java.util.HashMap;
import java.util.Map;

public class DynamicParameterParser extends ParameterParser {
    
    private Map<String, DynamicExpression> expressionMap = new HashMap<String, DynamicExpression>();
    
    private Map<String, Object> paramMap = new HashMap<String, Object>();
    
    public DynamicParameterParser(String startLiteral, String endLiteral,
            String text, DynamicExpressionFactory expressionFactory, Object context) throws ConfigurationException {
        super(startLiteral, endLiteral, text);
        for (int i = 0; i < tokens.size(); i++) {
            if (isParameter.get(i)) {
                if (expressionFactory.canHandle(tokens.get(i))) {
                    // The placeholder text is the key, so a placeholder used twice gets one
                    // expression and one value.
                    expressionMap.put(tokens.get(i), expressionFactory.createExpression(tokens.get(i), context));
                }
            }
        }
    }
    
    public DynamicParameterParser(String text, DynamicExpressionFactory expressionFactory) throws EpiBaseException {
        this(DEFAULT_START_LITERAL, DEFAULT_END_LITERAL, text, expressionFactory, null);
    }
    
    public void clear() {
        paramMap.clear();
    }
    
    public void setParameter(String parameter, Object value) {
        paramMap.put(parameter, value);
    }
    
    public String buildText() throws EpiBaseException {
        return intBuildText(null);
    }
    
    public String buildText(Object baseObject) throws EpiBaseException {
        return intBuildText(baseObject);
    }
    
    public String intBuildText(Object baseObject) throws EpiBaseException {
        for (Map.Entry<String, DynamicExpression> entry : expressionMap.entrySet()) {
            // Evaluated values overwrite any manually set value with the same name. All values
            // stay in paramMap until clear, so a parameter set once is reused by later builds.
            paramMap.put(entry.getKey(), entry.getValue().evaluate(baseObject));
        }
        return buildText(paramMap);
    }

    public boolean requiresMessage() {
        for (Map.Entry<String, DynamicExpression> entry : expressionMap.entrySet()) {
            if (entry.getValue().requiresMessage()) {
                return true;
            }
        }
        return false;
    }

    public static String evaluateExpression(String startLiteral, String endLiteral, String content, DynamicExpressionFactory expressionFactory, Object context) throws EpiBaseException {
        // A null factory falls back to ParameterExpressionFactory.FACTORY, and the text is built
        // once with no base object.
        DynamicExpressionFactory factory = expressionFactory != null ? expressionFactory : ParameterExpressionFactory.FACTORY;
        DynamicParameterParser parser = new DynamicParameterParser(startLiteral, endLiteral, content, factory, context);
        return parser.buildText();
    }

}
