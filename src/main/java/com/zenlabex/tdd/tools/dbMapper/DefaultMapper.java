package com.zenlabex.tdd.tools.dbMapper;

/**
 * This is an implementation of ORDBMapper, which serves as the default
 * implementation of this O/R mapping facade.
 */

public class DefaultMapper extends ORDBMapper
{
    /**
     * Constructor.
     */
    public DefaultMapper() {}

    /**
     * Constructor taking in the JDBC datasource.
     */
    public DefaultMapper( DataSource ds, ORMappingInfo info )
    {
        // The data source and mapping information are passed on to the base mapper unchanged.
        super( ds, info );
    }
}
