/*
 * Declares three callbacks that take either a JDBC connection or an ambiguous-database-state
 * exception; the preparing and error callbacks may throw the base exception, while the success
 * callback may not.
 */
package emds.epi.decl.server.queuing;

import emds.epi.decl.exceptions.AmbiguousDatabaseStateException;
import emds.epi.decl.exceptions.EpiBaseException;

import java.sql.Connection;

public interface CommitDecisionHandler {

	void prepareCommit(Connection con)  throws EpiBaseException;

	void commitWithSuccess(Connection con);

	void commitWithError(AmbiguousDatabaseStateException ambiguousException) throws EpiBaseException;

}
