package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

/**<br/>
 * DataSource that opens a new database connection for each request,<br/>
 * up to a maximum number of open connections.<br/>
 */
public class BasicDataSource implements DataSource {
	/**
	 * Raw connection info; driver, URL and credentials are read from it on every new connection.
	 */
	DBConnectionInfo dbInfoBean=null;
	int maxConnections;
	int numConnections=0;

	public BasicDataSource(DBConnectionInfo dbInfoBean) 
		throws Exception {
		this.dbInfoBean = dbInfoBean;
		// No limit: getConnection opens a new connection for every call.
		this.maxConnections = Integer.MAX_VALUE;
		// Loads the JDBC driver class so DriverManager can find it; fails at construction if the
		// class is absent.
		Class.forName(dbInfoBean.getDriver());
	}
	/**<br/>
	* Basic DataSource constructor<br/>
	* @param dbInfoBean database connection info<br/>
	* @param maxConnections limit the number of connections<br/>
	*/
	public BasicDataSource(DBConnectionInfo dbInfoBean, int maxConnections) 
		throws Exception {
		this.dbInfoBean = dbInfoBean;
		// Zero or a negative limit means unlimited.
		this.maxConnections = maxConnections > 0 ? maxConnections : Integer.MAX_VALUE;
		Class.forName(dbInfoBean.getDriver());
	}
	/*<br/>
	 *  Acquire a connection from data source<br/>
	 * @return  return DBConnection object<br/>
	 */
	public synchronized DBConnection getConnection() {
		DBConnectionImpl connection = null;
		try{
			// At the limit, null is returned instead of waiting.
			if(numConnections<maxConnections){
				// The count rises before the connect attempt; a failed connect gives its slot back
				// below.
				numConnections++;
				connection = new DBConnectionImpl(dbInfoBean.getDBUrl(), dbInfoBean.getUserName(), dbInfoBean.getPassword());
			}
		}catch (Exception e) {
			numConnections--;
			Logger.error(DBModule.logCategory,"DB connection error. Details: ", e);
		}
		return connection;
    }
	/*<br/>
	 *  release DBConnection<br/>
	 * <br/>
	 * @param connection  connection to be released<br/>
	 */
	public synchronized void releaseConnection(DBConnection connection) {
		DBConnectionImpl conn = (DBConnectionImpl)connection;
		try{
			if(!conn.isClosed()){
				conn.destroy();
			}
		} catch (Exception e) {
		}
		// Decrements even if closing failed; callers must release each connection once, or the
		// count drifts.
		numConnections--;
	}

	/* (non-Javadoc)<br/>
	 * @see java.lang.Object#toString()<br/>
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("BasicDataSource: ");
		sb.append("dbInfoBean=").append(dbInfoBean);
		return sb.toString();
	}

}
