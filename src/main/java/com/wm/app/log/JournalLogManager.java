package com.wm.app.log;

/**
 * Hands out producers that write to one journal log handler.
 */
public class JournalLogManager
{
	private JournalLogHandler _handler;

	public JournalLogManager(JournalLogHandler inHandler)
	{
		_handler = inHandler;
	}

	public JournalLogProducer createProducer()
	{
		return new JournalLogProducer(_handler);
	}
}
