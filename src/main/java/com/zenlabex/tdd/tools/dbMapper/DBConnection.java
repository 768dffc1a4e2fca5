package com.zenlabex.tdd.tools.dbMapper;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Wraps one JDBC connection, together with statements cached by a caller-chosen id so they can be
 * reused across calls.
 */
public interface DBConnection {
	//Properties
	/*<br/>
	 * is Read Only property<br/>	 * <br/>
	 * true if DBConnection is read-only, false otherwise<br/>
	 */
	public boolean isReadOnly() throws SQLException;
	
	/*<br/>
	 * Set Read Only property<br/>	 * <br/>
	 * @param readOnly set Read Only true or false<br/>
	 */
	void setReadOnly(boolean readOnly)	throws SQLException;

	/*<br/>
	 * is AutoCommit property<br/>	 * <br/>
	 * @return true if DBConnection commits immediately, false otherwise
	 */
	boolean getAutoCommit() throws SQLException;
	/*<br/>
	 * Set AutoCommit property<br/>	 * <br/>
	 * @param autoCommit set auto commit true or false<br/>
	 */
	void setAutoCommit(boolean autoCommit)throws SQLException;
	
	/*<br/>
	 * @return database metadata<br/>
	 */
	DatabaseMetaData getMetaData() throws SQLException;

	/*<br/>
	 * @return true if colse, otherwise false<br/>
	 */
	boolean isClosed() throws SQLException;

	/*<br/>
	 * @return return Statement object<br/>
	 */
	Statement getStatement();

	/*<br/>
	 * Make a CallableStatement and store it in DBConnection.<br/>	 * @param id SQL statement id<br/>	 * @param text SQL statement<br/>
	 */
	void addCallableStatement(String id, String text) throws SQLException;
	/*<br/>
	 * Make a CallableStatement and store it in DBConnection<br/>	 * @param id SQL statement id<br/>	 * @param text SQL statement<br/>	 * @param force replace an existing statement with the same id<br/>
	 */
	void addCallableStatement(String id, String text, boolean force)throws SQLException;

	/*<br/>
	 * Make a PreparedStatement and store it in DBConnection<br/>
	 * @param id  SQL statement id<br/>
	 * @param text SQL statement<br/>
	 */
	void addPreparedStatement(String id, String text)	throws SQLException;
	/*<br/>
	 * <br/>
	 * Make a PreparedStatement and store it in DBConnection<br/>
	 * @param id SQL statement id<br/>
	 * @param text SQL statement<br/>
	 * @param force replace an existing statement with the same id<br/>
	 */
	void addPreparedStatement(String id, String text, boolean force) throws SQLException;

	/*<br/>
	 * Makes available all changes made since the previous commit/rollback.<br/>
	 */
	void commit() throws SQLException;
	/*<br/>
	 * Undoes all changes made in the current transaction.<br/>
	 */
	void rollback() throws SQLException;

	/*<br/>
	 * Stored Procedure call text.<br/>
	 * @param text Stored Procedure call text<br/>
	 * @return  CallableStatement object<br/>
	 */
	CallableStatement makeCallableStatement(String text) throws SQLException;
	/*<br/>
	 * <br/>
	 * Search DBConnection for specified CallableStatement.<br/>
	 * @param id SQL statement id<br/>
	 * @return CallableStatement object<br/>
	 */
	CallableStatement getCallableStatement(String id);
	/*<br/>
	 * Precompiled sql statement<br/>
	 * @param text SQL statement<br/>
	 * @return PreparedStatement object<br/>
	 */
	PreparedStatement makePreparedStatement(String text)	throws SQLException;
	/*<br/>
	 * <br/>
	 * Search DBConnection for specified PreparedStatement.<br/>
	 * @param id SQL statement id<br/>
	 * @return PreparedStatement <br/>
	 */
	PreparedStatement getPreparedStatement(String id);

}
