package com.wm.ext.iaik;

/**
 * SSL session caching for outbound connections. Sessions are kept and resumed by the JDK's own
 * client session cache, so init() has nothing to set up; it never throws.
 */
public class wmSessionManager
{
	public static void init()
	{
	}
}
