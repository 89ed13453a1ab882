package emds.util;

import emds.epi.decl.exceptions.EpiBaseException;

/**
 * An expression evaluated against an optional content object.
 */
public interface DynamicExpression {
 
    /**
     * content is null when the text is built without a base object.
     */
    String evaluate(Object content) throws EpiBaseException;
    
    /**
     * Do we need a message (content object) to run the evaluation.
     */
    boolean requiresMessage();
}
