package com.wm.app.log;

import static org.junit.Assert.*;

import com.wm.app.passman.util.BasicLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class JournalLogTest {

    @Test
    public void bundleTextByIdAndLevelFilter() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        JournalLogHandler handler = new JournalLogHandler(new PrintStream(buf, true, "UTF-8"));
        BasicLogger logger = new BasicLogger(new JournalLogManager(handler), handler);
        logger.setFilterLevel(2);
        logger.log(1, 11, 2, "no setter", new Object[] { "setColor" });
        logger.log(1, 11, 3, "filtered out", new Object[] { "setSize" });
        logger.log(0, 999, 1, "not in the bundle");
        assertEquals("[BAP.0001.00011] PasswordManagerFactory - unable to set parameter, no such method: setColor\n"
                + "[BAP.0000.00999] not in the bundle\n", buf.toString("UTF-8"));
    }
}
