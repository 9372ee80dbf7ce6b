/*
 * Tests RDBValuesHash against a live PostgreSQL database named by environment variables. The class
 * setup copies the shipped postgresql.properties into Config and points the cluster database
 * settings at that database. Each test drops its own table first, then drives the store through
 * its API. A separate plain JDBC connection checks what the database really holds. Tests change
 * retry settings and retryable SQLSTATEs, and reset them in finally blocks so later tests see the
 * defaults.
 */
package com.wm.util.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.testutil.Capture;
import com.wm.util.Config;
import com.wm.util.Values;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Runs against the PostgreSQL named by WM_TEST_JDBC_URL, WM_TEST_JDBC_USER and
 * WM_TEST_JDBC_PASSWORD (see scripts/test-db.sh), with the settings shipped in postgresql.properties.
 */
public class RDBValuesHashTest {

    // retryable errors are retried watt.repo.retryCount times (1000 by default), 10 s apart
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /**
     * Set once in the class setup and used for the test's own connections, separate from the
     * store's connections.
     */
    static String url, user, password;

    /**
     * A missing WM_TEST_JDBC_URL fails the setup, so every test in the class fails rather than
     * running without a database.
     */
    @BeforeClass
    public static void settings() throws Exception {
        url = System.getenv("WM_TEST_JDBC_URL");
        user = System.getenv("WM_TEST_JDBC_USER");
        password = System.getenv("WM_TEST_JDBC_PASSWORD");
        assertNotNull("WM_TEST_JDBC_URL, _USER and _PASSWORD must name the test database", url);
        Properties p = new Properties();
        // The resource path is relative to RDBValuesHash's package, so the properties file must
        // sit beside that class.
        try (InputStream in = RDBValuesHash.class.getResourceAsStream("postgresql.properties")) {
            p.load(in);
        }
        for (String k : p.stringPropertyNames())
            Config.setProperty(k, p.getProperty(k));
        Config.setProperty("watt.server.cluster.dburl", url);
        Config.setProperty("watt.server.cluster.user", user);
        Config.setProperty("watt.server.cluster.password", password);
    }

    /**
     * A fresh connection outside the store's pool only sees committed data, which is how the tests
     * detect a transaction left open.
     */
    private static Connection own() throws Exception {
        return DriverManager.getConnection(url, user, password);
    }

    private static int rows(String table) throws Exception {
        try (Connection c = own(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM \"" + table + "\"")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static boolean exists(String table) throws Exception {
        // getTables matches the name as given, so "T1" must exist with exactly that case.
        try (Connection c = own(); ResultSet rs = c.getMetaData().getTables(null, null, table, null)) {
            return rs.next();
        }
    }

    private static Values v(String s) {
        // The nested Values with an Integer checks that nested data and number types survive
        // storage.
        return new Values(new Object[][] { { "v", s }, { "in", new Values(new Object[][] { { "n", 1 } }) } });
    }

    /**
     * The store's API; a failed conditional put must not leave the pooled connection in a
     * transaction, so the remove that follows is seen by another connection.
     */
    @Test
    public void storeApi() throws Exception {
        try (Connection c = own(); Statement s = c.createStatement()) {
            s.executeUpdate("DROP TABLE IF EXISTS \"T1\"");
        }
        RDBValuesHash h = RDBValuesHash.createStore("T1");
        assertTrue(exists("T1"));
        // Calling createStore on a table that already exists must succeed and reuse it.
        h = RDBValuesHash.createStore("T1");

        h.put("k", v("a"));
        h.put("k", v("b"));
        Values back = h.get("k");
        assertEquals("b", back.get("v"));
        assertEquals(1, ((Values) back.get("in")).get("n"));
        // add only stores when the key is absent, so "k" keeps "b" and false is returned.
        assertFalse(h.add("k", v("c")));
        assertTrue(h.add("k2", v("d")));

        try {
            // A put with a lock token that doesn't match throws ValuesHashNoLockException and
            // leaves "b" in place.
            h.put("k", v("e"), "wrong");
            fail();
        } catch (ValuesHashNoLockException expected) {
        }
        assertEquals("b", h.get("k").get("v"));

        // A remove with a token that doesn't match returns false and deletes nothing.
        assertFalse(h.remove("k", "x"));
        assertTrue(h.remove("k"));
        // Counted on a separate connection, so one row here shows the remove was committed even
        // after the failed conditional put.
        assertEquals(1, rows("T1"));
        assertEquals("[k2]", Collections.list(h.keys()).toString());
        Enumeration e = h.elements();
        assertEquals("d", ((Values) e.nextElement()).get("v"));

        // The test expects delete to return false and still drop the table.
        assertFalse(h.delete());
        assertFalse(exists("T1"));
    }

    /**
     * An error that stays retryable (here the state of a missing table, made retryable by
     * watt.repo.sqlstate.retryable) ends after watt.repo.retryCount retries.
     */
    @Test
    public void retriesEndAtTheRetryCount() throws Exception {
        try (Connection c = own(); Statement s = c.createStatement()) {
            s.executeUpdate("DROP TABLE IF EXISTS \"T2\"");
        }
        // A short wait and two retries apply only while the table is created; the finally block
        // restores the defaults.
        Config.setProperty("watt.repo.retryWait", "10");
        Config.setProperty("watt.repo.retryCount", "2");
        RDBValuesHash h;
        try {
            h = RDBValuesHash.createStore("T2");
        } finally {
            Config.setProperty("watt.repo.retryWait", null);
            Config.setProperty("watt.repo.retryCount", null);
        }
        try (Connection c = own(); Statement s = c.createStatement()) {
            // Dropping the table behind the store's back makes its next access hit a missing
            // table.
            s.executeUpdate("DROP TABLE \"T2\"");
        }
        Config.setProperty("watt.repo.sqlstate.retryable", "42P01");
        // The retryable SQLSTATEs are read from Config only when this is called, so it must follow
        // the setProperty.
        RDBValuesHash.initRetryableErrorMsgs();
        try {
            h.get("k");
            fail("missing table retried without end");
        } catch (ValuesHashException expected) {
        } finally {
            Config.setProperty("watt.repo.sqlstate.retryable", null);
            // Re-reading after clearing the property takes 42P01 out of the retryable set for
            // later tests.
            RDBValuesHash.initRetryableErrorMsgs();
        }
    }

    /** main stores one key in the table shipped as RDBTable.sql and lists the keys. */
    @Test
    public void mainStoresAndLists() throws Exception {
        String ddl;
        try (InputStream in = RDBValuesHash.class.getResourceAsStream("RDBTable.sql")) {
            // Lines starting with "--" are SQL comments; they are removed so the script runs as a
            // single statement.
            ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        }
        try (Connection c = own(); Statement s = c.createStatement()) {
            s.executeUpdate("DROP TABLE IF EXISTS \"RDBTable\"");
            s.executeUpdate(ddl);
        }
        // With a key and a value, main stores the key in RDBTable, then prints the stored Values
        // and each key.
        String out = Capture.out(() -> RDBValuesHash.main(new String[] { "k1", "v1" }));
        assertTrue(out, out.contains("The stored val={k1=v1}"));
        assertTrue(out, out.contains("The key=k1"));

        out = Capture.out(() -> RDBValuesHash.main(new String[0]));
        // With no arguments, main prints "Exception in main" and does not throw.
        assertTrue(out, out.startsWith("Exception in main"));
    }
}
