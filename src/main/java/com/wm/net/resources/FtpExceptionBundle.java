/*
 * Maps FTP error keys to message texts for a list-based resource bundle, in the same pattern as
 * the MIME bundle. The constants hold the decimal strings "9001" to "9018", and the contents table
 * pairs each one with a message. getContents returns that table so messages can be looked up by
 * key. The {0} and {1} slots take arguments, such as a host and a port.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

public class FtpExceptionBundle extends B2BListResourceBundle {

    /**
     * Each key is the decimal string of its number; for example FTP_PROT_CMD_ERROR is "9018".
     * These are not compile-time constants, so they must be initialized before the contents table
     * below.
     */
    public static final String FTP_CONNECT_ERROR = String.valueOf(9001);
    public static final String FTP_INVALID_HOST_PORT = String.valueOf(9002);
    public static final String FTP_PROXY_ERR = String.valueOf(9003);
    public static final String FTP_SERVER_CONNECT_ERR = String.valueOf(9004);
    public static final String FTP_LOGIN_FAILED = String.valueOf(9005);
    public static final String FTP_SITE_FAILED = String.valueOf(9006);
    public static final String FTP_OPEN_FAILED = String.valueOf(9007);
    public static final String FTP_PORT_FAILED = String.valueOf(9008);
    public static final String FTP_INVALID_DATA_CH = String.valueOf(9009);
    public static final String FTP_ACCEPT_ERR = String.valueOf(9010);
    public static final String FTP_CMD_ERR = String.valueOf(9011);
    public static final String FTP_SOCKET_CLOSE_ERR = String.valueOf(9012);
    public static final String FTP_WELCOME_MSG_ERR = String.valueOf(9013);
    public static final String FTP_FTP_SEND_ERR = String.valueOf(9014);
    public static final String FTP_AUTH_CMD_ERR = String.valueOf(9015);
    public static final String FTP_SSL_SETUP_ERR = String.valueOf(9016);
    public static final String FTP_PBSZ_CMD_ERROR = String.valueOf(9017);
    public static final String FTP_PROT_CMD_ERROR = String.valueOf(9018);


    /**
     * Returns the same fixed value as MimeExceptionBundle.
     */
    public int getFacility() {
        return 64;
    }

    protected Object[][] getContents() {
        return contents;
    }

    /**
     * Row order need not follow key order (9013 sits before 9005), since lookup is by key. A row
     * whose text is just "{0}" shows only the supplied argument, so the caller provides the whole
     * message. The trailing comma after the last row is legal in Java.
     */
    static final Object[][] contents = {
            { FTP_CONNECT_ERROR , "Could not connect to ftp server: {0}"} ,
            { FTP_INVALID_HOST_PORT , "FTP host name or port number is not specified"} ,
            { FTP_PROXY_ERR, "Fail to connect to FTP proxy: {0} port: {1}" },
            { FTP_SERVER_CONNECT_ERR, "Fail to connect to FTP server: {0}  port: {1}" },
            { FTP_WELCOME_MSG_ERR, "{0}" },
            { FTP_LOGIN_FAILED, "{0}" },
            { FTP_SITE_FAILED, "{0}" },
            { FTP_OPEN_FAILED, "{0}" },
            { FTP_PORT_FAILED, "FTP PORT command failed" },
            { FTP_INVALID_DATA_CH, "Invalid Data Channel" },
            { FTP_ACCEPT_ERR, "{0}" },
            { FTP_CMD_ERR, "Command {0} failed" },
            { FTP_SOCKET_CLOSE_ERR, "Socket close err. {0}" },
            { FTP_FTP_SEND_ERR, "Content must be of type byte[], String or InputStream" },
            { FTP_AUTH_CMD_ERR , "FTP AUTH command failed with error code {0}" },
            { FTP_SSL_SETUP_ERR , "FTP AUTH command failed with error {0}" },
            { FTP_PBSZ_CMD_ERROR , "FTP PBSZ command failed with error code {0}" },
            { FTP_PROT_CMD_ERROR , "FTP PROT command failed with error code {0}" },

    };
}
