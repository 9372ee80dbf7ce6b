/*
 * The output of UTF8CoderTest.main is compared with fixed hex units after trimming and collapsing
 * each whitespace run to one space.
 */
import static org.junit.Assert.assertEquals;

import com.wm.testutil.Capture;
import org.junit.Test;

public class UTF8CoderTestTest {

    @Test
    public void mainPrintsNfkcUnitsInHex() throws Exception {
        String out = Capture.out(() -> UTF8CoderTest.main(new String[0]));
        assertEquals("31 32 28 682a 29 662d 548c", out.trim().replaceAll("\\s+", " "));
    }
}
