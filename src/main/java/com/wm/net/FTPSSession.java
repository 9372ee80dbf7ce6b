package com.wm.net;

import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.net.resources.FtpExceptionBundle;
import com.wm.security.wmTrustDecider;
import com.wm.util.JournalLogger;

import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class implements the webMethods FTP client API 
 * for performing secure ftp functions like connect, logon, secure control channel, 
 * secure data transfer, CD, get files, dir, PUT files, etc.  
 */

public final class FTPSSession extends FTPSession
{

    public static final String AUTH_SSL = "SSL";

    public static final String AUTH_TLS = "TLS";

    public static final String AUTH_TLSP = "TLS-P";

    /**
     * controlSecured records a finished AUTH handshake. secureDataChannel is the requested data
     * protection, and dataSecured is the protection the server has accepted. sentProtCmdOnce makes
     * the first secureDataChannel call always send PBSZ and PROT.
     */
    boolean controlSecured = false;

    boolean secureDataChannel = false;

    boolean dataSecured = false;

    boolean sentProtCmdOnce = false;

    String authMechanism = AUTH_SSL;

    SSLServerContext context = null;

    wmTrustDecider trustDecider = null;

    IaikSecureSocket clientSockProv = null;

    static boolean sslDebug = false;

    static Class ftpExceptionBundleClass;

    static
    {
        // Read once at class load. It is true only when the system property equals "true",
        // ignoring case.
        sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");
    }

    /**
     * Constructs a new <code>FTPSSession</code>
     * and connects to the ftp server.
     * @param serverhost the hostname or IP address of the server.
     * @param serverport the port of the ftp server.
     * @param username the user name for the ftp server.
     * @param passwd the password of the user for the ftp server.
     * @param dport the destination port for active data connection.
     * @param active if true, it does an active connection; passive connection, otherwise.
     * @param timeOut the timeout in milliseconds for socket functions such as connect, read, write, etc.
     * @param secureDataChannel if true, the data channel is secured.
     *@throws IOException if the socket can not be created. 
     *@throws ftpCException if the connection or login fails.
    */
    public FTPSSession(String serverhost, int serverport, String username, String passwd,
            int dport, boolean active, int timeOut, boolean secureDataChannel)
            throws ftpCException, IOException
    {
        // acct and enc are passed as null, and AUTH_TLS replaces the AUTH_SSL field default.
        this(serverhost, serverport, username, passwd, null, dport, active, timeOut, null, secureDataChannel, AUTH_TLS);
    }

    /**
     * Constructs a new <code>FTPSSession</code>
     * and connects to the ftp server.
     * @param serverhost the hostname or IP address of the server.
     * @param serverport the port of the ftp server.
     * @param username the user name for the ftp server.
     * @param passwd the password of the user for the ftp server.
     * @param dport the destination port for active data connection.
     * @param active if true, it does an active connection; passive connection, otherwise.
     * @param timeOut the timeout in milliseconds for socket functions such as connect, read, write, etc.
     * @param enc control connection encoding format 
     * @param secureDataChannel if true, the data channel is secured.
     *@throws IOException if the socket can not be created. 
     *@throws ftpCException if the connection or login fails.
    */
    public FTPSSession(String serverhost, int serverport, String username, String passwd,
            int dport, boolean active, int timeOut, String enc, boolean secureDataChannel)
            throws ftpCException, IOException
    {
        this(serverhost, serverport, username, passwd, null, dport, active, timeOut, enc, secureDataChannel, AUTH_TLS);
    }

    public FTPSSession(String serverhost, int serverport, String username, String passwd,
            String acct, int dport, boolean active, int timeOut, String enc,
            boolean secureDataChannel, String authMechanism) throws ftpCException, IOException
    {
        // Must be set before init, because secureControlChannel sends it in the AUTH command.
        this.authMechanism = authMechanism;
        // TLS-P always protects the data channel
        if (AUTH_TLSP.equals(authMechanism))
        {
            this.secureDataChannel = true;
        }
        else
        {
            this.secureDataChannel = secureDataChannel;
        }
        
        // setupSSL creates clientSockProv, which createSocket dereferences. It must therefore run
        // before init opens any connection.
        setupSSL();
        init(serverhost, serverport, username, passwd, acct, dport, active, timeOut, enc);
    }

    void setupProxy()
    {
        // FTPS sessions never go through a proxy.
        usingProxy = false;
    }

    Socket createSocket(String server, int port) throws IOException
    {
        return (clientSockProv.newSocket(server, port));
    }

    ServerSocket createServerSocket(int port) throws IOException
    {
        // Data sockets stay plain until a PROT P has been accepted.
        if (!dataSecured)
        {
            return (super.createServerSocket(port));
        }
        return clientSockProv.newServerSocket(port);
    }

    Socket createClientSocket(String host, int port) throws IOException
    {
    	try
    	{
	        if (!dataSecured)
	        {
	            return (super.createClientSocket(host, port));
	        }
	        // The TLS handshake starts automatically on first I/O, with this side acting as
	        // client.
	        Socket sslsock = (clientSockProv.newSocket(host, port));
	        ((SSLSocket) sslsock).setUseClientMode(true);
	        ((SSLSocket) sslsock).setAutoHandshake(true);
	        return sslsock;
    	}
    	catch (IOException ioe)
    	{
    		// Logged at debug level, then rethrown unchanged.
    		JournalLogger.logDebugPlus(5, 9998, 64, ioe);
    		throw(ioe);
    	}
    }

