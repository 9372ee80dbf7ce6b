package com.wm.g11n.text;

/**
 * Base of the ASCII compatible encodings (ACE) of Unicode text.
 */
public abstract class ACECoder {

    /**
     * Returns a new coder of the given kind; 100 selects the Punycode coder.
     */
    public static ACECoder getInstance(int type) {
        if (type == 100) return new PunycodeCoder();
        throw new IllegalArgumentException("no ACE coder of type " + type);
    }
}
