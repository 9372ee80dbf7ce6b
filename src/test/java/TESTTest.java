/*
 * Runs TEST.main under a German locale and the Berlin time zone and expects exactly one output
 * line built from the language and region, with nothing on standard error.
 */
import static org.junit.Assert.assertEquals;

import com.wm.testutil.Capture;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;

public class TESTTest {

    @Test
    public void mainPrintsTheRebuiltUserContext() throws Exception {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        Locale.setDefault(new Locale("de", "DE"));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            String[] outErr = Capture.run(() -> TEST.main(new String[0]));
            assertEquals("urn:lang=de:region=DE" + System.lineSeparator(), outErr[0]);
            assertEquals("", outErr[1]);
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
