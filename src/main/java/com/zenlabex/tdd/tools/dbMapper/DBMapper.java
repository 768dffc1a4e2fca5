package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.io.File;

/**<br/>
 * Implements DBMapper singleton design pattern.<br/>
 */
public class DBMapper {
	private static DBMapper theInstance = null;
	private DBInterface dbInterface = null;

	/*
	 * Default constructor made private  so that to avoid its direct instantiation
	 * outside the class. Instance of the DBMapper can be obtained from getInstance
	 * static method.
	 * 
	 */
	private DBMapper(){
	}

	String getConfigFileName() {
		// Lookup order: the system property if it names a readable file, then dbmapper.xml in the
		// working directory, then the fixed path under EMSX_HOME.
		String fileName = System.getProperty("DBMAPPER_CONFIG_FILE");
		if (fileName != null){
			if ((new File(fileName)).canRead()){
				return fileName;
			}
		}
		// try to find default
		fileName = "dbmapper.xml";
		if ((new File(fileName)).canRead()){
			return fileName;
		}
		//can not find in the default location, try ems default location
		String emsxHome = System.getProperty("EMSX_HOME");
		// If EMSX_HOME is unset, this becomes the literal path "null/run/common/dbmapper.xml".
		fileName = emsxHome + "/run/common/dbmapper.xml";
		if ((new File(fileName)).canRead()){
			return fileName;
		}
		// Thrown when no candidate file can be read; getInstance catches and logs it.
		throw new RuntimeException("DBMapper: Can not locate db mapper configuration file.");
	}

	/*
	 * Returns the db interface. 
	 */
	public DBInterface getDBInterface(){
		// Null if initialization failed.
		return this.dbInterface;
	}

	/*
	 * Returns the DBMapper instance, creating it on first use.
	 */
	public static synchronized DBMapper getInstance() {
		// Synchronized, so only one instance is created even under concurrent first calls. An
		// instance whose init failed is replaced on the next call, which tries again.
		if (theInstance == null || theInstance.dbInterface == null) {
			theInstance = new DBMapper();
			try{
				// init db interface object
				theInstance.init();
			} catch (Exception e) {
				// A failed init is only logged; this call returns the instance with a null
				// DBInterface.
				Logger.error(DBModule.logCategory,"DBMapper initialization error. Details : ", e);
			}
		}
		return theInstance;
	}
	
	/*
	 * initialize db interface
	 */
	private void init()	throws Exception {
		// load the run time environment
		dbInterface = DBModule.init(getConfigFileName()).createDefaultMapper("default");
	}
}
