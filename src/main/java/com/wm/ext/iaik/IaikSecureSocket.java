/*
 * Supplies SSL client and server sockets built on the IAIK library to a SocketProviderIf caller. A
 * static initializer runs once at class load: it prepares IAIK and the session and trust managers,
 * reads the configured minimum and maximum protocol versions and, when strongcipheronly is set,
 * builds a reduced cipher list. setup() must run before the socket methods, because each of them
 * uses the client context it creates and first gives that context a new trust decider from
 * TrustManager when one is available. The host/port newSocket forms keep their latest socket in
 * gSocket, which startHandshake, setAutoHandshake and the stream getters then act on; the wrapping
 * form and the server socket are not kept.
 */
package com.wm.ext.iaik;

import com.wm.cert.CertManager;
import com.wm.cert.X509CertIf;
import com.wm.net.SocketProviderIf;
import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;
import com.wm.security.wmTrustDecider;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.random.SecRandom;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLContext;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

/**
* Implements SocketProviderIf so that the engine can create
* ssl socket connections using IAIK.
*
*/
public class IaikSecureSocket implements SocketProviderIf
{
	static final int    SSL_SETUP_ERROR      = 4;
	
	static final String MIN_VERSION_PROP     = "watt.net.ssl.client.handshake.minVersion"; 
	static final String MAX_VERSION_PROP     = "watt.net.ssl.client.handshake.maxVersion"; 
	
	/**
	 * The static block maps the setting "sslv3" to 768 and "tls" to 769, so these defaults allow
	 * both.
	 */
	static final int    MIN_VERSION_DEFAULT  = 768;
	static final int    MAX_VERSION_DEFAULT  = 769;

	/**
	 * Set only by the static block when strongcipheronly is "true"; setup then enables this list
	 * instead of strongCiphers.
	 */
	private static CipherSuite[] reallyStrongCiphers = null;
	private static boolean useReallyStrongCiphers = false;

	static int MinVersion;
	static int MaxVersion;

