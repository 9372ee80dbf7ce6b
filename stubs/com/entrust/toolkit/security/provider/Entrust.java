/*
 * Stand-in for the Entrust toolkit's security provider, which no registry serves: a
 * java.security.Provider named "Entrust"; the JDK's providers do the cryptographic work.
 */
package com.entrust.toolkit.security.provider;

import java.security.Provider;

public class Entrust extends Provider {

    public Entrust() {
        super("Entrust", "1.0", "Stand-in for the Entrust provider; the JDK's providers serve the algorithms");
    }
}
