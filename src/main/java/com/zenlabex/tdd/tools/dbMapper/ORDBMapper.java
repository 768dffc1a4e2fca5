/*
 * Routes object persistence calls to the DAO held in each class's mapping entry, and decides per
 * call which database connection to use. Every operation first checks whether the calling thread
 * has an open transaction, meaning a connection bound to it in activeTransactionMap. If it does,
 * that connection is used and stays bound. If not, a connection is borrowed from the data source
 * and released in a finally block. beginTransaction binds a connection with auto-commit off, and
 * commitTransaction or rollbackTransaction unbind it, restore auto-commit and release it, so these
 * calls must be paired on the same thread.
 */
package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

class ORDBMapper implements DBInterface {
    /**
     * Source for borrowing and releasing connections; stays null after the no-argument constructor
     * until setDataSource is called.
     */
    private DataSource dataSource;
    /**
     * Looked up with a class, or with an object's runtime class, to get the entry whose DAO does
     * the work; callers treat a null result as an unmapped class.
     */
    private ORMappingInfo mappingInfo;
    /**
     * Keys are Thread objects and values are the DBConnection bound to that thread's transaction;
     * a key being present is the whole test for "in a transaction". The map is synchronized
     * because different threads begin and end transactions on the same mapper.
     */
    private Map activeTransactionMap;

    /**
     * Leaves the data source and mapping unset, so both setters must run before any operation; the
     * first lookup or borrow would otherwise dereference null.
     */
    ORDBMapper(){
        dataSource=null;
        mappingInfo=null;
        activeTransactionMap=Collections.synchronizedMap(new HashMap(1));
    }
    
    public ORDBMapper(DataSource dataSource,ORMappingInfo mappingInfo) {
        this.dataSource=dataSource;
        this.mappingInfo=mappingInfo;
        activeTransactionMap=Collections.synchronizedMap(new HashMap(1));
    }
    
    /**
     * With activeTransaction true this returns the thread's bound connection, which was not
     * borrowed here and must not be released by the caller. With false it borrows a fresh one, and
     * a null from the pool becomes an exception. Callers pass the flag they computed once and
     * reuse it for the release decision in their finally block.
     */
    private DBConnection _getConnection(boolean activeTransaction) throws Exception {
        DBConnection conn=null;
        if (activeTransaction) {
            Thread activeThread=Thread.currentThread();
            conn=(DBConnection)activeTransactionMap.get(activeThread); 
        }
        else {
            conn=dataSource.getConnection();
            if (conn == null)
                throw new Exception("No more connections available.");
        }
        return conn;
    }
    
    public void beginTransaction() throws Exception {
        // Nested transactions are not supported; a second begin on the same thread is rejected
        // rather than replacing the bound connection.
        if (isActiveTransaction())
            throw new Exception("Transaction is already active for thread " + Thread.currentThread());
        Thread activeThread=Thread.currentThread();
        DBConnection conn=dataSource.getConnection();
        if (conn == null)
            throw new Exception("No more connection avaialble.");
        // If auto-commit cannot be switched off, the connection is reset and returned to the pool
        // before rethrowing, so a failed begin neither leaks a connection nor leaves the thread
        // marked as in a transaction.
        try {
            conn.setAutoCommit(false);
        }
        catch (Exception ex) {
            try { conn.setAutoCommit(true); } catch (Exception ignored) { }
            dataSource.releaseConnection(conn);
            throw ex;
        }
        // Binding happens only after every step has succeeded, so isActiveTransaction turns true
        // only for a fully prepared connection.
        activeTransactionMap.put(activeThread, conn);
    }
    
    /**
     * The finally block unbinds and releases even when commit throws. After a failed commit the
     * thread therefore has no active transaction, and a following rollbackTransaction call throws.
     */
    public void commitTransaction() throws Exception {
        if (!isActiveTransaction())
            throw new Exception("No active transaction for thread " + Thread.currentThread());
        Thread activeThread=Thread.currentThread();
        DBConnection conn=(DBConnection)this.activeTransactionMap.get(activeThread);
        try {
            conn.commit();
        }
        finally {
            activeTransactionMap.remove(activeThread);
            try { conn.setAutoCommit(true); } catch (Exception ignored) { }
            dataSource.releaseConnection(conn);
        }
    }
    
