package com.wm.security;

import iaik.security.ssl.TrustDecider;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Decides whether a peer's certificate chain is trusted: init() loads the trusted certificates
 * of the JVM's trust store (javax.net.ssl.trustStore, else the JDK's cacerts), and a chain must
 * lead to one of them.
 */
public class wmTrustDecider implements TrustDecider, X509TrustManager
{
	private X509TrustManager trusted = null;

	public void init()
	{
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (javax.net.ssl.TrustManager tm : tmf.getTrustManagers())
				if (tm instanceof X509TrustManager)
					trusted = (X509TrustManager) tm;
		} catch (GeneralSecurityException e) {
			trusted = null;
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		if (trusted == null)
			throw new CertificateException("no trusted certificates");
		trusted.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		if (trusted == null)
			throw new CertificateException("no trusted certificates");
		trusted.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return trusted == null ? new X509Certificate[0] : trusted.getAcceptedIssuers();
	}
}
