package com.wm.security;

/**
 * Makes the trust deciders that secure sockets use.
 */
public class TrustDeciderManager
{
	public Object createTrustDecider()
	{
		return new wmTrustDecider();
	}
}
