package emds.epi.impl.context;

import emds.epi.decl.exceptions.EpiBaseException;

/** 
 * simple transaction coordinator, compensation members are handled before
 * transactional members
 * 
 */
public interface TransactionCoordinator {
	
	/** 
	 * 	adds a new member
	 */
	public void registerMember(TransactionMember member);

	/**
	 * executes voteCommit for all registered members
	 */
	public void voteForCommit() throws EpiBaseException;
	
	/**
	 * executes commit for all registered members
	 */
	public void commitTransaction() throws EpiBaseException;
	
	/**
	 * executes rollback for all registered members
	 */
	public void rollbackTransaction();
	
	/**
	 * executes close for all registered members
	 */
	public void closeTransaction() throws EpiBaseException;

}
