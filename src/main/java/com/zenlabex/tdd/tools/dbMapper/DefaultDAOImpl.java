package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The DefaultDAOImpl is the default data access object (DAO) implementation
 * class.
 * Basically, it is a collection of useful methods for interacting with the
 * underlying database.
 */

public class DefaultDAOImpl implements DAOInterface
{
    /**
     * Mapper instance
     */
    protected DefaultMapper mapper = null;

    /**
     * Constructor.
     */
    public DefaultDAOImpl(DefaultMapper mapper)
    {
        // The mapper is kept as given; every method below dereferences it, so a null mapper fails
        // on first use rather than here.
        this.mapper = mapper;
    }

    /**
     * This helper method is used by createTree method.
     * First the Java instance passed is inserted into the database using a
     * SQL insert statement.
     * Then, it exercises a depth-first strategy to recursively insert all
     * related rows, down to the given level.
     * Remember that it is not that easy to do this given the fact that there
     * can be several types of references held by a Java object. You can have
     * a direct reference type, or an indirect reference type to a Java object.
     */
    private void _createRecursive( DBConnection conn, Object obj, int level )
    throws Exception
    {
        // Find the ORMap entry for the matching class.
        ORMapEntry mapEntry = mapper.findMapEntry( obj );

        // Without a map entry there is no table to insert into, so the whole tree insert stops
        // here; rows already inserted earlier in the recursion stay on the connection.
        if( mapEntry == null )
            throw new Exception( "No matching OR map entry found for class=" +
                obj.getClass() );

        // The parent row is written before any child, so children whose foreign keys refer to it
        // are inserted after it exists.
        UtilitySQL.insert( conn, obj, mapEntry );

        // Do not decrement the level yet.
        Logger.debug( DBModule.logCategory, "Level = " + (level) );

        // Now, the actual object is inserted. What remains is to recursively
        // insert the children recursively.
        --level;

        // If we have already reached depth = 0, then return.
        if( level < 0 )
            return;

        // Otherwise, process each complex field of this instance, similar to
        // what is done in the findRecursive method.

        int i;
        Object fieldObj;
        // Only complex fields lead to further rows; basic fields were already written by the
        // insert above.
        ORFieldInfo[] arrFields = mapEntry.getAllComplexFields();
        ORFieldInfo curField;

        // Every child receives the same already decremented level, so siblings are all inserted to
        // the same remaining depth. Example: createTree with depth 1 inserts the object and its
        // direct children, then each child call sees level 0 and returns after its own insert.
        for( i = 0; i < arrFields.length; ++i )
        {
            curField = arrFields[i];

            // Invoke the get method on the instance.
            fieldObj = curField.getGetMethod().invoke( obj, (Object[])null );

            // A null reference means there is no related row, so nothing is inserted for that
            // field.
            if( fieldObj == null )
                continue;

            // A multiple entry field may hold a Collection, an Enumeration or an array; any other
            // container type is rejected below.
            if( curField.isMultipleEntryType() )
            {
                if( fieldObj instanceof Collection )
                {
                    Iterator iterator = ((Collection)fieldObj).iterator();
                    while( iterator.hasNext() )
                        _createRecursive( conn, iterator.next(), level );
                }
                else if( fieldObj instanceof Enumeration )
                {
                    // An Enumeration can only be walked once, so after this call the field's
                    // Enumeration is exhausted for the caller.
                    Enumeration e = (Enumeration)fieldObj;

                    while( e.hasMoreElements() )
                        _createRecursive( conn, e.nextElement(), level );
                }
                else if( fieldObj.getClass().isArray() )
                {
                    int j, arraySize = Array.getLength( fieldObj );
                    Object arrayObj;

                    for( j = 0; j < arraySize; ++j )
                    {
                        // Null array elements are passed on as they are; the recursive call then
                        // fails looking up their map entry.
                        arrayObj = Array.get( fieldObj, j );
                        _createRecursive( conn, arrayObj, level );
                    }
                }
                else
                {
                    // The exception is thrown after earlier fields may already have been inserted,
                    // leaving a partial tree.
                    throw new Exception( "Invalid container class type : " +
                      fieldObj.getClass() );
                }
            }
            else
                _createRecursive( conn, fieldObj, level );
        }
    }

