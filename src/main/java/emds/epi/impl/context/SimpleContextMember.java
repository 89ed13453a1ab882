package emds.epi.impl.context;

import emds.epi.decl.exceptions.EpiBaseException;

/**
 * adaption from pojos to {@link ContextTransactionMember}
 *
 * @see RuntimeContext#getContextObject(String, Class)
 * @see ContextTransactionMember
 *
 */
public class SimpleContextMember implements ContextTransactionMember {

	/**
	 * Every callback does nothing, so wrapping only gives a plain object a name in a context. May
	 * be null; getContextObject then returns null.
	 */
	private Object object;

	/**
	 * initializes the values
	 */
	public SimpleContextMember(Object object) { this.object = object; }

	/**
	 * returns model compensation
	 *
	 * @see TransactionMember#getTransactionType()
	 */
	@Override
	public int getTransactionType() { return TransactionMember.TA_MODELL_COMPENSATION; }

	/**
	 * returns false
	 *
	 * @see TransactionMember#hasGlobalVote()
	 */
	public boolean hasGlobalVote() { return false; }

	/**
	 * does nothing
	 *
	 * @see TransactionMember#voteCommit()
	 */
	public void voteCommit() throws EpiBaseException {}

	/**
	 * does nothing
	 *
	 * @see TransactionMember#commit()
	 */
	public void commit() throws EpiBaseException {}

	/**
	 * does nothing
	 *
	 * @see TransactionMember#rollback()
	 */
	public void rollback() {}

	/**
	 * does nothing
	 *
	 * @see TransactionMember#close()
	 */
	public void close() {}

	/**
	 * @see ContextTransactionMember#getContextObject()
	 */
	@Override
	public Object getContextObject() { return this.object; }

}
