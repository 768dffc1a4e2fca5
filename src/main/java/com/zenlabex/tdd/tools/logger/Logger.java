package com.zenlabex.tdd.tools.logger;

import java.net.URL;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * Framework-wide logger facility.
 * The actual logging facility is log4j.
 */
public class Logger {
    /**
     * Stays null until configure(URL) finishes; every root-category wrapper dereferences it.
     */
    static Category rootCat = null;
    //optimization for the speed up the getInstance calls
    static Category prevCat = Category.getInstance("");
    /**
     * Starts as an empty string, not null, so the equals check in the category wrappers needs no
     * null guard. prevCat starts as the category named "", so the two always match.
     */
    static String prevCatName = "";
    /**
     * A single lock guards both prevCatName and prevCat, so one call always reads a matching pair.
     */
    static Object monitor = new Object();

    static {
        //configure the logger
        configure();
    }

    /**
     * Prepares the Logger for logging.
     * This method searches for a properties file set in the system property "LOGGER_CONFIG_FILE". If not found it tries the default (logger.properties)
     */
    public static void configure() {
        String filename = System.getProperty("LOGGER_CONFIG_FILE");
        // The leading slash makes getResource resolve from the classpath root rather than relative
        // to this class's package.
        if (filename == null) filename = "/logger.properties";
        // A resource that cannot be found gives a null URL, which is passed straight to log4j.
        configure(Logger.class.getResource(filename));
    }

    /**
     * Prepares the Logger for logging from a external configuration file.
     *
     * @param _cfgFile the configuration file URL
     */
    public static void configure(URL _cfgFile) {
        // Configuration is re-read on every call, and the root category is refreshed afterwards.
        PropertyConfigurator.configure(_cfgFile);
        rootCat = Category.getRoot();
    }

    /**
     * Wrapper method for debug calls on the root category
     *
     * @param s The message to log
     */
    public static void debug(String s) {
        rootCat.debug(s);
    }

    /**
     * Wrapper method for debug calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void debug(String category, String s) {
        Category catToUse = null;
        synchronized (monitor) {
            // This one-entry cache helps only when calls repeat the same category; alternating
            // between two categories calls getInstance every time. Passing a null category throws
            // NullPointerException.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        // Logging happens outside the lock, so only the lookup is serialized.
        catToUse.debug(s);
    }

    /**
     * Wrapper method for debug calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void debug(String category, String s, Throwable t) {
        Category catToUse = null;
        synchronized (monitor) {
            // Same one-entry category cache as the two-argument form.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        catToUse.debug(s, t);
    }

    /**
     * Wrapper method for debug calls on the root category
     *
     * @param s The message to log
     */
    public static void debug(String s, Throwable t) {
        rootCat.debug(s, t);
    }

    /**
     * Wrapper method for error calls on the root category
     *
     * @param s The message to log
     */
    public static void error(String s) {
        rootCat.error(s);
    }

    /**
     * Wrapper method for error calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void error(String category, String s) {
        Category catToUse = null;
        synchronized (monitor) {
            // Same one-entry category cache as the debug wrappers.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        catToUse.error(s);
    }

    /**
     * Wrapper method for error calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void error(String category, String s, Throwable t) {
        Category catToUse = null;
        synchronized (monitor) {
            // Same one-entry category cache as the debug wrappers.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        catToUse.error(s, t);
    }

    /**
     * Wrapper method for error calls on the root category
     *
     * @param s The message to log
     */
    public static void error(String s, Throwable t) {
        rootCat.error(s, t);
    }

    /**
     * Wrapper method for fatal calls on the root category
     *
     * @param s The message to log
     */
    public static void fatal(String s) {
        rootCat.fatal(s);
    }

    /**
     * Wrapper method for fatal calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void fatal(String category, String s) {
        Category catToUse = null;
        synchronized (monitor) {
            // Same one-entry category cache as the debug wrappers.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        catToUse.fatal(s);
    }

    /**
     * Wrapper method for fatal calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void fatal(String category, String s, Throwable t) {
        Category catToUse = null;
        synchronized (monitor) {
            // Same one-entry category cache as the debug wrappers.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        catToUse.fatal(s, t);
    }

    /**
     * Wrapper method for fatal calls on the root category
     *
     * @param s The message to log
     */
    public static void fatal(String s, Throwable t) {
        rootCat.fatal(s, t);
    }

    /**
     * Wrapper method for info calls on the root category
     *
     * @param s The message to log
     */
    public static void info(String s) {
        rootCat.info(s);
    }

    /**
     * Wrapper method for info calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void info(String category, String s) {
        Category catToUse = null;
        synchronized (monitor) {
            // Same one-entry category cache as the debug wrappers.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        catToUse.info(s);
    }

    /**
     * Wrapper method for info calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void info(String category, String s, Throwable t) {
        Category catToUse = null;
        synchronized (monitor) {
            // Same one-entry category cache as the debug wrappers.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        catToUse.info(s, t);
    }

    /**
     * Wrapper method for info calls on the root category
     *
     * @param s The message to log
     */
    public static void info(String s, Throwable t) {
        rootCat.info(s, t);
    }

    /**
     * Wrapper method for the root category debug enabled method
     */
    public static boolean isDebugEnabled() {
        return rootCat.isDebugEnabled();
    }

    /**
     * Wrapper method for the debug enabled method on the specified category
     */
    public static boolean isDebugEnabled(String category) {
        Category catToUse = null;
        synchronized (monitor) {
            // The category is resolved through the cache before it is asked whether debug is
            // enabled, so the answer reflects that category's own level setting.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        return catToUse.isDebugEnabled();
    }

    /**
     * Wrapper method for warn calls on the root category
     *
     * @param s The message to log
     */
    public static void warn(String s) {
        rootCat.warn(s);
    }

    /**
     * Wrapper method for warn calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void warn(String category, String s) {
        Category catToUse = null;
        synchronized (monitor) {
            // Same one-entry category cache as the debug wrappers.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        catToUse.warn(s);
    }

    /**
     * Wrapper method for warn calls on the specified category
     *
     * @param category The category to log in
     * @param s        The message to log
     */
    public static void warn(String category, String s, Throwable t) {
        Category catToUse = null;
        synchronized (monitor) {
            // Same one-entry category cache as the debug wrappers.
            if (!prevCatName.equals(category)) {
                prevCatName = category;
                prevCat = Category.getInstance(category);
            }
            catToUse = prevCat;
        }
        catToUse.warn(s, t);
    }

    /**
     * Wrapper method for warn calls on the root category
     *
     * @param s The message to log
     */
    public static void warn(String s, Throwable t) {
        rootCat.warn(s, t);
    }
}
