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
}
