/*
 * Declares logging calls that tie each message to a component code, an error code and a level,
 * optionally to a message bundle, a product and parameters, with shortcuts for warnings and errors
 * about exceptions and a filter level setting.
 */
package com.wm.passman.util;

/**
 * Logging as the password manager uses it. Levels run from CRITICAL (0) to DEBUG9 (11); a lower
 * number is more severe.
 */
public interface Logger
{
    public void log (String inMsgBundle, String inProductID, int inCompCode, int inErrorCode,
                     int inLevel, String inDefaultText, Object[] inParams);

    public void log (String inMsgBundle, String inProductID, int inCompCode, int inErrorCode,
                     int inLevel, String inDefaultText);

    public void log (String inMsgBundle, int inCompCode, int inErrorCode, int inLevel,
                     String inDefaultText, Object[] inParams);

    public void log (int inCompCode, int inErrorCode, int inLevel, String inDefaultText, Object[] inParams);

    public void log (int inCompCode, int inErrorCode, int inLevel, String inDefaultText);

    public void logWarning (String inCallingMethodInfo, Exception inException, String inDefaultMsg);

    public void logError (String inCallingMethodInfo, Exception inException, String inDefaultMsg);

    /**
     * Takes a level on the same scale as inLevel in the log calls.
     */
    public void setFilterLevel (int inLevel);
}
