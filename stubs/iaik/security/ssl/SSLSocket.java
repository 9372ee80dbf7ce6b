/*
 * Stand-in for the IAIK SSL toolkit's SSLSocket, which no registry serves; built on
 * javax.net.ssl. It owns a plain socket. With auto handshake on, TLS is layered over it on first
 * use; with auto handshake off, bytes travel in clear until startHandshake() layers TLS (a proxy
 * CONNECT or an FTP AUTH comes first). Its streams stay the same objects throughout and switch
 * to TLS once it is layered. Its timeout, no-delay option and local address are the plain socket's.
 */
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLPeerUnverifiedException;

public class SSLSocket extends Socket {

    private final Socket plain;
    private final SSLContext context;
    private String peerHost;
    private boolean clientMode;
    private boolean autoHandshake = true;
    private javax.net.ssl.SSLSocket tls;

    private final InputStream in = new InputStream() {
        public int read() throws IOException {
            return input().read();
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return input().read(b, off, len);
        }

        public int available() throws IOException {
            return input().available();
        }

        public void close() throws IOException {
            SSLSocket.this.close();
        }
    };

    private final OutputStream out = new OutputStream() {
        public void write(int b) throws IOException {
            output().write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            output().write(b, off, len);
        }

        public void flush() throws IOException {
            output().flush();
        }

        public void close() throws IOException {
            SSLSocket.this.close();
        }
    };

    SSLSocket(Socket plain, SSLContext context, boolean clientMode) {
        this.plain = plain;
        this.context = context;
        this.peerHost = plain.getInetAddress() == null ? null : plain.getInetAddress().getHostAddress();
        this.clientMode = clientMode;
    }

    public SSLSocket(Socket socket, SSLClientContext context) throws IOException {
        this(socket, context, true);
    }

    public SSLSocket(String host, int port, SSLClientContext context) throws IOException {
        this(new Socket(host, port), context, true);
        peerHost = host;
    }

    public SSLSocket(String host, int port, InetAddress localAddr, int localPort, SSLClientContext context)
            throws IOException {
        this(new Socket(host, port, localAddr, localPort), context, true);
        peerHost = host;
    }

    public SSLSocket(InetAddress host, int port, SSLClientContext context) throws IOException {
        this(new Socket(host, port), context, true);
    }

    public SSLSocket(InetAddress host, int port, InetAddress localAddr, int localPort, SSLClientContext context)
            throws IOException {
        this(new Socket(host, port, localAddr, localPort), context, true);
    }

    public synchronized void setAutoHandshake(boolean flag) {
        autoHandshake = flag;
    }

    public synchronized void setUseClientMode(boolean flag) {
        clientMode = flag;
    }

    /** Layers TLS over the connection (if not yet done) and runs the handshake now. */
    public void startHandshake() throws IOException {
        javax.net.ssl.SSLSocket s;
        synchronized (this) {
            if (tls == null)
                tls = context.layer(plain, peerHost, clientMode);
            s = tls;
        }
        s.startHandshake();
        context.debug(s.getSession().getProtocol() + " " + s.getSession().getCipherSuite() + " with "
                + plain.getInetAddress().getHostAddress() + ":" + plain.getPort());
    }

    /** The peer's certificates, or null before TLS is layered. */
    public X509Certificate[] getPeerCertificateChain() throws SSLPeerUnverifiedException {
        if (tls == null)
            return null;
        Certificate[] chain = tls.getSession().getPeerCertificates();
        X509Certificate[] x509 = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
            x509[i] = (X509Certificate) chain[i];
        return x509;
    }

    private InputStream input() throws IOException {
        return current().getInputStream();
    }

    private OutputStream output() throws IOException {
        return current().getOutputStream();
    }

    private synchronized Socket current() throws IOException {
        if (tls == null && autoHandshake)
            tls = context.layer(plain, peerHost, clientMode);
        return tls != null ? tls : plain;
    }

    public InputStream getInputStream() throws IOException {
        return in;
    }

    public OutputStream getOutputStream() throws IOException {
        return out;
    }

    public synchronized void close() throws IOException {
        if (tls != null)
            tls.close();
        plain.close();
    }

    public InetAddress getLocalAddress() {
        return plain.getLocalAddress();
    }

    public void setSoTimeout(int timeout) throws SocketException {
        plain.setSoTimeout(timeout);
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        plain.setTcpNoDelay(on);
    }
}
