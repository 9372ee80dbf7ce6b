/*
 * Stand-in for the IAIK toolkit's utility class, which no registry serves: the members this
 * project calls, on the JDK.
 */
package iaik.utils;

public class Util {

    private static String encoding = "ISO8859_1";

    /** Sets the character encoding the toolkit uses to turn strings into bytes. */
    public static void setEncoding(String enc) {
        encoding = enc;
    }

    /** The toolkit's form of a chain of JDK certificates (null stays null). */
    public static iaik.x509.X509Certificate[] convertCertificateChain(java.security.cert.X509Certificate[] chain) {
        if (chain == null)
            return null;
        iaik.x509.X509Certificate[] converted = new iaik.x509.X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
            converted[i] = new iaik.x509.X509Certificate(chain[i]);
        return converted;
    }
}
