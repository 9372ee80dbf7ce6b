package com.wm.app.passman.util;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogManager;
import com.wm.app.log.JournalLogProducer;

/**
 * Passes every entry unchanged to one JournalLogProducer made per logger. Filtering is delegated
 * to the handler.
 */
public class BasicLogger extends BaseLoggerImpl
{
   JournalLogHandler _logHandler;
   JournalLogProducer _logProducer;

   public BasicLogger(JournalLogManager inMgr, JournalLogHandler inHandler)
   {
      _logHandler = inHandler;
      // The producer is created once here, so inMgr must be non-null.
      _logProducer = inMgr.createProducer();
   }

  /**
    * Write an entry to the log; after entry has been written, flush buffer.
    *
    * @param inMsgBundle class where message is located
    * @param inProductID 3 character string identifying product
    * @param inCompCode product component identifier (1-9999)
    * @param inErrorCode message identifier (1-9999)
    * @param inLevel message level
    * @param inDefaultText default (un-localized) text of message
    * @param inParams string values to substitute into message
    */

   public void log(String inMsgBundle,
                   String inProductID,
                   int inCompCode,
                   int inErrorCode,
                   int inLevel,
                   String inDefaultText,
                   Object[] inParams,
                   boolean lookupByMajor)
   {
      _logProducer.logEntry(inMsgBundle,
                            inProductID,
                            inCompCode,
                            inErrorCode,
                            inLevel,
                            inDefaultText,
                            inParams,
                            lookupByMajor);
   }

   public void setFilterLevel(int inLevel)
   {
      // With no handler, this call does nothing and the filter level stays as it was.
      if (_logHandler != null)
         _logHandler.setFilterLevel(inLevel);
   }
}
