/*
 * Wraps one JDBC connection, taken from DriverManager or passed in, together with one plain
 * Statement and two id-keyed tables of prepared and callable statements that every constructor
 * sets up through createStatements. The add methods prepare a statement on the connection and
 * store it through addEntry, and the get methods look it up by id, returning null for an unknown
 * id. destroy closes every stored statement, the plain statement and the connection, then nulls
 * conn so isClosed reports true. commit and rollback act only when auto-commit is off.
 */
package com.zenlabex.tdd.tools.dbMapper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class DBConnectionImpl implements DBConnection {
	protected Connection conn;
	protected Statement stmt;
	protected Hashtable prepStmts;
	protected Hashtable callStmts;

	public DBConnectionImpl(String dbUrl) throws SQLException {
		conn = DriverManager.getConnection(dbUrl);
		this.createStatements();
	}
	public DBConnectionImpl(String dbUrl, String user, String password) throws SQLException {
		conn = DriverManager.getConnection(dbUrl, user, password);
		this.createStatements();
	}
	public DBConnectionImpl(String dbUrl, Properties properties) throws SQLException {
		conn = DriverManager.getConnection(dbUrl, properties);
		this.createStatements();
	}

	public DBConnectionImpl(Connection conn) throws SQLException {
		this.conn = conn;
		this.createStatements();
	}
	/**
	 * The two-argument form passes force true, so adding an id that is already stored closes the
	 * earlier statement and keeps the new one.
	 */
	public void addCallableStatement(String id, String callText) throws SQLException {
		this.addCallableStatement(id, callText, true);
	}
	public void addCallableStatement(String id, String callText, boolean force) throws SQLException {
		// The new statement is prepared before the existing id is checked; with force false a
		// duplicate id closes the new statement instead of storing it.
		CallableStatement cs = this.conn.prepareCall(callText);
		this.addEntry(this.callStmts, id, cs, force);
	}
	/*<br/>
	 * Stores a statement under id; an existing one is closed and replaced<br/>
	 * only when force is set, else the new one is closed.<br/>
	 */
	private void addEntry(Hashtable table, String id, Object stmt, boolean force) {
		Statement current;
		// The assignment inside the test fetches the current entry for both the null check and the
		// later close; the cast holds for both tables because PreparedStatement and
		// CallableStatement extend Statement.
		if (/* =assign! */(current = (Statement) table.get(id)) != null) {
			if (!force) {
				try {
					((Statement) stmt).close();
				} catch (SQLException ex) {
				}
				return;
			}
			// A close error on the old statement is swallowed, so the new statement is still
			// stored under the id.
			try {
				current.close();

			} catch (SQLException ex) {
			}
		}
		table.put(id, stmt);
	}
	public void addPreparedStatement(String id, String sqlText)
		throws SQLException {
		this.addPreparedStatement(id, sqlText, true);
	}
	public void addPreparedStatement(String id, String sqlText, boolean force)
		throws SQLException {
		PreparedStatement ps = this.conn.prepareStatement(sqlText);
		this.addEntry(this.prepStmts, id, ps, force);
	}
	public void commit() throws SQLException {
		// In auto-commit mode each statement has already been committed, so commit and rollback do
		// nothing and raise nothing here.
		if (!this.conn.getAutoCommit()) {
			this.conn.commit();
		}
	}

	/**
	 * Runs only after conn is assigned, since the plain statement is created from it; both tables
	 * start empty.
	 */
	private void createStatements() throws SQLException {
		this.stmt = this.conn.createStatement();
		this.prepStmts = new Hashtable();
		this.callStmts = new Hashtable();
	}
	public void destroy() {
		try {
			// A closed or already-destroyed connection, or one whose state cannot be read, ends
			// destroy at once without touching the statement tables.
			if (this.isClosed()) {
				return;
			}

		} catch (SQLException e) {
			return;
		}
		// close all prepared statements
		for (Enumeration enumeration = this.prepStmts.elements(); enumeration.hasMoreElements();) {
			PreparedStatement pstmt = (PreparedStatement) enumeration.nextElement();
			try {
				pstmt.close();

			} catch (SQLException ex) {
			}
		}
		this.prepStmts.clear();

		// close all callable statement
		for (Enumeration enumeration = this.callStmts.elements(); enumeration.hasMoreElements();) {
			CallableStatement cstm = (CallableStatement) enumeration.nextElement();
			try {
				cstm.close();

			} catch (SQLException ex) {
			}
		}
		this.callStmts.clear();

		// close  a single statement
		try {
			this.stmt.close();

		} catch (SQLException ex) {
		}
		// close connection
		try {
			this.conn.close();
		} catch (SQLException ex) {
		}
		// With conn null, isClosed answers true without a driver call, so a second destroy, such
		// as the one from finalize after an explicit call, returns early.
		this.conn = null;
	}	/*<br/>
	 * @see java.lang.Object#finalize()	 */
	protected  void finalize() throws Exception {
		// A connection dropped without being destroyed is still closed when the object is
		// collected.
		this.destroy();
	}
	public boolean getAutoCommit() throws SQLException {
		return this.conn.getAutoCommit();
	}
	public CallableStatement getCallableStatement(String id) {
		return (CallableStatement) this.callStmts.get(id);
	}
	public DatabaseMetaData getMetaData() throws SQLException {
		return  this.conn.getMetaData();
	}

	public PreparedStatement getPreparedStatement(String id) {
		return (PreparedStatement) this.prepStmts.get(id);
	}
	public Statement getStatement() {
		return  this.stmt;
	}
	public boolean isClosed() throws SQLException {
		return this.conn == null || this.conn.isClosed();
	}
	public boolean isReadOnly() throws SQLException {
		return this.conn.isReadOnly();
	}
	public CallableStatement makeCallableStatement(String callText)	throws SQLException {
		return this.conn.prepareCall(callText);
	}

	public PreparedStatement makePreparedStatement(String sqlText) throws SQLException {
		return this.conn.prepareStatement(sqlText);
	}
	public void rollback() throws SQLException {
		if (!this.conn.getAutoCommit()) {
			this.conn.rollback();
		}
	}
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		this.conn.setAutoCommit(autoCommit);
	}
	public void setReadOnly(boolean readOnly) throws SQLException {
		this.conn.setReadOnly(readOnly);
	}
	public String toString() {
		StringBuffer sb = new StringBuffer("DBConnection: ");
		// A destroyed connection prints as null; an SQLException while reading properties is
		// appended to the text instead of thrown, so toString stays usable for logging.
		if (this.conn != null) {
			sb.append("\n");
			try {
				sb.append("Is ReadOnly  :").append(this.isReadOnly()).append("\n");
				sb.append("Is AutoCommit:").append(this.getAutoCommit()).append("\n");
				sb.append("Statement    :").append(this.getStatement().toString()).append("\n");
				sb.append("Meta Data    :").append(this.getMetaData().toString()).append("\n");
			} catch (Exception e) {
				sb.append("Exception:").append(e).append("\n");
			}
		} else {
			sb.append("null\n");
		}
		return sb.toString();
	}


}
