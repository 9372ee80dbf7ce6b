package com.wm.cert;

/**
 * A peer's X.509 certificate as the server hands it on.
 */
public interface X509CertIf
{
	void setCertificate(iaik.x509.X509Certificate cert);
}
