/*
 * Tests the data sources a mapping context can use and the DBConnection a mapper hands out. The
 * four sources are a basic one, a pool, a user class built from properties and a JNDI lookup. load
 * binds an H2 in-memory source under testDS in JNDI before the configuration is loaded. roundTrip
 * stores and reads back a pet through a context, with the context id as the pet's name. Connection
 * limits are probed by taking connections until getConnection gives null.
 */
package com.zenlabex.tdd.tools.dbMapper;

import static org.junit.Assert.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The four kinds of data source, and the connections a mapper hands out.
 */
public class DataSourceTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, and
     * INIT runs schema.sql when connecting.
     */
    static final String URL = "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:cfg/schema.sql'";
    static DBModule module;

    @BeforeClass
    public static void load() throws Exception {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL(URL);
        h2.setUser("sa");
        new InitialContext().bind("testDS", h2);
        module = DBModule.init("/cfg", "dbmapper.xml");
    }

    /**
     * Each context uses its own id so rows from different tests never clash; the row read back
     * must be id/0/contextId.
     */
    static void roundTrip(String contextId, int id) throws Exception {
        DefaultMapper mapper = module.createDefaultMapper(contextId);
        mapper.create(new Model.Pet(id, 0, contextId));
        assertEquals(id + "/0/" + contextId, mapper.findByPrimaryKey(Integer.valueOf(id), Model.Pet.class).toString());
    }

    @Test
    public void basicDataSourceOpensConnectionsUpToItsMaximum() throws Exception {
        DefaultMapper mapper = module.createDefaultMapper("default");
        DBConnection c1 = mapper.getConnection();
        DBConnection c2 = mapper.getConnection();
        assertNotSame(c1, c2);
        // Two connections are the most the default basic source gives, so a third getConnection
        // gives null and a finder that needs one throws.
        assertNull(mapper.getConnection());
        try {
            mapper.findAll(Model.Pet.class);
            fail("a third connection was opened");
        } catch (Exception e) {
            assertEquals("No more connections available.", e.getMessage());
        }
        // Releasing closes a basic connection rather than keeping it, which frees its slot for c3.
        mapper.releaseConnection(c1);
        assertTrue(c1.isClosed());
        DBConnection c3 = mapper.getConnection();
        assertNotNull(c3);
        mapper.releaseConnection(c2);
        mapper.releaseConnection(c3);
    }

    @Test
    public void poolGrowsToItsMaximumAndReusesReleasedConnections() throws Exception {
        roundTrip("pooled", 1);
        DefaultMapper mapper = module.createDefaultMapper("pooled");
        ResultSet rs = mapper.executeQuery("SELECT name FROM pet WHERE id = 1");
        ResultSet next = mapper.executeQuery("SELECT id FROM pet WHERE id = 1");
        assertTrue(rs.next());
        assertEquals("pooled", rs.getString(1));
        assertTrue(next.next());
        DBConnection c1 = mapper.getConnection();
        DBConnection c2 = mapper.getConnection();
        assertNotSame(c1, c2);
        assertNull(mapper.getConnection());
        mapper.releaseConnection(c1);
        // The pool hands back the same c1 that was released rather than opening a new connection.
        assertSame(c1, mapper.getConnection());
        mapper.releaseConnection(c1);
        mapper.releaseConnection(c2);
    }

    @Test
    public void failedConnectFreesItsSlotAndNoDataSourcePrintsThePassword() throws Exception {
        DBConnectionInfo info = new DBConnectionInfo();
        info.setDriver("org.h2.Driver");
        // IFEXISTS=TRUE makes H2 refuse a database that does not exist yet, so the first connect
        // fails; the next call succeeding shows the single slot was given back.
        info.setDBUrl("jdbc:h2:mem:late;IFEXISTS=TRUE");
        info.setUserName("sa");
        info.setPassword("secret");
        BasicDataSource basic = new BasicDataSource(info, 1);
        assertNull(basic.getConnection());
        info.setDBUrl("jdbc:h2:mem:late");
        DBConnection conn = basic.getConnection();
        assertNotNull(conn);
        ConnectionPoolDataSource pool = new ConnectionPoolDataSource(info, 1, 1, 1);
        // Joining both toString results lets one check cover both sources.
        String printed = basic + " " + pool;
        basic.releaseConnection(conn);
        pool.destroy();
        assertFalse(printed, printed.contains("secret"));
    }

    @Test
    public void customDataSourceIsBuiltWithItsProperties() throws Exception {
        roundTrip("custom", 2);
        assertTrue(module.createDefaultMapper("custom").getDataSource() instanceof PropsDataSource);
    }

    @Test
    public void jndiDataSourceIsLookedUpByName() throws Exception {
        roundTrip("jndi", 3);
        assertTrue(module.createDefaultMapper("jndi").getDataSource() instanceof JNDIDataSource);
    }

    @Test
    public void connectionCachesStatementsAndCommitsOrRollsBack() throws Exception {
        DefaultMapper mapper = module.createDefaultMapper("default");
        DBConnection conn = mapper.getConnection();
        try {
            conn.setAutoCommit(false);
            // addPreparedStatement caches the statement under a name; adding that name again with
            // false keeps the first one, as assertSame shows.
            conn.addPreparedStatement("ins", "INSERT INTO pet (id, ownerId, name) VALUES (?, 9, 'c')");
            PreparedStatement ins = conn.getPreparedStatement("ins");
            conn.addPreparedStatement("ins", "SELECT 1", false);
            assertSame(ins, conn.getPreparedStatement("ins"));
            ins.setInt(1, 91);
            ins.executeUpdate();
            // Autocommit is off, so rollback undoes the insert of 91 and commit keeps 92, which
            // makes the count below 1.
            conn.rollback();
            ins.setInt(1, 92);
            ins.executeUpdate();
            conn.commit();
            conn.addCallableStatement("count", "CALL (SELECT COUNT(*) FROM pet WHERE ownerId = 9)");
            ResultSet rs = conn.getCallableStatement("count").executeQuery();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        } finally {
            // In finally, so autocommit is restored and the connection released even when an
            // assert fails.
            conn.setAutoCommit(true);
            mapper.releaseConnection(conn);
        }
        // A finder on another connection sees the committed row 92.
        assertNotNull(mapper.findByPrimaryKey(Integer.valueOf(92), Model.Pet.class));
    }
}
