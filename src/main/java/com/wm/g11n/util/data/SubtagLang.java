package com.wm.g11n.util.data;

/** The primary language: 2 to 8 letters. Without one, only private use may follow. */
public class SubtagLang extends Subtag {

	public SubtagParseResult parse(String sequence) {
		String s = first(sequence);
		if (!isKind(s, 2, 8, true, false))
			return notFound(sequence, new SubtagPrivateUse());
		// extended language subtags follow a 2 or 3 letter language only
		return found(sequence, s, s.length() <= 3 ? (Subtag) new SubtagExtLang(1) : new SubtagScript());
	}
}
