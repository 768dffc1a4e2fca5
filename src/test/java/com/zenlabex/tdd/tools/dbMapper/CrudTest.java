/*
 * Tests the CRUD calls of DBInterface against the default context of /cfg/dbmapper.xml. Each test
 * starts from the same three pets that empty sets up, and results go through sorted so the order
 * rows come back in does not matter. It covers every basic field type, finders by key, attributes
 * and query, whole-row and per-field updates, deletes and their counts, raw SQL, a composite key
 * class, a user DAO, and the errors for wrong keys and unmapped classes.
 */
package com.zenlabex.tdd.tools.dbMapper;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Creating, finding, updating and deleting objects of the context "default".
 */
public class CrudTest {
    /**
     * Built once for the class, so all tests share one mapper and one database.
     */
    static DBInterface db;

    @BeforeClass
    public static void load() throws Exception {
        db = DBModule.init(CrudTest.class.getResource("/cfg/dbmapper.xml")).createDefaultMapper("default");
    }

    /**
     * Runs before each test. It clears pet and inserts pets 11 and 12 of owner 1 and pet 13 of
     * owner 2, with 11 and 13 both named rex, so the finders have one shared owner and one shared
     * name to match.
     */
    @Before
    public void empty() throws Exception {
        db.deleteAll(Model.Pet.class);
        db.create(new Model.Pet(11, 1, "rex"));
        db.create(new Model.Pet(12, 1, "tom"));
        db.create(new Model.Pet(13, 2, "rex"));
    }

    /**
     * Turns each element into its string and sorts those strings in a TreeSet, so [13/2/rex,
     * 11/1/rex] prints as [11/1/rex, 13/2/rex]. Equal strings collapse into one.
     */
    static String sorted(Collection c) {
        TreeSet set = new TreeSet();
        for (Object o : c) set.add(o.toString());
        return set.toString();
    }

    /**
     * Builds a one-entry attribute map, the form that the attribute finders, deleteByAttributes
     * and update take.
     */
    static AttrValMap attr(String name, Object value) {
        AttrValMap map = new AttrValMap();
        map.put(name, value);
        return map;
    }

    @Test
    public void everyBasicTypeRoundTrips() throws Exception {
        // Sets one field of each basic type, primitive and wrapper, with values that test sign and
        // size, such as 1L << 40, which needs more than 32 bits. Comparing toString checks every
        // field at once.
        Model.AllTypes t = new Model.AllTypes();
        t.setId(7); t.setStr("s"); t.setIntW(Integer.valueOf(-8)); t.setShortP((short) 9); t.setShortW(Short.valueOf((short) -10));
        t.setCharP('c'); t.setCharW(Character.valueOf('C')); t.setByteP((byte) 11); t.setByteW(Byte.valueOf((byte) -12));
        t.setLongP(1L << 40); t.setLongW(Long.valueOf(-(1L << 41))); t.setFloatP(1.5f); t.setFloatW(Float.valueOf(-2.5f));
        t.setDoubleP(3.25); t.setDoubleW(Double.valueOf(-4.75)); t.setBoolP(true); t.setBoolW(Boolean.FALSE);
        db.create(t);
        assertEquals(t.toString(), db.findByPrimaryKey(Integer.valueOf(7), Model.AllTypes.class).toString());
    }

    @Test
    public void findersReturnTheMatchingObjectsOrKeys() throws Exception {
        assertEquals("[11/1/rex, 12/1/tom, 13/2/rex]", sorted(db.findAll(Model.Pet.class)));
        assertEquals("[11, 12, 13]", sorted(db.findAllPrimaryKeys(Model.Pet.class)));
        assertEquals("[11/1/rex, 12/1/tom]", sorted(db.findByAttributes(attr("ownerId", Integer.valueOf(1)), Model.Pet.class)));
        assertEquals("[11, 13]", sorted(db.findPrimaryKeysByAttributes(attr("name", "rex"), Model.Pet.class)));
        // findByQuery reads whole rows with SELECT *, while findPrimaryKeysByQuery needs only the
        // key column.
        assertEquals("[12/1/tom, 13/2/rex]", sorted(db.findByQuery("SELECT * FROM pet WHERE id > 11", Model.Pet.class)));
        assertEquals("[13]", sorted(db.findPrimaryKeysByQuery("SELECT id FROM pet WHERE ownerId = 2", Model.Pet.class)));
        // A key with no row gives null, not an exception.
        assertNull(db.findByPrimaryKey(Integer.valueOf(99), Model.Pet.class));
    }

