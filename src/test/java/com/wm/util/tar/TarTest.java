/*
 * Exercises the Tar command-line entry point on real files in a JUnit temporary folder, and checks
 * its archives with the system's GNU tar and GNU tar's archives with it. Each test builds a source
 * tree and calls Tar.main with an action flag (-c, -x, -t), the archive path and a directory path.
 * Options such as -v, -z and -p can be added. Standard output is captured with Capture.out, and
 * the listed names are compared as unordered sets. Tar.main gets absolute paths from path, while
 * gnuTar runs with the temporary root as its working directory, so its relative names resolve
 * there.
 */
package com.wm.util.tar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.testutil.Capture;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TarTest {

    /**
     * The rule creates a fresh root before each test and deletes it afterwards, so fixed names
     * such as out.tar never meet between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Slashes in name, as in "s/a.txt", give nested paths; no parent folder is created here.
     */
    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private static Set<String> lines(String s) {
        // Trimming first drops the final newline; \R splits on \n or \r\n. An empty string gives a
        // set holding one empty string, not an empty set.
        return new HashSet<>(Arrays.asList(s.trim().split("\\R")));
    }

    /** Runs GNU tar in the temporary folder and returns its output. */
    private String gnuTar(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "tar";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Merging stderr into stdout puts tar's error text into out, which then serves as the
        // failure message of the exit-code assertion.
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a process that fills its pipe cannot stall while
        // the test waits for it to end.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void createListExtractAndReadGnuTar() throws Exception {
        tmp.newFolder("s", "sub");
        Files.write(new File(path("s/a.txt")).toPath(), "hi\n".getBytes());
        Files.write(new File(path("s/sub/b.txt")).toPath(), "yo\n".getBytes());

        // With -v, creation prints each entry name, and a directory is printed without a trailing
        // slash ("sub"), unlike extraction and listing below.
        String out = Capture.out(() -> Tar.main(new String[] { "-c", "-v", path("out.tar"), path("s") }));
        assertEquals(lines("a.txt\nsub\nsub/b.txt"), lines(out));
        String tv = gnuTar("tvf", "out.tar");
        // GNU tar's verbose line for a.txt expects mode 644, owner 0/0 and size 3 (the bytes of
        // "hi\n"). (?s) lets .* run across lines.
        assertTrue(tv, tv.matches("(?s).*-rw-r--r-- 0/0 +3 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d a\\.txt.*"));
        assertTrue(tv, tv.contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        // The directory entry has mode 755 and ends in a slash, and the next line is sub/b.txt, so
        // a directory is written before its contents.
        assertTrue(tv, tv.matches("(?s).*drwxr-xr-x 0/0 .* sub/\n.*sub/b\\.txt.*"));

        // The target d does not exist yet; reading d/sub/b.txt afterwards shows that extraction
        // creates it.
        out = Capture.out(() -> Tar.main(new String[] { "-x", "-v", path("out.tar"), path("d") }));
        assertEquals(lines("a.txt\nsub/\nsub/b.txt"), lines(out));
        assertEquals("yo\n", read(path("d/sub/b.txt")));

        out = Capture.out(() -> Tar.main(new String[] { "-t", "-v", path("out.tar"), path("t") }));
        assertEquals(lines("a.txt\nsub/\nsub/b.txt"), lines(out));
        // Listing does create the target t: list() returns an empty array rather than null, so
        // nothing was written into it.
        assertEquals(0, new File(path("t")).list().length);
        // Without -v, listing prints nothing at all.
        assertEquals("", Capture.out(() -> Tar.main(new String[] { "-t", path("out.tar"), path("t") })));

        // -p after the archive and the directory (the last two arguments)
        Tar.main(new String[] { "-c", "-z", path("out.tgz"), path("s"), "-p", "top" });
        // Every entry name gets the top/ prefix, and GNU tar's z flag reads the file, so -z writes
        // a gzip stream.
        assertEquals(lines("top/a.txt\ntop/sub/\ntop/sub/b.txt"), lines(gnuTar("tzf", "out.tgz")));
        // no entry for top/: its files still extract
        Tar.main(new String[] { "-x", "-z", path("out.tgz"), path("p") });
        assertEquals("hi\n", read(path("p/top/a.txt")));

        // -C s makes GNU tar store the relative names a.txt, sub/ and sub/b.txt.
        gnuTar("cf", "gnu.tar", "-C", "s", "a.txt", "sub");
        Tar.main(new String[] { "-x", path("gnu.tar"), path("g") });
        assertEquals("hi\n", read(path("g/a.txt")));
        assertEquals("yo\n", read(path("g/sub/b.txt")));
    }

    @Test
    public void archiveInsideTheDirectoryIsNotAddedToItself() throws Exception {
        tmp.newFolder("s", "sub");
        Files.write(new File(path("s/a.txt")).toPath(), "hi\n".getBytes());
        Tar.main(new String[] { "-c", path("s/sub/out.tar"), path("s") });
        // The archive is written into s/sub while s is being walked. The listing shows sub/ but
        // not sub/out.tar, so Tar leaves out its own output file.
        assertEquals(lines("a.txt\nsub/"), lines(gnuTar("tf", "s/sub/out.tar")));
    }

    @Test(timeout = 60000)
    public void fileShorterThanItsLengthFailsTheArchive() throws Exception {
        // a sysfs file reports 4096 bytes but holds a few: read ends early, as for a file that shrinks
        File online = new File("/sys/devices/system/cpu/online");
        // Assume skips the test, rather than failing it, where the file is missing or its content
        // is not shorter than its reported length.
        org.junit.Assume.assumeTrue(online.canRead() && Files.readAllBytes(online.toPath()).length < online.length());
        tmp.newFolder("s");
        // The link makes Tar take the reported length from the sysfs file and then read fewer
        // bytes than that.
        Files.createSymbolicLink(new File(path("s/online")).toPath(), online.toPath());
        try {
            Tar.main(new String[] { "-c", path("out.tar"), path("s") });
            fail();
        } catch (java.io.EOFException e) {
            // The EOFException's message ends with the entry's name, online.
            assertTrue(e.getMessage(), e.getMessage().endsWith("online"));
        }
    }

    @Test
    public void missingSourceAndEntryOutsideTheTarget() throws Exception {
        try {
            Tar.main(new String[] { "-c", path("x.tar"), path("nosuchdir") });
            fail();
        } catch (com.wm.util.LocalizedIOException e) {
            assertEquals("Source directory does not exist", e.getMessage());
        }

        // This archive is built by hand because its only entry name climbs out of the target with
        // "../".
        try (TarOutputStream to = new TarOutputStream(new FileOutputStream(path("evil.tar")))) {
            TarEntry te = new TarEntry("../evil");
            te.setSize(1);
            to.putNextEntry(te);
            to.write('x');
            to.closeEntry();
        }
        try {
            Tar.main(new String[] { "-x", path("evil.tar"), path("e") });
            fail();
        } catch (IOException e) {
            assertEquals("Entry is outside of the target directory: ../evil", e.getMessage());
        }
        // path("evil") is where e/../evil would land. It is absent, so the check ran before any
        // byte was written.
        assertFalse(new File(path("evil")).exists());
    }
}
