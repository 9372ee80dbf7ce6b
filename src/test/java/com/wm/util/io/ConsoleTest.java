/*
 * Tests the console password readers. Console runs in this JVM with System.in replaced and output
 * captured. POSIXConsole reads the real process stdin, so it runs as a child JVM that gets its
 * input through a pipe. Each test restores System.in in a finally block so later tests read the
 * real input.
 */
package com.wm.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.testutil.Capture;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ConsoleTest {

    @Test
    public void consoleMainReadsTypedLine() throws Exception {
        InputStream old = System.in;
        // The DEL character after "x" must erase it, so typing a, b, x, DEL, c gives "abc".
        System.setIn(new ByteArrayInputStream("abx\u007fc\n".getBytes(StandardCharsets.ISO_8859_1)));
        try {
            // Only the end of the output is checked, because the prompt text comes before it.
            String out = Capture.out(() -> Console.main(new String[0]));
            assertTrue(out, out.endsWith("pw: 'abc'" + System.lineSeparator()));
        } finally {
            System.setIn(old);
        }
    }

    @Test
    public void secondPromptSkipsTheLineFeedOfCrLf() throws Exception {
        InputStream old = System.in;
        // Two Console instances share one stream; the second read must skip the line feed left
        // after the first line's carriage return, or it would return an empty string.
        System.setIn(new ByteArrayInputStream("abc\r\ndef\r\n".getBytes(StandardCharsets.ISO_8859_1)));
        try {
            String[] read = new String[2];
            Capture.out(() -> {
                read[0] = new Console().readLine("password: ", null).toString();
                read[1] = new Console().readLine("password: ", null).toString();
            });
            assertEquals("abc", read[0]);
            assertEquals("def", read[1]);
        } finally {
            System.setIn(old);
        }
    }

    /** POSIXConsole reads the process's own stdin, so it runs in a child JVM without a terminal. */
    private static String posixMain(String input) throws Exception {
        List<String> cmd = new ArrayList<String>();
        // setsid, when present, starts the child in a new session with no controlling terminal, so
        // it reads the pipe as plain input.
        if (new File("/usr/bin/setsid").exists()) {
            cmd.add("/usr/bin/setsid");
        }
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        // The classpath is the directory or jar that POSIXConsole was loaded from.
        cmd.add(new File(POSIXConsole.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        cmd.add("com.wm.util.io.POSIXConsole");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing the child's stdin after writing sends end-of-file, so a read without a newline
        // still ends.
        try (OutputStream os = p.getOutputStream()) {
            os.write(input.getBytes(StandardCharsets.ISO_8859_1));
        }
        // Output is read fully before waitFor so the child cannot block writing to a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        p.waitFor();
        return out;
    }

    @Test
    public void posixConsoleMainFromPipe() throws Exception {
        String nl = System.lineSeparator();
        assertEquals("password: " + nl + "pw: 'abc'" + nl, posixMain("abc\n"));
        // With no newline before end-of-file, the result is null and no line break follows the
        // prompt.
        assertEquals("password: pw: 'null'" + nl, posixMain("abc"));
    }
}
