package com.zenlabex.tdd.tools.dbMapper;

import java.util.HashMap;

/*<br/>
 * This class implements a map for storing attribute-value pairs<br/>
 */
public class AttrValMap {
	/**
	 * Raw map from attribute name to value; primitives are stored boxed, so each typed getter must
	 * match the put overload used for that attribute.
	 */
	protected HashMap map;
	/**
	 * Returns a boolean.
	 */
	public boolean getBoolean(String attrName) {
		// Unboxes the stored value, so an absent attribute throws NullPointerException and a value
		// of another wrapper type throws ClassCastException, with no conversion between numeric
		// types.
		return ((Boolean) map.get(attrName)).booleanValue();
	}
	/**
	 * Returns a byte.
	 */
	public byte getByte(String attrName) {
		// Only a value stored as Byte passes this cast; for example, a value put as int 5 fails
		// here.
		return ((Byte) map.get(attrName)).byteValue();
	}
	/**
	 * Returns a char.
	 */
	public char getChar(String attrName) {
		return ((Character) map.get(attrName)).charValue();
	}
	/**
	 * Returns a double.
	 */
	public double getDouble(String attrName) {
		return ((Double) map.get(attrName)).doubleValue();
	}
	/**
	 * Returns a float.
	 */
	public float getFloat(String attrName) {
		return ((Float) map.get(attrName)).floatValue();
	}
	/**
	 * Returns a int.
	 */
	public int getInt(String attrName) {
		// A value put as a long or short is not an Integer and fails the cast.
		return ((Integer) map.get(attrName)).intValue();
	}
	
	/**
	 * Returns a long.
	 */
	public long getLong(String attrName) {
		return ((Long) map.get(attrName)).longValue();
	}
	
	/**
	 * Returns the map.
	 */
	HashMap getMap() {
		return map;
	}

	/**
	 * Returns the object associated with the given attribute name.
	 */
	public Object getObject(String attrName) {
		// Returns null both for an absent attribute and for one stored with a null value.
		return map.get(attrName);
	}
	/**
	 * Returns a short.
	 */
	public short getShort(String attrName) {
		return ((Short) map.get(attrName)).shortValue();
	}
	/**
	 * Returns a string.
	 */
	public String getString(String attrName) {
		// Returns null for an absent attribute instead of throwing, unlike the primitive getters.
		return (String) map.get(attrName);
	}
	public AttrValMap() {
		super();
		// Initial capacity 1; HashMap grows on demand, so this only sizes the empty map.
		map = new HashMap(1);
	}	/*<br/>
	 * Puts an attribute-value pair using a byte value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param b value of attribute<br/>
	 */
	public void put(String attrName, byte b) {
		map.put(attrName, new Byte(b));
	}
	/*<br/>
	 * Puts an attribute-value pair using a char value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param c value of attribute<br/>
	 */
	public void put(String attrName, char c) {
		map.put(attrName, new Character(c));
	}
	/*<br/>
	 * Puts an attribute-value pair using a double value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param d the double value of attribute 
	 */
	public void put(String attrName, double d) {
		map.put(attrName, new Double(d));
	}
	/*<br/>
	 * Puts an attribute-value pair using a float value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param f float value of attribute<br/>
	 */
	public void put(String attrName, float f) {
		map.put(attrName, new Float(f));
	}
	/*<br/>
	 * Puts an attribute-value pair using a int value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param i int value of attribute<br/>
	 */
	public void put(String attrName, int i) {
		map.put(attrName, new Integer(i));
	}
	/*<br/>
	 * Puts an attribute-value pair using a long value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param l long value of attribute<br/>
	 */
	public void put(String attrName, long l) {
		map.put(attrName, new Long(l));
	}	/*<br/>
	 * Puts an attribute-value pair using an object value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param o object value of attribute<br/>
	 */
	public void put(String attrName, Object o) {
		// Stores the reference as given; a later put with the same name replaces the earlier value
		// of any type.
		map.put(attrName, o);
	}
	/*<br/>
	 * Puts an attribute-value pair using a string value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param s string value of attribute<br/>
	 */
	public void put(String attrName, String s) {
		map.put(attrName, s);
	}	
	/*<br/>
	 * Puts an attribute-value pair using a short value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param s short value of attribute<br/>
	 */
	public void put(String attrName, short s) {
		map.put(attrName, new Short(s));
	}
	/*<br/>
	 * Puts an attribute-value pair using a boolean value into the map<br/>
	 * @param attrName name of attribute<br/>
	 * @param b bolean value of attribute<br/>
	 */
	public void put(String attrName, boolean b) {
		map.put(attrName, new Boolean(b));
	}
	/**
	 * Delete attribute from the map.
	 * Returns the removed object.
	 */
	public Object remove(String attrName) {
		// Returns null if the attribute was absent or was stored as null.
		return map.remove(attrName);
	}	/*<br/>
	 * Returns size of the map<br/>
	 */
	public int size() {
		return map.size();
	}	/*<br/>
	 * Overrides Object.toString() method<br/>
	 * @return string representation of object<br/>
	 */
	public String toString() {
		return map.toString();
	}
}
