package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

/**
 * HTTP and HTTPS connection doing its own socket I/O, proxy tunnelling with CONNECT, proxy and
 * server authentication retries, cookies and redirects. setPersonality chooses the mode from the
 * URL protocol.
 */
public class NetURLConnection extends HttpURLConnection {

    /**
     * Message ids passed to JournalLogger; for example 12 is logged when the socket provider class
     * cannot be found.
     */
    public static final int NETSVC0012 = 12;
    public static final int NETSVC0013 = 13;
    public static final int NETSVC0014 = 14;
    public static final int NETSVC0015 = 15;
    public static final int NETSVC0016 = 16;
    public static final int NETSVC0017 = 17;
    public static final int NETSVC0018 = 18;
    public static final int NETSVC0020 = 20;

    /**
     * Shared by all instances; set once by init or the first https connection.
     */
    static Object    cRandomGenerator  = null;
    private Object           gParams           = null;

    

    String        gProxyId = "";
    
    static String          cSecureSocketClass = null;
    SocketProviderIf        gSecureSocketProvider = null;

    /**
     * Filled lazily at the throw sites through classForName and reused afterwards.
     */
    static Class netExceptionBundleClass;

    public NetURLConnection(URL url){
        super(url);
        setPersonality(url.getProtocol());
    }

    /**
     * Prepares the shared SSL random generator and protocol handling. A missing SSL provider is
     * ignored so plain HTTP still works. With watt.net.useURLFactory set to true, a URL stream
     * handler factory is installed. The JVM allows this only once, so the error from a second
     * install is swallowed.
     */
    public static void init(){
        String class_name =
            Config.getProperty("com.wm.ext.iaik.IaikSecureSocket",
                               "watt.net.socketProvider");
        try {
            Class cls = Class.forName(class_name);
            SocketProviderIf socketProvider = (SocketProviderIf) cls.newInstance();
            if(null == cRandomGenerator){
                cRandomGenerator = socketProvider.newRandomGenerator();
            }
        }
        catch(Exception e){
            //ignore error, SSL might not be installed
        }

        if (Config.getProperty("false", "watt.net.useURLFactory").equalsIgnoreCase("true")) {
            try{
                URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
            } catch(Throwable e){
            }
        }
        else {
            Config.setProtocolPath();
        }
    }
    
    /**
     * set the personality used by this object which will 
     * cause it to use either HTTP or HTTPS mechanisms.
     *
     * @param protocol String indicating the desired personality to adopt. Possible values are "https" or "http".
     */
    public void setPersonality(String protocol) {  // no exception thrown
        // usingProxy is reset first so a redirect to another protocol does not keep the previous
        // proxy decision.
        usingProxy = false;
        if (protocol.equalsIgnoreCase("https")) {
            defaultPort = 443;
            // default to no proxy
            if (gSecureProxyHost != null && gSecureProxyHost.length() > 0) {
                usingProxy = isProxyAllowed(url.getHost());
            }
            // add credentials for https proxies; a host reached directly gets none
            if (!usingProxy) {
                requestHeader.clearField("Proxy-Authorization");
            }
            else if (gSecureProxyUser != null && gSecureProxyUser.length() > 0) {
                // Basic credentials are user:password in Base64, e.g. user "u" and password "p"
                // give "Basic dTpw".
                requestHeader.setField("Proxy-Authorization",
                                       Strings.cat("Basic ", Base64.encode(
                                           Strings.cat(gSecureProxyUser,":",gSecureProxyPass))));
            }
            // load the Socket Provider class; failures are logged and leave the provider unset
            if (cSecureSocketClass == null) {
                cSecureSocketClass = Config.getProperty(
                                          "com.wm.ext.iaik.IaikSecureSocket",
                                          "watt.net.socketProvider");
            }
            try {
                Class class_object = Class.forName(cSecureSocketClass);
                gSecureSocketProvider = (SocketProviderIf) class_object.newInstance();
            } catch(ClassNotFoundException e) {
                // indicate SSL Provider not installed
                JournalLogger.logError(NetURLConnection.NETSVC0012,64,cSecureSocketClass);
            } catch(Exception e) {
                JournalLogger.logError(NetURLConnection.NETSVC0018,64,cSecureSocketClass);
            }
        }
        else {
            defaultPort = 80;
            // default to no proxy
            if (proxyHost != null && proxyHost.length() > 0) {
                usingProxy = isProxyAllowed(url.getHost());
            }
            // add credentials for http proxies; a host reached directly gets none
            if (!usingProxy) {
                requestHeader.clearField("Proxy-Authorization");
            }
            else if (proxyUser != null && proxyUser.length() > 0) {
                requestHeader.setField("Proxy-Authorization",
                                       Strings.cat("Basic ", Base64.encode(
                                           Strings.cat(proxyUser, ":", proxyPass))));
            }
        }
    }

