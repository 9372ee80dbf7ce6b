package com.wm.app.passman.util;

import com.wm.passman.util.Logger;

/**
 *  ... base type for Loggers.
 */
public abstract class BaseLoggerImpl implements Logger
{
   /**
    * This bundle is used by the overloads that take no bundle argument.
    */
   private static final String _defaultBundle = "com.wm.app.passman.resources.PassManMsgBundle";

   /**
    * Message bundle used for PassMan exception text, as an alternate to the default
    * message bundle. This is not used for the log method unless specified, though you
    * might want to use it in code that uses the <code>Logger</code>.
    */
   public static final String EXCP_MSG_BUNDLE = "com.wm.app.passman.resources.PassManExceptionBundle";

   /**
    * These defaults fill every argument the convenience overloads leave out before they call the
    * abstract log.
    */
   private static final String _defaultProductId = "BAP";
   /**
    * Level 1 equals ERROR, so overloads without a level argument log at ERROR.
    */
   private static final int _defaultLevel = 1;
   private static final String _defaultText = "noDefaultText";
   private static final boolean _defaultLookupFlag = true;

   /**
    * Lower numbers are more severe. JavaLogger writes an entry only when its level is at or below
    * the filter level.
    */
   public static final int CRITICAL = 0;
   public static final int ERROR = 1;
   public static final int WARNING = 2;
   public static final int INFO = 3;
   public static final int DEBUG1 = 4;
   public static final int DEBUG2 = 5;
   /** This is an alias for DEBUG2 */
   public static final int DEBUG3 = 5;
   /**
    * DEBUG3 shares 5 with DEBUG2, so DEBUG4 through DEBUG9 run from 6 to 11.
    */
   public static final int DEBUG4 = 6;
   public static final int DEBUG5 = 7;
   public static final int DEBUG6 = 8;
   public static final int DEBUG7 = 9;
   public static final int DEBUG8 = 10;
   public static final int DEBUG9 = 11;

   /** This is an alias for DEBUG4 */
   public static final int DEBUG = 6;

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inMsgBundle base name of resource bundle containing message
    * @param inProductID 3 character string identifying product
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inLevel message level
    * @param inDefaultText default (un-localized) text of message
    * @param inParams string values to substitute into message
    * @param lookupByMajor flag indicating if lookup for alternate text should be attempted
    */
   public abstract void log(String inMsgBundle,
                            String inProductID,
                            int inCompCode,
                            int inErrorCode,
                            int inLevel,
                            String inDefaultText,
                            Object[] inParams,
                            boolean lookupByMajor);

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inMsgBundle class where message is located
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    */
   public void log(String inMsgBundle, int inCompCode, int inErrorCode)
   {
      // Fills in product "BAP", level ERROR, text "noDefaultText", no params and lookup on.
      log(inMsgBundle,
          _defaultProductId,
          inCompCode,
          inErrorCode,
          _defaultLevel,
          _defaultText,
          null,
          _defaultLookupFlag);
   }

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    */
   public void log(int inCompCode, int inErrorCode)
   {
      // Same as the bundle overload, but looks the message up in the default bundle.
      log(_defaultBundle,
          _defaultProductId,
          inCompCode,
          inErrorCode,
          _defaultLevel,
          _defaultText,
          null,
          _defaultLookupFlag);
   }

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inMsgBundle class where message is located
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inLevel message level
    * @param inDefaultText default (un-localized) text of message
    * @param inParams string values to substitute into message
    */
   public void log(String inMsgBundle,
                   int inCompCode,
                   int inErrorCode,
                   int inLevel,
                   String inDefaultText,
                   Object[] inParams)
   {
      // Keeps the caller's level, text and params, and adds only product "BAP" and lookup on.
      log(inMsgBundle,
          _defaultProductId,
          inCompCode,
          inErrorCode,
          inLevel,
          inDefaultText,
          inParams,
          _defaultLookupFlag);
   }

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inLevel message level
    * @param inDefaultText default (un-localized) text of message
    * @param inParams string values to substitute into message
    */
   public void log(int inCompCode,
                   int inErrorCode,
                   int inLevel,
                   String inDefaultText,
                   Object[] inParams)
   {
      // Like the overload above, but with the default bundle.
      log(_defaultBundle,
          _defaultProductId,
          inCompCode,
          inErrorCode,
          inLevel,
          inDefaultText,
          inParams,
          _defaultLookupFlag);
   }

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inMsgBundle class where message is located
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inDefaultText default (un-localized) text of message
    */
   public void log(String inMsgBundle,
                   int inCompCode,
                   int inErrorCode,
                   String inDefaultText)
   {
      // Level is ERROR and no params are passed, so the default text is not substituted.
      log(inMsgBundle,
          _defaultProductId,
          inCompCode,
          inErrorCode,
          _defaultLevel,
          inDefaultText,
          null,
          _defaultLookupFlag);
   }

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    * Use product ID "BAP".
    *
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inDefaultText default (un-localized) text of message
    */
   public void log(int inCompCode, int inErrorCode, String inDefaultText)
   {
      // Default bundle, product "BAP", level ERROR and no params.
      log(_defaultBundle,
          _defaultProductId,
          inCompCode,
          inErrorCode,
          _defaultLevel,
          inDefaultText,
          null,
          _defaultLookupFlag);
   }

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inMsgBundle class where message is located
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inDefaultText default (un-localized) text of message
    */
   public void log(String inMsgBundle,
                   int inCompCode,
                   int inErrorCode,
                   int inLevel,
                   String inDefaultText)
   {
      // Keeps the caller's level and passes no params.
      log(inMsgBundle,
          _defaultProductId,
          inCompCode,
          inErrorCode,
          inLevel,
          inDefaultText,
          null,
          _defaultLookupFlag);
   }

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inDefaultText default (un-localized) text of message
    */
   public void log(int inCompCode,
                   int inErrorCode,
                   int inLevel,
                   String inDefaultText)
   {
      // Default bundle with the caller's level and no params.
      log(_defaultBundle,
          _defaultProductId,
          inCompCode,
          inErrorCode,
          inLevel,
          inDefaultText,
          null,
          _defaultLookupFlag);
   }

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inMsgBundle class where message is located
    * @param inProduct 3 character string identifying product
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inDefaultText default (un-localized) text of message
    */
   public void log(String inMsgBundle,
                   String inProduct,
                   int inCompCode,
                   int inErrorCode,
                   int inLevel,
                   String inDefaultText)
   {
      // The caller supplies the product id. Params are null and lookup is on.
      log(inMsgBundle,
          inProduct,
          inCompCode,
          inErrorCode,
          inLevel,
          inDefaultText,
          null,
          _defaultLookupFlag);
   }

