package com.wm.g11n.util;

/**
 * Text helpers for encodings.
 */
public class encodingUtils
  {
    /** The text with every char above 0x7F written as a \\uXXXX escape; ASCII is unchanged. */
    public static String native2ascii(String text)
      {
        return native2ascii(text, false);
      }

    /**
     * The text with every char above 0x7F written as a \\uXXXX escape; ASCII is unchanged.
     * upperCase selects upper-case hex digits.
     */
    public static String native2ascii(String text, boolean upperCase)
      {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
          {
            char c = text.charAt(i);
            if (c <= 0x7F)
                sb.append(c);
            else
              {
                String hex = Integer.toHexString(0x10000 | c).substring(1);
                sb.append("\\u").append(upperCase ? hex.toUpperCase() : hex);
              }
          }
        return sb.toString();
      }
  }