    public synchronized void connect() throws IOException {
        // defaultPort doubles as the protocol marker. setPersonality sets 80 for anything other
        // than https, so every non-https URL takes the plain socket path.
        if (80 == defaultPort) {
            httpConnect();
        }
        else {
            httpsConnect();
        }
        
    }

    public synchronized InputStream getInputStream() throws IOException {
        int     retry       = 0;
        String  redir       = null;
        boolean handshakeInProgress = false;
        try{
            for(;;){
                if(!connected) {
                    connect();
                }

                if(!outputOpen){
                    int method = HttpHeader.getMethodValue(getRequestMethod());
                    if(method==HttpHeader.RESPONSE){
                        genQuery(HttpHeader.GET);
                    }
                    else {
                        genQuery(method);
                    }
                    outputStream.write(EncUtil.getNetBytes(requestHeader.toString()));
                }
                else {
                    // resend the already assembled post data
                    postOutput.writeToStream(outputStream);
                }
                outputStream.flush();
                // A new response header is parsed on every pass, so fields from an earlier
                // redirect or challenge never carry over.
                responseHeader = new HttpHeader(HttpHeader.RESPONSE, url);
                responseHeader.read(inputStream);
                int code = getResponseCode();
                String respHdr = null;
            
                if(code==401){
                    if(getAuthListener()==null) {
                        // look for authentication headers
                        String responseChallenge = null;
                        // Stops at the first WWW-Authenticate value that the current handler or
                        // HttpAuthManager can handle; later challenges are ignored.
                        for(int i=0;responseChallenge==null && i<responseHeader.getNumFields();i++){
                            if(responseHeader.getFieldAttribute(i).equals
                               ("WWW-Authenticate")){
                                respHdr = responseHeader.getFieldValue(i);
                                if (authHandler != null && authHandler.canProcess(respHdr)) {
                                    responseChallenge = respHdr;
                                }
                                // if the auth handler didn't claim it, query HttpAuthManager
                                else if (HttpAuthManager.hasAuthHandler(respHdr)) {
                                    responseChallenge = respHdr;
                                }
                            }
                        }
                        // try getting the right authHandler for the challenge
                        if (authHandler == null) {
                            authHandler = HttpAuthManager.getAuthHandler(responseChallenge);
                        }
                        String authorization=null;
                        if(authHandler!=null)
                            authorization = authHandler.getHttpAuth(responseChallenge);
                        // With no credentials available, a request that carried cookies is not
                        // failed at once. The cookies are dropped from the header and for the URL,
                        // and the request is retried without them. Only a cookie-less request ends
                        // in AUTH_REQUIRED.
                        if(requestHeader.getFieldValue("Cookie") == null
                                                    && authorization==null) {
                            throw new NetException
                                (netExceptionBundleClass!=null? netExceptionBundleClass :
                                              (netExceptionBundleClass = classForName("com.wm.net.resources.NetExceptionBundle")),
                                              NetExceptionBundle.AUTH_REQUIRED,
                                              "", getResponseMessage());
                        }
                        if (authHandler != null) {
                            if (authHandler.needKeepAlive()) {
                                requestHeader.setField("Connection","Keep-Alive");
                            }
                        }
                        if(authorization!=null) {
                            requestHeader.setField("Authorization",authorization);
                        } else {
                            // remove any cookies
                            requestHeader.clearField("Cookie");
                            removeCookie(getURL());
                        }

                        // read off any stuff in the input stream
                        String content_length = responseHeader.getFieldValue("Content-Length");
                        int    num_bytes = 0;
                        if (content_length != null && content_length.length() > 0) {
                            num_bytes = Integer.parseInt(content_length);
                        }
                        if (num_bytes > 0) {
                            // throw these bytes away
                            byte temp[]= new byte[4096];
                            while(num_bytes>0){
                                int c=inputStream.read(temp);
                                if(c<0) {
                                    break;
                                }
                                num_bytes-=c;
                            }
                        }
                        // Only the first 401 closes the socket, so the next pass reconnects. Later
                        // challenges reuse the open connection, which the Keep-Alive header set
                        // above asks the server to hold. These retries are not counted against
                        // maxRedirects.
                        if(!handshakeInProgress) {
                            handshakeInProgress=true;           // handshake complete, try accessing url
                            disconnect();
                        }
                        continue;
                    }
                    else {
                         String retryResponse =
                                getAuthListener().getHttpAuth(responseHeader.getFieldValue("WWW-Authenticate"));
                         if(retryResponse==null) {
                            throw new NetException(netExceptionBundleClass!=null? netExceptionBundleClass :
                                              (netExceptionBundleClass = classForName("com.wm.net.resources.NetExceptionBundle")),
                                              NetExceptionBundle.AUTH_REQUIRED,
                                              "", getResponseMessage());
                            }
                            else {
                            requestHeader.setField("Authorization", retryResponse);
                        }
                    }
                }
                else if(code==407){
                    handshakeInProgress = proxyAuth(responseHeader, handshakeInProgress);
                    continue;
                }
                else if(code==504){
                    throw new Net504Exception(netExceptionBundleClass!=null? netExceptionBundleClass :
                            (netExceptionBundleClass = classForName("com.wm.net.resources.NetExceptionBundle")),
                            NetExceptionBundle.SERVER_ERROR,
                            "", getResponseMessage());
                }
                else if(code>500&&code<600){
                    throw new NetException(netExceptionBundleClass!=null? netExceptionBundleClass :
                            (netExceptionBundleClass = classForName("com.wm.net.resources.NetExceptionBundle")),
                            NetExceptionBundle.SERVER_ERROR,
                            "", getResponseMessage());
                }
                // store the cookies
                updateCookieList(cookies, responseHeader.getCookies(), getURL().getHost());
                // update the baseURL
                baseUrl = responseHeader.getBaseURL();
                if (code >= 300 && code < 400) {
                    // get the new URL they are trying to use.
                    redir = responseHeader.getFieldValue("location");
                }
                else {
                    redir = null;
                }


                if (null != redir){
                    // redirection
                    JournalLogger.logDebugPlus(1,
                                               NetURLConnection.NETSVC0013, 64, redir);
                    // Redirects are counted across the whole call; the request fails with
                    // MAX_REDIRECTS on redirect number maxRedirects + 1.
                    retry++;
                    if (retry > maxRedirects){
                        throw new NetException(
                            netExceptionBundleClass!=null? netExceptionBundleClass :
                                (netExceptionBundleClass = classForName("com.wm.net.resources.NetExceptionBundle")),
                                NetExceptionBundle.MAX_REDIRECTS,
                                "", String.valueOf(maxRedirects));
                    }
                    // the next pass connects to the host, port and protocol the location names
                    disconnect();
                    url = new URL(url,redir);
                    setPersonality(url.getProtocol());
                    requestHeader.setRequestUrl(url);
                }
                else {
                    // Only a 401 answered through the auth listener reaches the code below. The
                    // request is rebuilt for the current URL and protocol settings are reapplied.
                    // Cookies and Content-Length are cleared, and the socket is closed so the next
                    // pass reconnects.
                    if(code!=401){
                        boolean keepAlive=false;
                        String sConn = responseHeader.getFieldValue("connection");
                        String clength = responseHeader.getFieldValue("Content-Length");
                        String sVers = responseHeader.getVersion();
                        // keepAlive: the connection stays open, so Content-Length bounds the body.
                        // It is set when the response keeps the connection open and declares a
                        // length: either a Connection value other than close, or no Connection
                        // header on HTTP/1.1. Otherwise the raw socket stream is returned.
                        if((sConn!=null&&!sConn.equalsIgnoreCase("close")&&clength != null)||
                           (sConn==null&&clength != null&&sVers.equals("HTTP/1.1"))) keepAlive=true;

                        if(!keepAlive){
                            //check proxy connection
                            if(usingProxy){
                                sConn=responseHeader.getFieldValue("Proxy-Connection");
                                if(sConn!=null&&sConn.equalsIgnoreCase("keep-alive")) {
                                    keepAlive = true;
                                }
                            }
                        }

                        InputStream tmpInStream = null;
                        if(keepAlive && clength != null){
                            int len=0;
                            len = Integer.parseInt(clength);
                            // The raw stream is wrapped with the declared length, e.g.
                            // Content-Length 512 gives a stream told to expect 512 bytes.
                            tmpInStream = new HttpInputStream(inputStream, len);
                        }
                        else {
                            tmpInStream = inputStream;
                        }
                        return tmpInStream;
                    }
                    // a post sends its body again, with its own Content-Length
                    outputOpen = postOutput != null;
                    setPersonality(url.getProtocol());
                    requestHeader.setRequestUrl(url);

                    String h=url.getHost();
                    int p=url.getPort();
                    if(p>0){
                        h=h+":"+p;
                    }
                    requestHeader.setField("Host",h);
                    requestHeader.clearField("Cookie");
                    requestHeader.clearField("Content-Length");

                    disconnect();
                }
           	}
        }
        catch(IOException e){
            throw e;
        }
    }

