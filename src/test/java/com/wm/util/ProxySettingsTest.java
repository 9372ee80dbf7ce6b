/*
 * Tests ProxySettings as it moves proxy host, port, user and password between Config properties, a
 * password manager, and a pipeline of Values. A PassMan is built from a properties file in a
 * temporary folder, and the After method clears all proxy state so tests don't affect each other.
 * The tests check that the password leaves Config on load, goes into the password manager on save,
 * and is masked in the pipeline.
 */
package com.wm.util;

import static org.junit.Assert.*;

import com.wm.app.passman.PassMan;
import com.wm.app.passman.PasswordManagerFactory;
import com.wm.app.passman.util.ConfigProps;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProxySettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a properties file that keeps the data store and master password files in the
     * temporary folder and uses Base64 as the encoder, then builds a PassMan from it.
     */
    private PassMan passMan() throws Exception {
        File dir = tmp.getRoot(), props = new File(dir, "pm.prop");
        try (FileWriter w = new FileWriter(props)) {
            w.write("ds.className=com.wm.app.passman.datastore.DefaultDataStore\n"
                    + "ds.field.fileName=" + new File(dir, "store.dat").getPath() + "\n"
                    + "mpw.className=com.wm.app.passman.masterpw.DefaultMasterPassword\n"
                    + "mpw.field.fileName=" + new File(dir, "mpw.dat").getPath() + "\n"
                    + "enc.defaultCode=Base64\nenc.sanityCode=Base64\n"
                    + "enc.b64.className=com.wm.app.passman.encryption.DefaultEncryptor\n");
        }
        return PasswordManagerFactory.create(dir.getPath(), ConfigProps.configFromPropsFile(props.getPath()), null, null);
    }

    /**
     * Clears the password manager and proxy, removes the four watt.net properties, then loads
     * again, so the next test starts with no proxy.
     */
    @After
    public void reset() {
        ProxySettings.setPasswordManager(null);
        ProxySettings.setProxy(null, null, null);
        for (String k : new String[] { "proxyHost", "proxyPort", "proxyUser", "proxyPass" }) {
            Config.setProperty("watt.net." + k, null);
        }
        ProxySettings.load();
    }

    @Test
    public void loadSaveReload() throws Exception {
        Config.setProperty("watt.net.proxyHost", "p");
        Config.setProperty("watt.net.proxyPort", "3128");
        Config.setProperty("watt.net.proxyUser", "u");
        Config.setProperty("watt.net.proxyPass", "s");
        ProxySettings.load();
        assertEquals("p:3128 u s", ProxySettings.getHttpProxyHostAndPort() + " "
                     + ProxySettings.getHttpProxyUser() + " " + ProxySettings.getHttpProxyPass());
        // After load the password is no longer held in Config; the test expects ProxySettings to
        // keep it only in memory.
        assertNull(Config.getProperty("watt.net.proxyPass"));

        PassMan pm = passMan();
        ProxySettings.setPasswordManager(pm);
        // save stores the password in the password manager under the handle
        // "wm.is.admin.proxy.http", while host and port stay as plain Config properties.
        ProxySettings.save();
        assertEquals("s", pm.retrievePassword("wm.is.admin.proxy.http").toString());
        assertEquals("p", Config.getProperty("watt.net.proxyHost"));

        // Config now has no proxyPass, so reloading only gets "s" back if load reads the password
        // manager.
        ProxySettings.load();
        assertEquals("s", ProxySettings.getHttpProxyPass().toString());
    }

    @Test
    public void pipeline() throws Exception {
        PassMan pm = passMan();
        ProxySettings.setPasswordManager(pm);
        ProxySettings.setProxy("p:3128", "u", "old");
        Values v = new Values(8);
        ProxySettings.addSettingsToPipeline(v);
        // "p:3128" is split into host "p" and port "3128", and the password is shown as
        // "********", not its value.
        assertEquals("p 3128 u ********", v.get("watt.net.proxyHost") + " " + v.get("watt.net.proxyPort")
                     + " " + v.get("watt.net.proxyUser") + " " + v.get("watt.net.proxyPass"));
        // When only an HTTP proxy is set, no secure-proxy keys go into the pipeline.
        assertFalse(v.containsKey("watt.net.secureProxyHost"));

        // The pipeline still holds the mask, so the stored "old" password must be kept; only a
        // real new value replaces it.
        ProxySettings.refreshFromPipeline(v);
        assertEquals("old", pm.retrievePassword("wm.is.admin.proxy.http").toString());
        v.put("watt.net.proxyPass", "new");
        ProxySettings.refreshFromPipeline(v);
        assertEquals("new", pm.retrievePassword("wm.is.admin.proxy.http").toString());
        assertEquals("new", ProxySettings.getHttpProxyPass().toString());
    }

    @Test
    public void helpers() {
        assertEquals("proxy", ProxySettings.extractHost("proxy:8080"));
        // A null host:port gives an empty string, not the default port; "proxy:" with an empty
        // port falls back to "81".
        assertEquals("", ProxySettings.extractPort(null, "81"));
        assertEquals("81", ProxySettings.extractPort("proxy:", "81"));
        assertTrue(ProxySettings.isPasswordKey("watt.server.cluster.password"));
        assertFalse(ProxySettings.isPasswordKey("watt.net.proxyUser"));
    }
}
