package com.wm.g11n.util;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;
import com.ibm.icu.text.Normalizer2;

import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * Normalizer that folds only the compatibility characters of chosen Unicode
 * decomposition types (e.g. "compat", "wide") to their plain form, and can fold
 * every decimal digit to ASCII. Mode 1 then puts the text in NFC.
 */
public class RangedNormalizer {

    private int m_Mode = 0;
    private BitSet m_Classes = new BitSet();
    private boolean m_FoldDigits = false;

    public RangedNormalizer() {
    }

    /** 1: the result is in NFC; any other value leaves the composition as it is. */
    public void setMode(int mode) {
	m_Mode = mode;
    }

    /**
     * Replaces the set of folded decomposition types by the names listed in
     * the spec (separated by spaces or commas), e.g. "compat font wide narrow".
     */
    public void restoreSet(String spec) {
	m_Classes.clear();
	StringTokenizer tok = new StringTokenizer(spec, " ,\t");
	while (tok.hasMoreTokens()) {
	    addCompatClassByName(tok.nextToken());
	}
    }

    /** Adds a decomposition type by its Unicode name; an unknown name throws IllegalArgumentException. */
    public void addCompatClassByName(String name) {
	m_Classes.set(UCharacter.getPropertyValueEnum(UProperty.DECOMPOSITION_TYPE, name));
    }

    public void setFoldDigits(boolean fold) {
	m_FoldDigits = fold;
    }

    public String normalize(String text) {
	Normalizer2 nfkd = Normalizer2.getNFKDInstance();
	StringBuilder sb = new StringBuilder(text.length());
	for (int i = 0; i < text.length(); ) {
	    int cp = text.codePointAt(i);
	    i += Character.charCount(cp);
	    if (m_FoldDigits && UCharacter.getType(cp) == UCharacter.DECIMAL_DIGIT_NUMBER) {
		sb.append((char) ('0' + UCharacter.digit(cp, 10)));
	    } else if (m_Classes.get(UCharacter.getIntPropertyValue(cp, UProperty.DECOMPOSITION_TYPE))) {
		sb.append(nfkd.normalize(new String(Character.toChars(cp))));
	    } else {
		sb.appendCodePoint(cp);
	    }
	}
	if (m_Mode == 1) {
	    return Normalizer2.getNFCInstance().normalize(sb);
	}
	return sb.toString();
    }
}
