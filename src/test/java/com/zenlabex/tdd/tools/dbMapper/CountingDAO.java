package com.zenlabex.tdd.tools.dbMapper;

/**
 * A user DAO named by dao_class: counts the objects it creates.
 */
public class CountingDAO extends DefaultDAOImpl {
    /**
     * Static and never reset, so tests compare against the count read before they act.
     */
    static int created = 0;

    public CountingDAO(DefaultMapper mapper) { super(mapper); }

    public void create(DBConnection conn, Object obj) throws Exception {
        created++;
        super.create(conn, obj);
    }
}