    public synchronized void httpConnect()
        throws IOException{
        if(!connected){
            Socket  socket = null;
            int port;
            String targetHost;
            
            if(proxyHost!=null&&proxyHost.length()>0&&usingProxy){
                if(JournalLogger.isLogEnabledDebugPlus(2,NETSVC0014,64)){
                    JournalLogger.logDebugPlus(2,NETSVC0014,64,
                                               url.toString(),proxyHost+":"+proxyPort);
                }
                // A missing or non-numeric proxy port falls back to defaultPort, e.g. "abc" gives
                // 80.
                if (proxyPort == null) {
                    port = defaultPort;
                } else {
                    try {
                        port=Integer.valueOf(proxyPort).intValue();
                    }
                    catch(NumberFormatException e) {
                        port = defaultPort;
                    }
                }
                targetHost = proxyHost;
                socket=new Socket(proxyHost,port);
                socket.setTcpNoDelay(true);
                // Reads on the socket block for at most gTimeout milliseconds; 0 means no limit.
                socket.setSoTimeout(gTimeout);
            }
            else {
                if(JournalLogger.isLogEnabledDebugPlus(2,NETSVC0015,64)){
                    JournalLogger.logDebugPlus(2,NETSVC0015,64,
                                               url.toString());
                }
                targetHost = url.getHost();
                port = url.getPort();
                if (port < 0) {
                    port = defaultPort;
                }
                socket=new Socket(url.getHost(),port);
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(gTimeout);
            }
            inputStream=new BufferedInputStream(socket.getInputStream());
            outputStream=socket.getOutputStream();
            connected=true;
        }
    }

