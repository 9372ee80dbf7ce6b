package com.wm.g11n.util.data;

import java.util.HashSet;
import java.util.Set;

/**
 * An extension: a singleton (one letter or digit other than x) and one or more subtags of 2 to 8
 * letters or digits, e.g. r-moo. A singleton may not come twice in one tag.
 */
public class SubtagExtension extends Subtag {

	private Set m_Used;

	public SubtagExtension() {
		this(new HashSet());
	}

	SubtagExtension(Set used) {
		m_Used = used;
	}

	public SubtagParseResult parse(String sequence) {
		String singleton = first(sequence).toLowerCase();
		if (!isKind(singleton, 1, 1, true, true) || singleton.equals("x") || m_Used.contains(singleton))
			return notFound(sequence, new SubtagPrivateUse());
		int end = 1;
		while (end < sequence.length()) {
			String s = first(sequence.substring(end + 1));
			if (!isKind(s, 2, 8, true, true))
				break;
			end += 1 + s.length();
		}
		if (end == 1)
			return notFound(sequence, new SubtagPrivateUse());
		m_Used.add(singleton);
		return found(sequence, sequence.substring(0, end), new SubtagExtension(m_Used));
	}

	/** The singleton, lower case; "" if none. */
	String getSingleton() {
		return hasValue() ? getValue().substring(0, 1).toLowerCase() : "";
	}
}