    /**
     *
     * Initializes the ssl settings
     *
     */
    private void setupSSL() 
    {
        clientSockProv = new IaikSecureSocket();
        clientSockProv.setup();
        
        clientSockProv.setRandomGenerator(clientSockProv.newRandomGenerator());
        // Auto handshake is off so the control connection can send AUTH in clear text first.
        // secureControlChannel then starts the handshake explicitly.
        clientSockProv.setAutoHandshake(false);

        context = new SSLServerContext();
        if (sslDebug)
        {
            context.setDebugStream(System.out);
        }
    }

    /**
     *
     * Handles secure control channel negotiation and setup
     *
     * @throws ftpCException if secure connection has an error
     *
     */
    public void secureControlChannel() throws ftpCException
    {
        try
        {
            // 234 is the only reply accepted for AUTH. Any other code aborts before the handshake.
            int returnCode = ftpCmd("AUTH " + authMechanism);
            if (returnCode != 234)
            {
                // The bundle class is resolved on first use and cached in the static field.
                throw new ftpCException(
                                        ftpExceptionBundleClass == null ? ftpExceptionBundleClass = loadClass("com.wm.net.resources.FtpExceptionBundle")
                                                : ftpExceptionBundleClass,
                                        FtpExceptionBundle.FTP_AUTH_CMD_ERR, "",
                                        Integer.toString(returnCode));
            }
            ((SSLSocket) sock).startHandshake();
        }
        catch (IOException e)
        {
            throw new ftpCException(
                                    ftpExceptionBundleClass == null ? ftpExceptionBundleClass = loadClass("com.wm.net.resources.FtpExceptionBundle")
                                            : ftpExceptionBundleClass,
                                    FtpExceptionBundle.FTP_SSL_SETUP_ERR, "", " : "
                                            + e.getMessage());
        }
        // Reached only if AUTH returned 234 and the handshake completed without an exception.
        controlSecured = true;
    }

    /**
     *
     * Handles secure data channel negotiation and setup
     *
     * @throws ftpCException if secure connection has an error
     *
     */
    public void secureDataChannel() throws ftpCException
    {
        // Skips the exchange once PROT has been sent and the requested level is already in effect.
        // The first call always sends it.
        if ( (dataSecured == secureDataChannel) && (sentProtCmdOnce == true))
        {
            return;
        }

        String protCmd = "PROT P"; // the protection level (secure data
        // channel or clear one)
        if (!secureDataChannel)
        {
            protCmd = "PROT C";
        }

        try
        {
            // PBSZ 0 is sent before every PROT. Replies of 300 or above count as failure, and 1xx
            // and 2xx replies are accepted.
            int returnCode = ftpCmd("PBSZ 0");
            if (returnCode >= 300)
            {
                throw new ftpCException(
                                        ftpExceptionBundleClass == null ? ftpExceptionBundleClass = loadClass("com.wm.net.resources.FtpExceptionBundle")
                                                : ftpExceptionBundleClass,
                                        FtpExceptionBundle.FTP_PBSZ_CMD_ERROR, "",
                                        Integer.toString(returnCode));
            }

            if ( (returnCode = ftpCmd(protCmd)) >= 300)
            {
                throw new ftpCException(
                                        ftpExceptionBundleClass == null ? ftpExceptionBundleClass = loadClass("com.wm.net.resources.FtpExceptionBundle")
                                                : ftpExceptionBundleClass,
                                        FtpExceptionBundle.FTP_PROT_CMD_ERROR, "",
                                        Integer.toString(returnCode));
            }
            // Updated only after both PBSZ and PROT succeed, so a failure leaves the previous
            // state.
            dataSecured = secureDataChannel;
            sentProtCmdOnce = true;
        }
        catch (IOException e)
        {
            // An I/O failure during PBSZ or PROT is reported as FTP_LOGIN_FAILED with a "[PROT]"
            // prefix.
            throw new ftpCException(
                                    ftpExceptionBundleClass == null ? ftpExceptionBundleClass = loadClass("com.wm.net.resources.FtpExceptionBundle")
                                            : ftpExceptionBundleClass,
                                    FtpExceptionBundle.FTP_LOGIN_FAILED, "",
                                    "[PROT] " + e.getMessage());
        }
    }

    public void disconnect() throws IOException
    {
        super.disconnect();
        dataSecured = false;
        controlSecured = false;
    }

    protected void preLogin() throws ftpCException
    {
        secureControlChannel();
    }

    protected void acceptDataConnection() throws IOException
    {
    	try
    	{
	        // The socket is accepted from the server socket, yet it runs TLS in client mode with
	        // an explicit handshake before use.
	        sk = ssock.accept();
	        if (dataSecured)
	        {
	            ((SSLSocket) sk).setUseClientMode(true);
	            ((SSLSocket) sk).setAutoHandshake(true);
	            ((SSLSocket) sk).startHandshake();
	        }
    	}
    	catch (IOException ioe)
    	{
    		JournalLogger.logDebugPlus(5, 9998, 64, ioe);
    		throw(ioe);
    	}
    }

    protected void preDataChannelSetup() throws ftpCException
    {
        // Repeated calls send nothing once the requested protection level is in effect.
        secureDataChannel();
    }

    protected void forceDisconnect()
    {
        super.forceDisconnect();
        controlSecured = false;
        dataSecured = false;
    }

    static Class loadClass(String className)
    {
        try
        {
            return (Class.forName(className));
        }
        catch (ClassNotFoundException e)
        {
            // The checked exception is turned into an Error, so loadClass can be used inside
            // expressions without a try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }



}
