/*
 * Takes a 4-letter script subtag from the front of a tag; region is tried next whether or not one
 * matched.
 */
package com.wm.g11n.util.data;

/** An ISO 15924 script: 4 letters, canonically title case (Latn). */
public class SubtagScript extends Subtag {

	public SubtagParseResult parse(String sequence) {
		String s = first(sequence);
		if (!isKind(s, 4, 4, true, false))
			return notFound(sequence, new SubtagRegion());
		return found(sequence, s, new SubtagRegion());
	}

	protected String canonical(String value) {
		return value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase();
	}
}
