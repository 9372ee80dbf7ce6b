package com.wm.g11n.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import org.junit.runner.RunWith;

/** Runs iContextTest.suite() (its one-time setUp loads the data files) in the build's test phase. */
@RunWith(org.junit.runners.AllTests.class)
public class AllTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("iContextTest");
        suite.addTest(iContextTest.suite());
        // The data tests loop over what the files held, so a missing or empty file must fail here.
        suite.addTest(new TestCase("dataLoaded") {
            protected void runTest() {
                int n = iContextTest.unilocale_vector.size();
                assertTrue("iContext_list.txt not loaded", n > 0);
                assertTrue("rfc3066_list.txt", iContextTest.rfc3066_vector.size() >= n);
                assertTrue("cultureinfo_list.txt", iContextTest.cultureinfo_vector.size() >= n);
                assertTrue("posix_list.txt", iContextTest.posix_vector.size() >= n);
            }
        });
        return suite;
    }
}
