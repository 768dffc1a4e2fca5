package com.zenlabex.tdd.tools.dbMapper;

import com.zenlabex.tdd.tools.logger.Logger;

import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Properties;

import javax.naming.InitialContext;

/**
 * This implementation obtains JDBC connections from a javax.sql.DataSource
 * looked up through JNDI.
 */

public class JNDIDataSource implements DataSource
{
    /**
     * JNDI DataSource
     */
    javax.sql.DataSource ds = null;

    /**
     * Constructor specifying the JNDI name of the data source.
     */
    public JNDIDataSource( String dsName )
        throws Exception
    {
        InitialContext ictx = new InitialContext();
        // The looked up object must be a javax.sql.DataSource, otherwise a ClassCastException is
        // thrown.
        ds = (javax.sql.DataSource)ictx.lookup( dsName );
    }

    /**
     * Constructor specifying the JNDI properties file and name of the
     * data source.
     */
    public JNDIDataSource( String propsFileName, String dsName )
        throws Exception
    {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream( propsFileName );
        try
        {
            props.load( in );
        }
        finally
        {
            in.close();
        }
        InitialContext ictx = new InitialContext( props );
        ds = (javax.sql.DataSource)ictx.lookup( dsName );
    }

    /**
     * Constructor specifying the JNDI InitialContext object and name
     * of the data source.
     */
    public JNDIDataSource( InitialContext ictx, String dsName )
        throws Exception
    {
        ds = (javax.sql.DataSource)ictx.lookup( dsName );
    }

    /**
     * This method returns a connection object, or null if none could be
     * obtained.
     */
    public DBConnection getConnection()
    {
        DBConnectionImpl theConnection = null;
        Connection realConn = null;
        try
        {
            // Any failure is logged and turned into a null return, so callers must check the
            // result for null.
            realConn = ds.getConnection();

            if( realConn != null )
            {
                theConnection = new DBConnectionImpl( realConn );
            }
        }
        catch( Exception ex )
        {
            Logger.error( DBModule.logCategory, "DB connection error. Details: ", ex );
        }
        
        return theConnection;
    }

    /**
     * This method releases the passed connection by destroying it. This
     * method has the pre-condition that the passed connection must have been
     * obtained from this implementation object.
     */
    public void releaseConnection( DBConnection conn )
    {
        ((DBConnectionImpl)conn).destroy();
    }

    public String toString()
        {
            // Describes the wrapped data source via its own toString.
            return new StringBuffer( "JNDIDataSource: datasource=" ).
              append( ds ).toString();
        }
}
