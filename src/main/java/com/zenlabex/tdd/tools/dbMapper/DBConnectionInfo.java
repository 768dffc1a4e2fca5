package com.zenlabex.tdd.tools.dbMapper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Hashtable;

/**
 * This class represents a DataBase connection information<br/>
 * about database connection<br/>
 */
public class DBConnectionInfo {	
	//database name, url, driver, username and password
	private String dbName = "";
	/**
	 * Fields default to empty strings instead of null, so getters return "" when nothing was set.
	 */
	private String driver = "";
	private String dbUrl = "";
	private String userName = "";
	private String password = "";	/*<br/>
	 * Creates an empty DBConnectionInfo.<br/>
	 */
	public DBConnectionInfo() {
		super();
	}	/*<br/>
	 * Loads connection info from the XML document at the given URL.<br/>
	 */
	public DBConnectionInfo(URL url) throws Exception {
	     // Fields are filled by the loader; any load failure propagates out of the constructor.
	     new XMLDBConnectionLoader().load(url, this);
	}	
	public String getDBName() {
		return dbName;
	}	/*<br/>
	 * Returns the dBUrl.<br/>
	 * @return String<br/>
	 */
	public String getDBUrl() {
		return dbUrl;
	}
	/*<br/>
	 * Returns JDBC driver.<br/>
	 * @return String representation of driver.<br/>
	 */
	public String getDriver() {
		return driver;
	}

	/*<br/>
	 * Returns password<br/>
	 */
	public String getPassword() {
		return password;
	}

	/*<br/>
	 * Returns userName.<br/>
	 */
	public String getUserName() {
		return userName;
	}
	/*<br/>
	 * Sets the dBName.<br/>
	 * @param dBName The dBName to set<br/>
	 */
	public void setDBName(String dBName) {
		this.dbName = dBName;
	}
	/*<br/>
	 * Sets the dBUrl.<br/>
	 * @param dBUrl The dBUrl to set<br/>
	 */
	public void setDBUrl(String dBUrl) {
		this.dbUrl = dBUrl;
	}

	/*<br/>
	 * sets JDBC driver.<br/>
	 * 
	 * @param driver Java database connection Driver<br/>
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/*<br/>
	 * sets password.<br/>
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/*<br/>
	 * sets userName<br/>
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String toString(){
		Class modelClass = this.getClass();
		Hashtable mapTable = new Hashtable();
		// Obtaining class fields
		Field[] modelFields = modelClass.getDeclaredFields();

		// Reflection reads every declared field; the password is masked, so toString output carries
		// no credentials.
		for (int i = 0; i < modelFields.length; i++){
			// skip fields that cannot be read
			try {
				StringBuffer sb = new StringBuffer();
				// Private fields of this class are readable from its own code, so the catch is not
				// expected to trigger here.
				sb.append(modelFields[i].getName().equals("password") ? "*****" : modelFields[i].get(this));
				sb.append("\n");
				mapTable.put(modelFields[i].getName(), sb.toString());
			} catch (IllegalAccessException e) {

			}
		}
		// The direct superclass is Object, whose superclass is null, so "super" is never added.
		if(modelClass.getSuperclass().getSuperclass() != null )
				mapTable.put("super", super.toString());
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(modelClass.getName());
		strbuf.append("\n");
		strbuf.append(mapTable);
		return strbuf.toString();
	}

}
