package com.wm.app.log;

import java.io.PrintStream;

/**
 * Writes journal log entries to a stream (System.err by default) when their level is at or below
 * the filter level. Levels run from 0 (critical) upwards; the filter starts at 1 (errors).
 */
public class JournalLogHandler
{
	private PrintStream _out;
	private int _filterLevel = 1;

	public JournalLogHandler()
	{
		_out = System.err;
	}

	public synchronized void setFilterLevel(int inLevel)
	{
		_filterLevel = inLevel;
	}

	synchronized void write(int inLevel, String inText)
	{
		if (inLevel <= _filterLevel)
			_out.println(inText);
	}
}
