/*
 * Builds and runs SQL for an object-relational mapping. Each operation takes table and column
 * names from an ORMapEntry, assembles a parameterised statement in a StringBuffer, binds values
 * taken from an object or an attribute map, and executes it through a DBConnection. Column lists
 * and parameter binding come from paired helpers that walk the fields in the same order, so the
 * nth column name lines up with the nth bound value. Reads go the other way: readObjects walks a
 * ResultSet and creates entity instances by reflection, filling them through setters or nested
 * getter chains. Statements made per call are closed here, while the insert statement is cached on
 * the connection and reused.
 */
package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**

 * It defines some utility methods for performing
 * the operations like INSERT, UPDATE,DELETE, in database.
 */


class UtilitySQL implements Constants
{
	/**
	 * All members are static, so outside code cannot create instances.
	 */
	private UtilitySQL(){}
	
	
	/**
	 * Used to delete some record from table.
	 */
	static int delete(DBConnection dbCon,Object objOrObjId,ORMapEntry ormap,boolean isKeyFields) throws Exception
	{
		ORFieldInfo[] primaryKeyFields	= ormap.getKeyFields();
		String tableName			= ormap.getTableName();
		PreparedStatement	pstmt	= null;
		int nOfRecordsEffected = 0;
		
		// Builds "DELETE FROM t WHERE k1=? AND k2=?": the helper writes each key column followed
		// by "=? AND " except the last one, and the trailing "=?" closes that last column.
		StringBuffer buf = new StringBuffer("DELETE FROM ");
			buf.append(tableName).append(" WHERE ");
				fillColumnNames(buf,primaryKeyFields,"=? AND " , true);
			buf.append("=?");

			String query = buf.toString();
			
		Logger.debug(DBModule.logCategory,"Delete Query : "+query);	
		pstmt = dbCon.makePreparedStatement(query);
		try {
			   // When isKeyFields is true, objOrObjId may be a separate key object whose class has
			   // getters with the mapped names; otherwise the entity's stored getters are used.
			   // Keys bind to parameters 1..n in key-field order.
			   fillPreparedStatement(pstmt,0,objOrObjId,primaryKeyFields,isKeyFields);
			   nOfRecordsEffected = pstmt.executeUpdate();
			} finally {
			   // Closed in finally so the statement is released even when binding or execution
			   // throws.
			   pstmt.close();
		}
	
		return nOfRecordsEffected;
		
	}

	/**
	 * Used to delete some record from table.
	 */
	static int deleteByAttributes(DBConnection dbCon,HashMap attributes,ORMapEntry ormap) throws Exception
	{
		String tableName		= ormap.getTableName();
		PreparedStatement pstmt	= null;
		int nOfRecordsEffected	= 0;
		String query			= null;
		
		
		StringBuffer buf = new StringBuffer("DELETE FROM ");
			buf.append(tableName);
			// With a null or empty map no WHERE clause is written, so the statement removes every
			// row of the table.
			if(attributes != null && attributes.size() > 0) {
			   buf.append(" WHERE ");
			   // Column names come from keySet() and the bound values from values(). On an
			   // unmodified HashMap both iterate in the same order, so the map must not change
			   // between these two calls.
			   fillColumnNames(buf,attributes,ormap,"=? AND " , true);
			   buf.append("=?");
			}

			   query = buf.toString();
			
		Logger.debug(DBModule.logCategory,"Delete Query : "+query);	
		pstmt = dbCon.makePreparedStatement(query);
		try {
			   fillPreparedStatement(pstmt,0,attributes);
			   nOfRecordsEffected = pstmt.executeUpdate();
			} finally {
			   pstmt.close();
		}
		
	
		return nOfRecordsEffected;
		
	}


	/**
	 * Follows the getter chain of the nested type's nodes to extract
	 * the attribute value from the given object.
	 */

