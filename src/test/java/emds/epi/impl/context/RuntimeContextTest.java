/*
 * Tests how RuntimeContext runs its transaction members: the order of vote, commit, rollback and
 * close, post-processing, nested and joined contexts, context-object lookup, and how the execute
 * variants report failures. Every Member and Journal appends to the shared LOG, and clear()
 * empties it before each test, so each test asserts the exact call sequence. Handles are used in a
 * fixed order (create, register, commit, close), and the expected logs depend on that order.
 */
package emds.epi.impl.context;

import static org.junit.jupiter.api.Assertions.*;

import emds.epi.decl.common.QualityOfService;
import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.impl.configuration.ServiceRegistryBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RuntimeContextTest {

	/**
	 * Static so that Journal instances created by the handler can reach it too; entries are
	 * compared as an exact ordered list, so one extra or missing call fails the test.
	 */
	static final List<String> LOG = new ArrayList<String>();

	/**
	 * Context object made by the handler that the test services XML registers as "journal".
	 */
	public static class Journal extends TransactionAdapter implements ContextTransactionMember {
		/**
		 * Printed into the commit log entry, so adding "x" shows up as "journal commit [x]".
		 */
		final List<String> entries = new ArrayList<String>();

		@Override
		public Object getContextObject() { return this; }

		/**
		 * super.commit() runs before logging, so the log line shows the entries as they stand at
		 * commit time.
		 */
		@Override
		public void commit() throws EpiBaseException { super.commit(); LOG.add("journal commit " + entries); }

		@Override
		public void close() { super.close(); LOG.add("journal close"); }
	}

	public static class JournalHandler implements ContextVariableHandler {
		@Override
		public ContextTransactionMember createContextVariable(RuntimeContext context, QualityOfService qos) { return new Journal(); }

		@Override
		public Class<?> getClassType() { return Journal.class; }
	}

	/**
	 * Configurable member: type chooses the ordering model, globalVote decides whether a child
	 * context's commit asks it to vote, and failVote makes voteCommit throw.
	 */
	static class Member extends TransactionAdapter {
		final String name;
		final int type;
		final boolean globalVote;
		final boolean failVote;

		Member(String name, int type, boolean globalVote, boolean failVote) {
			this.name = name;
			this.type = type;
			this.globalVote = globalVote;
			this.failVote = failVote;
		}

		@Override
		public int getTransactionType() { return type; }

		@Override
		public boolean hasGlobalVote() { return globalVote; }

		/**
		 * Logs before throwing, so the refusing member's own vote still appears in the log.
		 */
		@Override
		public void voteCommit() throws EpiBaseException {
			LOG.add(name + " vote");
			if (failVote) { throw new ConfigurationException(name + " refuses"); }
		}

		@Override
		public void commit() throws EpiBaseException { LOG.add(name + " commit"); }

		@Override
		public void rollback() { LOG.add(name + " rollback"); }

		@Override
		public void close() { LOG.add(name + " close"); }
	}

	/**
	 * Compensation member that has no global vote and never refuses.
	 */
	static Member compensation(String name) { return new Member(name, TransactionMember.TA_MODELL_COMPENSATION, false, false); }

	static Member transactional(String name) { return new Member(name, TransactionMember.TA_MODELL_TRANSACTIONAL, false, false); }

	@BeforeEach
	void clear() {
		LOG.clear();
	}

	@Test
	void executeCommitsTheContextObjectsOfRegisteredHandlers() throws Exception {
		// Must run before execute, because getContextObject("journal", ...) needs the registered
		// handler to create the Journal.
		new ServiceRegistryBase().loadServices(getClass().getResourceAsStream("/services.xml"));

		// execute opens a context, runs the lambda, then commits and closes it; the assertion
		// below shows that post-processing runs after close.
		RuntimeContext.execute(() -> {
			RuntimeContext context = RuntimeContext.obtainContext();
			Journal journal = context.getContextObject("journal", Journal.class);
			journal.entries.add("x");
			// The class lookup returns the same instance as the name lookup, so each context holds
			// one Journal.
			assertSame(journal, context.getContextObject(Journal.class));
			context.addPostProcessing(() -> LOG.add("post"));
		});

		assertEquals(List.of("journal commit [x]", "journal close", "post"), LOG);
		// After execute no context remains current on this thread.
		assertFalse(RuntimeContext.isActive());
	}

	@Test
	void compensationMembersGoFirstAndTransactionalMembersNewestFirst() throws Exception {
		RuntimeContextHandle handle = RuntimeContext.createContext(false);
		RuntimeContext context = handle.getContext();
		context.registerMember(compensation("c1"));
		context.registerMember(transactional("t1"));
		context.registerMember(compensation("c2"));
		context.registerMember(transactional("t2"));
		handle.commit();
		handle.close();

		// Compensation members keep registration order (c1, c2); transactional ones run newest
		// first (t2, t1); vote, commit and close each follow that same sequence.
		assertEquals(List.of("c1 vote", "c2 vote", "t2 vote", "t1 vote", "c1 commit", "c2 commit", "t2 commit", "t1 commit",
				"c1 close", "c2 close", "t2 close", "t1 close"), LOG);
	}

	@Test
	void failedVoteRollsBackInReverseOrder() {
		// The vote's ConfigurationException reaches the caller unchanged, not wrapped.
		Exception thrown = assertThrows(ConfigurationException.class, () -> RuntimeContext.execute(() -> {
			RuntimeContext context = RuntimeContext.obtainContext();
			context.registerMember(compensation("c1"));
			context.registerMember(transactional("t1"));
			context.registerMember(new Member("c2", TransactionMember.TA_MODELL_COMPENSATION, false, true));
		}));

		assertEquals("c2 refuses", thrown.getMessage());
		// c2's vote fails, so t1 is never asked to vote; rollback runs the compensation members in
		// reverse (c2, c1) and then t1, while close keeps the commit order c1, c2, t1.
		assertEquals(List.of("c1 vote", "c2 vote", "c2 rollback", "c1 rollback", "t1 rollback", "c1 close", "c2 close", "t1 close"), LOG);
	}

	@Test
	void freeRessourcesAndCommitRunsPostProcessingOnce() throws Exception {
		RuntimeContextHandle handle = RuntimeContext.createContext(false);
		handle.getContext().registerMember(compensation("c1"));
		handle.getContext().addPostProcessing(() -> LOG.add("post"));
		// Votes, commits and closes the members and runs post-processing; the single entries show
		// that handle.close() repeats none of it.
		handle.getContext().freeRessourcesAndCommit();
		handle.close();

		assertEquals(List.of("c1 vote", "c1 commit", "c1 close", "post"), LOG);
	}

	@Test
	void childCommitAsksOnlyParentMembersWithAGlobalVote() throws Exception {
		RuntimeContextHandle parent = RuntimeContext.createContext(false);
		parent.getContext().registerMember(new Member("global", TransactionMember.TA_MODELL_COMPENSATION, true, false));
		parent.getContext().registerMember(compensation("local"));
		// Opened while the parent is still current, so it becomes a nested child of that context.
		RuntimeContextHandle child = RuntimeContext.createContext(false);
		child.getContext().registerMember(compensation("child"));
		child.commit();
		child.close();
		parent.close();

		// The child's commit first asks the parent's global member to vote and skips "local"; the
		// parent is closed without a commit, so its members only close.
		assertEquals(List.of("global vote", "child vote", "child commit", "child close", "global close", "local close"), LOG);
	}

	@Test
	void joinedAndNestedContextsShareTheParentChain() throws Exception {
		RuntimeContextHandle outer = RuntimeContext.createContext("outer", false, QualityOfService.PERSISTENT);
		// true joins the current context; closing the joined handle leaves outer current.
		RuntimeContextHandle joined = RuntimeContext.createContext(true);
		joined.close();
		assertSame(outer.getContext(), RuntimeContext.obtainContext());

		outer.getContext().addContextObject("a", "outer-a");
		outer.getContext().addContextObject("b", "outer-b");
		RuntimeContextHandle inner = RuntimeContext.createContext(false);
		inner.getContext().addContextObject("a", "inner-a");

		assertSame(outer.getContext(), inner.getContext().getParentContext());
		// Global lookup searches from the innermost context outward: "a" is found in inner and
		// hides outer's value, while "b" falls through to outer.
		assertEquals("inner-a", RuntimeContext.getGlobalContextObject("a", String.class));
		assertEquals("outer-b", RuntimeContext.getGlobalContextObject("b", String.class));
		assertFalse(RuntimeContext.containsGlobalContextObject("c"));

		inner.close();
		assertSame(outer.getContext(), RuntimeContext.obtainContext());
		outer.close();
		// Once the last handle is closed there is no current context, and obtainContext throws.
		assertThrows(RuntimeException.class, RuntimeContext::obtainContext);
	}

	@Test
	void contextObjectsWithoutHandler() throws Exception {
		RuntimeContextHandle handle = RuntimeContext.createContext(false);
		try {
			RuntimeContext context = handle.getContext();
			// A name that has no handler and no stored object yields null, not an exception.
			assertNull(context.getContextObject("unknown", String.class));
			assertNull(context.safeOrNullGet("journal", Journal.class));
			// Lookup by a class that no handler serves throws TechnicalException, and its message
			// names the class.
			TechnicalException e = assertThrows(TechnicalException.class, () -> context.getContextObject(StringBuilder.class));
			assertTrue(e.getMessage().contains("java.lang.StringBuilder"));
		} finally {
			handle.close();
		}
	}

	@Test
	void executeVariantsReportFailuresTheirOwnWay() throws Exception {
		ConfigurationException configurationError = new ConfigurationException("bad");
		IllegalStateException runtimeError = new IllegalStateException("broken");

		// executeWithStandardException passes an EpiBaseException subtype through as is, but wraps
		// a runtime exception in a TechnicalException whose cause is the original.
		assertSame(configurationError, assertThrows(ConfigurationException.class,
				() -> RuntimeContext.executeWithStandardException(() -> { throw configurationError; })));
		assertSame(runtimeError, assertThrows(TechnicalException.class,
				() -> RuntimeContext.executeWithStandardException(() -> { throw runtimeError; })).getCause());
		// executeWithoutException returns the thrown exception instead of throwing it, and returns
		// null when the task completes.
		assertSame(runtimeError, RuntimeContext.executeWithoutException(() -> { throw runtimeError; }));
		assertNull(RuntimeContext.executeWithoutException(() -> LOG.add("ran")));
		assertEquals(List.of("ran"), LOG);
	}
}
