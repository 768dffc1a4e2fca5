/*
 * Contract for obtaining a database connection and returning it after use.
 */
package com.zenlabex.tdd.tools.dbMapper;

public interface DataSource {
  public DBConnection getConnection();
  public void releaseConnection(DBConnection dbConn);
}
