/*
 * Stand-in for the Entrust toolkit's provider initializer, which no registry serves: it registers
 * the stand-in Entrust provider (see Entrust.java) with java.security.Security.
 */
package com.entrust.toolkit.security.provider;

import java.security.Security;

public class Initializer {

    private static final Initializer INSTANCE = new Initializer();

    public static Initializer getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the Entrust provider at the end of the provider list if it is not yet there. The mode
     * (the project passes 1) selects nothing else here: the stand-in has only this provider.
     */
    public synchronized void setProviders(int mode) {
        if (Security.getProvider("Entrust") == null)
            Security.addProvider(new Entrust());
    }
}
