package emds.epi.impl.context;

import emds.epi.decl.common.QualityOfService;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.queuing.CommitDecisionHandler;
import emds.util.LocalizedStringRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  
 *  a context to manage shared state between several calls, useful for transaction and other shared objects
 *    
 */
public class RuntimeContext implements TransactionCoordinator {
	
	/**
	 * Shared by all contexts; postprocessing, rollback and close failures are logged here instead
	 * of being thrown.
	 */
	private static Logger logger = Logger.getLogger ( RuntimeContext.class.getCanonicalName() );
	
	/** stores the current active context */
	private static ThreadLocal<RuntimeContext> localContext =
		new ThreadLocal<RuntimeContext>();
	/** 
	 * map for generating context objects out of the typed string names, configured globally for all contexts
	 * 
	 * @see RuntimeContext#getContextObject(String, Class)
	 */
	private static Map<String, ContextVariableHandler> variableHandler = new HashMap<String, ContextVariableHandler>();
	/** mapping from classname to variablename, used for handling non named variables */
	private static Map<String, String> classToVariable = new HashMap<String, String>();
	
	/** contains all commpensating context members */
	private List<TransactionMember> compensationMembers = new ArrayList<TransactionMember>();
	/** contains all transactional context members */
	private List<TransactionMember> transactionalMembers = new ArrayList<TransactionMember>();
	/** stores the pushed context, null means no pushing */
	private RuntimeContext pushedContext = null;
	/**
	 * map of the current context objects, this map is filled on request by the registered handlers
	 * 
	 * @see RuntimeContext#getContextObject(String, Class)
	 */
	private Map<String, ContextTransactionMember> contextObjects =
		new HashMap<String, ContextTransactionMember>();
	
	/** stores the requested quality of service for this context */
	private QualityOfService qualityOfService = QualityOfService.UNDEFINED;
	/** contains the scheduling priority to be used */
	private int priority = 0;
	/** 
	 * memory management flag of this context
	 * @see RuntimeContext#disableMemoryManagement()
	 * @see RuntimeContext#isMemoryManagementAllowed()  
	 */
	private boolean memoryManagementAllowed = true;
	/** the name of this context */
	private String contextName = null;
	/** indicates a currently active cooperative execution */
	private boolean cooperativeEnabled = true;
	/** contains the commit decision handler for the current context */
	private CommitDecisionHandler commitDecisionHandler = null;
	
	/** list of postprocessing handlers executed during close */
	private List<ContextExec> postProcessing = new ArrayList<ContextExec>();
		
	/** stores the information if a state change of a listener must be performed */
	private boolean topicStateChange = false;

	/**
	 * creates a new context without a pushed context
	 */
	public RuntimeContext() {
		super();
	}
	
	/**
	 * creates a new context pushed to the given context, the quality of service is taken from the pushed context
	 */
	private RuntimeContext(RuntimeContext pushedContext) {
		// Only parent and quality of service are taken over; priority, name and members start
		// fresh. createContext then overwrites the quality of service with its own argument.
		this.pushedContext = pushedContext;
		if (this.pushedContext != null) {
			this.qualityOfService = this.pushedContext.qualityOfService;
		}
	}
	
	/**
	 * indicates a new topic state change for all existing topics
	 * this allows to activate a listener in a direct manner
	 */
	public boolean isTopicStateChange() {
		return topicStateChange;
	}

	/**
	 * Only stores the flag; this class never reads it.
	 */
	public void setTopicStateChange(boolean topicStateChange) {
		this.topicStateChange = topicStateChange;
	}
	
	/**
	 * adds a new post processing task
	 * 
	 * these tasks are scheduled to be execute always as
	 * last task in {@link RuntimeContext#closeTransaction()}
	 * @param exec the task to execute
	 */
	public void addPostProcessing(ContextExec exec) {
		postProcessing.add(exec);
	}
	
