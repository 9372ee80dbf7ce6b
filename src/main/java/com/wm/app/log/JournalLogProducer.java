package com.wm.app.log;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Makes journal log entries. An entry's id is "prodId.cccc.eeeee" (component and error number);
 * its text is the bundle's text under that id formatted with the params, or the default text when
 * the bundle has no such id or lookup is off.
 */
public class JournalLogProducer
{
	private JournalLogHandler _handler;

	JournalLogProducer(JournalLogHandler inHandler)
	{
		_handler = inHandler;
	}

	public void logEntry(String inBundle, String inProdId, int inComp, int inErr, int inLevel,
	                     String inText, Object[] inParams, boolean inLookupByMajor)
	{
		String id = String.format("%s.%04d.%05d", inProdId, inComp, inErr);
		String text = inText;
		if (inLookupByMajor && (inBundle != null))
		{
			try
			{
				String pattern = ResourceBundle.getBundle(inBundle).getString(id);
				text = (inParams == null) ? pattern : MessageFormat.format(pattern, inParams);
			}
			catch (MissingResourceException e)
			{
				// no such bundle or id: keep the default text
			}
		}
		_handler.write(inLevel, "[" + id + "] " + text);
	}
}
