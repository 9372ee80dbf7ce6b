package com.wm.net;

import com.wm.net.resources.FtpExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An FTP client: connect and log on (init), cd, dir, get and put files, in binary mode over
 * passive or active data connections. Subclasses secure it through the package-private socket
 * hooks, preLogin and preDataChannelSetup.
 */
public class FTPSession
{
    static final Class BUNDLE = FtpExceptionBundle.class;

    boolean usingProxy = false;

    /** control connection, data connection, and the listening socket of an active transfer */
    Socket sock = null;

    Socket sk = null;

    ServerSocket ssock = null;

    String encoding = null;

    int dataPort = 0;

    boolean activeMode = false;

    int timeOut = 0;

    /** the text of the last reply read on the control connection */
    String lastReply = "";

    /**
     * Constructs a session that is not connected yet; init connects and logs on.
     */
    public FTPSession()
    {
    }

    /**
     * Connects to the ftp server and logs on.
     * @param host the hostname or IP address of the server.
     * @param port the port of the ftp server.
     * @param user the user name.
     * @param pw the password.
     * @param acct the account, sent only when the server asks for one.
     * @param dport the local port for active data connections (0 = any).
     * @param active if true, data connections are active; passive, otherwise.
     * @param timeOut the timeout in milliseconds for socket reads (0 = none).
     * @param enc control connection encoding (null = the platform's).
     * @throws ftpCException if the connection or login fails.
     * @throws IOException on a failure of the control connection.
     */
    public void init(String host, int port, String user, String pw, String acct, int dport,
            boolean active, int timeOut, String enc) throws ftpCException, IOException
    {
        if (host == null || host.length() == 0 || port <= 0)
        {
            throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_INVALID_HOST_PORT, "");
        }
        this.encoding = enc;
        this.dataPort = dport;
        this.activeMode = active;
        this.timeOut = timeOut;
        setupProxy();
        try
        {
            sock = createSocket(host, port);
        }
        catch (IOException e)
        {
            throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_SERVER_CONNECT_ERR, "", host,
                                    String.valueOf(port));
        }
        sock.setSoTimeout(timeOut);
        try
        {
            int code = readReply();
            if (code != 220)
            {
                throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_WELCOME_MSG_ERR, "", lastReply);
            }
            preLogin();
            code = ftpCmd("USER " + user);
            if (code == 331)
            {
                code = ftpCmd("PASS " + pw);
            }
            if (code == 332 && acct != null)
            {
                code = ftpCmd("ACCT " + acct);
            }
            if (code != 230 && code != 202)
            {
                throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_LOGIN_FAILED, "", lastReply);
            }
            command("TYPE I");
        }
        catch (ftpCException e)
        {
            forceDisconnect();
            throw e;
        }
        catch (IOException e)
        {
            forceDisconnect();
            throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
        }
    }

    /**
     * Sends a command on the control connection and reads its reply.
     * @return the reply code.
     */
    int ftpCmd(String cmd) throws IOException
    {
        OutputStream out = sock.getOutputStream();
        out.write(bytes(cmd + "\r\n"));
        out.flush();
        return readReply();
    }

    /**
     * Reads one reply, following a multi-line reply ("123-" ... "123 ") to its last line.
     * @return the reply code; the text is kept in lastReply.
     */
    int readReply() throws IOException
    {
        String line = readLine();
        StringBuilder text = new StringBuilder(line);
        if (line.length() > 3 && line.charAt(3) == '-')
        {
            String end = line.substring(0, 3) + " ";
            do
            {
                line = readLine();
                text.append('\n').append(line);
            }
            while (!line.startsWith(end));
        }
        lastReply = text.toString();
        try
        {
            return Integer.parseInt(line.substring(0, 3));
        }
        catch (RuntimeException e)
        {
            throw new IOException("Invalid FTP reply: " + line);
        }
    }

    /** Reads a line of the control connection byte by byte, so nothing past it is consumed. */
    private String readLine() throws IOException
    {
        InputStream in = sock.getInputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n')
        {
            if (c < 0)
            {
                throw new IOException("FTP control connection closed");
            }
            line.write(c);
        }
        byte[] b = line.toByteArray();
        int len = (b.length > 0 && b[b.length - 1] == '\r') ? b.length - 1 : b.length;
        return encoding == null ? new String(b, 0, len) : new String(b, 0, len, encoding);
    }

    private byte[] bytes(String s) throws UnsupportedEncodingException
    {
        return encoding == null ? s.getBytes() : s.getBytes(encoding);
    }

    /** Sends a command that must succeed (reply below 300). */
    private void command(String cmd) throws ftpCException, IOException
    {
        if (ftpCmd(cmd) >= 300)
        {
            throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_CMD_ERR, "", cmd);
        }
    }

    /**
     * Changes the remote working directory.
     */
    public void cd(String dir) throws ftpCException, IOException
    {
        command("CWD " + dir);
    }

    /**
     * Lists a remote directory (null = the working directory).
     * @return the server's listing.
     */
    public String dir(String path) throws ftpCException, IOException
    {
        byte[] listing = transfer(path == null ? "LIST" : "LIST " + path, null);
        return encoding == null ? new String(listing) : new String(listing, encoding);
    }

    /**
     * Retrieves a remote file.
     * @return the file's bytes.
     */
    public byte[] get(String remote) throws ftpCException, IOException
    {
        return transfer("RETR " + remote, null);
    }

    /**
     * Stores content as a remote file.
     * @param content a byte[], a String (in the control encoding) or an InputStream.
     * @param remote the remote file name.
     */
    public void put(Object content, String remote) throws ftpCException, IOException
    {
        InputStream in;
        if (content instanceof byte[])
        {
            in = new java.io.ByteArrayInputStream((byte[]) content);
        }
        else if (content instanceof String)
        {
            in = new java.io.ByteArrayInputStream(bytes((String) content));
        }
        else if (content instanceof InputStream)
        {
            in = (InputStream) content;
        }
        else
        {
            throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_FTP_SEND_ERR, "");
        }
        transfer("STOR " + remote, in);
    }

    /**
     * Runs a command over a new data connection: reads everything the server sends, or sends
     * everything from upload when it is not null.
     * @return the bytes read.
     */
    byte[] transfer(String cmd, InputStream upload) throws ftpCException, IOException
    {
        openDataConnection(cmd);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try
        {
            byte[] buf = new byte[8192];
            int n;
            if (upload != null)
            {
                OutputStream out = sk.getOutputStream();
                while ((n = upload.read(buf)) > 0)
                {
                    out.write(buf, 0, n);
                }
                out.flush();
            }
            else
            {
                InputStream in = sk.getInputStream();
                while ((n = in.read(buf)) > 0)
                {
                    data.write(buf, 0, n);
                }
            }
        }
        finally
        {
            closeDataConnection();
        }
        if (readReply() >= 300)
        {
            throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_CMD_ERR, "", cmd);
        }
        return data.toByteArray();
    }

    /**
     * Opens the data connection of cmd, passive (PASV, then connect) or active (listen, PORT,
     * then accept), and sends cmd.
     */
    void openDataConnection(String cmd) throws ftpCException, IOException
    {
        preDataChannelSetup();
        if (!activeMode)
        {
            if (ftpCmd("PASV") != 227)
            {
                throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_INVALID_DATA_CH, "");
            }
            String[] f = lastReply.substring(lastReply.indexOf('(') + 1, lastReply.indexOf(')')).split(",");
            String host = f[0].trim() + "." + f[1] + "." + f[2] + "." + f[3];
            int port = Integer.parseInt(f[4].trim()) * 256 + Integer.parseInt(f[5].trim());
            try
            {
                sk = createClientSocket(host, port);
            }
            catch (IOException e)
            {
                throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_INVALID_DATA_CH, "");
            }
            if (!opened(ftpCmd(cmd)))
            {
                closeDataConnection();
                throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_OPEN_FAILED, "", lastReply);
            }
        }
        else
        {
            ssock = createServerSocket(dataPort);
            ssock.setSoTimeout(timeOut);
            byte[] a = sock.getLocalAddress().getAddress();
            int port = ssock.getLocalPort();
            String portCmd = "PORT " + (a[0] & 255) + "," + (a[1] & 255) + "," + (a[2] & 255) + ","
                    + (a[3] & 255) + "," + (port >> 8) + "," + (port & 255);
            if (ftpCmd(portCmd) >= 300)
            {
                closeDataConnection();
                throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_PORT_FAILED, "");
            }
            if (!opened(ftpCmd(cmd)))
            {
                closeDataConnection();
                throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_OPEN_FAILED, "", lastReply);
            }
            try
            {
                acceptDataConnection();
            }
            catch (IOException e)
            {
                closeDataConnection();
                throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_ACCEPT_ERR, "", e.toString());
            }
            ssock.close();
            ssock = null;
        }
        sk.setSoTimeout(timeOut);
    }

    /** A transfer command is under way after a 1xx reply (a 2xx when the server had it ready). */
    private static boolean opened(int code)
    {
        return code >= 100 && code < 300;
    }

    private void closeDataConnection() throws ftpCException
    {
        try
        {
            if (sk != null)
            {
                sk.close();
            }
            if (ssock != null)
            {
                ssock.close();
            }
        }
        catch (IOException e)
        {
            throw new ftpCException(BUNDLE, FtpExceptionBundle.FTP_SOCKET_CLOSE_ERR, "", e.toString());
        }
        finally
        {
            sk = null;
            ssock = null;
        }
    }

    /**
     * Logs off (QUIT) and closes the connection.
     */
    public void disconnect() throws IOException
    {
        try
        {
            if (sock != null)
            {
                ftpCmd("QUIT");
            }
        }
        finally
        {
            forceDisconnect();
        }
    }

    /**
     * Closes the connection without logging off; never throws.
     */
    protected void forceDisconnect()
    {
        for (java.io.Closeable c : new java.io.Closeable[] { sk, ssock, sock })
        {
            try
            {
                if (c != null)
                {
                    c.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        sk = null;
        ssock = null;
        sock = null;
    }

    /** Called after the greeting, before USER. */
    protected void preLogin() throws ftpCException
    {
    }

    /** Called before every data connection is opened. */
    protected void preDataChannelSetup() throws ftpCException
    {
    }

    /** Takes the server's connection to the active data port. */
    protected void acceptDataConnection() throws IOException
    {
        sk = ssock.accept();
    }

    /** FTP proxies are not supported: the control connection goes straight to the server. */
    void setupProxy()
    {
        usingProxy = false;
    }

    /** The control connection. */
    Socket createSocket(String host, int port) throws IOException
    {
        return new Socket(host, port);
    }

    /** The listening socket of an active data connection (port 0 = any free port). */
    ServerSocket createServerSocket(int port) throws IOException
    {
        return new ServerSocket(port);
    }

    /** The socket of a passive data connection. */
    Socket createClientSocket(String host, int port) throws IOException
    {
        return new Socket(host, port);
    }
}
