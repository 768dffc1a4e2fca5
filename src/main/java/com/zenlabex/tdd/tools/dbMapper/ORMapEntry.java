/*
 * Holds how one Java class maps to a database table: class name, table name, optional primary key
 * class, the DAO, and its fields split into single-column and complex groups. setFields builds the
 * field arrays, and it must run before the field getters, getKeyFields, getPKClassName, toString
 * or validate, because those read the arrays without null checks. The key fields and an implicit
 * pk class name are derived on first use from the single-column fields and cached until setFields
 * runs again. validate checks the mapping against live JDBC metadata, logging each table column
 * and failing when the table is missing or a mapped column is not found.
 */
package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/** DB mapping information for Java class */

public class ORMapEntry {
	private String className = null;

	private String tableName = null;

	private String pkClassName = null;

	private boolean isUserDefinedPK = false;

	private ORFieldInfo[] singleColumnFields = null;

	private ORFieldInfo[] complexFields = null;

	private ORFieldInfo[] keys = null;

	private DAOInterface dao = null;

	/**
	 * Converts the name to the case the database uses for stored unquoted names, so the metadata
	 * lookups in validate can find it; a database that stores mixed case gets the string back
	 * unchanged. If the metadata query throws, the error is logged and the original string is
	 * returned.
	 */
	String convertCase(String str, DatabaseMetaData metaData){
		String ret = str;
		try {
			if (metaData.storesLowerCaseIdentifiers()) {
				ret = str.toLowerCase();
			} else if (metaData.storesUpperCaseIdentifiers()) {
				ret = str.toUpperCase();
			}
		}
		catch(Exception e) {
			Logger.error("Error. Details : ", e);
		}
		return ret;
	}

	ORFieldInfo[] getAllComplexFields() {
		return complexFields;
	}

	/**
	 * Single-column fields come first, then complex ones, each in the order setFields kept them;
	 * for example, 3 single and 2 complex fields give a 5-element array with the complex fields at
	 * indexes 3 and 4. A new array is built on every call.
	 */
	public ORFieldInfo[] getAllFields() {
		ORFieldInfo[] all = new ORFieldInfo[singleColumnFields.length + complexFields.length];
		System.arraycopy(singleColumnFields, 0, all, 0, singleColumnFields.length);
		System.arraycopy(complexFields, 0, all, singleColumnFields.length, complexFields.length);
		return all;
	}

	ORFieldInfo[] getAllSingleColumnFields() {
		return singleColumnFields;
	}

	public String getClassName() {
		return className;
	}

	public DAOInterface getDAO() {
		return dao;
	}

	/**
	 * Searches by exact name, single-column fields first, and returns the first match; null when
	 * no field has that name.
	 */
	public ORFieldInfo getField(String fieldName) {
		for(int i = 0; i < singleColumnFields.length; i++) {
			if (singleColumnFields[i].getName().equals(fieldName))
				return singleColumnFields[i];
		}
		for(int i = 0; i < complexFields.length; i++) {
			if (complexFields[i].getName().equals(fieldName))
				return complexFields[i];
		}
		return null;
	}

	/**
	 * Only single-column fields are checked for the key flag. The result is cached in keys, and an
	 * empty array is cached when no field is a key, so later calls skip the scan.
	 */
	public ORFieldInfo[] getKeyFields() {
		if (keys == null) {
			ArrayList pks = new ArrayList(1);
			for(int i = 0; i < singleColumnFields.length; i++) {
				if (singleColumnFields[i].isKey())
					pks.add(singleColumnFields[i]);
			}
			keys = (ORFieldInfo[]) pks.toArray(new ORFieldInfo[0]);
			pks = null;
		}
		return keys;
	}

	ORFieldInfo[] getNonKeySingleColumnFields() {
		keys = getKeyFields();
		// The array is sized from the key count, so keys must match the current single-column
		// fields; with 5 single-column fields of which 2 are keys, the 3 slots are filled with the
		// non-key fields in their original order.
		ORFieldInfo[] nonkeys = new ORFieldInfo[singleColumnFields.length - keys.length];
		int j=0;
		for(int i = 0; i < singleColumnFields.length; i++) {
			if (singleColumnFields[i].isKey())
				continue;
			nonkeys[j++] = singleColumnFields[i];
		}
		return nonkeys;
	}