    /**
     * Shows the pattern most operations here follow: find the mapping entry, fail if the class is
     * unmapped, pick the connection, delegate to the DAO, and release only a connection that was
     * borrowed. Inside a transaction the insert becomes part of the caller's transaction; outside
     * it, the insert runs in whatever auto-commit mode the pooled connection has.
     */
    public void create(Object objBean) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(objBean);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + objBean.getClass());
        // Captured once so that acquiring and releasing the connection follow the same decision.
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        try {
            DAOInterface dao=mapEntry.getDAO();
            dao.create(conn, objBean);
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
    }
    
    public void createTree(Object objBean) throws Exception {
        // Default depth of 10 is passed on to the DAO unchanged.
        createTree(objBean, 10);
    }

    /**
     * Inside a transaction the DAO writes the whole object tree into the caller's transaction and
     * nothing is committed here. Outside one, the tree is written in a local transaction:
     * auto-commit off, one commit at the end, and rollback on any failure, so the parts of the
     * tree either all persist or none do.
     */
    public void createTree(Object objBean, int depthLimit) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(objBean);
        DAOInterface dao=mapEntry.getDAO();
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        if (activeTransaction)
            dao.createTree(conn, objBean, depthLimit);
        else {
            try {
                conn.setAutoCommit(false);
                dao.createTree(conn, objBean, depthLimit);
                conn.commit();
            }
            catch (Exception ex) {
                // A rollback failure is swallowed so the exception from the write is the one the
                // caller sees.
                try { conn.rollback(); } catch (Exception ignored) { }
                throw ex;
            }
            finally {
                // Auto-commit is restored before release so the next borrower gets a connection in
                // its default mode; a failure to restore it neither skips the release nor hides the
                // original failure.
                try { conn.setAutoCommit(true); } catch (Exception ignored) { }
                dataSource.releaseConnection(conn);
            }
        } 
    }
    
    /**
     * Returns the DAO's boolean unchanged; its meaning for a missing row is defined by the DAO.
     */
    public boolean delete(Object objBean) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(objBean);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + objBean.getClass());
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        boolean result=false;
        try {
            DAOInterface dao=mapEntry.getDAO();
            result=dao.delete(conn, objBean);
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return result;
    }
    
    /**
     * The row count is logged only after the connection is released, and only on success, since an
     * exception from the DAO skips the log line.
     */
    public int deleteAll(Class entityClass) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(entityClass);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + entityClass);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        int nRows=0;
        try {
            DAOInterface dao=mapEntry.getDAO();
            nRows=dao.deleteAll(conn, entityClass);
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        Logger.debug(DBModule.logCategory, "Query deleted " + nRows + " rows.");
        return nRows;
    }  
    
    /**
     * A null attrValMap is passed to the DAO as a null map rather than rejected here.
     */
    public int deleteByAttributes(AttrValMap attrValMap, Class entityClass) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(entityClass);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + entityClass);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        int nRows=0;
        try {
            DAOInterface dao=mapEntry.getDAO();
            nRows=dao.deleteByAttributes(conn, attrValMap!=null ? attrValMap.getMap() : null, entityClass);
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        Logger.debug(DBModule.logCategory, "Query deleted " + nRows + " rows.");
        return nRows;
    }

    /**
     * The key class is checked before any connection is taken, so a mismatched key fails without
     * touching the pool.
     */
    public boolean deleteByPrimaryKey(Object primaryKey, Class entityClass) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(entityClass);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + entityClass);
        validatePrimaryKeyClass(mapEntry, primaryKey);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        boolean deleted=false;
        try {
            DAOInterface dao=mapEntry.getDAO();
            deleted=dao.deleteByPrimaryKey(conn, primaryKey, entityClass);
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return deleted;
    }
    
    /**
     * Outside a transaction the rows are copied into a disconnected CachedRowSet, and the
     * connection is released before it is returned, so another borrower of the connection cannot
     * close it. Inside a transaction the connection stays with the thread.
     */
    public ResultSet executeQuery(String sql) throws Exception {
        ResultSet resultSet=null;
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        try {
            // Inside a transaction the live ResultSet is returned directly, so closing it is left
            // to the caller.
            resultSet=conn.getStatement().executeQuery(sql);
            if (!activeTransaction) {
                // populate reads every row into memory, so the size of the result set decides the
                // memory cost; the original result set is closed once it has been copied.
                CachedRowSet rowSet=RowSetProvider.newFactory().createCachedRowSet();
                rowSet.populate(resultSet);
                resultSet.close();
                resultSet=rowSet;
            }
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return resultSet;
    }
    
    /**
     * Returns the JDBC update count. The connection's auto-commit mode is not changed here, so
     * outside a transaction the statement is committed or not according to the mode the pooled
     * connection already has.
     */
    public int executeUpdate(String sql) throws Exception {
        int nRows=0;
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        try {
            nRows=conn.getStatement().executeUpdate(sql);
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return nRows;
    }

    /**
     * The size is logged inside the try block, before the connection is released.
     */
    public Collection findAll(Class type) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(type);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + type);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        Collection collection=null;
        try {
            DAOInterface dao=mapEntry.getDAO();
            collection=dao.findAll(conn, type);
            Logger.debug(DBModule.logCategory, "findAll returned " + collection.size() + " rows.");
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return collection;
    }

    /**
     * Follows the same borrow, delegate and release steps as findAll, but asks the DAO only for
     * primary keys.
     */
    public Collection findAllPrimaryKeys(Class type) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(type);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + type);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        Collection collection=null;
        try {
            DAOInterface dao=mapEntry.getDAO();
            collection=dao.findAllPrimaryKeys(conn, type);
            Logger.debug(DBModule.logCategory, "findAllPrimaryKeys returned " + collection.size() + " rows.");
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return collection;
    }
    
    /**
     * attrValMap must be non-null here because getMap is called on it directly, unlike
     * deleteByAttributes, which passes null through.
     */
    public Collection findByAttributes(AttrValMap attrValMap, Class type) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(type);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + type);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        Collection collection=null;
        try {
            DAOInterface dao=mapEntry.getDAO();
            collection=dao.findByAttributes(conn, attrValMap.getMap(), type);
            Logger.debug(DBModule.logCategory, "findByAttributes query returned " + collection.size() + " rows.");
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return collection;
    }
    
    /**
     * The key class is validated before a connection is taken; what comes back when no row matches
     * is decided by the DAO.
     */
    public Object findByPrimaryKey(Object primaryKey, Class entityClass) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(entityClass);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + entityClass);
        validatePrimaryKeyClass(mapEntry, primaryKey);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        Object obj=null;
        try {
            DAOInterface dao=mapEntry.getDAO();
            obj=dao.findByPrimaryKey(conn, primaryKey, entityClass);
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return obj;
    }

    /**
     * Same as the two-argument version, but the depth limit is passed to the DAO to bound how far
     * related objects are loaded.
     */
    public Object findByPrimaryKey(Object primaryKey, Class entityClass, int depthLimit) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(entityClass);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + entityClass);
        validatePrimaryKeyClass(mapEntry, primaryKey);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        Object obj=null;
        try {
            DAOInterface dao=mapEntry.getDAO();
            obj=dao.findByPrimaryKey(conn, primaryKey, entityClass, depthLimit);
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return obj;
    }

    /**
     * The query string is handed to the DAO unchanged, together with the target type used to build
     * results.
     */
    public Collection findByQuery(String query, Class type) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(type);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + type);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        Collection collection=null;
        try {
            DAOInterface dao=mapEntry.getDAO();
            collection=dao.findByQuery(conn, query, type);
            Logger.debug(DBModule.logCategory, "findByQuery returned " + collection.size() + " rows.");
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return collection;
    }
    
    public ORMapEntry findMapEntry(Class type) {
        return mappingInfo.get(type);
    }

    public ORMapEntry findMapEntry(Object obj) {
        // Uses the runtime class, so a null obj throws before any lookup.
        return mappingInfo.get(obj.getClass());
    }
    
    /**
     * attrValMap must be non-null, since getMap is called on it directly.
     */
    public Collection findPrimaryKeysByAttributes(AttrValMap attrValMap, Class type) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(type);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + type);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        Collection collection=null;
        try {
            DAOInterface dao=mapEntry.getDAO();
            collection=dao.findPrimaryKeysByAttributes(conn, attrValMap.getMap(), type);
            Logger.debug(DBModule.logCategory, "findPrimaryKeysByAttributes query returned " + collection.size() + " rows.");
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return collection;
    }
    
    public Collection findPrimaryKeysByQuery(String query, Class type) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(type);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + type);
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        Collection collection=null;
        try {
            DAOInterface dao=mapEntry.getDAO();
            collection=dao.findPrimaryKeysByQuery(conn, query, type);
            // The log text reuses the findByQuery label, so log lines from these two methods look
            // the same.
            Logger.debug(DBModule.logCategory, "findByQuery returned " + collection.size() + " rows.");
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return collection;
    }
    
    /**
     * Returns null instead of throwing when the pool has no connection. Inside a transaction it
     * returns the bound connection, so callers should hand it back through releaseConnection,
     * which keeps it bound in that case.
     */
    public DBConnection getConnection() {
        DBConnection conn=null;
        try {
            conn=_getConnection(this.isActiveTransaction());
        }
        catch (Exception ignored) {
            conn=null;
        }
        return conn;
    }
    
    public DataSource getDataSource() {
        return dataSource;
    }
    
    public ORMappingInfo getORMappingInfo() {
        return mappingInfo;
    }
    
    public boolean isActiveTransaction() {
        Thread activeThread=Thread.currentThread();
        // True exactly when the current thread has a bound connection; other threads' transactions
        // do not count.
        return activeTransactionMap.get(activeThread) != null;
    }
    
    /**
     * Does nothing during a transaction, so a connection obtained through getConnection is not
     * returned to the pool while the thread's transaction still uses it.
     */
    public void releaseConnection(DBConnection conn) {
        if (!this.isActiveTransaction())
            dataSource.releaseConnection(conn);
    }
    
    /**
     * Mirrors commitTransaction: the thread is unbound and the connection restored and released
     * even when rollback throws.
     */
    public void rollbackTransaction() throws Exception {
        if (!isActiveTransaction())
            throw new Exception("No active transaction for thread " + Thread.currentThread());
        Thread activeThread=Thread.currentThread();
        DBConnection conn=(DBConnection)this.activeTransactionMap.get(activeThread);
        try {
            conn.rollback();
        }
        finally {
            activeTransactionMap.remove(activeThread);
            try { conn.setAutoCommit(true); } catch (Exception ignored) { }
            dataSource.releaseConnection(conn);
        }        
    }
    
    /**
     * Connections bound to open transactions are released at commit or rollback time to whichever
     * data source is set then.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource=dataSource;
    }
    
    /**
     * Takes effect for the next lookup; operations already in progress keep the entry they looked
     * up.
     */
    public void setORMappingInfo(ORMappingInfo mappingInfo) {
        this.mappingInfo=mappingInfo;
    }
    
    /**
     * Both the data source and the mapping must be set, since their toString is called without
     * null checks.
     */
    public String toString() {
        StringBuffer strb=new StringBuffer("ORDBMapper: \n");
        strb.append("{ dataSource=").append(this.dataSource.toString()).append("\n}\n");
        strb.append("{ O-R mapping=").append(this.mappingInfo.toString()).append("\n}\n");
        strb.append("{ active transactions=").append(this.activeTransactionMap.toString()).append("\n}\n");
        return strb.toString();
    }
    
    /**
     * Returns the DAO's result, which it reports as whether SQL was executed; the update joins the
     * thread's transaction if there is one.
     */
    public boolean update(Object objBean) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(objBean);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + objBean.getClass());
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        boolean sqlExecuted=false;
        try {
            DAOInterface dao=mapEntry.getDAO();
            sqlExecuted=dao.update(conn, objBean);
        }
        finally {
            if (!activeTransaction) dataSource.releaseConnection(conn);
        }
        return sqlExecuted;
    }
    
    public boolean update(Object objBean, AttrValMap attrValMap, boolean setIntoField) throws Exception {
        // attrValMap must be non-null; its map is unwrapped and the HashMap overload does the
        // work.
        return update(objBean, attrValMap.getMap(), setIntoField);
    }

    /**
     * Outside a transaction this wraps the DAO call in a local transaction, committing on success
     * and rolling back on failure, then restores auto-commit before release. Inside one, commit
     * and rollback are left to the caller. setIntoField is passed straight to the DAO.
     */
    public boolean update(Object objBean, HashMap attrMap, boolean setIntoField) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(objBean);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + objBean.getClass());
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        if (!activeTransaction) {
            try { conn.setAutoCommit(false); } catch (Exception ignored) {}
        }
        boolean sqlExecuted=false;
        try {
            DAOInterface dao=mapEntry.getDAO();
            sqlExecuted=dao.update(conn, objBean, attrMap, setIntoField);
            if (!activeTransaction) conn.commit();
        }
        catch (Exception ex) {
            if (!activeTransaction) {
                try { conn.rollback(); } catch (Exception ignored) {};
            }
            throw ex;
        }
        finally {
            if (!activeTransaction) {
                try { conn.setAutoCommit(true); } catch (Exception ignored) { }
                dataSource.releaseConnection(conn);
            }
        }
        return sqlExecuted;
    }

    public boolean updateTree(Object objBean) throws Exception {
        // Default depth of 10, the same as createTree.
        return updateTree(objBean, 10);    
    }

    /**
     * Transaction handling matches createTree, so outside a transaction the tree is committed as
     * one unit or rolled back as a whole. Unlike createTree, an unmapped class is reported with
     * its own exception here.
     */
    public boolean updateTree(Object objBean, int depthLimit) throws Exception {
        ORMapEntry mapEntry=this.findMapEntry(objBean);
        if (mapEntry == null)
            throw new Exception("No matching OR map entry found for class=" + objBean.getClass());
        DAOInterface dao=mapEntry.getDAO();
        boolean activeTransaction=this.isActiveTransaction();
        DBConnection conn=this._getConnection(activeTransaction);
        boolean sqlExecuted=false;
        if (activeTransaction)
            sqlExecuted=dao.updateTree(conn, objBean, depthLimit);
        else {
                try {
                    conn.setAutoCommit(false);
                    sqlExecuted=dao.updateTree(conn, objBean, depthLimit);
                    conn.commit();
                }
                catch (Exception ex) {
                    try { conn.rollback(); } catch (Exception ignored) { }
                    throw ex;
                }
                finally {
                    try { conn.setAutoCommit(true); } catch (Exception ignored) { }
                    dataSource.releaseConnection(conn);
                }
            } 
        return sqlExecuted;    
    }
    
    /**
     * Compares fully qualified class names as strings, so the match must be exact: a subclass of
     * the mapped key class is rejected too. For example, if the mapping names java.lang.Long and
     * the caller passes Integer 5, then "java.lang.Integer" differs from "java.lang.Long" and the
     * call throws. A null primaryKey throws on getClass.
     */
    public void validatePrimaryKeyClass(ORMapEntry mapEntry, Object primaryKey) throws Exception {
        String mapPKClassName=mapEntry.getPKClassName();
        String userPKClassName=primaryKey.getClass().getName();
        if (!mapPKClassName.equals(userPKClassName))
            throw new Exception("Primary key class mismatch. Class " + mapPKClassName + " " +
                                "specified in mapping file is different from user pk object " + primaryKey.getClass());
    }    
}
