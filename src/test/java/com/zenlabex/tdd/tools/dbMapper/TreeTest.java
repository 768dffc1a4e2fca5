/*
 * Tests object trees through the default, arrays and enums contexts. createTree and updateTree
 * write a Person with its pets, findByPrimaryKey reads them back to a given depth, and a nested
 * column keeps the address city in the person row. It also checks that a failed createTree leaves
 * no rows and no open transaction, and that a transaction belongs to the thread that began it.
 * Each test uses its own person and pet ids, since the module and database are shared and never
 * cleared.
 */
package com.zenlabex.tdd.tools.dbMapper;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Object trees, nested columns and transactions.
 */
public class TreeTest {
    static DBModule module;
    static DBInterface db;

    @BeforeClass
    public static void load() throws Exception {
        module = DBModule.init("/cfg", "dbmapper.xml");
        db = module.createDefaultMapper("default");
    }

    /**
     * Names the person p plus its id; null pets leaves the list null, otherwise they are copied
     * into a modifiable ArrayList.
     */
    static Model.Person person(int id, String city, Model.Pet[] pets) {
        Model.Person p = new Model.Person(id, "p" + id, city);
        p.setPets(pets == null ? null : new ArrayList(Arrays.asList(pets)));
        return p;
    }

    /**
     * depth 0 reads only the person's row, while depth 1 also reads its pets, as the first test
     * shows.
     */
    static Model.Person find(int id, int depth) throws Exception {
        return (Model.Person) db.findByPrimaryKey(Integer.valueOf(id), Model.Person.class, depth);
    }

    @Test
    public void treeIsCreatedFoundToItsDepthAndUpdated() throws Exception {
        db.createTree(person(1, "Oslo", new Model.Pet[] { new Model.Pet(101, 1, "a"), new Model.Pet(102, 1, "b") }));
        Model.Person shallow = find(1, 0);
        assertEquals("Oslo", shallow.getAddress().getCity());
        // At depth 0 the city comes back, being a column of the person row, but the pets list
        // stays null.
        assertNull(shallow.getPets());
        Model.Person p = find(1, 1);
        assertEquals("[101/1/a, 102/1/b]", CrudTest.sorted(p.getPets()));

        p.setName("q");
        p.getAddress().setCity("Rome");
        ((Model.Pet) p.getPets().get(0)).setName("c");
        // Writes the new name and city to the person row and the renamed pet to its own row.
        assertTrue(db.updateTree(p));
        p = find(1, 1);
        assertEquals("q Rome", p.getName() + " " + p.getAddress().getCity());
        assertEquals("[101/1/c, 102/1/b]", CrudTest.sorted(p.getPets()));
    }

    @Test
    public void createTreeStopsAtTheDepthGiven() throws Exception {
        // With depth 0 only the person is stored, so pet 201 is never written.
        db.createTree(person(2, null, new Model.Pet[] { new Model.Pet(201, 2, "a") }), 0);
        assertNotNull(find(2, 0));
        assertNull(db.findByPrimaryKey(Integer.valueOf(201), Model.Pet.class));
    }

    @Test
    public void nestedColumnIsWrittenAndReadThroughItsGetterChain() throws Exception {
        Model.Person p = person(3, "Lima", null);
        db.create(p);
        assertEquals("Lima", find(3, 0).getAddress().getCity());
        p.getAddress().setCity("Kiev");
        db.update(p);
        assertEquals("Kiev", find(3, 0).getAddress().getCity());
        AttrValMap city = new AttrValMap();
        city.put("city", "Baku");
        // With true the city is also set on p's address through its getter chain, not only in the
        // row.
        db.update(p, city, true);
        assertEquals("Baku", p.getAddress().getCity());
        assertEquals("Baku", find(3, 0).getAddress().getCity());
    }