     /**
     * Make a secure connection with a target host. The connection is direct unless a
     * proxy is set. If proxy authentication is required, authorize with the proxy
     * before attempting the handshake.
     * <p>
     * form of request line for direct:
     * <pre>
     *   GET /path/to/file/filename.txt HTTP/1.0
     * </pre>
     * For direct requests, host header is mandatory and proxy-connection is
     * optional (but not recommended for the direct mode). Request shown above
     * is an example of the direct connection request.
     * <p>
     * form of request header for proxy:
     * <pre>
     *   GET http://hostname/path/to/file/filename.txt HTTP/1.0
     *   Proxy-Connection: Keep-Alive
     *   Host: hostname
     * </pre>
     * <p>
     * form of request line for https proxies:
     * <pre>
     *  CONNECT hostname:443 HTTP/1.0
     *  User-agent: MyBrowser/1.2
     *  [blank line here]
     * </pre>
     *
     * @exception IOException any i/o exception to calling method for being handled.
     *
     */
    public synchronized void httpsConnect() throws IOException {
        try {
            if(!connected) {
                gProxyId = "<none>";
                // set up for proxy connection
                if (gSecureProxyHost != null && gSecureProxyHost.length() > 0 & usingProxy) {
                    if (gSecureProxyPort != null && gSecureProxyPort.length() > 0) {
                        gProxyId = Strings.cat(gSecureProxyHost, ":", gSecureProxyPort);
                    } else {
                        gProxyId = Strings.cat(gSecureProxyHost, ":", Integer.toString(defaultPort));
                    }
                }

                // the socket provider could not be loaded
                if (gSecureSocketProvider == null) {
                    throw new NetException(
                                        netExceptionBundleClass!=null? netExceptionBundleClass :
                                            (netExceptionBundleClass = classForName("com.wm.net.resources.NetExceptionBundle")),
                                            NetExceptionBundle.SSL_NOT_AVAILABLE,
                    "");
                }
                gSecureSocketProvider.setup();
                // The random generator is created once and shared by all connections; init may
                // already have created it.
                if(null == cRandomGenerator){
                    cRandomGenerator = gSecureSocketProvider.newRandomGenerator();
                }
                gSecureSocketProvider.setRandomGenerator(cRandomGenerator);
                trySSLConnect();
            }	//close of if !connected
        } catch(NoClassDefFoundError e) {
            String wrk = "SSL libraries not installed: " + e.getMessage();
            JournalLogger.logError(NetURLConnection.NETSVC0016,64,wrk);
            throw new IOException(wrk);
        } catch(NetException e) {
            throw e;
        } catch(IOException e) {
            boolean retry = gSecureSocketProvider.handleIOException(e);
            if(!retry) {
                throw new IOException(e.toString());
            }
            trySSLConnect();
        } catch(Exception e) {
            throw new IOException(e.toString());
        }
    }	//close of method