	static Object extractNestedAttribute(ORFieldInfo oRFInfo,Object obj) throws Exception
	{
		Object			 attribute	= obj;	
		Iterator	iterator = oRFInfo.getNestedTypeInfo().getNodes().iterator();
		
		Method		getMethod	= null;

			// Each node's getter is called on the result of the previous one, so nodes getA then
			// getB read obj.getA().getB(). A null along the way ends the walk and null is
			// returned.
			while((attribute != null) && iterator.hasNext()) {
					getMethod = ((ORFieldInfo.NestedTypeInfo.Node)iterator.next()).getGetMethod();
					attribute = getMethod.invoke(attribute,null);
			}
	 
			return attribute;
	}


	/**
	 * Appends the mapped column for each attribute key. With isLast true the separator goes only
	 * between names; with false it also follows the last name, which the update methods then trim.
	 */
	private static void fillColumnNames(StringBuffer buf,HashMap attributes,ORMapEntry entry,String separator,boolean isLast)
	{
		Iterator iter = attributes.keySet().iterator();
		while(iter.hasNext())	{
			  buf.append(getColumnName(entry.getField((String)iter.next()))); 
			  if(isLast == false || iter.hasNext())	{
				 buf.append(separator);
			  }
		}
	}


	/**
	 * Same joining rule for an array of fields. For example, keys a and b with "=? AND " and true
	 * give "a=? AND b".
	 */
	private static void fillColumnNames(StringBuffer buf,ORFieldInfo [] orseInfo,String separator,boolean isLastName)
	{
		for(int i=0;i<orseInfo.length;i++) {
		    buf.append(getColumnName(orseInfo[i]));
		  	if(isLastName && i==orseInfo.length-1) continue;
		  	buf.append(separator);
			}
	}

	/**
	 * Repeats name N times with the same joining rule. Insert uses it for placeholders: N=3 gives
	 * "?, ?, ?", and N=0 writes nothing.
	 */
	private static void fillName(StringBuffer buf,int N,String name,String separator,boolean isLastName)
	{
		for(int i=0;i<N;i++) {
		    buf.append(name);
		  	if(isLastName && i==N-1) continue;
		  	buf.append(separator);
			}
	}


	/**
	 * Binds one value at the 1-based index counter and picks the JDBC setter from the value's
	 * runtime wrapper class. Null is bound through setString with null, and any other class raises
	 * an Exception naming it.
	 */
	private static void fillPreparedStatement(PreparedStatement pstmt,int counter,Object fieldVal) throws Exception
	{
		if(fieldVal == null) {
		    pstmt.setString(counter,null);
		} else if(fieldVal instanceof String || fieldVal instanceof Character) {
		   pstmt.setString(counter,(fieldVal != null) ? fieldVal.toString() : null);
		} else if(fieldVal instanceof Integer) {
			pstmt.setInt(counter,((Integer)fieldVal).intValue());
		} else if(fieldVal instanceof Double) {
			pstmt.setDouble(counter,((Double)fieldVal).doubleValue());
		}
		else if(fieldVal instanceof Boolean) {
		   pstmt.setBoolean(counter,((Boolean)fieldVal).booleanValue());
		} else if(fieldVal instanceof Short) {
		   pstmt.setShort(counter,((Short)fieldVal).shortValue());
		} else if(fieldVal instanceof Byte) {
		   pstmt.setByte(counter,((Byte)fieldVal).byteValue());
		} else if(fieldVal instanceof Long) {
		   pstmt.setLong(counter,((Long)fieldVal).longValue());
		} else if(fieldVal instanceof Float) {
		   pstmt.setFloat(counter,((Float)fieldVal).floatValue());
		} else {
		   throw new Exception("Can not save field of type "+fieldVal.getClass());
		}
	}

