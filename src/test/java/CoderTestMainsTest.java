/*
 * Runs two character-coder main programs in a child JVM and compares everything they print with
 * fixed text. run starts the java binary of the running JDK on the same class path, with the
 * per-test temporary folder as working directory, so a main finds its input by a relative name;
 * each test puts that file in place before calling run.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the coder test mains in a child JVM whose working directory holds their input file. */
public class CoderTestMainsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String mainClass) throws Exception {
        // Standard error is merged into the output, and the child is asked to write standard
        // output as UTF-8, the charset used to decode it below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dsun.stdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), mainClass)
                .directory(tmp.getRoot()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a child that fills the pipe buffer cannot block
        // both processes.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out.replace("\r\n", "\n");
    }

    @Test
    public void gb18030MainEncodesAndDecodesEachLine() throws Exception {
        Files.write(tmp.getRoot().toPath().resolve("gbtest.txt"),
                "\uFEFFHello \u4e2d\u6587 \u0452\u20ac \uD801\uDC00 \u00e9\n\u7b2c\u4e8c\u884c\n".getBytes(Charset.forName("GB18030")));
        assertEquals("%%%%%%%%%%%%%%%%\nHello \u4e2d\u6587 \u0452\u20ac \uD801\uDC00 \u00e9\n"
                + "48 65 6c 6c 6f 20 d6 d0 ce c4 20 81 30 d3 30 a2 e3 20 90 30 e7 34 20 a8 a6 Bytes In: 25\n"
                + "Hello \\u4e2d\\u6587 \\u0452\\u20ac \\ud801\\udc00 \\u00e9\nBytes Out: 25\n"
                + "%%%%%%%%%%%%%%%%\n\u7b2c\u4e8c\u884c\nb5 da b6 fe d0 d0 Bytes In: 6\n\\u7b2c\\u4e8c\\u884c\nBytes Out: 6\n",
                run("Gb18030CoderTest"));
    }

    @Test
    public void iso2022jpMainMatchesJdkCp935() throws Exception {
        Files.createFile(tmp.getRoot().toPath().resolve("\\tmp\\yahoo_2022.htm"));
        assertEquals("%%%%%%%%%%%%%%%%\n\u250fa\u250e\ne 46 b3 f 81 e 46 b2 f \ne 46 b3 f 81 e 46 b2 f \u250fa\u250e\n",
                run("ISO2022JPCoderTest"));
    }
}
