/*
 * Maps a LanguageTag onto an iContext and back, with no state beyond constant tables. fill walks
 * the Subtag parse chain over the tag text, and take files each subtag found into a context field;
 * private use is split into keyed values by takePrivate. toTag goes the other way: each field that
 * parses as a valid subtag of its kind goes into the tag, and any other is moved to a keyed
 * private-use value. appendPrivate then escapes those values and cuts them into subtags of at most
 * 8 characters.
 */
package com.wm.g11n.util;

import com.wm.g11n.util.data.Subtag;
import com.wm.g11n.util.data.SubtagExtLang;
import com.wm.g11n.util.data.SubtagExtension;
import com.wm.g11n.util.data.SubtagGrandfathered;
import com.wm.g11n.util.data.SubtagLang;
import com.wm.g11n.util.data.SubtagParseResult;
import com.wm.g11n.util.data.SubtagPrivateUse;
import com.wm.g11n.util.data.SubtagRegion;
import com.wm.g11n.util.data.SubtagScript;
import com.wm.g11n.util.data.SubtagVariant;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Converts between LanguageTag and iContext. The extras go into private use: each value follows
 * its key (CUR, TZ, CAL, ...), and a subtag that starts with no key continues the previous value,
 * so a value longer than one subtag spreads over several. Values are written with letters and
 * digits only: '9' is written "99", '/' "9s", '_' "9u", '-' "9m", '+' "9p", '.' "9d", any other
 * character "9x" and 4 hex digits. Language, script and region that are no valid subtag, and a
 * grandfathered tag with other values, go under LANG, SCR, REG and IANA.
 */
public class LanguageTagConverter {

    /**
     * keyOf returns the first key in this order that starts a subtag, so the order decides between
     * keys that share a prefix.
     */
    private static final String[] KEYS = {
        LanguageTag.keyTZ, LanguageTag.keyCURRENCY, LanguageTag.keyENCODING, LanguageTag.keyCALENDAR,
        LanguageTag.keyCOLLATOR, LanguageTag.keyEXTENSION, LanguageTag.keyCOLPROP, LanguageTag.keyIANA,
        LanguageTag.keyLANG, LanguageTag.keyREGION, LanguageTag.keySCRIPT
    };
    /**
     * ESCAPED and ESCAPE_CODES are parallel: the character at index i is written as '9' plus the
     * code at the same index. Neither may contain 'x', because unescape reads "9x" as a hex
     * escape.
     */
    private static final String ESCAPED = "9/_-+.";
    private static final String ESCAPE_CODES = "9sumpd";

    private LanguageTagConverter() {
    }

    public static iContext LanguageTagToIContext(LanguageTag tag) {
        iContext context = new iContext();
        fill(tag, context);
        return context;
    }

    public static LanguageTag iContextToLanguageTag(iContext context) {
        try {
            return new LanguageTag(toTag(context));
        } catch (ParseException e) {
            // toTag writes valid subtags only
            return new LanguageTag();
        }
    }

    /** Sets the context's fields from the tag's subtags. */
    static void fill(LanguageTag tag, iContext context) {
        // The chain parses the tag's string form; each kind consumes its subtag and its '-' from
        // the front of rest.
        String rest = tag.toString();
        Subtag subtag = Subtag.getFirstSubtag();
        // Stops when a kind ends the chain (grandfathered, private use) or all text is consumed.
        while (subtag != null && rest.length() > 0) {
            SubtagParseResult result;
            try {
                result = subtag.parse(rest);
            } catch (ParseException e) {
                // Fields set before the failing subtag are kept.
                return;
            }
            // A kind that finds nothing leaves rest as it is and passes on to the kind it names
            // next.
            if (result.getValueFound()) {
                rest = result.getRemaining();
                take(subtag, context);
            }
            subtag = result.getNextSubtag();
        }
    }

    private static void take(Subtag subtag, iContext context) {
        String value = subtag.getCanonicalValue(false);
        // Up to three extlangs are joined with '-'. Variants are joined with '_', as in a Java
        // variant, and keep the case they were written in.
        if (subtag instanceof SubtagGrandfathered)
            context.m_Grandfathered = value;
        else if (subtag instanceof SubtagLang)
            context.m_Language = value;
        else if (subtag instanceof SubtagExtLang)
            context.m_ExtLang = join(context.m_ExtLang, "-", value);
        else if (subtag instanceof SubtagScript)
            context.m_Script = value;
        else if (subtag instanceof SubtagRegion)
            context.m_Region = value;
        else if (subtag instanceof SubtagVariant)
            context.m_Variant = join(context.m_Variant, "_", subtag.getValue());
        else if (subtag instanceof SubtagExtension)
            context.m_Extensions = join(context.m_Extensions, "-", value);
        else if (subtag instanceof SubtagPrivateUse)
            takePrivate(((SubtagPrivateUse) subtag).getValues(), context);
    }