	/**
	 * Binds one parameter per field at indexes counter+1 through counter+length, so callers pass
	 * the number of parameters already bound as counter.
	 */
	private static void fillPreparedStatement(PreparedStatement pstmt,int counter,Object obj,ORFieldInfo [] orseInfo,boolean isKeyFields) throws Exception
	{
		int end			= counter + orseInfo.length;

		for(int i=counter,j=0;i<end;i++,j++)
		{
			ORFieldInfo orfi = orseInfo[j];
			
			Object fieldVal			= null;
			
			// For entity objects a basic field uses its stored getter and a nested field follows
			// its getter chain. A field that is neither stays null and is bound as null.
			if(isKeyFields == false) {
				if (orfi.isBasicType()) {
					fieldVal	= orfi.getGetMethod().invoke(obj,null);	
				} else if(orfi.isNestedType()){  
					fieldVal	= extractNestedAttribute(orfi,obj);
				}
			} else {	
			  // Key objects are read through a public no-argument getter looked up by name on the
			  // object's own class, so they need not be the mapped entity.
			  fieldVal = obj.getClass().getMethod(orfi.getGetMethodName()).invoke(obj,null);	
			}
			fillPreparedStatement(pstmt,i+1,fieldVal);
		}
	}


	/**
	 * Binds map values in iteration order, starting after counter; a null map binds nothing.
	 */
	private static void fillPreparedStatement(PreparedStatement pstmt,int counter,HashMap attributes) throws Exception
	{
		if(attributes == null) {
		   return;	
		}
	
		
		Iterator ivalues	= null;
		
		for(ivalues = attributes.values().iterator();ivalues.hasNext();) {
			// Pre-increment puts the first value at counter+1, since JDBC parameter indexes start
			// at 1.
			fillPreparedStatement(pstmt,++counter,ivalues.next());
		}
		
	}



	static Collection findAllPrimaryKeys(DBConnection dbCon,Class mainEntity,ORMapEntry ormap) throws Exception
	{			
		
			String tableName				= ormap.getTableName();
			ORFieldInfo[] primaryKeyFields  = ormap.getKeyFields();

			StringBuffer buf = new StringBuffer("SELECT ");

			
			// Selects only the key columns, so findByQuery with isPrimaryKey true turns each row
			// into a key value or a key object.
			fillColumnNames(buf,primaryKeyFields,", ",true);

			buf.append(" FROM ").append(tableName);

			String query = buf.toString();

			return findByQuery(dbCon,query,mainEntity,ormap,true);
			
	}
	
	static Collection findByAttributes(DBConnection dbCon,HashMap attributes,Class mainEntity,ORMapEntry ormap,boolean isPrimaryKey) throws Exception
	{		
		
			String  tableName				= ormap.getTableName();
			
			// Full-row reads fill every single-column field; key-only reads fill just the key
			// fields.
			ORFieldInfo[] otherFields		= ormap.getAllSingleColumnFields();
			ORFieldInfo[] primaryKeyFields	= null;
			
			PreparedStatement   pstmt		= null;
			String				query		= null;

			
			StringBuffer buf	= new StringBuffer("SELECT ");

				// isPrimaryKey chooses between SELECT * for whole entities and a key-column list
				// for keys only.
				if(isPrimaryKey == false) {
				   buf.append("*");
				} else {
				  primaryKeyFields		= ormap.getKeyFields();
				  fillColumnNames(buf,primaryKeyFields,", " ,true);
				}
								 
				buf.append(" FROM ").append(tableName);
			   
				buf.append(" WHERE ");
				// One condition per attribute, joined with AND and matched to values bound in the
				// map's iteration order.
				fillColumnNames(buf,attributes,ormap,"=? AND ",true);
				buf.append("=?");

				query = buf.toString();

			Logger.debug(DBModule.logCategory,"Select Query : "+query);	
			pstmt = dbCon.makePreparedStatement(query);
			
			ResultSet rset			= null;
			 
			try {
				 fillPreparedStatement(pstmt,0,attributes);	
				 rset	= pstmt.executeQuery();
				 // The field list passed to readObjects matches the selected columns, so each
				 // column read by name is present in the result set.
				 return readObjects(rset,mainEntity,!isPrimaryKey ? otherFields:primaryKeyFields,ormap,isPrimaryKey);
			} finally {
				 pstmt.close();
			}

			
			
	}



