/*
 * Runs EncryptionHelper's main and checks its standard-error output: the start and end markers,
 * and the seed strings for the algorithms. These range from all A's to the alphabet forward,
 * reversed, reversed taking every second letter, and every second letter forward.
 */
package com.wm.app.passman.masterpw;

import static org.junit.Assert.assertTrue;

import com.wm.testutil.Capture;
import org.junit.Test;

public class EncryptionHelperTest {

    @Test
    public void mainReordersTheSeedForEachAlgorithm() throws Exception {
        String err = Capture.err(() -> EncryptionHelper.main(new String[0]));
        assertTrue(err.startsWith("EncryptionHelper test begins"));
        assertTrue(err.contains("(AAAAAAAAAAAAAAAA)"));
        assertTrue(err.contains("(ABCDEFGHIJKLMNOPQRSTUVWXABCDEFGHIJKL)"));
        assertTrue(err.contains("(XWVUTSRQPONMLKJIHGFEDCBAXWVUTSRQPONM)"));
        assertTrue(err.contains("(XVTRPNLJHFDBWUSQOMKIGECAXVTRPNLJHFDB)"));
        assertTrue(err.contains("(ACEGIKMOQSUWBDFH)"));
        assertTrue(err.trim().endsWith("program ends"));
    }
}
