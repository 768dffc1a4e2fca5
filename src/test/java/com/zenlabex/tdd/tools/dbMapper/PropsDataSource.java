package com.zenlabex.tdd.tools.dbMapper;

import java.util.Properties;

/**
 * A user data source named by custom_data_source: connects to its "url" property with
 * all its properties (user, password).
 */
public class PropsDataSource implements DataSource {
    Properties props;

    public PropsDataSource(Properties props) { this.props = props; }

    /**
     * A failed connect gives null rather than throwing.
     */
    public DBConnection getConnection() {
        try {
            return new DBConnectionImpl(props.getProperty("url"), props);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cast means only connections made by this source may be released here.
     */
    public void releaseConnection(DBConnection conn) { ((DBConnectionImpl) conn).destroy(); }
}