	static Object findByPrimaryKey(DBConnection dbCon,Object keys, Class mainEntity,ORMapEntry ormap) throws Exception
	{
			String tableName			= ormap.getTableName();
			
			ORFieldInfo[] primaryKeyFields	= ormap.getKeyFields();
			ORFieldInfo[] otherFields		= ormap.getAllSingleColumnFields();			
			
			Object   object					= null;
	

			StringBuffer buf = new StringBuffer("SELECT ");
			buf.append("*");
			buf.append(" FROM ").append(tableName);
			buf.append(" WHERE ");
				fillColumnNames(buf,primaryKeyFields,"=? AND ",true);
			buf.append("=?");
			
			String query = buf.toString();
			PreparedStatement pstmt = null;
			Logger.debug(DBModule.logCategory,"Select Query : "+query);	
			pstmt = dbCon.makePreparedStatement(query);
			
			
			ResultSet rset			= null;
			 
			try {
				 // keys is read through getters looked up by name, so it may be a key object or an
				 // entity carrying the key values.
				 fillPreparedStatement(pstmt,0,keys,primaryKeyFields,true);
				 rset	= pstmt.executeQuery();
				 
				 Collection objects = readObjects(rset,mainEntity,otherFields,ormap,false);

				 // Only the first row is kept; with no matching row the method returns null.
				 if(objects.isEmpty() == false) {
				    object = objects.iterator().next();
				 }

				 } finally {
					pstmt.close();
			 }
			 
		return object;
	}

	
	static Collection findByQuery(DBConnection dbCon,String query,Class mainEntity,ORMapEntry ormap,boolean isPrimaryKey) throws Exception
	{			
		Logger.debug(DBModule.logCategory,"User defined Query : "+query);	
		// The caller's query must return the columns of the chosen field list, because values are
		// read back by column name.
		ORFieldInfo	[]	orseInfo = ( isPrimaryKey == false) ? ormap.getAllSingleColumnFields() : ormap.getKeyFields();
		return readObjects(dbCon.getStatement().executeQuery(query),mainEntity,orseInfo,ormap,isPrimaryKey);
	}
		
	
		/**
		 * Takes the column name from the basic or the nested type info, whichever the field has; a
		 * field with neither yields null.
		 */
		private static String getColumnName(ORFieldInfo orfi)
	{
		String colName = null;
		
		if(orfi.isBasicType()) {
			colName = orfi.getBasicTypeInfo().getColName();
		} else if(orfi.isNestedType()) {			
			colName = orfi.getNestedTypeInfo().getColName();
		}
					
		return colName;
	}

	
	
	static void insert(DBConnection dbCon,Object obj,ORMapEntry entry)	throws Exception
	{
		String tableName					= entry.getTableName();
		
		ORFieldInfo[] allSingleColumnFields = entry.getAllSingleColumnFields();
			
		StringBuffer buf					= null;
		String query						= null;
		
		// Combining class and table gives each mapping its own reusable INSERT statement on this
		// connection.
		String cacheKey						= entry.getClassName()+ "_"+ tableName+"_create";
		
		PreparedStatement pstmt = dbCon.getPreparedStatement(cacheKey);
		
		// On first use the statement is built, registered with the connection and fetched back.
		// For example, fields a, b, c on table T give "INSERT INTO T(a, b, c) Values(?, ?, ?)".
		if(pstmt == null) {
		   buf = new StringBuffer("INSERT INTO ");
			buf.append(tableName).append("(");
			   fillColumnNames(buf,allSingleColumnFields,", " ,true);
			buf.append(") Values(");
				fillName(buf,allSingleColumnFields.length,"?",", " ,true);
			buf.append(")");
			
			query		= buf.toString();
			Logger.debug(DBModule.logCategory,"Insert Query : "+query);
		
			dbCon.addPreparedStatement(cacheKey,query);
		   pstmt = dbCon.getPreparedStatement(cacheKey);
		}
		// The cached statement is shared, so binding and executing are locked on it to keep one
		// thread's parameters from mixing with another's. It is left open because it stays in the
		// connection's cache.
		synchronized(pstmt){
			 fillPreparedStatement(pstmt,0,obj,allSingleColumnFields,false);
			 pstmt.executeUpdate();
		}
	}


