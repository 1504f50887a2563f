package com.mm.logging;

/**
 * Holds one shared Logger; null until setInstance is called.
 */
public class LogRegistry {

    private static Logger logger = null;

    /**
     * Get a log instance.
     */
    public static Logger getInstance() {

        return logger;
    }

    /**
     * Create a new log instance of the current logger's class.
     */
    public static Logger createInstance() {

        try {
            // Needs a public no-argument constructor; returns null if none or if no logger is set.
            return (Logger) logger.getClass().newInstance();
        } catch (Exception e) {
            return null;
        }

    }

    public static void setInstance(Logger logger) {

        LogRegistry.logger = logger;
    }

}
