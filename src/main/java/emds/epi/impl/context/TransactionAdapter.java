package emds.epi.impl.context;

import emds.epi.decl.exceptions.EpiBaseException;

/**
 * could be used as baseclass in order to implement the {@link TransactionMember}
 * in case the methods of the interface are already used within the implementing component
 * 
 */
public class TransactionAdapter implements TransactionMember {
	
	/** 
	 * indicates that the commit method has been called
	 * @see TransactionAdapter#getProtocollState()
	 */
	public static final int TA_COMMIT_CALLED = 1;
	
	/** 
	 * indicates that the rollback method has been called
	 * @see TransactionAdapter#getProtocollState()
	 */
	public static final int TA_ROLLBACK_CALLED = 2;
	
	/** 
	 * indicates that the close method has been called
	 * @see TransactionAdapter#getProtocollState()
	 */
	public static final int TA_CLOSE_CALLED = 3;
	
	/** 
	 * indicates that no final call has been received
	 * 
	 * @see TransactionAdapter#getProtocollState() 
	 */
	public static final int TA_OPEN = -1;
	
	/**
	 * Holds only the last of commit, rollback or close. Since RuntimeContext closes after commit
	 * or rollback, a full cycle ends at TA_CLOSE_CALLED and the earlier outcome is lost.
	 */
	private int state = TA_OPEN;
	
	/**
	 * returns the last called method of the {@link TransactionMember}
	 * 
	 * @see TransactionAdapter#TA_CLOSE_CALLED
	 * @see TransactionAdapter#TA_COMMIT_CALLED
	 * @see TransactionAdapter#TA_ROLLBACK_CALLED
	 * @see TransactionAdapter#TA_OPEN
	 */
	public int getProtocollState() {
		// Subclasses overriding commit, rollback or close must call super, or this state stays
		// stale.
		return state;
	}

	/**
	 * returns {@link TransactionMember#TA_MODELL_COMPENSATION}
	 */
	public int getTransactionType() {
		return TransactionMember.TA_MODELL_COMPENSATION;
	}
	
	/**
	 * returns false
	 */
	public boolean hasGlobalVote() { return false; }

	/**
	 * does nothing
	 */
	public void voteCommit() throws EpiBaseException {}

	/**
	 * implements the commit method
	 */
	public void commit() throws EpiBaseException {
		// Set without checking the current state, so a commit after rollback overwrites it.
		this.state = TA_COMMIT_CALLED;
	}

	/**
	 * implements the rollback method
	 */
	public void rollback() {
		this.state = TA_ROLLBACK_CALLED;
	}
	
	/**
	 * implements the close method
	 */
	public void close() {
		this.state = TA_CLOSE_CALLED;
	}

}
