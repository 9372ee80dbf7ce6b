/*
 * Stand-in for the IAIK toolkit's SecRandom, which no registry serves: the JDK's SecureRandom
 * serves as the toolkit's default random generator.
 */
package iaik.security.random;

import java.security.SecureRandom;

public class SecRandom {

    public static SecureRandom getDefault() {
        return new SecureRandom();
    }
}
