package com.wm.g11n.text;

import java.text.CollationKey;

/**
 * The collation key of a wmCollator, wrapping a java.text.CollationKey.
 */
public class wmCollationKey
{
    private CollationKey    m_Key;

    public wmCollationKey( CollationKey key )
    {
        m_Key = key;
    }

} // wmCollationKey class
