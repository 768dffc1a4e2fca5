package com.zenlabex.tdd.tools.dbMapper;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The default interface: found through EMSX_HOME when neither DBMAPPER_CONFIG_FILE names a
 * readable file nor ./dbmapper.xml exists.
 */
public class DBMapperTest {
    @Test
    public void defaultInterfaceComesFromTheConfigFileFound() throws Exception {
        // A fresh directory serves as EMSX_HOME, with the configuration under run/common.
        File home = Files.createTempDirectory("emsx").toFile();
        File config = new File(home, "run/common/dbmapper.xml");
        config.getParentFile().mkdirs();
        // Pointing DBMAPPER_CONFIG_FILE at a missing file makes the lookup go on to EMSX_HOME.
        // These properties stay set for the rest of the run.
        System.setProperty("DBMAPPER_CONFIG_FILE", new File(home, "missing.xml").getPath());
        System.setProperty("EMSX_HOME", home.getPath());
        // A file that is not a configuration gives no interface, and the next call tries again.
        InputStream in = getClass().getResourceAsStream("/cfg/h2.xml");
        Files.copy(in, config.toPath());
        in.close();
        // h2.xml is not a configuration, so no interface is made.
        assertNull(DBMapper.getInstance().getDBInterface());
        in = getClass().getResourceAsStream("/cfg/dbmapper.xml");
        Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();

        DBInterface db = DBMapper.getInstance().getDBInterface();
        // The interface found is the "default" mapper of the module that init() with no arguments
        // loads.
        assertSame(DBModule.init().createDefaultMapper("default"), db);
        db.create(new Model.Pet(1, 2, "rex"));
        assertEquals("1/2/rex", db.findByPrimaryKey(Integer.valueOf(1), Model.Pet.class).toString());
    }
}
