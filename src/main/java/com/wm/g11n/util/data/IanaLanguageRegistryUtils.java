package com.wm.g11n.util.data;

/**
 * The part of the IANA language subtag registry this package needs: the grandfathered tags of
 * RFC 3066/4646, as plain data.
 */
public class IanaLanguageRegistryUtils {

	private static final String[] GRANDFATHERED = {
		"art-lojban", "cel-gaulish", "en-GB-oed", "i-ami", "i-bnn", "i-default", "i-enochian",
		"i-hak", "i-klingon", "i-lux", "i-mingo", "i-navajo", "i-pwn", "i-tao", "i-tay", "i-tsu",
		"no-bok", "no-nyn", "sgn-BE-FR", "sgn-BE-NL", "sgn-CH-DE", "zh-guoyu", "zh-hakka",
		"zh-min", "zh-min-nan", "zh-xiang"
	};

	private IanaLanguageRegistryUtils() {
	}

	/** True if the whole tag is a grandfathered tag (case ignored). */
	public static boolean checkGrandfathered(String tag) {
		return getGrandfathered(tag) != null;
	}

	/** The registered form of a grandfathered tag, or null. */
	static String getGrandfathered(String tag) {
		if (tag == null)
			return null;
		for (int i = 0; i < GRANDFATHERED.length; i++) {
			if (GRANDFATHERED[i].equalsIgnoreCase(tag))
				return GRANDFATHERED[i];
		}
		return null;
	}
}
