package com.wm.security;

/**
 * Holds the server-wide TrustDeciderManager, which hands each secure socket a trust decider.
 * init() makes it once; a null manager means the JDK's default trust (javax.net.ssl.trustStore).
 */
public class TrustManager
{
	private static TrustDeciderManager manager = null;

	public static synchronized void init()
	{
		if (manager == null)
			manager = new TrustDeciderManager();
	}

	public static TrustDeciderManager getManager()
	{
		return manager;
	}
}
