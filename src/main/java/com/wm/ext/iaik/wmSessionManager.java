package com.wm.ext.iaik;

/**
 * SSL session caching for outbound connections. Each secure socket gets its own TLS context here,
 * so no sessions are kept between sockets; init() has nothing to set up and never throws.
 */
public class wmSessionManager
{
	public static void init()
	{
	}
}