	/**
	 * executes all post processing tasks
	 * 
	 * @see RuntimeContext#closeTransaction()
	 * @see RuntimeContext#addPostProcessing(ContextExec)
	 */
	public void postProcessing() {
		// Tasks run in the order added, and one failing task does not stop the rest.
		for (ContextExec exec : postProcessing) {
			try {
				exec.executeMethod();
			} catch (Exception e) {
					logger.log(Level.SEVERE, "Postprocessing failed du to the follwing error: " + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * returns the parent context of the current context
	 */
	public RuntimeContext getParentContext() {
		return pushedContext;
	}

	
	/**
	 * returns the configured name for this context, might be used for debugging
	 */
	public String getContextName() {
		return contextName;
	}
	/**
	 * sets the name for this context, might be used for debugging
	 * @param contextName
	 */
	public void setContextName(String contextName) {
		this.contextName = contextName;
	}
	
	/**
	 * returns the memory management flag of this context
	 */
	public boolean isMemoryManagementAllowed() {
		return memoryManagementAllowed;
	}

	/**
	 * clears the memory management flag of this context
	 * @see RuntimeContext#isMemoryManagementAllowed()
	 */
	public void disableMemoryManagement() {
		this.memoryManagementAllowed = false;
	}
	
	/**
	 * disables cooperative scheduling for this context
	 */
	public void disableCooperativeScheduling() {
		this.cooperativeEnabled = false;
	}

	/**
	 * enables cooperative context handling
	 */
	public void enableCooperativeScheduling() {
		this.cooperativeEnabled = true;
	}

    /**
     * is this context running cooperative enabled,
     * default is true
     * @return cooperative execution enabled
     */
    public boolean isCooperativeEnabled() {
        return this.cooperativeEnabled;
    }
	
	/**
	 * sets the commit decision handler for the current runtime context
	 */
	public void setCommitDecisionHandler(
			CommitDecisionHandler commitDecisionHandler) {
		this.commitDecisionHandler = commitDecisionHandler;
	}
	
	/**
	 * returns the configured commit decision handler
	 */
	public CommitDecisionHandler getCommitDecisionHandler() {
		return this.commitDecisionHandler;
	}
	
	/**
	 * returns the scheduling priority used for this context
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * sets the scheduling priority to be used for this context
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * uses the specific quality of service for this context
	 */
	public void setQualityOfService(QualityOfService qualityOfService) {
		this.qualityOfService = qualityOfService;
	}
	/**
	 * returns the quality of service of this context
	 */
	public QualityOfService getQualityOfService() {
		return qualityOfService;
	}

	/**
	 * registers a new handler for a typed name
	 * 
	 * @param variableName
	 * @param handler
	 */
	public static void registerHandler(String variableName,
			ContextVariableHandler handler) {
		// A second registration under the same name replaces the handler for everyone, since the
		// maps are static.
		RuntimeContext.variableHandler.put(variableName, handler);
		// A handler with a null class type is reachable only by name. If two names share a class,
		// the later registration wins for getContextObject(Class).
		if (handler.getClassType() != null) {
			RuntimeContext.classToVariable.put(handler.getClassType()
					.getCanonicalName(), variableName);
		}
	}

	/**
	 * attach current context to the current thread
	 */
	private void attach() {
		// Calling attach on the context that is already current changes nothing. Otherwise the
		// previous current context becomes the parent, replacing any parent set before.
		if(localContext.get() != this) {
			pushedContext = localContext.get();
			localContext.set(this);
		}
	}
	
	/**
	 * detach current context from the current thread
	 */
	private void detach() {
		// The previous context is restored only if this one is current. The parent link is cleared
		// in either case, so parent votes and global lookups no longer reach it.
		if(localContext.get() == this) {
			localContext.set(pushedContext);
		}
		pushedContext = null;
	}
	
	/**
	 * indicates if a runtime context is active, an active runtime context keeps the required ressources sharable
	 */
	public static boolean isActive() {
		return localContext.get() != null;
	}

	private static String buildStackTraceForOwner() {
		StackTraceElement [] data = Thread.currentThread().getStackTrace();
		StringBuffer buffer = new StringBuffer();

		// i runs from length-1 down to 0, so the index length-1-i runs up from 0. With length 3
		// the frames print in order 0, 1, 2.
		for (int i = data.length - 1; i >= 0; i--) {
			StackTraceElement stack = data [data.length -1 - i];
			buffer.append(" at  " + stack.getClassName() + "." + stack.getMethodName() + "(" + stack.getFileName()+":"+stack.getLineNumber() +")");
			buffer.append("\n");
		}
		return buffer.toString();
	}

	/**
	 * Handle returned to the creator of a new context. A repeated close, commit or rollback is
	 * only logged; the action still runs again.
	 */
	private class ContextHandleImp implements RuntimeContextHandle {
		
		private boolean commitDone = false;
		private boolean rollbackDone = false;
		private boolean closeDone = false;

		@Override
		public boolean isClosed() {
			return closeDone;
		}
		
		@Override
		public void close() {
			if  (closeDone) {
				// The stack trace shows the caller of the second close.
				logger.severe("This runtimecontext has already been closed\n" + buildStackTraceForOwner());
			}
			closeDone = true;
			RuntimeContext.this.close();
		}
		
		@Override
		public void commit() throws EpiBaseException {
			if (commitDone) { logger.severe("This runtimecontext has already been commited"); }
			commitDone = true;
			// Voting first means a failing vote throws before any member commits. Commit does not
			// close; the owner must still call close.
			RuntimeContext.this.voteForCommit();
			RuntimeContext.this.commit();
		}
		
		@Override
		public void rollback() {
			if (rollbackDone) { logger.severe("This runtimecontext has already been rollbacked"); }
			rollbackDone = true;
			RuntimeContext.this.rollbackTransaction();
		}
		
		@Override
		public RuntimeContext getContext() { return RuntimeContext.this; }

		@Override
		public void detach() { RuntimeContext.this.detach(); }

		@Override
		public void attach() { RuntimeContext.this.attach(); }
	}
	
	/**
	 * Handle returned when joining a context that is already active. Every control call is
	 * ignored, so only the owner of the outer handle commits, rolls back or closes.
	 */
	private class InnerContextHandleImp implements RuntimeContextHandle {
		@Override
		public void close() {}
		
		@Override
		public void commit() throws EpiBaseException {}
		
		@Override
		public void rollback() {}

		@Override
		public boolean isClosed() { return false; }
		
		@Override
		public RuntimeContext getContext() { return RuntimeContext.this; }
		
		@Override
		public void detach() {}

		@Override
		public void attach() {}
	}
	
	
	/** 
	 * creates a new runtime context and makes this context the active one, if attachToCurrent is true
	 * and an active pushed context the returned handle will not close the runtime context,
	 * this method may be used to combine decalarative methods with explizit code
	 * 
	 * @see RuntimeContextHandle#close() 
	 */
	public static RuntimeContextHandle createContext(boolean attachToCurrent, QualityOfService qos) {
		return createContext(null, attachToCurrent, qos, 0);
	}
 
	public static RuntimeContextHandle createContext(String context, boolean attachToCurrent, QualityOfService qos) {
		return createContext(context, attachToCurrent, qos, 0);
	}

	public static RuntimeContextHandle createContext(String name, boolean attachToCurrent, QualityOfService qos, int priority) {
		RuntimeContext context;
		
		// When joining, name, qos and priority are ignored and the current context keeps its own.
		if (attachToCurrent && (localContext.get() != null)) {
			context = localContext.get();
			return context.new InnerContextHandleImp();
		}
		
		// The current context, possibly null, becomes the parent. The new context is made current
		// before the handle is returned.
		context = new RuntimeContext(localContext.get());
		context.setQualityOfService(qos);
		context.setPriority(priority);
		context.setContextName(name);
		localContext.set(context);
		return context.new ContextHandleImp();
	}

	public static RuntimeContextHandle createContext(String name, boolean attachToCurrent) {
		return createContext(name, attachToCurrent, QualityOfService.UNDEFINED, 0);
	}
	
	/** 
	 * creates a new runtime context and makes this context the active one, if attachToCurrent is true
	 * and an active pushed context the returned handle will not close the runtime context,
	 * this method may be used to combine decalarative methods with explizit code
	 *
	 * @see RuntimeContextHandle#close()
	 */
	public static RuntimeContextHandle createContext(boolean attachToCurrent) {
		return createContext(null, attachToCurrent, QualityOfService.UNDEFINED, 0);
	}

	/**
	 * returns the runtime context for the current pushing context
	 * @throws RuntimeException if the context is not available
	 */
	public static RuntimeContext obtainContext() throws RuntimeException {
		// Callers outside any context get a RuntimeException, not null.
		if(localContext.get() != null) {
			return localContext.get();
		} else {
			throw new RuntimeException("Runtime context not properly initialized");
		}
	}

	/**
	 * indicates, if the current context contains a context object with the given name
	 */
	public boolean containsContextObject(String name) {
		return contextObjects.containsKey(name);
	}
	
	/**
	 * indicates, if the current context contains a context object with the registered matching name
	 * 
	 * @see RuntimeContext#registerHandler(String, ContextVariableHandler)
	 */
	public boolean containsContextObject(Class<?> requiredClass) throws EpiBaseException {
		// For an unregistered class the name is null. HashMap accepts a null key, so this gives
		// false unless an object was added under a null name.
		String variableName = classToVariable.get(requiredClass.getCanonicalName());
		return containsContextObject(variableName);
	}
	
	/**
	 * executes voteForCommit, commit and closeTransaction and 
	 * clears all lists in order to free all references referenced by this
	 * context
	 * 
	 * @see RuntimeContextHandle#commit()
	 * @see RuntimeContextHandle#close()
	 */
	public void freeRessourcesAndCommit() throws EpiBaseException {
		// Order matters: vote first, so a failing vote throws before any commit. Close runs the
		// postprocessing tasks, then the lists are cleared. If vote or commit throws, closing and
		// clearing are skipped. The context stays attached to the thread.
		voteForCommit();
		commit();
		closeTransaction();
		contextObjects.clear();
		compensationMembers.clear();
		transactionalMembers.clear();
		postProcessing.clear();
	}
	
	/**
	 * adds a runtime named context object, if the context object implements
	 * {@link ContextTransactionMember} it is used directly as member,
	 * otherwise it is wrapped
	 * 
	 * @param objectName
	 * @param contextObject the object to be added, might be also an implementation the ContextTransactionMember interface
	 */
	public void addContextObject(String objectName, Object contextObject) {
		ContextTransactionMember member = null;
		if (contextObject instanceof ContextTransactionMember) {
			member = (ContextTransactionMember)contextObject;
		} else {
			member = new SimpleContextMember(contextObject);
		}
		contextObjects.put(objectName, member);
		registerMember(member);
	}

	/**
	 * removes the name context object from this context
	 */
	public void removeContextObject(String name) {
		// Unregistering removes the first member equal to this one from its list.
		ContextTransactionMember member = contextObjects.remove(name);
		if (member != null) {
			unregisterMember(member);
		}
	}

	/**
	 * returns the runtime context object, if not already created, contextObject
	 * creates this object and stores it in the contextObjects map of the context, the registered
	 * handler for the corresponding name ist used to perform this task
	 * 
	 * @param requiredClass
	 * @throws EpiBaseException if no variable is registered for the class
	 */
	public <T> T getContextObject(Class<T> requiredClass)
			throws EpiBaseException {
		String variableName = classToVariable.get(requiredClass
				.getCanonicalName());
		// Only classes of registered handlers map to a name; any other class is a
		// TechnicalException here, not a null result.
		if (variableName == null) {
			throw new TechnicalException(LocalizedStringRepository.get(
					"exception.no_variable_of_type_{0}",
					requiredClass.getCanonicalName())
					+ " registered in runtime context", false);
		}
		return getContextObject(variableName, requiredClass);
	}
	
	public static boolean isHandlerConfigured(String name) {
		return variableHandler.containsKey(name);
	}

	/**
	 * returns the runtime context object, if not already created, contextObject creates
	 * this object and stores it in the contextObjects map of the context, the registered
	 * handler for the corresponding name ist used to perform this task.
	 * 
	 * If this ContextObject is not member of this context, or no hanlder for this ContextObject is
	 * registered, a null value is returned
	 */
	public <T> T getContextObject(String name, Class<T> requiredClass)
			throws EpiBaseException {

		ContextTransactionMember transactionMember = null;

		// The handler runs once per name and context; later calls reuse the stored member. The
		// handler must not return null, because registerMember reads its transaction type.
		if (!contextObjects.containsKey(name)) {
			if (variableHandler.containsKey(name)) {
				transactionMember = variableHandler.get(name)
						.createContextVariable(this, qualityOfService);
				registerMember(transactionMember);
				contextObjects.put(name, transactionMember);
			}
		} else {
			transactionMember = contextObjects
					.get(name);
		}

		// Reached when the name is neither stored nor has a handler.
		if (transactionMember == null) {
			return null;
		}
		// Throws ClassCastException if the contained object is not of requiredClass; a null
		// contained object gives null.
		return requiredClass.cast(transactionMember.getContextObject());
	}
	
	/**
	 * like getContextObject, but in that case if the context Object is not already member of this context,
	 * this method does not create any handler based Object, NULL is returned instead.
	 */
	public <T> T safeOrNullGet(String name, Class<T> requiredClass) {

		ContextTransactionMember transactionMember = null;

		// Never calls a handler, so asking for a name not yet created has no side effects.
		if (!contextObjects.containsKey(name)) {
			return null;
		} else {
			transactionMember = contextObjects.get(name);
		}
		return requiredClass.cast(transactionMember.getContextObject());
	}

	//------------------------------------
	// PRIVATE METHODS FOR CONTROL BY THE HANDLES
	//------------------------------------
	/**
	 * closes the context but does not commit the changes
	 * 
	 * @see TransactionCoordinator#closeTransaction()
	 */
	private void close() {
		// Members are closed and postprocessing runs without commit or rollback. Whatever the
		// members did not finish stays unfinished.
		closeTransaction();
		// The parent is restored only if this context is still current. A context closed out of
		// order leaves the thread pointing elsewhere.
		if (localContext.get() == this) {
			localContext.set(pushedContext);
		}
		pushedContext = null;
		contextObjects.clear();
		compensationMembers.clear();
		transactionalMembers.clear();
	}

	/**
	 * performs the commit call on all members, after that all changes of the context are persistet
	 */
	private void commit() throws EpiBaseException {
		commitTransaction();
	}

	
	//------------------------------------
	// PUBLIC TRANSACTION CALLBACKS
	//------------------------------------
	
	
	/**
	 * adds a transaction member to this context
	 * 
	 * @param member
	 */
	public void registerMember(TransactionMember member) {
		switch (member.getTransactionType()) {
		// Transactional members are put at the front, so they are iterated newest first.
		// Compensation members keep registration order. Every type other than transactional is
		// treated as compensation. Duplicates are not checked, so a member registered twice gets
		// every callback twice.
		case TransactionMember.TA_MODELL_TRANSACTIONAL:
			transactionalMembers.add(0, member);
			break;

		default:
			compensationMembers.add(member);
			break;
		}
	}
	
	private void unregisterMember(ContextTransactionMember member) {
		switch (member.getTransactionType()) {
		case TransactionMember.TA_MODELL_TRANSACTIONAL:
			transactionalMembers.remove(member);
			break;

		default:
			compensationMembers.remove(member);
			break;
		}
	}

	public void voteForCommit() throws EpiBaseException {
		voteForCommit(true);
	}
	
	/**
	 * votes on all members of this context and its parents, parent members only vote if they have a global vote
	 */
	private void voteForCommit(boolean isLocalVote) throws EpiBaseException {
		// Recursion runs before the loops, so the root context votes first and each child after
		// its parent. Parent members vote only with a global vote; local members always vote. The
		// first exception stops all remaining votes.
		if (pushedContext != null) {
			pushedContext.voteForCommit(false);
		}

		for (TransactionMember member : compensationMembers) {
			if (isLocalVote || member.hasGlobalVote()) { member.voteCommit(); }
		}
		
		for (TransactionMember member : transactionalMembers) {
			if (isLocalVote || member.hasGlobalVote()) { member.voteCommit(); }
		}
	}

	public void commitTransaction() throws EpiBaseException {
		// Compensation members commit in registration order, transactional members newest first.
		// An exception stops the remaining commits.
		for (TransactionMember member : compensationMembers) {
			member.commit();
		}
		for (TransactionMember member : transactionalMembers) {
			member.commit();
		}
	}
	
	public static void exceptionSafeRollback(TransactionMember ta) {
		try {
			ta.rollback();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Rollback failed", e);
		}
	}

	public void rollbackTransaction() {
		// Compensation members roll back newest first. The transactional list is already newest
		// first, so both lists undo in reverse registration order.
		for (int i = compensationMembers.size() - 1; i >= 0; i--) {
			exceptionSafeRollback(compensationMembers.get(i));
		}
		for (TransactionMember member : transactionalMembers) {
			exceptionSafeRollback(member);
		}
	}
	
	public static void exceptionSafeClose(TransactionMember ta) {
		try {
			ta.close();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "close failed", e);
		}
	}
	
	public void closeTransaction() {
		for (TransactionMember member : compensationMembers) {
			exceptionSafeClose(member);
		}
		for (TransactionMember member : transactionalMembers) {
			exceptionSafeClose(member);
		}
		// Postprocessing runs after every member is closed, even if some closes failed.
		postProcessing();
	}

	/**
	 * recursive search for a runtime context with the corresponding context 
	 * object
	 * 
	 * @param contextObject
	 * @return true if a runtime context with the corresponding context
	 * object is in the current execution path contained
	 * 
	 * @see RuntimeContext#containsContextObject(String)
	 * @see RuntimeContext#getGlobalContextObject(String, Class)
	 */
	public static boolean containsGlobalContextObject(String contextObject) throws EpiBaseException, RuntimeException {
		// Starts at the current context and walks the parent links; throws RuntimeException when
		// no context is active.
		for(RuntimeContext context = RuntimeContext.obtainContext(); context != null; context = context.getParentContext()) {
			if (context.containsContextObject(contextObject)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * recursive search for a runtime context with the corresponding context object
	 * 
	 * returns the context object of the first context in the parent chain that contains it
	 *
	 * @param contextObject
	 * @param requiredClass
	 * @return the searched contexobject is it can be found within this execution 
	 * 
	 * @see RuntimeContext#containsContextObject(String)
	 * @see RuntimeContext#containsGlobalContextObject(String)
	 */
	public static <T> T getGlobalContextObject(String contextObject, Class<T> requiredClass) throws EpiBaseException, RuntimeException {
		for(RuntimeContext context = RuntimeContext.obtainContext(); context != null; context = context.getParentContext()) {
			// The first context holding the name wins, so a child's object hides a parent's object
			// of the same name. Handlers are never called here, because only existing names match.
			if (context.containsContextObject(contextObject)) {
				return context.getContextObject(contextObject, requiredClass);
			}
		}
		return null;
	}
	
	public static void execute(ContextExec me) throws Exception {
		// Always a new owned context nested under the current one, never a join.
		RuntimeContextHandle handle = RuntimeContext.createContext(false);
		try {
			me.executeMethod();
			// Commit sits inside the try, so a failing vote or commit also triggers the rollback.
			// Close in finally runs on every path.
			handle.commit();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Execution failed", e);
			handle.rollback();
			throw e;
		} finally {
			handle.close();
		}
	}
	
	public static void executeWithStandardException(ContextExec me) throws EpiBaseException {
		RuntimeContextHandle handle = RuntimeContext.createContext(false);
		try {
			me.executeMethod();
			handle.commit();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Execution failed", e);
			handle.rollback();
			// Non-EpiBaseException failures, including runtime exceptions, are wrapped in a
			// TechnicalException.
			if (e instanceof EpiBaseException)
				throw (EpiBaseException)e;
				throw new TechnicalException(e, false);
		} finally {
			handle.close();
		}
	}
	
	public static Exception executeWithoutException(ContextExec me) {
		RuntimeContextHandle handle = RuntimeContext.createContext(false);
		try {
			me.executeMethod();
			handle.commit();
		} catch (Exception e) {
			// The failure is neither logged nor thrown; callers learn of it only through the
			// returned exception. The result is null on success.
			handle.rollback();
			return e;
		} finally {
			handle.close();
		}
		return null;
	}
}
