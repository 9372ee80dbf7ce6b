package com.wm.g11n.util.data;

import java.text.ParseException;

/**
 * One subtag kind of an RFC 3066/4646 language tag. The kinds form a chain: each parse result
 * names the kind to try next, starting with getFirstSubtag().
 */
public abstract class Subtag {

	/** The subtag text as parsed, or null when this kind found nothing. */
	protected String m_Value = null;

	/** Starts a fresh chain: grandfathered, language, extlang, script, region, variants, extensions, private use. */
	public static Subtag getFirstSubtag() {
		return new SubtagGrandfathered();
	}

	/** Tries this kind on the front of the sequence. */
	public abstract SubtagParseResult parse(String sequence) throws ParseException;

	public boolean hasValue() {
		return m_Value != null && m_Value.length() > 0;
	}

	public String getValue() {
		return hasValue() ? m_Value : "";
	}

	/** The value, with a leading '-' if sep; "" if no value. */
	public String getValue(boolean sep) {
		if (!hasValue())
			return "";
		return sep ? "-" + getValue() : getValue();
	}

	/** As getValue(boolean), in the kind's canonical letter case. */
	public String getCanonicalValue(boolean sep) {
		if (!hasValue())
			return "";
		String value = canonical(getValue());
		return sep ? "-" + value : value;
	}

	/** Lower case unless the kind says otherwise. */
	protected String canonical(String value) {
		return value.toLowerCase();
	}

	/** The text up to the first '-'. */
	protected static String first(String sequence) {
		int i = sequence.indexOf('-');
		return i < 0 ? sequence : sequence.substring(0, i);
	}

	/** Records the value taken from the front of the sequence and moves past it and its '-'. */
	protected SubtagParseResult found(String sequence, String value, Subtag next) {
		m_Value = value;
		int length = value.length();
		String rest;
		if (length >= sequence.length())
			rest = "";
		else if (length + 1 == sequence.length())
			rest = sequence.substring(length); // a trailing '-' with nothing after it stays unparsed
		else
			rest = sequence.substring(length + 1);
		return new SubtagParseResult(true, rest, next);
	}

	protected static SubtagParseResult notFound(String sequence, Subtag next) {
		return new SubtagParseResult(false, sequence, next);
	}

	/** True if s has min..max characters, each a letter (ALPHA) and/or digit as asked. */
	protected static boolean isKind(String s, int min, int max, boolean alpha, boolean digit) {
		if (s.length() < min || s.length() > max)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean a = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
			boolean d = c >= '0' && c <= '9';
			if (!((alpha && a) || (digit && d)))
				return false;
		}
		return true;
	}
}
