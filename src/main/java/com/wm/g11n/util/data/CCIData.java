package com.wm.g11n.util.data;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;

/**
 * Character data looked up in the Unicode properties.
 */
public class CCIData
{
    /**
     * The normalization class of a character: 0 when it has no decomposition,
     * 1 when it has a canonical one, 2 when it has a compatibility one (such
     * characters are not name characters, XML 1.0 Appendix B).
     */
    public static int getNormValue(char c)
    {
        int type = UCharacter.getIntPropertyValue(c, UProperty.DECOMPOSITION_TYPE);
        if (type == UCharacter.DecompositionType.NONE)
            return 0;
        if (type == UCharacter.DecompositionType.CANONICAL)
            return 1;
        return 2;
    }
}
