/*
 * Stand-in for the IAIK SSL toolkit's CipherSuiteList, which no registry serves; built on
 * javax.net.ssl. Type 4 lists every suite the JDK's TLS implementation supports.
 */
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.List;

public class CipherSuiteList {

    private final List<CipherSuite> suites = new ArrayList<>();

    public CipherSuiteList() {
    }

    public CipherSuiteList(int type) {
        if (type == 4) {
            try {
                for (String name : javax.net.ssl.SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites())
                    suites.add(new CipherSuite(name));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public int size() {
        return suites.size();
    }

    public CipherSuite elementAt(int i) {
        return suites.get(i);
    }

    public void add(CipherSuite suite) {
        suites.add(suite);
    }

    public void remove(CipherSuite suite) {
        suites.remove(suite);
    }

    public CipherSuite[] toArray() {
        return suites.toArray(new CipherSuite[0]);
    }
}
