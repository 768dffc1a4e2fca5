/*
 * Checks that DBModule loads /cfg/dbmapper.xml once for the class and builds one DefaultMapper per
 * mapping context. Asking for the same context again gives the same mapper, and each context holds
 * only the mappings it chose. Contexts with an unknown name, a missing include, a dangling class
 * or tag reference, or a mapping defined twice are refused with a message that says why.
 */
package com.zenlabex.tdd.tools.dbMapper;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loading a configuration and building the mapper of a mapping context.
 */
public class ConfigTest {
    /**
     * Shared by every test, and loaded once by load before any of them runs.
     */
    static DBModule module;

    @BeforeClass
    public static void load() throws Exception {
        module = DBModule.init("/cfg/dbmapper.xml");
    }

    @Test
    public void createDefaultMapperBuildsTheContextOnce() throws Exception {
        DefaultMapper mapper = module.createDefaultMapper("default");
        assertSame(mapper, module.createDefaultMapper("default"));
        // getAll gives one entry per mapping in the context, and the default context has four.
        assertEquals(4, mapper.getORMappingInfo().getAll().length);
        assertTrue(mapper.getDataSource() instanceof BasicDataSource);
        mapper.create(new Model.Pet(1, 1, "rex"));
        // Pet.toString gives id/ownerId/name, so the row read back must match the one created.
        assertEquals("1/1/rex", mapper.findByPrimaryKey(Integer.valueOf(1), Model.Pet.class).toString());
    }

    @Test
    public void contextHoldsTheChosenMappingsByClassAndTag() throws Exception {
        ORMappingInfo arrays = module.createDefaultMapper("arrays").getORMappingInfo();
        assertEquals(2, arrays.getAll().length);
        assertEquals("getPetArray", arrays.get(Model.Person.class).getField("pets").getGetMethodName());
        assertNotNull(arrays.get(Model.Person.class).getField("pet"));
        // default excludes the tagged Person mappings, so it keeps the untagged one.
        ORMappingInfo all = module.createDefaultMapper("default").getORMappingInfo();
        assertEquals("getPets", all.get(Model.Person.class).getField("pets").getGetMethodName());
        assertNull(all.get(Model.Person.class).getField("pet"));
    }

    @Test
    public void badContextsAreRefusedWithTheirReason() {
        assertRefused("nope", "No ORDBMapper with given name <nope>");
        assertRefused("missingInclude", "is not defined in specified O-R mapping file");
        // A context refused once is built anew, and refused again, when asked for again.
        assertRefused("missingInclude", "is not defined in specified O-R mapping file");
        assertRefused("danglingClass", "Unresolved field mapping refence");
        // The message names both the class and the tag that the reference points at.
        assertRefused("danglingTag", "refers to mapping<class=" + Model.Pet.class.getName() + ",tag=other>");
        assertRefused("twice", "is already defined for this mapping context");
    }

    /**
     * Passes only when building the context throws a message containing reason; a context that
     * builds at all fails the test.
     */
    static void assertRefused(String contextId, String reason) {
        try {
            module.createDefaultMapper(contextId);
            fail(contextId + " was accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }
}
