/*
 * Database connection that a Pool can hand out and take back. It starts available; Pool.getItem
 * marks it as in use and releaseItem marks it as available again. Pool.clean calls destroy, which
 * passes straight to the connection class. toString adds the availability flag after the parent's
 * text.
 */
package com.zenlabex.tdd.tools.dbMapper;

import java.sql.SQLException;

class PoolableDBConnection extends DBConnectionImpl implements Poolable{
	private boolean isAvailable = true;

    //PoolableDBConnection constructor for no user name and no password
	PoolableDBConnection(String dbUrl) throws SQLException {
		super(dbUrl);
	}

    //PoolableDBConnection constructor for getting connection
	PoolableDBConnection(String dbUrl, String dbUserName, String password)
        throws SQLException {
			super(dbUrl, dbUserName, password);
	}

	/**
	 * Destroys the underlying connection.
	 */
	public void destroy() {
		super.destroy();
	}

	public boolean isAvailable(){
		return isAvailable;
	}

	public void setAvailable(boolean isAvailable){
		this.isAvailable = isAvailable;
	}
	
	public String toString(){
		String s = super.toString();
		StringBuffer sbuff = new StringBuffer(s);
		sbuff.append("Is Available :")
			 .append(this.isAvailable())
			 .append("\n");
		return sbuff.toString();
	}
}
