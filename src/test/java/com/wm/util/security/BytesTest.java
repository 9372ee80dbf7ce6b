package com.wm.util.security;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class BytesTest {

    @Test
    public void scrambleIsAReversiblePermutationOfShorterArrays() {
        int[][] algs = Bytes.createAlgorithms(1000, 10000);
        byte[] indices = { 0, 1, 2, 3, 4 };
        byte[] p = Bytes.applyAlgorithms(indices, algs, false);
        assertArrayEquals(indices, Bytes.applyAlgorithms(p, algs, true));

        byte[] sorted = p.clone();
        Arrays.sort(sorted);
        assertArrayEquals(indices, sorted);
        byte[] byValue = Bytes.indicesToValues(p);
        for (int v = 0; v < 5; v++)
            assertEquals(v, p[byValue[v]]);
    }
}
