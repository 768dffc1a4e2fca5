package com.zenlabex.tdd.tools.dbMapper;

import java.util.Collection;
import java.util.HashMap;

/**
 * Persistence operations that take an explicit connection, so the caller controls transaction
 * scope and connection release.
 */
public interface DAOInterface {
	/**
	 * Inserts new object into the database.<br/>
	 * @param conn a database connection<br/>
	 * @param o the object to save<br/>
	 * @throws Exception on database errors<br/>
	 */
	public void create(DBConnection conn, Object o) throws Exception;
	/**<br/>
	 * Inserts new object into the database along with its dependent objects.<br/>
	 * @param conn a database connection<br/>
	 * @param o the object to save<br/>
	 * @param depth if > 0, all related objects will be stored<br/>
	 * @throws Exception on database errors<br/>
	 */ 
	public void createTree(DBConnection conn, Object o, int depth) throws Exception;
	/**<br/>
	 * Deletes object from database.<br/>
	 * @param conn a database connection<br/>
	 * @param o the object to delete<br/>
	 * @return true if the object was found and deleted from database, false othrewise<br/>
	 * @throws Exception on database errors<br/>
	 */
	public boolean delete(DBConnection conn, Object o) throws Exception; 
	/**<br/>
	 * Deletes all objects of the provided class.<br/>
	 * @param conn a database connection<br/>
	 * @param clazz the class of objects to be deleted<br/>
	 * @return the number of deleted objects<br/>
	 * @throws Exception on database errors<br/>
	 */
	public int deleteAll(DBConnection conn, Class clazz) throws Exception;  
	/**
	 * Delete objects based on a HashMap of attributes' value. 
	 * Prefer deleteByPrimarykey if possible.
	 * The specified attributes must uniquely identify the primary
	 * key, all their parents' primary keys, and their heir
	 * dependents primary keys of the associated class.
	 *  
	 * @param conn A database connection
	 * @param map A HashMap of attr val pairs.
	 *        Attribute with a null value is <br/>
	 * 		  not considered in the query.<br/>
	 * @param clazz The objects class
	 * @throws Exception on database errors<br/>
	 */
	public int deleteByAttributes(DBConnection conn, HashMap map, Class clazz) throws Exception;   
	/**
	 * Delete object based on the primary key value.
	 * 
	 * @param conn Database connection
	 * @param primaryKey The value of the primary key
	 * @param clazz The class of the object
	 * @throws Exception on database errors
	 */
	public boolean deleteByPrimaryKey(DBConnection conn, Object primaryKey, Class clazz) throws Exception;
	/**
	 *  Returns all objects from database.
	 *  Returns empty collection if no such records are found.
	 *  
	 * @param conn Database connection
	 * @param clazz The class of the object
	 * @return A collection of objects with objects only defined
	 *  	   for their primary keys.
	 * @throws Exception on database errors
	 */
	public Collection findAll(DBConnection conn, Class clazz) throws Exception;
	/**
	 * Returns primary keys of all objects from database.
	 * Returns empty collection if no such records are found.
	 * 
	 * @param conn Database connection
	 * @param clazz The class of the objects
	 * @return  Collection of primary keys
	 * @throws Exception on database errors
	 */
	 public Collection findAllPrimaryKeys(DBConnection conn, Class clazz) throws Exception;
	/**
	 * Find all objects based on a HashMap of attributes' values
	 *
	 * @param conn A database connection
	 * @param map A HashMap of attr val pairs.
	 * 		  Attribute with a null value is <br/>
	 * 		  not considered in the query.<br/>
	 * @param clazz The objects class
	 * @return A collection of objects (only primary keys) that match all of the attributes in the HashMap.<br/>
	 * @throws Exception on database errors. Not finding records should *NOT* result in an exception<br/>
	 */
	 public Collection findByAttributes(DBConnection conn, HashMap map, Class clazz) throws Exception;
	/**
	 * Find one object based on its primary key
	 *
	 * @param conn A database connection
	 * @param primaryKey The object's primary key
	 * @param clazz The objects class
	 * @return The desired object or Null if such object does not exists.
	 * @throws Exception on database errors. Not finding records should *NOT* result in an exception
	 */
	 public Object findByPrimaryKey(DBConnection conn,  Object primaryKey, Class clazz) throws Exception;
	/**
	 * Find one object based on its primary key
	 *
	 * @param conn A database connection
	 * @param primaryKey The objects primary key
	 * @param clazz The objects class
	 * @param depth tree depth
	 * @return The desired object or Null if such object does not exists.
	 * @throws Exception on database errors. Not finding records should *NOT* result in an exception
	 */
	 public Object findByPrimaryKey(DBConnection conn, Object primaryKey, Class clazz, int depth) throws Exception;
	/*<br/>
	 * Execute  SQL query<br/>
	 * @param conn database connection<br/>
	 * @param queryString query string<br/>
	 * @param clazz The objects class<br/>
	 * @return collection of found objects<br/>
	 * @throws java.lang.Exception<br/>
	 */
	public Collection findByQuery(DBConnection conn, String queryString, Class clazz) throws Exception;
	/**
	 * Find primary keys based on a HashMap of attributes' values
	 *
	 * @param conn A database connection
	 * @param map A HashMap of attr val pairs
	 * @param clazz The objects class
	 * @return A collection of primary keys of the matching objects
	 * @throws Exception on database errors
	 */
	public Collection findPrimaryKeysByAttributes(DBConnection conn, HashMap map, Class clazz) throws Exception;
	/*<br/>
	 * Execute SQL query and return primary keys<br/>
	 * @param conn database connection<br/>
	 * @param queryString query string<br/>
	 * @param clazz The objects class<br/>
	 * @return collection of primary keys<br/>
	 * @throws java.lang.Exception<br/>
	 */
	public Collection findPrimaryKeysByQuery(DBConnection conn, String queryString, Class clazz) throws Exception;

	/**<br/>
	 *	 Saves an object into database.<br/>
	 * @param conn a database connection<br/>
	 * @param o object to be saved<br/>
	 * @return true if the object was found and updated, false otherwise<br/>
	 * @throws Exception on database errors or integrity constraint violation<br/>
	 */
	public boolean update(DBConnection conn, Object o) throws Exception;
	/*<br/>
	 * Update objects based on HashMap of attr val pairs<br/>
	 * @param conn database connection<br/>
	 * @param values values to be updated<br/>
	 * @param criterion criterion HashMap of conditions for values<br/>
	 * @param setIntoField also set the new values into the object's fields<br/>
	 * @return return true if the object was found and updated, false otherwise<br/>
	 * @throws Exception<br/>
	 */
	public boolean update(DBConnection conn, Object values, HashMap criterion, boolean setIntoField) throws Exception;
	/*<br/>
	 *  Saves an object into database along with its dependent objects.<br/>
	 * @param conn a database connection<br/>
	 * @param o the object to save<br/>
	 * @param depth if > 0, all related objects will be stored 
	 * <br/>
	 * @return true if the object was found and updated, false otherwise<br/>
	 * @throws Exception on database errors<br/>
	 */public boolean updateTree(DBConnection conn, Object o, int depth) throws Exception;


	

}
