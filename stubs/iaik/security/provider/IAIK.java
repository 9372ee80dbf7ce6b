/*
 * Stand-in for the IAIK JCE toolkit's security provider, which no registry serves: a plain
 * java.security.Provider named "IAIK" with no services of its own; the JDK's providers do the
 * cryptographic work.
 */
package iaik.security.provider;

import java.security.Provider;

public class IAIK extends Provider {

    public IAIK() {
        super("IAIK", "1.0", "Stand-in for the IAIK provider; the JDK's providers serve the algorithms");
    }
}
