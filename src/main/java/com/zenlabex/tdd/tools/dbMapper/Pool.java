package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

/**
 * Fixed-slot pool. Items are never removed, only marked available or in use, and every access is
 * synchronized.
 */
class Pool {
	/**
	 * How many items are in the pool.
	 */
	protected int elementCount = 0;

	/**
	 * An array of the items.
	 */
	protected Poolable elementData[];

	/**
	 * Current capacity of the pool.
	 */
	protected int capacity = 0;

	/**
	 * How much to increment capacity by each time the array is full.
	 * If not positive, the capacity is doubled instead.
	 */
	protected int capacityIncrement;

	/**
	 * Constructs a pool with a capacity of 4.
	 */
	Pool() {
		this(4);
	}

	/**
	 * Constructor sets the intial size of the pool.
	 */
	Pool(int size) {
		// Defaults to growing by 2 slots whenever the array is full.
		this(size, 2);
	}

	/**
	 * This is where the pool is initialized.
	 *
	 * @param size			Size of initial pool
	 * @param increment		Increment of the pool is exceeded.
	 */	
	Pool(int size, int increment) {
		capacity = size;
		elementData = new Poolable[size];
		capacityIncrement = increment;
	}

	/**
	 * Adds an object to the pool, growing the array when it is full.
	 */
	synchronized void addItem(Poolable data) {
		if (elementCount == capacity) {
			Logger.info(DBModule.logCategory, "[Pool] Increasing the pool array size.");
			Poolable newdata[];
			int newcap = 0;
			// For example, capacity 4 with increment 2 grows to 6; an increment of 0 doubles 4 to
			// 8.
			if (capacityIncrement > 0)
				newcap = capacity + capacityIncrement;
			else
				newcap = capacity * 2;

			newdata = new Poolable[newcap];
			for (int i = 0; i < capacity; i++) {
				newdata[i] = elementData[i];
			}
			capacity = newcap;
			elementData = newdata;
		}
		elementData[elementCount++] = data;
	}

	/**
	 * Destroys all items in the pool and resets it.
	 */
	synchronized void clean() {
		for (int i = 0; i < elementCount; i++) {
			try {
				// Failures are ignored so that every item still gets destroyed.
				elementData[i].destroy();
			} catch (Exception e) {}
		}
		elementCount = 0;
	}

	/**
	 * Returns an object if any are available,
	 * marking it as unavailable.  Otherwise
	 * returns null.
	 */
	synchronized Poolable getItem() {
		// Linear scan: the first available item in insertion order is handed out.
		for (int i = 0; i < elementCount; i++) {
			if (elementData[i].isAvailable()) {
				elementData[i].setAvailable(false);
				return elementData[i];
			}
		}
		return null;
	}

	/**
	 * Returns an object back into the pool.
	 */
	synchronized void releaseItem(Poolable data) {
		for (int i = 0; i < elementCount; i++) {
			// Matches by equals; an item that is not in the pool is silently ignored.
			if (elementData[i].equals(data)) {
				elementData[i].setAvailable(true);
				return;
			}
		}
	}

	/**
	 * Returns the number of objects in the pool collection.
	 */
	int size() {
		// Not synchronized, so the count may be stale under contention.
		return elementCount;
	}
	
	public String toString(){
		String s = "Pool Info:";
		s += "\nElementCount = " + elementCount + "\t Capacity = " + capacity + "\t CapacityIncrement = " + capacityIncrement;
		s += "\nElements:";
		for(int i=0; i< elementCount; i++){
			s += "\nIndex:" + i + "\t IsAvailable:" + elementData[i].isAvailable();
		}
		
		return s;
		
	}
}
