package com.zenlabex.tdd.tools.dbMapper;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;

/** <br/>
 * The DBInterface interface specifies methods that DB API
 * exposes to the applications. Most of these methods are intended
 * to work based on the dbmapper XML configuration file.
 * The base on which the methods work is specified by providing
 * an additional input parameter "Class" that represents the class,
 * for which the operator works.<br/>
 * 
 */
public interface DBInterface extends DataSource {

	/**
	 * Starts new transaction<br/>
	 * 
	 */
	public void beginTransaction() throws Exception;
	/**
	 * Commits current transaction.<br/>
     * commits all changes to the database.<br/>
     * @throws Exception if SQLException occurs, while accessing the database<br/>
	 */
	public void commitTransaction() throws Exception;
	/**
	 * Insert the passed object into the database.
	 * 
	 * @param o
	 * @throws Exception on database errors<br/>
	 */
	public void create(Object o) throws Exception;

	/**
	 * Insert the passed object-tree into the database, starting from the given
	 * entry point.
	 * 
	 * @param o
	 * @param depth Number of levels in a tree.
	 * @throws Exception on database errors<br/>
	 */
	public void createTree(Object o, int depth) throws Exception;
	/**
	 * Insert the passed object into the database, starting from the given
	 * entry point.
	 * 
	 * @param o
	 * @throws Exception on database errors<br/>
	 */
	public void createTree(Object o) throws Exception;
	/**
	 * Delete objects from the database based on their primary key
	 * 
	 * @param o Object to be deleted
	 * 
	 * @throws Exception on database errors<br/>
	 */
	public boolean delete(Object o) throws Exception;
	
	/**<br/>
	 * Delete all objects of the given class from the database.
	 * 
	 * @param clazz Object class
	 * 
	 * @return The number of deleted objects
	 * @throws Exception on database errors
	 */
	public int deleteAll(Class clazz) throws Exception;
	/**
	 * Delete objects based on the a HashMap of attributes. Prefer deleteByPrimary key if possible. 
	 * The specified attributes must uniquely identify the primary
	 * key, all their parents' primary keys, and their heir
	 * dependents primary keys of the associated class.
	 *  
	 * @param map AttrValMap with attributes
	 * @param clazz Object class
	 * 
	 * @return The number of deleted objects
	 * @throws Exception on database errors
	 */
	public int deleteByAttributes(AttrValMap map, Class clazz) throws Exception;
	
	/**
	 * Delete objects based on the primary key
	 * 
	 * @param primaryKey The value of the primary key
	 * @param clazz Objects class
	 * 
	 * @return true if delete was successful
	 */
	public boolean deleteByPrimaryKey(Object primaryKey, Class clazz) throws Exception;
	
    /*
     * <br/>
     * execute SQL query.<br/>
     * @param sql SQL query to be executed<br/>
     * <br/>
     * @return <b>ResultSet</b> representing the result of the SQL<br/>
     * query execution.<br/>
     * @throws java.lang.Exception <br/>
     */
    ResultSet executeQuery(String sql) throws Exception;

    /*
     * <br/>
     * execute SQL update.<br/>
     * @param sql SQL query to be executed<br/>
     * <br/>
     * @return integer representing number of affected rows.<br/>
     * @throws java.lang.Exception<br/>
     */
    int executeUpdate(String sql) throws Exception;

