/*
 * Logging contract: messages are logged at a level from LEVEL_DEBUG to LEVEL_ERROR, then read back
 * as text or cleared.
 */
package com.mm.logging;

public interface Logger {
    /** Lowest level */
    public static final int LEVEL_DEBUG = 0;

    public static final int LEVEL_INFO = 1;

    public static final int LEVEL_WARN = 2;

    public static final int LEVEL_ERROR = 3;

    public void log(String msg, int level);

    public String getText();

    public void clear();
}