    /**
     * Subtags up to the next key form one value. For example, if K is a key, the subtags "Kab",
     * "cd" give K the value "abcd". A subtag that comes before any key is stored unchanged under
     * key "".
     */
    private static void takePrivate(Enumeration subtags, iContext context) {
        String key = null;
        StringBuffer value = null;
        while (subtags.hasMoreElements()) {
            String s = (String) subtags.nextElement();
            String k = keyOf(s);
            if (k == null && key != null) {
                value.append(s);
                continue;
            }
            // A new key, or an unkeyed subtag when no key is open, closes the value collected so
            // far.
            if (key != null)
                putPrivate(context, key, unescape(value.toString()));
            else if (k == null)
                context.m_Private.add(new String[] {"", s});
            key = k;
            value = k == null ? null : new StringBuffer(s.substring(k.length()));
        }
        // Flushes the last keyed value, which no later key closed.
        if (key != null)
            putPrivate(context, key, unescape(value.toString()));
    }

    private static void putPrivate(iContext context, String key, String value) {
        // These four keys hold the values that toTag could not write as subtags, so a round trip
        // puts them back in their fields.
        if (key.equals(LanguageTag.keyIANA))
            context.m_Grandfathered = value;
        else if (key.equals(LanguageTag.keyLANG))
            context.m_Language = value;
        else if (key.equals(LanguageTag.keySCRIPT))
            context.m_Script = value;
        else if (key.equals(LanguageTag.keyREGION))
            context.m_Region = value;
        else
            context.m_Private.add(new String[] {key, value});
    }

    /** The tag of the context, e.g. en-Latn-US-x-CUREUR-TZGMT. */
    static String toTag(iContext c) {
        boolean bare = c.m_Language.length() == 0 && c.m_Script.length() == 0 && c.m_Region.length() == 0
            && c.m_Variant.length() == 0 && c.m_Extensions.length() == 0 && c.m_Private.isEmpty();
        // A grandfathered tag is returned as it stands only when no other field is set.
        if (c.m_Grandfathered.length() > 0 && bare)
            return c.m_Grandfathered;
        StringBuffer tag = new StringBuffer();
        Vector extras = new Vector();
        // Unkeyed subtags are written first: after a key, takePrivate would read them as part of
        // that key's value.
        for (int i = 0; i < c.m_Private.size(); i++) {
            if (((String[]) c.m_Private.get(i))[0].length() == 0)
                extras.add(c.m_Private.get(i));
        }
        if (c.m_Grandfathered.length() > 0)
            extras.add(new String[] {LanguageTag.keyIANA, c.m_Grandfathered});
        // A fresh Subtag is created for each check because parse stores the value in the instance.
        if (isValid(new SubtagLang(), c.m_Language)) {
            tag.append(c.m_Language);
            if (c.m_ExtLang.length() > 0)
                tag.append('-').append(c.m_ExtLang);
            addSubtag(tag, extras, new SubtagScript(), c.m_Script, LanguageTag.keySCRIPT);
            addSubtag(tag, extras, new SubtagRegion(), c.m_Region, LanguageTag.keyREGION);
            // An empty variant splits to one "" element, which isValid rejects.
            String[] variants = c.m_Variant.split("_");
            for (int i = 0; i < variants.length; i++) {
                // a Java variant that is no variant subtag (JP, NY) is left out
                if (isValid(new SubtagVariant(), variants[i]))
                    tag.append('-').append(variants[i]);
            }
            if (c.m_Extensions.length() > 0)
                tag.append('-').append(c.m_Extensions);
        } else {
            // without a language subtag, nothing but private use may stand in the tag
            addExtra(extras, LanguageTag.keyLANG, c.m_Language);
            addExtra(extras, LanguageTag.keySCRIPT, c.m_Script);
            addExtra(extras, LanguageTag.keyREGION, c.m_Region);
        }
        // Keyed values are added after LANG, SCR, REG and IANA, in the order they are stored.
        for (int i = 0; i < c.m_Private.size(); i++) {
            if (((String[]) c.m_Private.get(i))[0].length() > 0)
                extras.add(c.m_Private.get(i));
        }
        if (!extras.isEmpty()) {
            // With no public subtags the tag starts with the bare "x".
            tag.append(tag.length() > 0 ? "-x" : "x");
            for (int i = 0; i < extras.size(); i++) {
                String[] pair = (String[]) extras.get(i);
                // Unkeyed subtags are written unescaped, as they were read.
                if (pair[0].length() == 0)
                    tag.append('-').append(pair[1]);
                else
                    appendPrivate(tag, pair[0], pair[1]);
            }
        }
        return tag.toString();
    }

