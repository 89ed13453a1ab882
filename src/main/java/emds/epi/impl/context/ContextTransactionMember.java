package emds.epi.impl.context;

/**
 * extension of {@link TransactionMember} with the capability to obtain the contained
 * Object from a RuntimeContext
 *
 * @see RuntimeContext#getContextObject(String, Class)
 *
 */
public interface ContextTransactionMember extends TransactionMember {
	
	/**
	 * returns the contained object
	 */
	Object getContextObject();

}
