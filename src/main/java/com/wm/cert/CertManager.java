package com.wm.cert;

/**
 * Makes the server's certificate holders.
 */
public class CertManager
{
	/** An array of n empty certificate holders, ready for setCertificate. */
	public static X509CertIf[] newInstanceArray(int n)
	{
		X509CertIf[] certs = new X509CertIf[n];
		for (int i = 0; i < n; i++)
			certs[i] = new Cert();
		return certs;
	}

	static class Cert implements X509CertIf
	{
		iaik.x509.X509Certificate cert;

		public void setCertificate(iaik.x509.X509Certificate cert)
		{
			this.cert = cert;
		}
	}
}