		private static Object readObject(ResultSet rs,ORFieldInfo orfi) throws Exception
	{
		
		int		fieldType	= 0;
		String	fieldName	= null;
			
		if(orfi.isBasicType()){
			fieldType = orfi.getBasicTypeInfo().getType();
			fieldName = orfi.getBasicTypeInfo().getColName();
		} else if(orfi.isNestedType())	{ 
			fieldType = orfi.getNestedTypeInfo().getType();
			fieldName = orfi.getNestedTypeInfo().getColName();
		}
		
		// The type code from the field info picks the ResultSet getter and the wrapper returned;
		// for example, code 2 reads an int and returns an Integer. An unknown code raises an
		// Exception, and columns are read by name.
		switch(fieldType)
		{
			case 9 :
						return new Boolean(rs.getBoolean(fieldName));
			case 5	:
						return new Byte(rs.getByte(fieldName));
			case 4 :
						 return new Character(rs.getString(fieldName).charAt(0));
			case 8 :
						return new Double(rs.getDouble(fieldName));
			case 7 :
						return new Float(rs.getFloat(fieldName));
			case 2 :
						return new Integer(rs.getInt(fieldName));
			case 6 :
						return new Long(rs.getLong(fieldName));
			case 3 :
						return new Short(rs.getShort(fieldName));		
			case 1 :
						return rs.getString(fieldName);
			default :
						throw new Exception("Can not retrive field of type " + fieldType);
		}
		
	}

	private static Collection readObjects(ResultSet rs,Class mainEntity,ORFieldInfo [] orseInfo,ORMapEntry ormap,boolean isPrimaryKey) throws Exception
	{

			Object obj				= null;
			Collection result		= new ArrayList(1);
			Object arg[]			= new Object[1];
			ORFieldInfo orseinfo	= null;
			Class arguments			= null;

		try {
			
			 for(;rs.next();) {

				obj			= null; 

				// A new entity is built when whole rows are read or when the key is a user-defined
				// class; otherwise each row yields just the value of the first key column.
				if(isPrimaryKey == false || ormap.isUserDefinedPK()) {
					obj	= mainEntity.newInstance();

					for(int i = 0; i<orseInfo.length; i++)
					{
							orseinfo	= orseInfo[i];
							arg[0]		=  readObject(rs,orseinfo);
							// Whole rows are set through the stored setters or nested chains.
							if(isPrimaryKey == false) {
								if(orseinfo.isBasicType()){
									orseinfo.getSetMethod().invoke(obj,arg);	
								} else if(orseinfo.isNestedType()){
									setNestedAttribute(orseinfo,obj,arg[0]);
								}	
							} else {
								// Key objects are set through a setter found by name whose
								// parameter type is the basic field class, so this path needs each
								// key field to have basic type info.
								arguments = orseinfo.getBasicTypeInfo().getFieldClass();
								obj.getClass().getMethod(orseinfo.getSetMethodName(),arguments).invoke(obj,arg);
							}
					 }
				} else {
				   obj =  readObject(rs,orseInfo[0]);
				}
				result.add(obj); 
			 }
		} finally {
			 // The result set is closed in finally, even when building an object fails.
			 if(rs != null){
				  rs.close();
			 }
		}
		return result;
	}


	
	private static void setNestedAttribute(ORFieldInfo orse,Object target,Object value) throws Exception
	{

		Object attribute	= target;	
		Iterator iter		= orse.getNestedTypeInfo().getNodes().iterator();

		ORFieldInfo.NestedTypeInfo.Node		currentNode = null;
		Method		mthd		= null;
		
		// Getters of inner nodes move down the chain and the leaf node's setter receives value. If
		// an intermediate getter returns null the walk stops and nothing is set.
		for(;(attribute != null) && iter.hasNext();) {
			
				currentNode = (ORFieldInfo.NestedTypeInfo.Node)iter.next();
				if(currentNode.isLeafNode() == false) {
				   mthd			= currentNode.getGetMethod();
				   attribute	= mthd.invoke(attribute,null);
				} else { 
				   mthd = currentNode.getSetMethod();
				   mthd.invoke(attribute,value);
				}
		}
		 
	}


	
	static int update(DBConnection dbCon,Object objOrObjId,ORMapEntry ormap) throws Exception
	{
		String tableName					= ormap.getTableName();
		ORFieldInfo[] primaryKeyFields		= ormap.getKeyFields();
		
		ORFieldInfo[] otherFields			= ormap.getNonKeySingleColumnFields();
		
		PreparedStatement pstmt				= null;
		int  nOfRecordsEffected				= 0;
		
		StringBuffer buf = new StringBuffer("UPDATE ");
		buf.append(tableName).append(" SET ");
			// Every non-key column gets "=?,", including the last, and the trailing comma is then
			// deleted, so columns a and b give "a=?,b=?".
			fillColumnNames(buf,otherFields,"=?," ,false); 
			buf.deleteCharAt(buf.length() - 1);
			buf.append(" WHERE ");
			fillColumnNames(buf,primaryKeyFields,"=? AND " ,true);
		buf.append("=?");
		
		String query = buf.toString();

		Logger.debug(DBModule.logCategory,"Update Query : "+query);			
		pstmt = dbCon.makePreparedStatement(query);
		
		try {
			// Non-key values take parameters 1..n and the keys start after them; three non-key
			// fields put two keys at 4 and 5. Both reads use the entity's own getters.
			fillPreparedStatement(pstmt,0,objOrObjId,otherFields,false);
			fillPreparedStatement(pstmt,otherFields.length,objOrObjId,primaryKeyFields,false);
			nOfRecordsEffected = pstmt.executeUpdate(); 
		} finally {
			 pstmt.close();
		}	

		return nOfRecordsEffected;

		
	}