    /**
     * Finds a Java object which satisfies the passed primary key value.
     *
     * @return an Object if primary key is found, otherwise, a null is returned.
     */
    private Object _findObject( DBConnection conn, Object pkObj, Class forClass,
      ORMapEntry mapEntry )
    throws Exception
    {
        Object findObj = null;

        // If this class has user-defined primary keys, then simply call the
        // UtilitySQL's findByPrimaryKey method.
        if( mapEntry.isUserDefinedPK() )
        {
            // With a user defined key, pkObj is handed straight to the primary key lookup.
            findObj = UtilitySQL.findByPrimaryKey( conn, pkObj, forClass, mapEntry );
        }
        else
        {
            // Retrieve the key field from the mapEntry object. Only the first
            // key field is used.
            ORFieldInfo[] arrFields = mapEntry.getKeyFields();

            // Use the findByAttributes with this primary key field as the search
            // key.
            HashMap attrValMap = new HashMap(1);
            // Only the first key field is used, so a composite generated key is matched on its
            // first column alone; an empty key field array throws here.
            attrValMap.put( arrFields[0].getName(), pkObj );

            // The last argument false asks for mapped objects rather than primary key objects,
            // matching the true passed by the primary key finders.
            Collection coll = UtilitySQL.findByAttributes( conn, attrValMap,
                forClass, mapEntry, false );

            // If zero or one objects found, then everything is fine!
            // Otherwise, display a warning in the log.

            if( ! coll.isEmpty() )
            {
                int collSize = coll.size();
                // More than one match means the key is not unique; the first returned object is
                // kept, and which one that is depends on the collection order.
                if( collSize > 1 )
                {
                    Logger.warn( DBModule.logCategory,
                        "_findObject returned " + collSize + " rows.");
                }

                findObj = coll.iterator().next();
            }
        }

        // Null is returned when nothing matched.
        return findObj;
    }

