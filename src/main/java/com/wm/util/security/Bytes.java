package com.wm.util.security;

import java.security.SecureRandom;

/**
 * Reversible byte scrambling. The "algorithms" are a list of swaps of two positions: applied in
 * order they permute the bytes of an array without changing their values, applied backwards
 * they restore it. Positions are taken modulo the array length, so a list made for
 * maxSize bytes also scrambles shorter arrays.
 */
public class Bytes {

    /**
     * The inverse of a permutation of 0..n-1: result[v] is the position of v in permuted.
     */
    public static byte[] indicesToValues(byte[] permuted) {
        byte[] result = new byte[permuted.length];
        for (int i = 0; i < permuted.length; i++)
            result[permuted[i]] = (byte) i;
        return result;
    }

    /**
     * n random swaps of two positions below maxSize: swap k exchanges the bytes at algs[0][k]
     * and algs[1][k].
     */
    public static int[][] createAlgorithms(int maxSize, int n) {
        SecureRandom random = new SecureRandom();
        int bound = Math.max(maxSize, 1);
        int[][] algs = new int[2][n];
        for (int k = 0; k < n; k++) {
            algs[0][k] = random.nextInt(bound);
            algs[1][k] = random.nextInt(bound);
        }
        return algs;
    }

    /**
     * A permuted copy of s: the swaps of algs in order, or in reverse order to undo them.
     */
    public static byte[] applyAlgorithms(byte[] s, int[][] algs, boolean reverse) {
        byte[] r = s.clone();
        if (r.length < 2)
            return r;
        int n = algs[0].length;
        for (int i = 0; i < n; i++) {
            int k = reverse ? n - 1 - i : i;
            int a = algs[0][k] % r.length;
            int b = algs[1][k] % r.length;
            byte t = r[a];
            r[a] = r[b];
            r[b] = t;
        }
        return r;
    }
}
