/*
 * Encodes text into an ASCII form and decodes it back. encode copies the basic characters first
 * and adds the delimiter. It then writes the other code points in ascending order, each as a
 * variable-length integer of base-36 digits that combines the value step and the insertion
 * position. decode inserts each such code point back at its position. adapt recomputes the bias
 * after every coded character, and threshold uses it to cut each digit, so both directions must
 * run the same steps in the same order, with the same javaMode.
 */
package com.wm.g11n.text;

import java.text.ParseException;

/**
 * Punycode, the Bootstring encoding of RFC 3492.
 * <P>In Java mode the result is a legal Java identifier segment: '_' is the
 * delimiter, only ASCII letters, digits, '_' and '$' are copied as they are
 * (a digit only after another copied character), every other character is
 * coded (n starts at 0), and the delimiter is written even when nothing is
 * copied.</P>
 */
public class PunycodeCoder extends ACECoder {

    /**
     * These are the Bootstring parameters. threshold and adapt use them on both sides, so text
     * encoded with other values does not decode.
     */
    private static final int BASE = 36;
    private static final int TMIN = 1;
    private static final int TMAX = 26;
    private static final int SKEW = 38;
    private static final int DAMP = 700;
    private static final int INITIAL_BIAS = 72;

    /**
     * The mode changes the delimiter, the start value of n and the copy rule, so the encoder and
     * the decoder must be set the same way.
     */
    private boolean javaMode = false;

    public void setJavaMode(boolean javaMode) {
        this.javaMode = javaMode;
    }

    private char delimiter() {
        return javaMode ? '_' : '-';
    }

    private int initialN() {
        return javaMode ? 0 : 0x80;
    }

    /**
     * afterCopied is whether something has been copied already. In Java mode, "x1" copies both
     * characters, while in "1x" the '1' is coded and only 'x' is copied.
     */
    private boolean isCopied(int c, boolean afterCopied) {
        if (!javaMode) return c < 0x80;
        if (c >= '0' && c <= '9') return afterCopied;
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == '$';
    }

    /**
     * Clamps k - bias to TMIN..TMAX. With bias 72, k=36 gives 1 and k=108 gives 26.
     */
    private static int threshold(int k, int bias) {
        return k <= bias ? TMIN : (k >= bias + TMAX ? TMAX : k - bias);
    }

    /**
     * For example, the first call with delta 700 and one point gives 700/700=1, then 1+1=2, no
     * loop, and 36*2/40=1 as the new bias.
     */
    private static int adapt(int delta, int numPoints, boolean firstTime) {
        delta = firstTime ? delta / DAMP : delta / 2;
        delta += delta / numPoints;
        int k = 0;
        while (delta > ((BASE - TMIN) * TMAX) / 2) {
            delta /= BASE - TMIN;
            k += BASE;
        }
        return k + (BASE - TMIN + 1) * delta / (delta + SKEW);
    }

    // digit values 0..25 are a..z (A..Z when upper), 26..35 are 0..9
    private static char digitChar(int d, boolean upper) {
        return (char) (d < 26 ? (upper ? 'A' : 'a') + d : '0' + d - 26);
    }

