package com.zenlabex.tdd.tools.dbMapper;

/**
 * An item that can be kept in a Pool and marked as available or in use.
 */
interface Poolable {  
	/**
	 * Pool reads and sets this flag while holding its own lock.
	 */
	public boolean isAvailable();
	public void setAvailable(boolean isAvailable);
	public void destroy();
}