    @Test
    public void singleReferenceAndArrayContainerFollowTheirKeys() throws Exception {
        DBInterface arrays = module.createDefaultMapper("arrays");
        Model.Person one = new Model.Person(4, null, null);
        one.setPet(new Model.Pet(401, 4, "a"));
        arrays.createTree(one);
        Model.Person many = new Model.Person(5, null, null);
        many.setPetArray(new Model.Pet[] { new Model.Pet(501, 5, "a"), new Model.Pet(502, 5, "b") });
        arrays.createTree(many);

        one = (Model.Person) arrays.findByPrimaryKey(Integer.valueOf(4), Model.Person.class, 1);
        assertEquals("401/4/a", one.getPet().toString());
        // Reading to depth 1 fills petArray as well as pet, from the pet rows whose ownerId is 4.
        assertEquals("[401/4/a]", Arrays.asList(one.getPetArray()).toString());
        many = (Model.Person) arrays.findByPrimaryKey(Integer.valueOf(5), Model.Person.class, 1);
        assertEquals("[501/5/a, 502/5/b]", CrudTest.sorted(Arrays.asList(many.getPetArray())));
    }

    @Test
    public void updateTreeRewritesTheChildrenOfAnEnumeration() throws Exception {
        DBInterface enums = module.createDefaultMapper("enums");
        Model.Person p = new Model.Person(8, "p8", null);
        // An Enumeration can be read only once, so the second state gets the elements of a fresh
        // Vector.
        p.setPetEnum(new Vector(Arrays.asList(new Model.Pet[] { new Model.Pet(801, 8, "a"), new Model.Pet(802, 8, "b") })).elements());
        enums.createTree(p);
        p.setPetEnum(new Vector(Arrays.asList(new Model.Pet[] { new Model.Pet(801, 8, "c"), new Model.Pet(802, 8, "b") })).elements());
        // Pet 801 keeps its id but changes name, so the rows read back show 801/8/c.
        assertTrue(enums.updateTree(p));
        assertEquals("[801/8/c, 802/8/b]", CrudTest.sorted(enums.findByAttributes(CrudTest.attr("ownerId", Integer.valueOf(8)), Model.Pet.class)));
    }

    @Test
    public void failedCreateTreeRollsBackTheRowsAlreadyInserted() throws Exception {
        try {
            // Both pets use id 601, so the second insert fails after the person and the first pet
            // were written, and both must be rolled back.
            db.createTree(person(6, null, new Model.Pet[] { new Model.Pet(601, 6, "a"), new Model.Pet(601, 6, "b") }));
            fail("a duplicate key was stored");
        } catch (Exception expected) {
        }
        assertNull(find(6, 0));
        assertNull(db.findByPrimaryKey(Integer.valueOf(601), Model.Pet.class));
        // The failed call must not leave its transaction open on this thread.
        assertFalse(db.isActiveTransaction());
    }

    @Test
    public void transactionsArePerThreadAndCommitOrRollBack() throws Exception {
        db.beginTransaction();
        db.create(new Model.Pet(701, 0, "a"));
        assertTrue(db.isActiveTransaction());
        final boolean[] other = new boolean[1];
        // other[0] records the answer from a thread that began no transaction.
        Thread t = new Thread() { public void run() { other[0] = db.isActiveTransaction(); } };
        t.start();
        t.join();
        assertFalse(other[0]);
        try {
            // Beginning again while a transaction is active on this thread throws.
            db.beginTransaction();
            fail("a second transaction began on one thread");
        } catch (Exception expected) {
        }
        db.rollbackTransaction();
        assertFalse(db.isActiveTransaction());
        // The rollback also removes pet 701, which was created inside the transaction.
        assertNull(db.findByPrimaryKey(Integer.valueOf(701), Model.Pet.class));

        db.beginTransaction();
        db.create(new Model.Pet(702, 0, "b"));
        db.commitTransaction();
        assertNotNull(db.findByPrimaryKey(Integer.valueOf(702), Model.Pet.class));
    }
}
