package com.wm.g11n.util.data;

/** An extended language subtag (RFC 4646): 3 letters, up to three after a 2-3 letter language. */
public class SubtagExtLang extends Subtag {

	private int m_Count;

	public SubtagExtLang() {
		this(1);
	}

	SubtagExtLang(int count) {
		m_Count = count;
	}

	public SubtagParseResult parse(String sequence) {
		String s = first(sequence);
		if (!isKind(s, 3, 3, true, false))
			return notFound(sequence, new SubtagScript());
		return found(sequence, s, m_Count < 3 ? (Subtag) new SubtagExtLang(m_Count + 1) : new SubtagScript());
	}
}