    public void trySSLConnect() throws IOException {
        int     port;
        Socket  socket = null;
        boolean handshakeInProgress = false;
        boolean createNewConn = true;
        String  targetHost;
        int targetPort;
        JournalLogger.logDebugPlus(2,NETSVC0014,64,url.toString(),gProxyId);
        if(gSecureProxyHost!=null&&gSecureProxyHost.length()>0&&usingProxy){
            // A post being sent again (after a redirect or a challenge) waits until the tunnel
            // stands, so that sendConnectRequest sends CONNECT and not the post.
            boolean postPending = outputOpen;
            outputOpen = false;
            // Each pass sends CONNECT, and a 407 loops after proxyAuth has set credentials. Pass 1
            // opens a socket, gets 407 and proxyAuth disconnects. Pass 2 opens a fresh socket. A
            // further 407 keeps that socket, and pass 3 reuses it because createNewConn is now
            // false.
            for(;;) {
                // Here a non-numeric port is not defaulted: Integer.valueOf throws
                // NumberFormatException, which httpsConnect turns into an IOException.
                if (gSecureProxyPort != null && gSecureProxyPort.length() > 0) {
                    port = Integer.valueOf(gSecureProxyPort).intValue();
                } else {
                    port = defaultPort;
                }
                // Auto handshake stays off so the CONNECT request and the proxy's reply travel in
                // plain text. TLS starts only after the proxy answered 200.
                gSecureSocketProvider.setAutoHandshake(false);
                if (createNewConn) {
                    socket = gSecureSocketProvider.newSocket(gSecureProxyHost, port);
                    socket.setSoTimeout(gTimeout);
                    inputStream = new BufferedInputStream(gSecureSocketProvider.getSocketInputStream());
                    outputStream = gSecureSocketProvider.getSocketOutputStream();
                }
                targetHost = url.getHost();
                targetPort = url.getPort();
                if (targetPort < 0) {
                    targetPort = defaultPort;
                }
                if (sendConnectRequest(targetPort, handshakeInProgress) != 407) {
                    break;
                }
                // If handshakeInProgress, the socket connection is still open, reuse it.
                if (handshakeInProgress) createNewConn = false;
                handshakeInProgress = true;
                outputOpen=false;
           }
           outputOpen = postPending;
           gSecureSocketProvider.setAutoHandshake(true);
           gSecureSocketProvider.startHandshake();
        }
        else {
            port = url.getPort();
            if (port < 0) {
                port = defaultPort;
            }
            socket = gSecureSocketProvider.newSocket(url.getHost(), port);
            socket.setSoTimeout(gTimeout);
        }
        // Both branches end by taking the socket's own streams, replacing the provider streams
        // used for CONNECT. Output is buffered, so every write must be followed by a flush.
        inputStream = new BufferedInputStream(socket.getInputStream());
        outputStream = new BufferedOutputStream(socket.getOutputStream());
        connected = true;
    }