    @Test
    public void updatesWriteTheWholeRowOrTheNamedFields() throws Exception {
        Model.Pet pet = new Model.Pet(11, 3, "max");
        assertTrue(db.update(pet));
        assertEquals("11/3/max", db.findByPrimaryKey(Integer.valueOf(11), Model.Pet.class).toString());

        // With false the new name goes to the row only and pet keeps max; with true below it is
        // also set on the object.
        assertTrue(db.update(pet, attr("name", "bo"), false));
        assertEquals("11/3/max", pet.toString());
        assertTrue(db.update(pet, attr("name", "al"), true));
        assertEquals("11/3/al", pet.toString());
        assertEquals("11/3/al", db.findByPrimaryKey(Integer.valueOf(11), Model.Pet.class).toString());
        // An update that matches no row returns false.
        assertFalse(db.update(new Model.Pet(99, 1, "none")));
    }

    @Test
    public void deletesRemoveRowsAndCountThem() throws Exception {
        assertTrue(db.delete(new Model.Pet(11, 1, "rex")));
        // Deleting a row that is already gone returns false rather than throwing.
        assertFalse(db.delete(new Model.Pet(11, 1, "rex")));
        assertTrue(db.deleteByPrimaryKey(Integer.valueOf(12), Model.Pet.class));
        assertFalse(db.deleteByPrimaryKey(Integer.valueOf(12), Model.Pet.class));
        // Owner 1's pets 11 and 12 are already deleted, so this matches 0 rows, while owner 2
        // still has pet 13.
        assertEquals(0, db.deleteByAttributes(attr("ownerId", Integer.valueOf(1)), Model.Pet.class));
        assertEquals(1, db.deleteByAttributes(attr("ownerId", Integer.valueOf(2)), Model.Pet.class));
        db.create(new Model.Pet(14, 1, "a"));
        db.create(new Model.Pet(15, 1, "b"));
        assertEquals(2, db.deleteAll(Model.Pet.class));
        assertEquals("[]", sorted(db.findAll(Model.Pet.class)));
    }

    @Test
    public void rawSqlGivesRowCountsAndAReadableResultSet() throws Exception {
        // Pets 11 and 12 belong to owner 1, so the update counts 2 rows.
        assertEquals(2, db.executeUpdate("UPDATE pet SET name = 'x' WHERE ownerId = 1"));
        // The ResultSet is read before the transaction is committed, and the commit sits in
        // finally so it runs even when an assert fails.
        db.beginTransaction();
        try {
            ResultSet rs = db.executeQuery("SELECT COUNT(*) FROM pet WHERE name = 'x'");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        } finally {
            db.commitTransaction();
        }
    }

    @Test
    public void userKeyClassFindsAndDeletesByKeyObject() throws Exception {
        // Account's key is AccountKey, whose bank and num together name a row; its toString is
        // bank/num, so keys print as b/1.
        db.deleteAll(Model.Account.class);
        db.create(new Model.Account("b", 1, 5.0));
        db.create(new Model.Account("b", 2, 6.0));
        assertEquals("b/2/6.0", db.findByPrimaryKey(new Model.AccountKey("b", 2), Model.Account.class).toString());
        assertEquals("[b/1, b/2]", sorted(db.findAllPrimaryKeys(Model.Account.class)));
        // Key finders return AccountKey objects built from the key columns, not Integers.
        assertEquals("[b/1]", sorted(db.findPrimaryKeysByAttributes(attr("balance", Double.valueOf(5.0)), Model.Account.class)));
        assertEquals("[b/2]", sorted(db.findPrimaryKeysByQuery("SELECT bank, num FROM account WHERE num = 2", Model.Account.class)));
        assertTrue(db.deleteByPrimaryKey(new Model.AccountKey("b", 1), Model.Account.class));
        assertEquals("[b/2]", sorted(db.findAllPrimaryKeys(Model.Account.class)));
    }

    @Test
    public void daoClassServesItsMappedClass() throws Exception {
        // created is static and counts across tests, so the check compares against the count taken
        // before.
        int before = CountingDAO.created;
        db.create(new Model.Account("c", 1, 1.0));
        assertEquals(before + 1, CountingDAO.created);
        // The map entry for Account holds the DAO that the configuration names, here CountingDAO.
        assertTrue(((DefaultMapper) db).findMapEntry(Model.Account.class).getDAO() instanceof CountingDAO);
    }

    @Test
    public void wrongKeysAndUnmappedClassesAreRefused() throws Exception {
        try {
            // Account's key class is AccountKey, so an Integer is refused; Pet's key is int, so a
            // Long is refused below rather than narrowed.
            db.findByPrimaryKey(Integer.valueOf(1), Model.Account.class);
            fail("an Integer key was taken for an AccountKey");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Primary key class mismatch"));
        }
        try {
            db.deleteByPrimaryKey(Long.valueOf(11), Model.Pet.class);
            fail("a Long key was taken for an int key");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Primary key class mismatch"));
        }
        try {
            // String has no mapping, so create names the class in its error.
            db.create("not mapped");
            fail("an unmapped class was stored");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("No matching OR map entry found for class=class java.lang.String"));
        }
    }
}
