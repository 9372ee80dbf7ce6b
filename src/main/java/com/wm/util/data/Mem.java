/*
 * Concrete MemData whose two factory methods each return a new Mem; CoderWrapper.getAsData builds
 * its IData this way.
 */
package com.wm.util.data;

import com.wm.data.IData;

/**
 * Memory based storage.
 */
class Mem extends MemData
{
	public Mem()
	{
	}

	public MemData newInstance()
	{
		return new Mem();
	}

	public IData create()
	{
		return new Mem();
	}
}