	/**
	 * With no name set through setPKClassName, the name is derived from the key field. There must
	 * be exactly one key field and it must be of basic type, and its wrapper class name is then
	 * cached; zero or several keys, or a non-basic key, throw.
	 */
	public String getPKClassName() throws Exception {
		if (pkClassName == null) {
			keys = getKeyFields();
			if (keys.length != 1)
				throw new Exception("Primary key class does not exist. Reason: Multiple key fields but no pk_class tag in mapping file.");
			if (!keys[0].isBasicType())
				throw new Exception("Only basic type is allowed for implicit primary key. Kay info : "+keys[0]);
			pkClassName = keys[0].getBasicTypeInfo().getFieldWrapperClass().getName();
		}
		return pkClassName;
	}

	public String getTableName() {
		return tableName;
	}

	public boolean isUserDefinedPK() {
		return isUserDefinedPK;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setDAO(DAOInterface dao) {
		this.dao = dao;
	}

	/**
	 * Basic and nested fields each map to one column; everything else counts as complex. Calling
	 * this again drops the cached keys and pk class name and clears the user-defined pk flag, so
	 * setPKClassName must be called again afterwards.
	 */
	public void setFields(ORFieldInfo[] fields) {
		// A non-null array means fields were set before, and only then is the derived state reset;
		// a pk class name set before the first setFields call is therefore kept.
		if (singleColumnFields != null) {
			keys = null;
			pkClassName = null;
			isUserDefinedPK = false;
		}
		ArrayList singlecols = new ArrayList(1);
		ArrayList complexfieldlist = new ArrayList(0);
		for(int i = 0; i < fields.length; i++) {
			if ((fields[i].isBasicType()) ||	(fields[i].isNestedType())) {
				singlecols.add(fields[i]);
			} else {
				complexfieldlist.add(fields[i]);
			}
		}
		singleColumnFields = (ORFieldInfo[]) singlecols.toArray(new ORFieldInfo[0]);
		singlecols = null;
		complexFields = (ORFieldInfo[]) complexfieldlist.toArray(new ORFieldInfo[0]);
		complexfieldlist = null;
	}

	/**
	 * Passing null clears the name but leaves isUserDefinedPK as it was, and getPKClassName then
	 * derives the name again from the key field.
	 */
	public void setPKClassName(String pkClassName) {
		this.pkClassName = pkClassName;
		if (this.pkClassName != null)
			isUserDefinedPK = true;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String toString() {
		StringBuffer strBuf = new StringBuffer(1024);
		strBuf.append(this.getClass().getName()).append(":\n");
		strBuf.append("{ className=").append(className).append("\n");
		strBuf.append(", tableName=").append(tableName).append("\n");
		// getPKClassName may throw, for instance when there are several keys. The exception is
		// swallowed so the dump still prints, leaving the pkClassName label without a value and
		// skipping the flag line. A successful call also caches the derived name.
		try {
			strBuf.append(", pkClassName=").append(getPKClassName()).append("\n");
			strBuf.append(", isUserDefinedPK=").append(isUserDefinedPK).append("\n");
		} catch (Exception e) {}
		// An entry loaded from a mapping file has no DAO until a mapping context sets one.
		strBuf.append(", dao=").append(dao == null ? null : dao.getClass()).append("\n");
		strBuf.append(", Fields size = ");
		strBuf.append(singleColumnFields.length + complexFields.length).append("\n");
		for(int i = 0; i < singleColumnFields.length; i++) {
			strBuf.append(",     SingleColumn Field[").append(i);
			strBuf.append("]=").append(singleColumnFields[i].toString()).append("\n");
		}
		for(int i = 0; i < complexFields.length; i++) {
			strBuf.append(",     Complex Field[").append(i);
			strBuf.append("]=").append(complexFields[i].toString()).append("\n");
		}
		strBuf.append("}\n");
		return strBuf.toString();
	}

	void validate(ORDBMapper dbMapper, DatabaseMetaData metaData) throws Exception {
		Logger.info("Validating mapping <" + getClassName()+">");
		Logger.debug("   mapping = " + this.toString());

		ResultSet res = null;
		// getTables matches the table name against the names as stored, so the name is converted
		// first.
		String dbTableName = convertCase(tableName, metaData);
		try{
			// The null catalog and schema do not narrow the search, and the table name acts as a
			// pattern, so only the first matching row is logged; columns 1 to 5 are TABLE_CAT,
			// TABLE_SCHEM, TABLE_NAME, TABLE_TYPE and REMARKS.
			res = metaData.getTables(null, null, dbTableName, null);
			if (!res.next())
				throw new Exception("Table <" + dbTableName + "> doesn't exist in database.");
			else{
				//One row fetched. Table exists.
				Logger.info("Table <" + dbTableName + "> description  (");
				Logger.info("    Catalog =" + res.getString(1)); 
				Logger.info("    Schema  =" + res.getString(2)); 
				Logger.info("    Name    =" + res.getString(3)); 
				Logger.info("    Type    =" + res.getString(4)); 
				Logger.info("    Remarks =" + res.getString(5)); 
				Logger.info(")");
			}
			 
		}
		finally{
			if (res != null)
				res.close();
			res = null;
		}
		
		
		ORFieldInfo[] allSingleColumnFields = getAllSingleColumnFields();
		HashMap hAllSingleColumns = new HashMap();
		try{
			//Load all single column entries in map object for quick validation.
			for(int i = 0; i < allSingleColumnFields.length; i++) {
				String colName = null;
				if (allSingleColumnFields[i].isBasicType())
					colName = allSingleColumnFields[i].getBasicTypeInfo().getColName();
				else
					colName = allSingleColumnFields[i].getNestedTypeInfo().getColName();
				// Columns are keyed in lower case so they compare equal to the lower-cased names
				// read from getColumns, whatever case the database stores; two fields mapped to
				// the same column leave only the later one in the map.
				hAllSingleColumns.put(colName.toLowerCase(), allSingleColumnFields[i]);
			}

			//Go through all column entries in the table, and try to find a java field mapped.
			res = metaData.getColumns(null,null,dbTableName,null);
			while(res.next()){
				String columnName = res.getString(4);
				columnName = columnName.toLowerCase();
				short dbDataType = res.getShort(5); //DATA_TYPE
				String typeName =  res.getString(6); //TYPE_NAME
				
				// Removing rather than reading leaves in the map only the fields whose column was
				// never seen, which the final check depends on; a column name seen a second time
				// finds nothing and is only warned about.
				ORFieldInfo jField = (ORFieldInfo) hAllSingleColumns.remove(columnName); //If not found, returns null
				
				//prepare Warning message. No field mapped to this column.
				if (jField == null){
					Logger.warn("Column <" + columnName + "> of table <" + dbTableName + "> is not mapped to any Java field/attribute.");
				}
				else {
					Logger.info("Column <" + columnName + "> of table <" + dbTableName + "> is mapped to Java field ("+jField.getName()+").");											
				}
				
				//Now provide other data for information.
				Logger.info("Other column <" + columnName + "> properties  (");
				Logger.info("    ColumnSize =" + res.getInt(7)); 
				Logger.info("    DecimalDigits =" + res.getInt(9)); 
				Logger.info("    Remarks =" + res.getString(12)); 
				Logger.info("    DefaultVal   =" + res.getString(13)); 
				Logger.info("    IsNullable    =" + res.getString(18)); 
				Logger.info(")");
				
				if (jField != null){
					String typeStr = null;
					int type = -1;
					if (jField.isBasicType()){
						typeStr = jField.getBasicTypeInfo().getTypeStr();
						type = jField.getBasicTypeInfo().getType();
					}
					else{
						typeStr = jField.getNestedTypeInfo().getTypeStr();
						type = jField.getNestedTypeInfo().getType();
					}
					Logger.info("Relational type= " + typeName + "["+ dbDataType + "]" + "      Java type= " +typeStr + "["+type+"]");						
				}

			}			
			// Every entry left had no matching column, so validation fails and lists those
			// lower-cased column names; extra table columns only produce warnings.
			if (hAllSingleColumns.size() > 0){
				throw new Exception("Fields <" + hAllSingleColumns.keySet().toString()+">  are not mapped to any database column.");
			}

		}
		finally{
			// res now holds the getColumns result, because the table lookup's result set was
			// already closed in the first finally block.
			if (res != null)
				res.close();
		}
	}	

}
