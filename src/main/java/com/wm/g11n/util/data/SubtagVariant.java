package com.wm.g11n.util.data;

/** A variant: 5 to 8 letters or digits, or a digit and 3 letters or digits. Several may follow each other. */
public class SubtagVariant extends Subtag {

	public SubtagParseResult parse(String sequence) {
		String s = first(sequence);
		boolean digitFirst = s.length() == 4 && Character.isDigit(s.charAt(0)) && isKind(s, 4, 4, true, true);
		if (!digitFirst && !isKind(s, 5, 8, true, true))
			return notFound(sequence, new SubtagExtension());
		return found(sequence, s, new SubtagVariant());
	}
}