    private static void addSubtag(StringBuffer tag, Vector extras, Subtag kind, String value, String key) {
        if (isValid(kind, value))
            tag.append('-').append(value);
        else
            addExtra(extras, key, value);
    }

    private static void addExtra(Vector extras, String key, String value) {
        if (value.length() > 0)
            extras.add(new String[] {key, value});
    }

    /** True if the whole text is one subtag of the kind. */
    private static boolean isValid(Subtag kind, String value) {
        try {
            SubtagParseResult result = kind.parse(value);
            // Requires the whole text to be consumed. For example, "en-US" checked as a language
            // leaves "US", so it is not valid. Empty text is never valid.
            return value.length() > 0 && result.getValueFound() && result.getRemaining().length() == 0;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Writes key and value as subtags of at most 8 characters. */
    private static void appendPrivate(StringBuffer tag, String key, String value) {
        // Each character becomes one token, so an escape such as "9s" is never split across
        // subtags.
        Vector tokens = new Vector();
        for (int i = 0; i < value.length(); i++)
            tokens.add(escape(value.charAt(i)));
        StringBuffer subtag = new StringBuffer(key);
        for (int i = 0; i < tokens.size(); i++) {
            String token = (String) tokens.get(i);
            // The first subtag holds the key. For example, with a 2-letter key and the value
            // "America", the key and "Americ" fill 8 characters, and "a" starts the next subtag.
            if (subtag.length() + token.length() > 8) {
                tag.append('-').append(subtag);
                subtag = new StringBuffer();
                StringBuffer rest = new StringBuffer();
                for (int j = i; j < tokens.size(); j++)
                    rest.append(tokens.get(j));
                // a continuation that reads as a key would start a new value
                if (keyOf(rest.toString()) != null)
                    token = hex(value.charAt(i));
            }
            subtag.append(token);
        }
        tag.append('-').append(subtag);
    }

    private static String escape(char c) {
        int i = ESCAPED.indexOf(c);
        if (i >= 0)
            return "9" + ESCAPE_CODES.charAt(i);
        // Only ASCII letters and digits pass as written. '9' never reaches this line, because it
        // is in ESCAPED.
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
            return String.valueOf(c);
        return hex(c);
    }

    private static String hex(char c) {
        // The hex digits are lower case, 1 to 4 of them, and are padded to 4. For example, '@'
        // (0x40) gives "9x0040".
        String h = Integer.toHexString(c);
        return "9x" + "0000".substring(h.length()) + h;
    }

    private static String unescape(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A '9' at the end of the text, or followed by an unknown code, is kept as a literal
            // character.
            if (c == '9' && i + 1 < s.length()) {
                int k = ESCAPE_CODES.indexOf(s.charAt(i + 1));
                if (k >= 0) {
                    out.append(ESCAPED.charAt(k));
                    i++;
                    continue;
                }
                // Needs 4 characters after "9x". If they do not parse as hex, the characters stay
                // as written.
                if (s.charAt(i + 1) == 'x' && i + 6 <= s.length()) {
                    try {
                        out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                        i += 5;
                        continue;
                    } catch (NumberFormatException e) {
                        // not an escape: kept as written
                    }
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /** The key the subtag starts with (upper case, as written), or null. */
    private static String keyOf(String subtag) {
        // Matching is case-sensitive and tests the start of the subtag only.
        for (int i = 0; i < KEYS.length; i++) {
            if (subtag.startsWith(KEYS[i]))
                return KEYS[i];
        }
        return null;
    }

    private static String join(String a, String sep, String b) {
        // An empty first part gives b with no separator.
        return a.length() == 0 ? b : a + sep + b;
    }
}