    /**
     * Both letter cases give the same value, so the upper-case digits of the mixed-case annotation
     * decode unchanged.
     */
    private static int digitValue(char c) {
        if (c >= 'a' && c <= 'z') return c - 'a';
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= '0' && c <= '9') return c - '0' + 26;
        return -1;
    }

    /**
     * Encodes the text.
     *
     * @param mixedCase if true, the last digit of each coded upper-case
     *        character is written in upper case (the mixed-case annotation)
     */
    public String encode(String input, boolean mixedCase) throws ParseException {
        // Working in code points keeps supplementary characters whole, which matches decode's code
        // point offsets.
        int[] cps = input.codePoints().toArray();
        boolean[] copied = new boolean[cps.length];
        StringBuffer out = new StringBuffer();
        for (int j = 0; j < cps.length; j++) {
            copied[j] = isCopied(cps[j], out.length() > 0);
            if (copied[j]) out.appendCodePoint(cps[j]);
        }
        // b is the copied count and h the handled count. Only ASCII is copied, so b is also the
        // output length.
        int b = out.length();
        int h = b;
        // In the other mode, with nothing copied, no delimiter is written. decode's lastIndexOf
        // then returns -1 and it reads digits from offset 0.
        if (b > 0 || javaMode) out.append(delimiter());

        int n = initialN();
        int delta = 0;
        int bias = INITIAL_BIAS;
        try {
            while (h < cps.length) {
                int m = Integer.MAX_VALUE;
                for (int j = 0; j < cps.length; j++) {
                    if (!copied[j] && cps[j] >= n && cps[j] < m) m = cps[j];
                }
                // Each value step from n to m passes h+1 insertion positions. The exact-math calls
                // turn an int overflow into a ParseException.
                delta = Math.addExact(delta, Math.multiplyExact(m - n, h + 1));
                n = m;
                for (int j = 0; j < cps.length; j++) {
                    int c = cps[j];
                    if (c < n || copied[j]) {
                        delta = Math.incrementExact(delta);
                    } else if (c == n) {
                        int q = delta;
                        // Each digit at or above the threshold t carries on the number, and the
                        // first digit below t ends it.
                        for (int k = BASE; ; k += BASE) {
                            int t = threshold(k, bias);
                            if (q < t) break;
                            out.append(digitChar(t + (q - t) % (BASE - t), false));
                            q = (q - t) / (BASE - t);
                        }
                        out.append(digitChar(q, mixedCase && Character.isUpperCase(c)));
                        // h == b marks the first coded character, which is damped harder.
                        bias = adapt(delta, h + 1, h == b);
                        delta = 0;
                        h++;
                    }
                }
                delta = Math.incrementExact(delta);
                n++;
            }
        } catch (ArithmeticException e) {
            throw new ParseException("Punycode overflow: " + input, 0);
        }
        return out.toString();
    }

    /**
     * Decodes text written by encode; the error offset points at the bad character.
     */
    public String decode(String input) throws ParseException {
        // The last delimiter is taken because the delimiter itself may be copied as an ordinary
        // character before it.
        int d = input.lastIndexOf(delimiter());
        StringBuffer out = new StringBuffer();
        for (int j = 0; j < d; j++) {
            char c = input.charAt(j);
            if (c >= 0x80) throw new ParseException("Not a basic code point: " + input, j);
            out.append(c);
        }

        int n = initialN();
        int i = 0;
        int bias = INITIAL_BIAS;
        int pos = d + 1;
        try {
            while (pos < input.length()) {
                int oldi = i;
                int w = 1;
                // Reads one integer, where each digit's weight w grows by BASE - t.
                for (int k = BASE; ; k += BASE) {
                    if (pos >= input.length()) throw new ParseException("Incomplete Punycode: " + input, pos);
                    int digit = digitValue(input.charAt(pos));
                    if (digit < 0) throw new ParseException("Bad Punycode digit: " + input, pos);
                    pos++;
                    i = Math.addExact(i, Math.multiplyExact(digit, w));
                    int t = threshold(k, bias);
                    if (digit < t) break;
                    w = Math.multiplyExact(w, BASE - t);
                }
                // There are len insertion positions. For example, with i=300 and len=2, n grows by
                // 150 and the position is 0.
                int len = out.codePointCount(0, out.length()) + 1;
                bias = adapt(i - oldi, len, oldi == 0);
                n = Math.addExact(n, i / len);
                i %= len;
                if (n > Character.MAX_CODE_POINT) throw new ParseException("Punycode out of range: " + input, pos - 1);
                out.insert(out.offsetByCodePoints(0, i), Character.toChars(n));
                // The next code point is inserted after the one just placed.
                i++;
            }
        } catch (ArithmeticException e) {
            throw new ParseException("Punycode overflow: " + input, pos - 1);
        }
        return out.toString();
    }
}
