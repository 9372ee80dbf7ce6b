package com.wm.app.passman.util;

import java.io.PrintStream;

/**
 * Writes only the default message text to a PrintStream, or to standard error when none is given.
 * Bundle, codes and parameters are ignored.
 */
public class JavaLogger extends BaseLoggerImpl
{
   PrintStream _msgDest;
   int _filterLevel;

   public JavaLogger()
   {
      this(null);
   }

   public JavaLogger(PrintStream inDestination)
   {
      _msgDest = (inDestination == null) ? System.err : inDestination;
   }

   public void log(String inMsgBundle,
                   String inProductID,
                   int inCompCode,
                   int inErrorCode,
                   int inLevel,
                   String inDefaultText,
                   Object[] inParams,
                   boolean lookupByMajor)
   {
      // _filterLevel starts at 0, so only CRITICAL (0) entries print until setFilterLevel raises
      // it.
      if (inLevel <= _filterLevel)
         _msgDest.println(inDefaultText);
   }

   public void setFilterLevel(int inLevel)
   {
      _filterLevel = inLevel;
   }
}