    /**
     * This method is the helper method invoked by findByPrimaryKey method to
     * recursively process all related rows containing a foreign key
     * relationship with this object.
     * This method is dependent on the findBy<attr, val> methods available
     * with the implementation for this interface.
     * The current implementation only handles depth first search. That is,
     * it is depth-first. This is the easiest one as well.
     */
    private void _findRecursive( DBConnection conn, Object fromObj,
      ORMapEntry mapEntry, int level ) throws Exception
    {
        // Level counts the levels still to load below fromObj; the object itself is already loaded
        // by the caller.
        ORFieldInfo[] arrFields;
        // Do not decrement the level yet.
        Logger.debug( DBModule.logCategory, "Level = " + (level) );

        // Now, process all relationship fields that point to other tables
        // for the object just returned.
        --level;

        // Check if the level dropped below 0. In such a case, simply return
        // from the method.
        if( level < 0 )
            return;

        // Each complex field is filled in by a query on the foreign table built from the relation
        // pairs of that field.
        int i;
        ORFieldInfo curField;
        Collection foreignKeyRelations = null;
        Class foreignClass = null;
        ORFieldInfo myField;
        String foreignField;
        Object fieldValue, fieldObj;
        ORMapEntry foreignMapEntry;
        String myFieldName;
        Collection coll;
        HashMap attrValMap;
        Iterator iter;
        // One reusable parameter array for the setter calls; it holds a single element because
        // every setter takes one argument.
        Object [] arrParams = new Object[1];
        Map.Entry mapEntryObj;

        arrFields = mapEntry.getAllComplexFields();

        for( i = 0; i < arrFields.length; ++i )
        {
            // Obtain the collection of foreign key relations.
            curField = arrFields[i];

            // Both entry kinds supply the relation map and the class of the related rows.
            if( curField.isSingleEntryType() )
            {
                ORFieldInfo.SingleEntryTypeInfo seType =
                  curField.getSingleEntryTypeInfo();

                foreignKeyRelations = seType.getRelations();
                foreignClass = seType.getFieldClass();
            }
            else
            {
                ORFieldInfo.MultipleEntryTypeInfo meType =
                    curField.getMultipleEntryTypeInfo();

                foreignKeyRelations = meType.getRelations();
                foreignClass = meType.getEntryClass();
            }

            // A field with no relations cannot be queried, so it keeps its current value and its
            // setter is not called.
            if( (foreignKeyRelations == null) || (foreignKeyRelations.size() <= 0) )
                continue;

            foreignMapEntry = mapper.findMapEntry( foreignClass );

            if( foreignMapEntry == null )
                throw new Exception( "No matching OR map entry found for class=" +
                    foreignClass );

            iter = foreignKeyRelations.iterator();

            // The map is built fresh per field so that search keys of one field never leak into
            // the query of the next.
            attrValMap = new HashMap(1);
            while( iter.hasNext() )
            {
                // Each relation pairs a field of this class with a column of the foreign class;
                // all pairs are combined into one search. Example: a relation id to ownerId looks
                // up foreign rows whose ownerId equals this object's id.
                mapEntryObj = (Map.Entry)iter.next();

                // Obtain the fieldName of the current class for whom the
                // findByAttributes methods needs to be called.
                myFieldName = (String)mapEntryObj.getKey();

                // Find the field info for this field name.
                myField = mapEntry.getField( myFieldName );

                // Now, invoke the get method on this field.
                fieldValue = myField.getGetMethod().invoke( fromObj,
                    (Object[])null );

                // Obtain the foreignField name from the passed map entry object.
                foreignField = (String)mapEntryObj.getValue();

                // The value of this field must be used by the findByAttributes
                // method of the UtilitySQL class for performing the select
                // operation.

                // Insert foreignField and fieldValue into the attrValMap.
                attrValMap.put( foreignField, fieldValue );
            }

            // Now, call the regular findByAttributes method of the UtilitySQL
            // class.
            coll = UtilitySQL.findByAttributes( conn, attrValMap,
                foreignClass, foreignMapEntry, false );

            // At this point, the value of the field is obtained. We are also
            // certain that the type of myField is either an array/Vector or
            // an object of the foreignClass.

            fieldObj = null;

            if( curField.isSingleEntryType() )
            {
                // No rows leaves fieldObj null, and the setter below then clears the field.
                if( (coll != null) && (coll.size() > 0) )
                {
                    if( coll.size() > 1 )
                    {
                        Logger.warn( DBModule.logCategory,
                                     "findByAttributes for a single entry type relation, returned " +
                                     "more than one (=" + coll.size() + ") value. attrValMap=" + attrValMap +
                                     " childClass=" + foreignClass );
                    }
                    // Several rows for a single entry field keep only the first, after the warning
                    // above.
                    fieldObj = coll.toArray()[0];
                    // The child is loaded to its own depth before being set, so the whole subtree
                    // is complete when the parent field is assigned.
                    _findRecursive( conn, fieldObj, foreignMapEntry, level );
                }
            }
            else
            {
                if( (coll != null) && (coll.size() > 0) )
                {
                    iter = coll.iterator();

                    while( iter.hasNext() )
                    {
                        Object obj = iter.next();

                        // Null entries in the result are skipped for recursion but still copied
                        // into the container below.
                        if( obj != null )
                            _findRecursive( conn, obj, foreignMapEntry, level );
                    }

                    // The declared container class decides the shape of the value set on the
                    // field.
                    Class fieldType = curField.getMultipleEntryTypeInfo().getContainerClass();

                    // A Collection container class must be instantiable with a no argument
                    // constructor; interfaces or abstract classes fail in newInstance.
                    if ( Collection.class.isAssignableFrom( fieldType ) )
                    {
                        // fieldType instanceof Collection
                        fieldObj = fieldType.newInstance();
                        ((Collection)fieldObj).addAll( coll );
                    }
                    else {
                        // fieldType is not instanceof a Collection - then presumably an array.
                        // Zero is passed as the array length so toArray allocates a new array of
                        // the foreign class sized to the result.
                        fieldObj = coll.toArray( (Object[]) Array.newInstance( foreignClass, 0 ) );
                    }
                }
            }

            // Now that everything is prepared, set the value of the derived
            // object into the field using the set method of the field.
            arrParams[0] = fieldObj;
            // The setter is called for every field that had relations, even when no rows were
            // found, so an existing value is replaced with null.
            curField.getSetMethod().invoke( fromObj, arrParams );
        }
    }

    /**
     * This method inserts the passed object in the given JDBC connection.
     * The decision as to which row is persisted, is usually made by O/R
     * mapper.
     */
    public void create( DBConnection conn, Object obj ) throws Exception
        {
            // No null check here: an object without a map entry is passed on to the insert as
            // null.
            ORMapEntry mapEntry = mapper.findMapEntry( obj );

            UtilitySQL.insert( conn, obj, mapEntry );
        }

