/*
 * Looks up one known key in each message bundle and compares the text, so a bundle that is missing
 * from the build or renamed makes its lookup fail. Plain bundles are read through ResourceBundle
 * with the root locale. Facility bundles are B2BListResourceBundle subclasses and are also checked
 * for their facility number.
 */
package com.wm.bundles;

import static org.junit.Assert.assertEquals;

import com.wm.util.B2BListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import org.junit.Test;

/** One key looked up by name in each message bundle of the build. */
public class MessageBundlesTest {

    private static String text(String bundle, String key) {
        return ResourceBundle.getBundle(bundle, Locale.ROOT).getString(key);
    }

    private static int facility(String bundle) {
        // The cast only holds for bundles that extend B2BListResourceBundle, which is how facility
        // bundles are told apart here.
        return ((B2BListResourceBundle) ResourceBundle.getBundle(bundle, Locale.ROOT)).getFacility();
    }

    @Test
    public void plainBundles() {
        assertEquals("Create Transformers", text("com.wm.app.b2b.util.resources.B2BClientResourceBundle", "CreateTransformers"));
        assertEquals("Java Version", text("com.wm.app.b2b.util.resources.SupportInfoBundle", "KeyJavaVersion"));
        assertEquals("Function not supported", text("com.wm.app.passman.resources.PassManExceptionBundle", "BAP.0100.00001"));
        assertEquals("Adding encryption manager: {0}", text("com.wm.app.passman.resources.PassManMsgBundle", "BAP.0000.00001"));
        // Named with its _fr suffix, so the French text is expected whatever the default locale
        // is.
        assertEquals("Heure :", ResourceBundle.getBundle("com.wm.g11n.resources.CalendarPanelMessages_fr").getString("TimePanel_Title"));
        // A bundle may hold objects as well as strings; this one gives an AWT colour.
        assertEquals(java.awt.Color.blue, ResourceBundle.getBundle("com.wm.g11n.resources.iContextPanelRes").getObject("color_selected_background"));
    }

    @Test
    public void facilityBundles() {
        assertEquals("FTP PORT command failed", text("com.wm.net.resources.FtpExceptionBundle", "9008"));
        assertEquals(64, facility("com.wm.net.resources.FtpExceptionBundle"));
        assertEquals("Invalid input stream", text("com.wm.net.mime.resources.MimeExceptionBundle", "9402"));
        assertEquals(64, facility("com.wm.net.mime.resources.MimeExceptionBundle"));
        assertEquals("Can't configure SAX for HTML", text("com.wm.lang.xml.token.resources.TokenExceptionBundle", "9303"));
        assertEquals(42, facility("com.wm.lang.xml.token.resources.TokenExceptionBundle"));
        // WSDMessageBundle is read through B2BListResourceBundle.getMessage with its class rather
        // than by name.
        assertEquals("Cannot specify both 'element' and 'type'.",
                B2BListResourceBundle.getMessage(com.wm.lang.wsdl.resources.WSDMessageBundle.class, "9101"));
        assertEquals(92, facility("com.wm.lang.wsdl.resources.WSDMessageBundle"));
    }
}
