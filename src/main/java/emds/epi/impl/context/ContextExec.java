package emds.epi.impl.context;

/**
 * 
 * simple execution of a method, used for example by {@link RuntimeContext#execute(ContextExec)}
 * and as post processing task of a runtime context
 * 
 */
public interface ContextExec {
	
	
	/**
	 * simple method to be called
	 * 
	 * @throws Exception if either the method fails or the 
	 * callee wants to signal a failure
	 */
	public void executeMethod() throws Exception;

}