    /**
     * This method inserts the passed Java object and all its linked Java
     * objects recursively in the given JDBC connection.
     */
    public void createTree( DBConnection conn, Object obj, int depth )
        throws Exception
    {
        // Depth 0 inserts only the given object; each extra level adds one layer of related
        // objects.
        _createRecursive( conn, obj, depth );
    }

    /**
     * This method removes the passed object from the given JDBC connection.
     * The decision as to which row is deleted, is usually made by O/R
     * mapper. For this method, the passed object must already exist.
     *
     * @returns true if a row is deleted successfully, false otherwise.
     */
    public boolean delete( DBConnection conn, Object obj ) throws Exception
    {
        // Deletes by the object itself, the false flag meaning it is not a primary key object.
        ORMapEntry mapEntry = mapper.findMapEntry( obj );

        int rowsDeleted = UtilitySQL.delete( conn, obj, mapEntry, false );

        // Zero rows and more than one row are both logged, but only zero yields false.
        if( rowsDeleted != 1 )
        {
            Logger.warn( DBModule.logCategory,
                "Query deleted " + rowsDeleted + " rows." );
        }

        // We assume that the case where rowsDeleted > 1 is improbable.
        // So, no special care.

        return( rowsDeleted > 0 );
    }

    /**
     * Deletes all objects of the passed class type from the given JDBC
     * connection.
     *
     * @returns The number of rows deleted from the connection.
     */
    public int deleteAll( DBConnection conn, Class forClass ) throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );

        // A null attribute map means no condition, so every row of the mapped table is removed.
        return UtilitySQL.deleteByAttributes( conn, null, mapEntry );
    }

    /**
     * Deletes all objects from the given JDBC connection that matches the
     * value of the attrValMap.
     *
     * @returns The number of rows deleted from the connection.
     */
    public int deleteByAttributes( DBConnection conn,
      HashMap attrValMap, Class forClass) throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );
        return UtilitySQL.deleteByAttributes( conn, attrValMap, mapEntry );
    }

    /**
     * This method removes the passed object identified by the primary key
     * from the given JDBC connection.
     * The decision as to which row is deleted, is usually made by O/R
     * mapper. For this method, the passed object must already exist.
     *
     * @returns true if a row is deleted successfully, false otherwise.
     */
    public boolean deleteByPrimaryKey( DBConnection conn, Object obj,
      Class forClass ) throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );

        // If this class has user-defined primary key, then simply call the
        // UtilitySQL class's delete method.
        int rowsDeleted = 0;
        // With a user defined key, obj is treated as the primary key object, as the true flag
        // indicates.
        if( mapEntry.isUserDefinedPK() )
        {
            rowsDeleted = UtilitySQL.delete( conn, obj, mapEntry, true );
        }
        else
        {
            // Retrieve the key field from the mapEntry object. Only the
            // first key field is used.
            ORFieldInfo[] arrFields = mapEntry.getKeyFields();

            // Use the deleteByAttributes with this primary key field as the search
            // key.
            HashMap attrValMap = new HashMap(1);
            // As in the lookup, only the first generated key field is matched, with obj as its
            // value.
            attrValMap.put( arrFields[0].getName(), obj );

            rowsDeleted = UtilitySQL.deleteByAttributes(
                conn, attrValMap, mapEntry );
        }

        if( rowsDeleted != 1 )
        {
            Logger.warn( DBModule.logCategory,
                "Query deleted " + rowsDeleted + " rows." );
        }

        // We assume that the case where rowsDeleted > 1 is improbable.
        // So, no special care.

        return( rowsDeleted > 0 );
    }

    /**
     * This returns a collection of all objects in the database of a given
     * type.
     */
    public Collection findAll( DBConnection conn, Class forClass )
        throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );
        // The table name is inserted unquoted into the statement, so it must be a valid SQL name.
        return UtilitySQL.findByQuery( conn,
            new StringBuffer( "SELECT * FROM " ).append( mapEntry.getTableName()).toString(),
            forClass, mapEntry, false );
    }

    /**
     * This returns a collection of primary keys for all objects in the
     * database of a given type.
     */
    public Collection findAllPrimaryKeys( DBConnection conn, Class forClass )
        throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );
        // The key class is loaded by name on every call; a missing class throws
        // ClassNotFoundException.
        Class pkClass = Class.forName( mapEntry.getPKClassName() );
        return UtilitySQL.findAllPrimaryKeys( conn, pkClass, mapEntry );
    }

    /**
     * This finds all the rows whose value match the attributes specified in
     * the input Map parameter. The key of each entry represents the
     * attributeName, whereas the value represents the attribute's value.
     * As can be seen, this method becomes handy to specify many search
     * attributes for a class type. The equality between attributes is
     * assumed to use the AND as the conjuctive operator.
     * This would assumed by the current implementation of this method, although
     * another implementation might assume something else. You can always
     * directly specify the query string then.
     *
     * @param conn connection object
     * @param attrValMap Map.
     * @return a collection of all objects that matched the search criteria.
     */
    public Collection findByAttributes( DBConnection conn,
      HashMap attrValMap, Class forClass)
    throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );

        return UtilitySQL.findByAttributes( conn, attrValMap, forClass,
            mapEntry, false );
    }

    /**
     * Finds the Java instance that satisfies the passed primary key value
     * and this primary key value must satisfy the following two conditions.
     *
     * 1. The value of the given primary key is unique with respect to a
     *    particular Java class type.
     * 2. The primary key value is not a composite key. If the primary key
     *    is a composite key, then this method will not perform in the
     *    desired fashion.
     *
     * @return an Object if found, null otherwise.
     */
    public Object findByPrimaryKey( DBConnection conn, Object pkObj,
      Class forClass) throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );
        return _findObject( conn, pkObj, forClass, mapEntry );
    }

    /** Convenience method that is same as the above except it does a recursive
     *  find to the depth specified
     */
    public Object findByPrimaryKey( DBConnection conn, Object pkObj,
     Class forClass, int maxlevels ) throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );
        Object obj = _findObject(conn, pkObj, forClass, mapEntry);

        // A depth of 0 or less skips related rows; a missing object is returned as null with no
        // further queries.
        if ((obj != null) && (maxlevels > 0))
          _findRecursive( conn, obj, mapEntry, maxlevels);

       return obj;
    }

    /**
     * This method retrieves the results of the passed query in the form of
     * Java objects associated with the class type.
     *
     * @param conn connection object
     * @param queryStr SQL query
     * @param forClass class of objects to be found.
     * @return a Collection containing the result of the query, if any.
     */
    public Collection findByQuery( DBConnection conn, String queryStr,
      Class forClass) throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );

        return UtilitySQL.findByQuery( conn, queryStr, forClass,
            mapEntry, false );
    }

    /**
     * This finds all primary key objects whose value match the attributes
     * specified in the input Map parameter. The key of each entry represents
     * the attributeName, whereas the value represents the attribute's value.
     * As can be seen, this method becomes handy to specify many search
     * attributes for a class type. The equality between attributes is
     * assumed to use the AND as the conjuctive operator.
     * This would be assumed by the current implementation of this method,
     * although another implementation might assume something else. You can
     * always directly specify the query string then.
     *
     * @param conn connection object
     * @param attrValMap a Map of attributes and values to search for.
     * @param forClass the class of objects to find.
     * @return a Collection of all rows that matched the search criteria.
     */
    public Collection findPrimaryKeysByAttributes( DBConnection conn,
      HashMap attrValMap, Class forClass) throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );
        Class pkClass = Class.forName( mapEntry.getPKClassName() );

        // The true flag returns primary key objects of pkClass instead of mapped objects.
        return UtilitySQL.findByAttributes( conn, attrValMap,
            pkClass, mapEntry, true );
    }

    /**
     * This method retrieves the results of the passed query in the form of
     * primary key Java objects associated with the class type.
     *
     * @param conn connection object
     * @param queryStr SQL query
     * @param forClass the class of objects to find.
     * @return a Collection containing the primary keys found, if any.
     */
    public Collection findPrimaryKeysByQuery( DBConnection conn,
      String queryStr, Class forClass) throws Exception
    {
        ORMapEntry mapEntry = mapper.findMapEntry( forClass );
        Class pkClass = Class.forName( mapEntry.getPKClassName() );

        return UtilitySQL.findByQuery( conn, queryStr, pkClass, mapEntry, true );
    }

    /**
     * Accessor method to return the mapper associated with this DAO
     * implementation class. You should only use this for convenience.
     */
    public DefaultMapper getMapper()
        {
            return mapper;
        }

    /**
     * Returns a string representation of this object.
     */
    public String toString()
        {
            StringBuffer strBuf = new StringBuffer( "DefaultDAOImpl: \n" );
            // A null mapper makes this throw.
            strBuf.append( "{ mapper=" ).append( mapper.toString() );
            strBuf.append( "\n}\n" );

            return strBuf.toString();
        }

    /**
     * This method updates the values of the passed object in the given JDBC
     * connection.
     * The decision as to which row is updated, is usually made by O/R
     * mapper. Be careful using this method. This method should mainly be
     * used for loading the database.
     *
     * @return  true, if atleast one updated performed, false otherwise.
     */
    public boolean update( DBConnection conn, Object updObj ) throws Exception
        {
            ORMapEntry mapEntry = mapper.findMapEntry( updObj );
            int rowsUpdated = UtilitySQL.update( conn, updObj, mapEntry );

            if( rowsUpdated != 1 )
            {
                Logger.warn( DBModule.logCategory,
                    "Query updated " + rowsUpdated + " rows." );
            }

            // We assume that the case where rowsUpdated > 1 is improbable.
            // So, no special care.

            return( rowsUpdated > 0 );
        }

    /**
     * This method updates only the specified attributes with the values
     * contained in the given Map instance to the current Java instance
     * stored in the passed <code>forObj</code>.
     * The decision as to which row is updated, is usually made by O/R
     * mapper. Be careful using this method.
     *
     * @return  true, if atleast one updated performed, false otherwise.
     */
    public boolean update( DBConnection conn, Object forObj, HashMap attrMap,
      boolean setIntoField ) throws Exception
    {
        // Basic and nested fields go to a single SQL update; any other field is replaced by
        // deleting the old related rows and inserting the new ones.
        ORMapEntry mapEntry = mapper.findMapEntry( forObj );
        ArrayList multStepAttrUpdates = new ArrayList(1);
        Iterator iter = attrMap.entrySet().iterator();
        Map.Entry objEntry;

        // Move attributes that are neither basic nor nested types out of
        // attrMap; they are handled below as multistep updates.
        while( iter.hasNext() )
        {
            objEntry = (Map.Entry)iter.next();

            // An attribute name not known to the map entry gives a null field info and a
            // NullPointerException here.
            ORFieldInfo fieldInfo = mapEntry.getField( (String)objEntry.getKey() );
            if( fieldInfo.isBasicType() || fieldInfo.isNestedType() )
                continue;

            multStepAttrUpdates.add( objEntry );
            // Removing through the iterator is required; removing from attrMap directly during the
            // loop would throw ConcurrentModificationException. The caller's map is changed as a
            // result.
            iter.remove();
        }

        // Proceed with the update of basic types and nested object types.
        int rowsUpdated = 0;
        // An empty map skips the SQL update, so rowsUpdated stays 0 and the method returns false
        // even if related rows were replaced.
        if( attrMap.size() > 0 )
            rowsUpdated = UtilitySQL.update( conn, forObj, attrMap, mapEntry,
              setIntoField );

        // Process all multistep updates over here.
        Map.Entry mapEntryObj;
        String fieldName;
        ORFieldInfo fieldInfo;
        Object structFieldObj, newFieldObj, curFieldObj;
        ORMapEntry locMapEntry;

        int updatesMapSize = multStepAttrUpdates.size();
        if( updatesMapSize > 0 )
        {
            for( int i = 0; i < updatesMapSize; ++i )
            {
                structFieldObj = null;
                mapEntryObj = (Map.Entry)multStepAttrUpdates.get( i );
                fieldName = (String)mapEntryObj.getKey();

                fieldInfo = mapEntry.getField( fieldName );

                // Obtain the current object bound to this fieldInfo by means
                // of the get method.
                curFieldObj = fieldInfo.getGetMethod().invoke( forObj,
                  (Object[])null );

                // Obtain the structured instance that substitutes the current
                // object bound to this fieldInfo.
                newFieldObj = mapEntryObj.getValue();

                // If both are null, then do nothing.
                if( (curFieldObj == null) && (newFieldObj == null) )
                    continue;

                // The old related row is deleted before the new tree is inserted, so a new object
                // with the same key does not collide with the old row.
                if( ! fieldInfo.isMultipleEntryType() )
                {
                    // As both curFieldObj and newFieldObj cannot be null
                    // at this point, we can now obtain the ORMapEntry
                    // value of either of the fields.
                    if( newFieldObj != null )
                        structFieldObj = newFieldObj;
                    else
                        structFieldObj = curFieldObj;

                    // Now, find the ORMap entry for the matching class.
                    locMapEntry = mapper.findMapEntry( structFieldObj );

                    if( locMapEntry == null )
                        throw new Exception( "No matching OR map entry found for class=" +
                          structFieldObj.getClass() );

                    if( curFieldObj != null )
                        UtilitySQL.delete( conn, curFieldObj, locMapEntry, false );

                    if( newFieldObj != null )
                        _createRecursive( conn, newFieldObj, 10 );
                }
                else
                {
                    // The container type is taken from the new value, or
                    // from the current one if no new value is given.
                    Object containerObj = ( newFieldObj != null ) ? newFieldObj : curFieldObj;
                    Iterator curFieldIterator;
                    if( containerObj instanceof Collection )
                    {
                        if( curFieldObj != null )
                        {
                            locMapEntry = null;
                            curFieldIterator = ((Collection)curFieldObj).iterator();
                            while( curFieldIterator.hasNext() )
                            {
                                structFieldObj = curFieldIterator.next();
                                // The map entry is looked up once from the first element and
                                // reused for all further elements, so all elements must share one
                                // mapped class.
                                if( locMapEntry == null )
                                {
                                    locMapEntry = mapper.findMapEntry( structFieldObj );
                                    if( locMapEntry == null )
                                        throw new Exception( "No matching OR map entry found for class=" +
                                          structFieldObj.getClass() );
                                }

                                UtilitySQL.delete( conn, structFieldObj, locMapEntry,
                                  false );
                            }
                        }

                        if( newFieldObj != null )
                        {
                            locMapEntry = null;
                            curFieldIterator = ((Collection)newFieldObj).iterator();
                            while( curFieldIterator.hasNext() )
                            {
                                structFieldObj = curFieldIterator.next();
                                if( locMapEntry == null )
                                {
                                    locMapEntry = mapper.findMapEntry( structFieldObj );
                                    if( locMapEntry == null )
                                        throw new Exception( "No matching OR map entry found for class=" +
                                          structFieldObj.getClass() );
                                }

                                _createRecursive( conn, structFieldObj, 10 );
                            }
                        }
                    }
                    else if( containerObj instanceof Enumeration )
                    {
                        // We expect that both the entries are Enumeration
                        // objects if not null. It is not easy to obtain an
                        // iterator for an Enumeration object, easily.
                        // If newFieldObj is an enumeration, then curFieldObj
                        // better be an enumeration object.
                        structFieldObj = null;
                        // This cast fails with ClassCastException when the new value is an
                        // Enumeration but the current value is another container.
                        Enumeration curEnumObj = (Enumeration)curFieldObj;
                        // The deleted elements are kept, to be inserted again when the new value
                        // is this same, now exhausted, Enumeration.
                        Vector curElements = new Vector();

                        if( (curFieldObj != null) && (curEnumObj.hasMoreElements()) )
                        {
                            locMapEntry = null;

                            // First delete all the elements contained in this
                            // Enumeration object.
                            while( curEnumObj.hasMoreElements() )
                            {
                                structFieldObj = curEnumObj.nextElement();
                                curElements.add( structFieldObj );
                                if( locMapEntry == null )
                                {
                                    locMapEntry = mapper.findMapEntry( structFieldObj );
                                    if( locMapEntry == null )
                                        throw new Exception( "No matching OR map entry found for class=" +
                                          structFieldObj.getClass() );
                                }

                                UtilitySQL.delete( conn, structFieldObj, locMapEntry,
                                  false );
                            }
                        }

                        // Now, insert all the new entries.
                        Enumeration newEnumObj = ( newFieldObj == curFieldObj ) ?
                          curElements.elements() : (Enumeration)newFieldObj;
                        if( (newFieldObj != null) && (newEnumObj.hasMoreElements()) )
                        {
                            locMapEntry = null;

                            // Now, insert all the elements contained in this
                            // Enumeration object.
                            while( newEnumObj.hasMoreElements() )
                            {
                                structFieldObj = newEnumObj.nextElement();
                                if( locMapEntry == null )
                                {
                                    locMapEntry = mapper.findMapEntry( structFieldObj );
                                    if( locMapEntry == null )
                                        throw new Exception( "No matching OR map entry found for class=" +
                                          structFieldObj.getClass() );
                                }

                                _createRecursive( conn, structFieldObj, 10 );
                            }
                        }
                    }
                    else if ( containerObj.getClass().isArray() )
                    {
                        // A: Delete all elements that were previously
                        //    bound to fieldInfo contained within curFieldObj.
                        if( curFieldObj != null )
                        {
                            int j, arraySize = Array.getLength( curFieldObj );
                            if( arraySize > 0 )
                            {
                                for( j = 0; j < arraySize; ++j )
                                {
                                    // The map entry is reset for every element here, so each array
                                    // element is looked up on its own and elements may be of
                                    // different mapped classes.
                                    locMapEntry = null;
                                    structFieldObj = Array.get( curFieldObj, j );
                                    if( locMapEntry == null )
                                    {
                                        locMapEntry = mapper.findMapEntry( structFieldObj );
                                        if( locMapEntry == null )
                                            throw new Exception( "No matching OR map entry found for class=" +
                                              structFieldObj.getClass() );
                                    }

                                    UtilitySQL.delete( conn, structFieldObj, locMapEntry,
                                      false );
                                }
                            }
                        }

                        // B: Insert any new elements found in the newFieldObj
                        //    array.
                        if( newFieldObj != null )
                        {
                            int j, arraySize = Array.getLength( newFieldObj );

                            if( arraySize > 0 )
                            {
                                for( j = 0; j < arraySize; ++j )
                                {
                                    locMapEntry = null;
                                    structFieldObj = Array.get( newFieldObj, j );
                                    if( locMapEntry == null )
                                    {
                                        locMapEntry = mapper.findMapEntry( structFieldObj );
                                        if( locMapEntry == null )
                                        {
                                            throw new Exception( "No matching OR map entry found for class=" +
                                              structFieldObj.getClass() );
                                        }
                                    }

                                    _createRecursive( conn, structFieldObj, 10);
                                }
                            }
                        }
                    }
                    else
                        throw new Exception( "Invalid container class type : " +
                          containerObj.getClass() );
                }
            }
        }

        // We assume that the case where rowsUpdated > 1 is improbable.
        // So, no special care.
        Logger.info( DBModule.logCategory, "Query updated " + rowsUpdated + " rows." );
        // Only the basic field update counts; replaced related rows do not make the result true.
        return( rowsUpdated > 0 );
    }

    /**
     * This method updates the values of the passed object and all its linked
     * Java objects recursively in the given JDBC connection.
     * The decision as to which row is updated, is usually made by O/R
     * mapper.
     * Be careful using this method. This method should mainly be
     * used for loading the database.
     *
     * @return  true, if atleast one updated performed, false otherwise.
     */
    public boolean updateTree( DBConnection conn, Object updObj,
      int depth ) throws Exception
    {
        // Collect the values of all fields and let the update method handle
        // both the basic and the related fields.
        ORMapEntry mapEntry = mapper.findMapEntry( updObj );
        // All fields are collected, including null values, so every related field is rebuilt from
        // the object's current state.
        ORFieldInfo[] arrTDDFieldInfo = mapEntry.getAllFields();
        HashMap attrValMap = new HashMap();

        ORFieldInfo curTDDFieldInfo;
        Object curFieldValue;
        for( int j = 0; j < arrTDDFieldInfo.length; ++j )
        {
            // Collect all these field values in the attrValMap.
            curTDDFieldInfo = arrTDDFieldInfo[j];

            // A nested field has no getter of its own; its value is read down its getter chain.
            curFieldValue = curTDDFieldInfo.isNestedType() ?
              UtilitySQL.extractNestedAttribute( curTDDFieldInfo, updObj ) :
              curTDDFieldInfo.getGetMethod().invoke( updObj, (Object[])null );
            attrValMap.put( curTDDFieldInfo.getName(), curFieldValue );
        }

        // Currently depth is not used at all.
        return( update( conn, updObj, attrValMap, false) );
    }

}
