/*
 * Compares two IData trees by content: dataCompare walks both cursors in step and hands each pair
 * of values to valueCompare, which recurses back into dataCompare for nested IData and walks
 * arrays element by element.
 */
package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.lang.reflect.Array;

/**
 * Content comparison of IData objects.
 */
public class Objects {

    /**
     * True when both hold the same keys in the same order with equal values. Nested IData and
     * arrays (byte[] included) are compared by content.
     */
    public static boolean dataCompare(IData a, IData b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        IDataCursor ca = a.getCursor();
        IDataCursor cb = b.getCursor();
        try {
            boolean ma = ca.first(), mb = cb.first();
            while (ma && mb) {
                String ka = ca.getKey(), kb = cb.getKey();
                if (ka == null ? kb != null : !ka.equals(kb)) {
                    return false;
                }
                if (!valueCompare(ca.getValue(), cb.getValue())) {
                    return false;
                }
                ma = ca.next();
                mb = cb.next();
            }
            // Both false means the same number of entries; if one is still true, one side has
            // more, e.g. 2 entries against 3 gives false.
            return ma == mb;
        } finally {
            // Reached on every exit, the early returns included.
            ca.destroy();
            cb.destroy();
        }
    }

    private static boolean valueCompare(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof IData && b instanceof IData) {
            return dataCompare((IData) a, (IData) b);
        }
        // Elements are read boxed through reflection, so int[]{1} equals Integer[]{1}, while
        // int[]{1} and long[]{1} differ because Integer.equals(Long) is false.
        if (a.getClass().isArray() && b.getClass().isArray()) {
            int n = Array.getLength(a);
            if (n != Array.getLength(b)) {
                return false;
            }
            for (int i = 0; i < n; i++) {
                if (!valueCompare(Array.get(a, i), Array.get(b, i))) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }
}
