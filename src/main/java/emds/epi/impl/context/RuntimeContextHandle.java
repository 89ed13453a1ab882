package emds.epi.impl.context;

import emds.epi.decl.exceptions.EpiBaseException;

/** 
 * handle to the real context, created by the createContext methods
 * 
 * @see RuntimeContext#createContext(boolean, QualityOfService)
 * @see RuntimeContext#createContext(String, boolean, QualityOfService)
 * @see RuntimeContext#createContext(String, boolean, QualityOfService, int)
 */
public interface RuntimeContextHandle {

	/**
	* closes this context
	*/
	public void close();
	/**
	 * does a rollback
	 */
	public void rollback();

	/**
	 *  does a commit
	 */
	public void commit() throws EpiBaseException;

	/**
	 * returns the RuntimeContext for which this is a handle
	 */
	public RuntimeContext getContext();

	/**
	 * detaches the related runtime context
	 */
	public void detach();

	/**
	 * attaches the related runtime context to the current thread
	 */
	public void attach();

	/**
	 * A joining handle always answers false, since only the owning handle tracks closing.
	 */
	public boolean isClosed();
}
