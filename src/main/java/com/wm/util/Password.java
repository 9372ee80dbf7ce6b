package com.wm.util;

/**
 * A password held in its stored form. The stored form is the clear text, so setPasswd takes
 * either and getPasswd and getClearPasswd give the same value.
 */
public class Password {

    private String passwd;

    public Password(String initial) {
        passwd = initial;
    }

    /** The stored form. */
    public String getPasswd() {
        return passwd;
    }

    /** Takes the clear text or the stored form. */
    public void setPasswd(String value) {
        passwd = value;
    }

    public String getClearPasswd() {
        return passwd;
    }
}