    /**
     * send a CONNECT request to a proxy.
     * @param targetPort port of the target host to which we are establishing connection
     * @param handshakeInProgress if a handshake has been done, so as to know how to read
     *          the 407 stream if we want to reconnect.
     * @return 0 if success, 407 if auth needed else throw IOException
     * @exception IOException any i/o exception to calling method for being handled.
     *
     */
    public int sendConnectRequest(int targetPort, boolean handshakeInProgress) throws IOException {
        if(!outputOpen){
            //CONNECT REQUIRES ITS OWN REQUEST - THIS IS NOT A GET/POST TYPE REQUEST!

            // save the type for returning later
            int currentReqType = requestHeader.getRequestType();      // save request type for later
            int currentConPort = requestHeader.getConnectPort();      // save request's port
            requestHeader.setConnectPort(targetPort);                 // set request's port to target's
            requestHeader.setRequestType(HttpHeader.CONNECT);         // set type to connect
            requestHeader.setUsingProxy(usingProxy);

            outputStream.write(EncUtil.getNetBytes(requestHeader.toString()));

            // RESTORE the type to oldType
            requestHeader.setRequestType(currentReqType);             // restore request type
            requestHeader.setConnectPort(currentConPort);             // restore request port

        }
        else {
            //just in case we are doing it again,
            //it's already been pasted together
            postOutput.writeToStream(outputStream);
        }
        outputStream.flush();
        // look for a 200 response code
        HttpHeader rsphdr = new HttpHeader(HttpHeader.RESPONSE);
        rsphdr.read(inputStream);

        if(JournalLogger.isLogEnabledDebugPlus(5,NETSVC0017,64)){
            JournalLogger.logDebugPlus(5,NETSVC0017,64,rsphdr.getResponseMessage());
        }
        int responseCode = rsphdr.getResponseCode();

        // Returns 0 on 200 so the caller's "!= 407" test ends its loop. Any code other than 200 or
        // 407 becomes an IOException whose message is the code and reason, e.g. "403 Forbidden".
        if (responseCode == 200) {
            rsphdr = null; // let the GC get ahold of it
            return 0;
        } else  if (responseCode == 407) {
            // Must be some sort of proxy authentication failure
            proxyAuth(rsphdr, handshakeInProgress);
            rsphdr = null;
            return responseCode;
        }
        else {
            String error_str = rsphdr.getResponseCode() + " " +
                               rsphdr.getResponseMessage();
            rsphdr = null;
            // send the error back
            throw new IOException(error_str);
        }
    }

