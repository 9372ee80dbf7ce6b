package com.wm.util.security;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A password or other secret held as characters rather than as a String. Two secure strings are
 * equal when their characters are; toString gives the clear text.
 */
public class WmSecureString {

    private final char[] value;

    public WmSecureString(String s) {
        value = (s == null) ? new char[0] : s.toCharArray();
    }

    public WmSecureString(char[] chars) {
        value = (chars == null) ? new char[0] : chars.clone();
    }

    /** A copy; a null source gives an empty secure string. */
    public WmSecureString(WmSecureString other) {
        value = (other == null) ? new char[0] : other.value.clone();
    }

    /** The text of UTF-8 bytes, the encoding toByteArray() writes. */
    public WmSecureString(byte[] bytes) {
        value = new String(bytes, java.nio.charset.StandardCharsets.UTF_8).toCharArray();
    }

    public WmSecureString(byte[] bytes, String encoding) throws UnsupportedEncodingException {
        value = new String(bytes, encoding).toCharArray();
    }

    /** The UTF-8 bytes of the text. */
    public byte[] toByteArray() {
        return new String(value).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public byte[] toByteArray(String encoding) throws UnsupportedEncodingException {
        return new String(value).getBytes(encoding);
    }

    public int length() {
        return value.length;
    }

    public boolean equals(Object o) {
        return (o instanceof WmSecureString) && Arrays.equals(value, ((WmSecureString) o).value);
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }

    /** The clear text. */
    public String toString() {
        return new String(value);
    }
}
