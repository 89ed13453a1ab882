/*
 * Resolves one expression string to its text, or fails with EpiBaseException.
 */
package emds.util;

import emds.epi.decl.exceptions.EpiBaseException;

public interface DynamicParameterCallback {
    
    String resolveParameter(String expression) throws EpiBaseException;
    
}
