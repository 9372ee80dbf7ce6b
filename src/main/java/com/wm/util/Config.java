package com.wm.util;

import java.util.Properties;

/**
 * The server settings, kept in memory. They start as a copy of the JVM's system properties, so
 * -Dkey=value sets a setting.
 */
public class Config {

    private static final Properties props = new Properties();

    static {
        props.putAll(System.getProperties());
    }

    /** The setting, or null when it is not set. */
    public static String getProperty(String key) {
        return props.getProperty(key);
    }

    /** The setting, or the default when it is not set. Note the order: default first. */
    public static String getProperty(String defaultValue, String key) {
        return props.getProperty(key, defaultValue);
    }

    /** Sets the setting; a null value removes it. */
    public static void setProperty(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
    }

    /**
     * Readies URL protocol handling when no URL stream handler factory is installed: adds the
     * package com.wm.net to java.protocol.handler.pkgs, so that its http and https handlers
     * (NetURLConnection) serve the protocols not yet used in this JVM.
     */
    public static void setProtocolPath() {
        String pkgs = System.getProperty("java.protocol.handler.pkgs");
        if (pkgs == null || pkgs.length() == 0) {
            System.setProperty("java.protocol.handler.pkgs", "com.wm.net");
        } else if (!("|" + pkgs + "|").contains("|com.wm.net|")) {
            System.setProperty("java.protocol.handler.pkgs", pkgs + "|com.wm.net");
        }
    }
}
