package emds.epi.impl.context;

import emds.epi.decl.exceptions.EpiBaseException;

/**
 * 
 * implementation of a component that is called before and after data changes,
 * in order to check or restore data, compensation components have an higher execution order
 *   
 */
public interface TransactionMember {
	
	/** compensation should be done by the services domain model, not guaranteed by the platform  */
	public static final int TA_MODELL_COMPENSATION = 0;
	
	/** state changes should be done atomic maintained by the services infrastructure */
	public static final int TA_MODELL_TRANSACTIONAL = 1;
	
	
	/**
	 * returns the transaction type (compensation or transactional) of this adapter
	 * @see TransactionMember#TA_MODELL_COMPENSATION
	 * @see TransactionMember#TA_MODELL_TRANSACTIONAL
	 */
	public int getTransactionType();

	/**
	 * indicates if this member also votes when a child context votes for commit
	 */
	public boolean hasGlobalVote();

	/**
	 * indicate if a component is able to commit, this could be done at a late time
	 * example of a compensation, a message is already sent somewhere, and it cannot be swallowed back
	 * therefore, the error could be sent in this step, after that everything can be undone, thats ended, if
	 * that step was ok, a specific code can be executed after that permanently changed the component state
	 * 
	 * if the commit vote fails, the method must throw a exception, in that case all members will be informed
	 * that a rollback should be done, if no exception is thrown it is implied that the transaction 
	 * can be committed successfully, therefore if these methods are called in combination 
	 * they could contain contradictory information
	 * 
	 * example for an implementation: 1. a connection is polled 2. the business data 
	 * is modified withing a transaction of the polled connection 3. if commitVote is called
	 * the component is invoked it can lock other components (fence for all other (ta) components)
	 * just to ensure, that the current connection can be committed, i.e       
	 *
	 * @throws EpiBaseException
	 */
	public void voteCommit() throws EpiBaseException;
	
	/**
	 * indicates that the current changes are now persisted
	 * 
	 * in case of open
	 * tcp sockets the connections must be finished, for file access the FileLocks must be removed
	 * 
	 * Transactions from the database may be still inactive, but not already finished
	 * this must be done during commit, it is a good style to check if commit and rollback is not called
	 * both 
	 * 
	 * @throws EpiBaseException
	 */
	public void commit() throws EpiBaseException;
	
	/**
	 * if rollback is called, all changes should be undone
	 */
	public void rollback();
	
	/**
	 * invoked during cleanup of all resources, after voteCommit, commit and/or rollback
	 * 
	 * compensation style components should release all resources at this stage
	 */
	public void close();
	
}