   /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inMsgBundle class where message is located
    * @param inProduct 3 character string identifying product
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inDefaultText default (un-localized) text of message
    */
   public void log(String inMsgBundle,
                   String inProduct,
                   int inCompCode,
                   int inErrorCode,
                   int inLevel,
                   String inDefaultText,
                   Object[] inParams)
   {
      // The only defaulted argument is the lookup flag.
      log(inMsgBundle,
          inProduct,
          inCompCode,
          inErrorCode,
          inLevel,
          inDefaultText,
          inParams,
          _defaultLookupFlag);
   }

   /**
    * Write basic info to the logger for Exceptions
    *
    * @param inCallingMethodInfo information about the operator or system route that
    * invoked the method that caused the Exception
    * @param inException the caught Exception
    *
    * @param inDefaultMsg message to print to the log
    * @param inMsgLevel level of log message
    */
   public void logMessage(String inCallingMethodInfo,
                          Exception inException,
                          String inDefaultMsg,
                          int inMsgLevel)
   {
      // The order is fixed for substitution: calling info, exception class name, exception
      // message. The message may be null. A null inException throws NullPointerException here,
      // before anything is logged.
      String[] msgParams =
                    new String[] { inCallingMethodInfo,
                                   inException.getClass().getName(),
                                   inException.getMessage()
                                };

      // The entry is looked up in EXCP_MSG_BUNDLE with component code 0 and error code 3, the
      // values of CRITICAL and INFO. Every exception entry therefore shares that id and differs
      // only by level, default text and params.
      log(EXCP_MSG_BUNDLE,
          CRITICAL,
          INFO,
          inMsgLevel,
          inDefaultMsg,
          msgParams);
   }

   /**
    * Write basic info to the logger for an Exception that is part of recoverable
    * error
    *
    * @param inCallingMethodInfo information about the operator or system route that
    * invoked the method that caused the Exception
    * @param inException the caught Exception
    *
    * @param inDefaultMsg message to print to the log
    */
   public void logWarning(String inCallingMethodInfo,
                          Exception inException,
                          String inDefaultMsg)
   {
      // Logs at WARNING (2).
      logMessage(inCallingMethodInfo, inException, inDefaultMsg, WARNING);
   }

   /**
    * Write basic info to the logger for an Exception that is part of non-recoverable
    * error
    *
    * @param inCallingMethodInfo information about the operator or system route that
    * invoked the method that caused the Exception
    * @param inException the caught Exception
    *
    * @param inDefaultMsg message to print to the log
    */
   public void logError(String inCallingMethodInfo,
                        Exception inException,
                        String inDefaultMsg)
   {
      // Logs at ERROR (1).
      logMessage(inCallingMethodInfo, inException, inDefaultMsg, ERROR);
   }

   /**
    * Set the level at which messages will be written or discarded.
    *
    * @param inLevel debugger level setting
    */
   public abstract void setFilterLevel(int inLevel);

}
