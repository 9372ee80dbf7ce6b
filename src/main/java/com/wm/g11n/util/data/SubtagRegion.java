package com.wm.g11n.util.data;

/** A region: 2 letters (ISO 3166) or 3 digits (UN M.49), canonically upper case. */
public class SubtagRegion extends Subtag {

	public SubtagParseResult parse(String sequence) {
		String s = first(sequence);
		if (!isKind(s, 2, 2, true, false) && !isKind(s, 3, 3, false, true))
			return notFound(sequence, new SubtagVariant());
		return found(sequence, s, new SubtagVariant());
	}

	protected String canonical(String value) {
		return value.toUpperCase();
	}
}