	/**
	 * Read from the JVM system property watt.ssl.iaik.debug, not from Config; when true, setup
	 * sends the client context's debug output to System.out.
	 */
	static boolean sslDebug = false;

	
	static
	{
		Util.setEncoding("ISO8859_1");
		// The AlgorithmID is built for its constructor's side effect only; the object itself is
		// discarded.
		new AlgorithmID("1.2.840.113549.1.1.5", "sha1WithRSAEncryption", "SHA/RSA");

		wmSessionManager.init(); 
		
		// Initialised here because every newSocket form later asks TrustManager for its manager.
		TrustManager.init();
		
		// turn on ssl debugging via property
		sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");
		
		// Any exception while reading settings is printed and swallowed, so class loading goes on;
		// a version not yet assigned stays 0.
		try {
			
			Util.setEncoding("ISO8859_1");
			
			// check for and set ssl versions
			if(Config.getProperty(MIN_VERSION_PROP)==null)
				MinVersion = MIN_VERSION_DEFAULT;
			else {
				String ver = Config.getProperty(MIN_VERSION_PROP);
				// Only the exact strings "sslv3" and "tls" are recognised; any other value, such
				// as "TLS", falls back to the default.
				if(ver.equals("sslv3"))
					MinVersion = 768;
				else if(ver.equals("tls"))
					MinVersion = 769;
				else
					MinVersion = MIN_VERSION_DEFAULT;
			}

			if(Config.getProperty(MAX_VERSION_PROP)==null)
				MaxVersion = MAX_VERSION_DEFAULT;
			else {
				String ver = Config.getProperty(MAX_VERSION_PROP);
				if(ver.equals("sslv3"))
					MaxVersion = 768;
				else if(ver.equals("tls"))
					MaxVersion = 769;
				else
					MaxVersion = MAX_VERSION_DEFAULT;
			}
			
			// sanity check the versions
			if(MinVersion>MaxVersion)
				MaxVersion=MinVersion;			

			// optionally restrict outbound ciphers to 128 bit or better
			if(Config.getProperty("false", "watt.net.ssl.client.strongcipheronly").equals("true")) {
				CipherSuiteList allciphers = new CipherSuiteList(4);
				CipherSuiteList ciphers = new CipherSuiteList();
				for(int ci=0; ci<allciphers.size(); ci++) {
					// Key lengths are in bytes, as the log line below multiplies by 8 to print
					// bits; a 16-byte suite (128 bit) is kept and a 5-byte one (40 bit) is
					// dropped.
					if(allciphers.elementAt(ci).getKeyLength()>=16)
						ciphers.add(allciphers.elementAt(ci));
				}

				// exclude IDEA
				ciphers.remove(CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA);
				allciphers=null;
				useReallyStrongCiphers=true;
				reallyStrongCiphers = ciphers.toArray();

				// print log msg here
				JournalLogger.logDebugPlus(1, 9999, 46, "Outbound SSL restricted to 128 bit or better encryption: ");
				// Logs each kept suite with its index and its key length in bits.
				for(int i=0; i<ciphers.size(); i++)
					JournalLogger.logDebugPlus(2, 9999, 46, " cipher "+i+" = "+ciphers.elementAt(i).toString()+" ("+ciphers.elementAt(i).getKeyLength()*8+" bit)");
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	/**
	 * Null until setup() runs; shared by every socket this instance creates.
	 */
	protected SSLClientContext gClientContext = null;
	protected SSLSocket gSocket = null;
	/**
	 * Applied to each socket created afterwards and, through setAutoHandshake, to the current
	 * gSocket.
	 */
	protected boolean gAutoHandshake = true;

	/**
	 * Enabled by setup when the strong-only filter is off; includes export-grade suites along with
	 * the others.
	 */
	CipherSuite[] strongCiphers = {
			CipherSuite.SSL_RSA_WITH_RC4_MD5,
			CipherSuite.SSL_RSA_WITH_RC4_SHA,
			CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA,
			CipherSuite.SSL_RSA_WITH_DES_CBC_SHA,
			CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA,
			CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5,
			CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5,
			CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA,
			CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA,
			CipherSuite.SSL_DH_DSS_WITH_DES_CBC_SHA,
			CipherSuite.SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA,
			CipherSuite.SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA,
			CipherSuite.SSL_DH_RSA_WITH_DES_CBC_SHA,
			CipherSuite.SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA,
			CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA,
			CipherSuite.SSL_DHE_DSS_WITH_DES_CBC_SHA,
			CipherSuite.SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,
			CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA,
			CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA,
			CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA
			};
	
	CipherSuite[] exportCiphers = { 
      CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5,
      CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5,
      CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA,
      CipherSuite.SSL_DH_DSS_EXPORT_WITH_DES40_CBC_SHA,
      CipherSuite.SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA,
      CipherSuite.SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA,
      CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA,
      CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5,
      CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5 };

	public IaikSecureSocket()
	{
	}

	@Override
	public void setup()
	{
		// A new context is made on each call, so calling setup again drops any random generator or
		// trust decider set on the old one.
		gClientContext = new SSLClientContext();
		if(useReallyStrongCiphers)
			gClientContext.setEnabledCipherSuites(reallyStrongCiphers);
		else
			gClientContext.setEnabledCipherSuites(strongCiphers);
			
		gClientContext.setAllowedProtocolVersions(MinVersion, MaxVersion);
		if(sslDebug)
			gClientContext.setDebugStream(System.out);
	}

	@Override
	public Object newRandomGenerator()
	{
		// The returned object is what setRandomGenerator expects, since that method casts its
		// argument to SecureRandom.
		return SecRandom.getDefault();
	}

	@Override
	public void setRandomGenerator( Object randomgenerator )
	{
		// Ignored before setup(); a non-SecureRandom argument throws ClassCastException.
		if(gClientContext != null)
			gClientContext.setRandomGenerator( (SecureRandom) randomgenerator );
	}

	@Override
	public void setAutoHandshake(boolean flag)
	{
		gAutoHandshake = flag;
		// Only the latest host/port socket is updated; sockets returned by the wrapping form keep
		// their earlier setting.
		if (gSocket != null)
			gSocket.setAutoHandshake( gAutoHandshake );
	}

	//
	// Wraps an existing socket in an SSL socket
	// associated with the IAIK TrustDecider.
	//
	@Override
	public Socket newSocket(Socket sock) throws java.io.IOException {
		
	    //
	    // get TrustDecider
	    //
	    TrustDeciderManager tdm = TrustManager.getManager();
	    wmTrustDecider wmtd = null;
	    // With no manager or no decider, the context keeps whatever decider it already had.
	    if (tdm != null) {
	      wmtd = (wmTrustDecider)tdm.createTrustDecider();
	      if (wmtd != null) {
	        wmtd.init();
	        gClientContext.setTrustDecider(wmtd);
	      }
	    }
	    
	    // This socket is not stored in gSocket, so startHandshake() and the stream getters do not
	    // act on it.
	    SSLSocket sslsock = new SSLSocket(sock, gClientContext);
		sslsock.setAutoHandshake(gAutoHandshake);
		return sslsock;
	}

	//
	// accepts connections from other ssl clients
	//
	@Override
	public ServerSocket newServerSocket(int port) throws IOException
	{
		// Reads the debug stream and cipher list from gClientContext, so setup() must have run
		// first.
		SSLServerContext context = new SSLServerContext();
		context.setDebugStream(gClientContext.getDebugStream());
		context.setEnabledCipherSuites(gClientContext.getEnabledCipherSuites());
		
		// this is for a server - ssl v3 or higher only
		context.setAllowedProtocolVersions( 768,
                769);
		
	    //
	    // get TrustDecider
	    //
	    TrustDeciderManager tdm = TrustManager.getManager();
	    wmTrustDecider wmtd = null;
	    if (tdm != null) {
	      wmtd = (wmTrustDecider)tdm.createTrustDecider();
	      if (wmtd != null) {
	        wmtd.init();
	        context.setTrustDecider(wmtd);
	      }
	    }
		return new SSLServerSocket( port, context );
	}

	@Override
	public Socket newSocket(String host, int port) throws IOException
	{
		// get TrustDecider
		TrustDeciderManager tdm = TrustManager.getManager();
		wmTrustDecider wmtd = null;
		if (tdm != null) {
			wmtd = (wmTrustDecider)tdm.createTrustDecider();
			if (wmtd != null) {
				wmtd.init();
				gClientContext.setTrustDecider(wmtd);
			}
		}

		// Replaces any earlier gSocket reference; the caller owns the older socket.
		gSocket = new SSLSocket(host, port, gClientContext);
		gSocket.setAutoHandshake(gAutoHandshake);
		return gSocket;
	}

	@Override
	public Socket newSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException
	{
		// get TrustDecider
		TrustDeciderManager tdm = TrustManager.getManager();
		wmTrustDecider wmtd = null;
		if (tdm != null) {
			wmtd = (wmTrustDecider)tdm.createTrustDecider();
			if (wmtd != null) {
				wmtd.init();
				gClientContext.setTrustDecider(wmtd);
			}
		}

		gSocket = new SSLSocket(host, port, clientHost, clientPort, gClientContext);
		gSocket.setAutoHandshake(gAutoHandshake);
		return gSocket;
	}

	@Override
	public Socket newSocket(InetAddress host, int port) throws IOException
	{
		// get TrustDecider
		TrustDeciderManager tdm = TrustManager.getManager();
		wmTrustDecider wmtd = null;
		if (tdm != null) {
			wmtd = (wmTrustDecider)tdm.createTrustDecider();
			if (wmtd != null) {
				wmtd.init();
				gClientContext.setTrustDecider(wmtd);
			}
		}	
		
		gSocket = new SSLSocket(host, port, gClientContext);
		gSocket.setAutoHandshake(gAutoHandshake);
		return gSocket;
	}

	@Override
	public Socket newSocket(InetAddress host, int port, InetAddress clientHost, int clientPort) throws IOException
	{
		// get TrustDecider
		TrustDeciderManager tdm = TrustManager.getManager();
		wmTrustDecider wmtd = null;
		if (tdm != null) {
			wmtd = (wmTrustDecider)tdm.createTrustDecider();
			if (wmtd != null) {
				wmtd.init();
				gClientContext.setTrustDecider(wmtd);
			}
		}	
		
		gSocket = new SSLSocket(host, port, clientHost, clientPort, gClientContext);
		gSocket.setAutoHandshake(gAutoHandshake);
		return gSocket;
	}

	@Override
	public boolean startHandshake() throws IOException
	{
		// Returns false when no host/port socket has been created yet, and true once the handshake
		// call returns without throwing.
		boolean bShook = false;
		if (gSocket != null) {
			gSocket.startHandshake();
			bShook = true;
		}
		return bShook;
	}

	public static void startHandshake(Socket conn) throws IOException
	{
		// Null or non-SSL sockets are skipped silently, so callers can pass any connection.
		if (conn == null || !(conn instanceof SSLSocket))
			return;
		SSLSocket ssl = (SSLSocket)conn;
		ssl.startHandshake();
	}

	@Override
	public boolean handleIOException(IOException ioe)
	{
		// Always reports the exception as not handled here.
		return false;
	}

	@Override
	public InputStream getSocketInputStream() throws IOException
	{
		// Needs a prior host/port newSocket; gSocket is still null otherwise.
		return gSocket.getInputStream();
	}

	@Override
	public OutputStream getSocketOutputStream() throws IOException
	{
		return gSocket.getOutputStream();
	}

	/**
	 * Returns null for a null or non-SSL socket, for any exception while reading the peer chain,
	 * and for an empty chain; otherwise returns one X509CertIf per certificate in the chain's
	 * order.
	 */
	public static Object[] getClientCredentials(Socket socket) {
		  if (socket == null || !(socket instanceof SSLSocket))
		      return null;
		    
		    X509Certificate[] chain = null;
		    try {
		      chain = Util.convertCertificateChain(((SSLSocket)socket).getPeerCertificateChain());
		    } catch (Exception e) {
		      return null;
		    }
		    if (chain == null || chain.length == 0)
		      return null;
		    
		    // The array comes back pre-filled with instances, each then given the certificate at
		    // the same index.
		    X509CertIf[] certList = CertManager.newInstanceArray(chain.length);
		    for (int i=0; i<certList.length; i++)
		      certList[i].setCertificate(chain[i]);
		    return certList;

	}

}