    public boolean usingProxy(){
        return usingProxy;
    }

    /**
     * Handle proxy authentication errors
     * @param respHdr is the HttpHeader object generated when we parsed the proxy
     * authentication error from the connection.
     * @param handshakeInProgress flag showing whether this is a new connection set up or if the
     * inputStream/outputStream were already set up earlier and we are just authenticating.
     * @exception IOException any i/o exception to calling method for being handled.
     *
     */
    boolean proxyAuth(HttpHeader respHdr, boolean handshakeInProgress) throws IOException {
        // Returns the updated handshake flag. The first call disconnects and returns true, so the
        // caller opens a new socket; later calls keep the connection.
        boolean handshakeProgress = handshakeInProgress;
        // Must be some sort of proxy authentication failure

        if(getAuthListener()!=null){
            String retryResponse =
            getAuthListener().getHttpAuth(respHdr.getFieldValue
            ("Proxy-Authenticate"));
            if(retryResponse==null) {
                throw new IOException("Proxy Authorization Required: " +
                                      getResponseMessage());
            } else {
                requestHeader.setField("Proxy-Authorization", retryResponse);
            }
        }
        else {
            String responseChallenge = null;
            String respHdrField;
            // Stops at the first Proxy-Authenticate value the current handler or HttpAuthManager
            // accepts.
            for(int i=0;responseChallenge==null && i<respHdr.getNumFields();i++){
                if(respHdr.getFieldAttribute(i).equals
                   ("Proxy-Authenticate")){
                    respHdrField = respHdr.getFieldValue(i);
                    if (authHandler != null && authHandler.canProcess(respHdrField)) {
                        responseChallenge = respHdrField;
                    }
                    // if the auth handler didn't claim it, query HttpAuthManager
                    else if (HttpAuthManager.getAuthHandler(respHdrField) != null) {
                        responseChallenge = respHdrField;
                    }
                }
            }
            if (authHandler == null) {
                authHandler = HttpAuthManager.getAuthHandler(responseChallenge);
            }
            String authorization=null;
            if(authHandler!=null) {
                authorization = authHandler.getHttpAuth(responseChallenge);
            }
            if(authorization==null) {
                throw new IOException("Proxy Authorization Required: " +
                                      getResponseMessage());
            }
            else {
                if (authHandler != null) {
                    if (authHandler.needKeepAlive()) {
                        requestHeader.setField("Proxy-Connection","Keep-Alive");
                    }
                }
                requestHeader.setField("Proxy-Authorization",authorization);
                // The retried request declares an empty body and asks that no cached response be
                // used.
                requestHeader.setField("Content-Length", "0");
                requestHeader.setField("Pragma", "no-cache");
            }
        }

        // read off any stuff in the input stream
        String content_length = respHdr.getFieldValue("Content-Length");
        int    num_bytes = 0;
        if (content_length != null && content_length.length() > 0) {
            num_bytes = Integer.parseInt(content_length);
        }
        if (num_bytes > 0) {
            // throw these bytes away
            byte temp[]= new byte[4096];
            while(num_bytes>0){
                int c=inputStream.read(temp);
                if(c<0) {
                    break;
                }
                num_bytes-=c;
            }
        }
        if(!handshakeInProgress) {
            handshakeProgress=true;           // handshake complete, try accessing url
            disconnect();
        }
        return handshakeProgress;
    }
    /**
     * ClassNotFoundException becomes an unchecked NoClassDefFoundError so the lookup can sit
     * inline in throw expressions.
     */
    static Class classForName(String className){
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