	/**
	 * Find all objects, which correspond the passed class
	 * 
	 * @param clazz Objects Class
	 * 
	 * @return A collection of attributes of those objects.
	 * 
	 * @throws Exception on database errors
	 */
	public Collection findAll(Class clazz) throws Exception;
	/**
	 * Find all primary keys of object class.
	 * 
	 * @param clazz Objects Class
	 * @return The collection of the primary keys.
	 * @throws Exception on database errors
	 */
	 public Collection findAllPrimaryKeys(Class clazz) throws Exception;
	/**
	 * Find all objects based on a HashMap of attributes' value
	 *
	 * @param map AttrValMap of attributes
	 * @param clazz The objects class
	 * @return A collection of objects (only primary keys) that match all of the attributes in the HashMap
	 * @throws Exception on database errors. Not finding records should *NOT* result in an exception
	 */
	public Collection findByAttributes(AttrValMap map, Class clazz) throws Exception;
	/**
	 * Find one object based on its primary key
	 *
	 * @param primaryKey
	 * @param clazz The objects class
	 * @param deep Depth of the object three
	 * @return The desired object or Null if such object does not exists.
	 * @throws Exception on database errors. Not finding records should *NOT* result in an exception
	 */
	 public Object findByPrimaryKey(Object primaryKey, Class clazz, int deep) throws Exception;
	/**
	 * Find one object based on its primary key
	 *<br/>
	 * @param primaryKey
	 * @param clazz The objects class
	 * @return The desired object or Null if such object does not exists.
	 * @throws Exception on database errors. Not finding records should *NOT* result in an exception
	 */
	 public Object findByPrimaryKey(Object primaryKey, Class clazz) throws Exception;
	/*
     * <br/>
     * run <b>SELECT</b> statement.<br/>
     *  <br/>
     * @return collection of objects representing <br/>
     * result of running <b>SELECT</b> statement.<br/>
     * @param query query string<br/>
     * @param clazz Objects class<br/>
     * @throws java.lang.Exception<br/>
     */
    Collection findByQuery(String query, Class clazz) throws Exception;
	/*
     * <br/>
     * run <b>SELECT</b> statement.<br/>
     *  <br/>
     * @return collection of <b>Primary Keys</b> objects representing<br/>
     * result of running <b>SELECT</b> statement.<br/>
     * @param sql query string<br/>
     * @param clazz Objects class<br/>
     * @throws java.lang.Exception<br/>
     */
	 public Collection findPrimaryKeysByQuery(String sql, Class clazz) throws Exception;
	 
	 
	/**
	 * Find primary keys based on a HashMap of attributes' values
	 * @param map AttrValMap of attributes
	 * @param clazz The objects class
	 * @return A collection of objects (only primary keys) that match all of the attributes in the HashMap.
	 * @throws Exception on database errors. Not finding records should *NOT* result in an exception
	 */
	 public Collection findPrimaryKeysByAttributes(AttrValMap map, Class clazz) throws Exception;
	/**<br/>
     * returns true if transaction is active.<br/>
     *<br/>
     * @return boolean true if transaction is active<br/>
     * false otherwise.<br/>
     */
    boolean isActiveTransaction();
    
	/**
	 * Rollbacks current transaction.
     *<br/>
     * rollbacks all changes that were done in the transaction.<br/>
     * @throws Exception if SQLException occurs, while accessing the database<br/>
	 */
	public void rollbackTransaction() throws Exception;
	/**
	 * Saves an object into database. If the object is new then it will be inserted into database.
	 * Otherwise, if the object already exists, then it will be updated.
	 *<br/>         *<br/>         * @param o Object to update        *<br/>	 * @return false if there is no object with such primaryKey value to update
	 * @throws Exception
	 */
	 public boolean update(Object o) throws Exception;
	/*<br/>
     * update database objects using AttrValMap<br/>
     *<br/>
     * @param dbObject object with new values<br/>
     * @param criterion AttrValMap with criterion values<br/>
     * @param setIntoField also set the new values into the object's fields<br/>
     * @throws Exception<br/>
     */
    boolean update(Object dbObject,	AttrValMap criterion, boolean setIntoField) throws Exception;
	/**<br/>
     * update values for records in the database table.<br/>
     * this method is supposed to work based on the dbmapper XML<br/>
     * configuration file for this db interface.<br/>
     *<br/>
     * @param values Objects to update<br/>
     * @param criterion specifies what should be updated<br/>
     * with what value.<br/>
     * @param setIntoField also set the new values into the object's fields.<br/>
     * @return true if the object was found and updated, false otherwise<br/>
     * @throws Exception<br/>
     */public boolean update(Object values, HashMap criterion, boolean setIntoField) throws Exception;
	/**
	 * Saves an object into database along with its dependent objects.
	 *<br/>         *<br/>         * @param o The object to save        *<br/>	 * @return false if there is no object with such primaryKey value to update
	 * @throws Exception
	 */
	 public boolean updateTree(Object o, int deep) throws Exception;
	/**
	 * Saves an object into database along with its dependent objects.
	 *<br/>         *<br/>         * @param o The object to save        * <br/>
	 * @return false if there is no object with such primaryKey value to update
	 * @throws Exception
	 */
	public boolean updateTree(Object o) throws Exception;
}