	static int update(DBConnection dbCon,Object objOrObjId,HashMap attributes,ORMapEntry ormap,boolean setIntoField) throws Exception
	{

		String tableName					= ormap.getTableName();
		ORFieldInfo[] primaryKeyFields		= ormap.getKeyFields();
				
		PreparedStatement pstmt				= null;
		int  nOfRecordsEffected				= 0;
		
		StringBuffer buf = new StringBuffer("UPDATE ");
		buf.append(tableName).append(" SET ");
			fillColumnNames(buf,attributes,ormap,"=?," ,false); 
			buf.deleteCharAt(buf.length() - 1);
			buf.append(" WHERE ");
			fillColumnNames(buf,primaryKeyFields,"=? AND " ,true);
		buf.append("=?");
		
		String query = buf.toString();

		Logger.debug(DBModule.logCategory,"Update Query : "+query);			
		pstmt = dbCon.makePreparedStatement(query);
		
		try {
			// Attribute values fill the SET parameters first, in map order. The keys from
			// objOrObjId follow at size+1 onward and are read as an entity, not as a key object.
			fillPreparedStatement(pstmt,0,attributes);
			fillPreparedStatement(pstmt,attributes.size(),objOrObjId,primaryKeyFields,false);
			nOfRecordsEffected = pstmt.executeUpdate(); 
		} finally {
			 pstmt.close();
		}	
		// After the row is written, each new value is copied into objOrObjId through its setter or
		// nested chain so the object matches the row. If the update throws, the object is left
		// unchanged.
		if(setIntoField == true) {
		  Iterator iter		= attributes.entrySet().iterator();
		  Method	method	= null;
		  ORFieldInfo orse	= null;
		  Object arguments[] = new Object[1];
		  
		  for(Map.Entry me = null;iter.hasNext();) {
			 me = (Map.Entry)iter.next(); 
			 orse = ormap.getField(((String)me.getKey()));
			 if(orse.isNestedType() == false)  {
				method = orse.getSetMethod();
				arguments[0] = me.getValue();
				method.invoke(objOrObjId,arguments);
			 } else {
			 	setNestedAttribute(orse,objOrObjId,me.getValue());
			 }
		  }
		} //end if
	return nOfRecordsEffected;
	}

}
