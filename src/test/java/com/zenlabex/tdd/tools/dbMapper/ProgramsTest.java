/*
 * Tests the Validator and XMLORMappingLoader command-line programs, and the Logger wrapper, by
 * reading what they log. Before each test, capture configures Logger and listen adds a log4j
 * appender to the root category that writes each event into a StringWriter. The logger test
 * configures first from a named properties file and then from the default, listening again after
 * each configure.
 */
package com.zenlabex.tdd.tools.dbMapper;

import static org.junit.Assert.*;

import com.zenlabex.tdd.tools.logger.Logger;

import java.io.StringWriter;

import org.apache.log4j.Category;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;

/**
 * The Validator and mapping dump programs, and the logging they report through.
 */
public class ProgramsTest {
    /**
     * Replaced by listen, so a test reads only what was logged after its last listen.
     */
    StringWriter log;

    @Before
    public void capture() {
        Logger.configure();
        listen();
    }

    void listen() {
        log = new StringWriter();
        // The %p %m%n layout gives lines like WARN message, which the assertions match word for
        // word.
        Category.getRoot().addAppender(new WriterAppender(new PatternLayout("%p %m%n"), log));
    }

    @Test
    public void validatorChecksTablesAndColumnsAgainstTheSchema() {
        Validator.main(new String[] { "/cfg/validate.xml" });
        String out = log.toString();
        assertTrue(out, out.contains("INFO Validating data-source <basic>"));
        assertTrue(out, out.contains("INFO Column <name> of table <PERSON> is mapped to Java field (name)."));
        assertTrue(out, out.contains("WARN Column <city> of table <PERSON> is not mapped to any Java field/attribute."));
        // The error lists the fields that no column covers, here ghost.
        assertTrue(out, out.contains("ERROR Error details: \njava.lang.Exception: Fields <[ghost]>  are not mapped to any database column."));
    }

    @Test
    public void mappingLoaderLogsEveryMappingOfTheFile() throws Exception {
        XMLORMappingLoader.main(new String[] { "src/test/resources/cfg/mappings.xml" });
        String out = log.toString();
        // Splitting on the marker gives one more part than there are matches, so 7 mappings give 8
        // parts.
        assertEquals(7, out.split("TaggedMapping \\{").length - 1);
        assertTrue(out, out.contains("className=" + Model.AllTypes.class.getName()));
        assertTrue(out, out.contains("Tag = lost"));
    }

    @Test
    public void loggerIsSetUpFromTheNamedResourceOrTheDefault() {
        // Cleared in finally, so later configure calls use the default again.
        System.setProperty("LOGGER_CONFIG_FILE", "/cfg/quiet.properties");
        try {
            Logger.configure();
        } finally {
            System.clearProperty("LOGGER_CONFIG_FILE");
        }
        listen();
        Logger.debug("dbMapper", "hidden debug");
        Logger.info("hidden info");
        Logger.warn("dbMapper", "shown warn");
        Logger.error("shown error", new Exception("the cause"));
        Logger.fatal("dbMapper", "shown fatal");
        // Debug is off for dbMapper under the quiet file, which is why the hidden lines are
        // missing.
        assertFalse(Logger.isDebugEnabled("dbMapper"));
        String out = log.toString();
        assertFalse(out, out.contains("hidden"));
        // The exception is printed right after the line of its error message.
        assertTrue(out, out.contains("WARN shown warn\nERROR shown error\njava.lang.Exception: the cause"));
        assertTrue(out, out.contains("FATAL shown fatal"));

        Logger.configure();
        listen();
        Logger.debug("dbMapper", "shown debug");
        Logger.info("shown info");
        // After the default configure, debug and info both appear, and nothing else was logged
        // since listen.
        assertEquals("DEBUG shown debug\nINFO shown info\n", log.toString());
    }
}
