package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

/**<br/>
 * DataSource that hands out connections from a pool<br/>
 */
public class ConnectionPoolDataSource implements DataSource {
	private Pool pool = null;
	private int capacityIncrement;
	String dBUrl;
	String user;
	String passwd;
	/**
	 * Zero or a negative maxCapacity is treated as unlimited in the constructor.
	 */
	int maxCapacity;	/*<br/>
	 * ConnectionPoolDataSource constructor with default parameters<br/>
	 * @throws Exception
	 * */public ConnectionPoolDataSource(DBConnectionInfo  dbInfoBean) throws Exception {
		// Defaults: 4 connections opened up front, growth by 2, no upper limit.
		this(dbInfoBean, 4, 2, Integer.MAX_VALUE);
	}
	/*<br/>
	 * ConnectionPoolDataSource constructor
	 * */public ConnectionPoolDataSource(DBConnectionInfo  dbInfoBean, int initialCapacity, int capacityIncrement)
		throws Exception{
		this(dbInfoBean, initialCapacity, capacityIncrement, Integer.MAX_VALUE);
	}
	/*<br/>
	 * ConnectionPoolDataSource constructor
	 * */
	public ConnectionPoolDataSource(DBConnectionInfo  dbInfoBean, int initialCapacity, 
			int capacityIncrement, int maxCapacity) throws Exception {
		this.maxCapacity = maxCapacity > 0 ? maxCapacity : Integer.MAX_VALUE;
		// Clamped so startup never opens more than the maximum; for example, initial 10 with max 6
		// opens 6.
		if(initialCapacity > this.maxCapacity) initialCapacity = this.maxCapacity;
		Class.forName(dbInfoBean.getDriver());
		this.dBUrl = dbInfoBean.getDBUrl() ;
		this.user = dbInfoBean.getUserName();
		this.passwd = dbInfoBean.getPassword();
		this.capacityIncrement = capacityIncrement;
		pool = new Pool(initialCapacity, capacityIncrement);
		PoolableDBConnection connection = null;
		// Every initial connection is opened now; any failure closes those already opened and makes
		// the constructor throw.
		try{
			for(int i = 0; i < initialCapacity; i++){
				connection = new PoolableDBConnection(dBUrl, user, passwd);
				pool.addItem(connection);
			}
		}catch (Exception e) {
			pool.clean();
			throw e;
		}
	}
	/*<br/>
	 * performs pool destroy.
	 * */
	public void destroy(){
		pool.clean();
	}	
	/* (non-Javadoc)<br/>
	 * @see java.lang.Object#finalize()<br/>
	 */
	protected void finalize() throws Exception{
		destroy();
	}
	/*<br/>
	 * performs string representation of this object
	 * */
    public String toString() {
    	StringBuffer sb = new StringBuffer("ConnectionPoolDataSource: ");
    	sb.append(" capacityIncrement=").append(capacityIncrement);
    	sb.append(" ,dBURL=").append(dBUrl);
    	sb.append(" ,user=").append(user);
    	sb.append(" ,passwd=").append("*****");
    	sb.append(" ,pool=").append(pool.toString());
    	return sb.toString();
    }

	/* (non-Javadoc)<br/>
	 * @see com.zenlabex.tdd.tools.dbMapper.DataSource#getConnection()<br/>
	 */
	public synchronized DBConnection getConnection() {
		DBConnection connection=(DBConnection)pool.getItem();
		if(connection == null){
			//try to increase number of items in the pool
			int nItems = maxCapacity - pool.size();
			// With a zero increment, or when full, an empty pool returns null to the caller.
			if(nItems > 0 && capacityIncrement > 0) {
				nItems = Math.min(capacityIncrement, nItems);
				synchronized(this){
					try{
						for(int i = 0; i < nItems; i++){
							PoolableDBConnection newConnection = new PoolableDBConnection(dBUrl, user, passwd);
							pool.addItem(newConnection);
						}
					}catch (Exception e) {
						Logger.error(DBModule.logCategory,"DB connection error. Details: ", e);
					}
				}
				connection=(DBConnection)pool.getItem();
			}
		}
		return connection;
	}
	/* (non-Javadoc)<br/>
	 * @see com.zenlabex.tdd.tools.dbMapper.DataSource#releaseConnection(com.zenlabex.tdd.tools.dbMapper.DBConnection)<br/>
	 */
	public void releaseConnection(DBConnection connection) {
		// Only connections that came from this pool are Poolable; any other DBConnection fails the
		// cast.
		pool.releaseItem((Poolable) connection);
	}

}
