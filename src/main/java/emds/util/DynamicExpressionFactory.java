/*
 * Decides for each placeholder text whether it builds an expression, then builds one with a
 * caller-supplied config object.
 */
package emds.util;

import emds.epi.decl.exceptions.ConfigurationException;

public interface DynamicExpressionFactory {

    boolean canHandle(String expressionString);
    
    /**
     * create an expression based on string
     */
    DynamicExpression createExpression(String expressionString, Object config) throws ConfigurationException;


}
