package com.wm.g11n.util.data;

import java.util.Enumeration;
import java.util.Vector;

/** Private use: x and one or more subtags of 1 to 8 letters or digits, kept in their own case. */
public class SubtagPrivateUse extends Subtag {

	private Vector m_Values = new Vector();

	public SubtagPrivateUse() {
	}

	public SubtagParseResult parse(String sequence) {
		if (!first(sequence).equalsIgnoreCase("x"))
			return notFound(sequence, null);
		int end = 1;
		Vector values = new Vector();
		while (end < sequence.length()) {
			String s = first(sequence.substring(end + 1));
			if (!isKind(s, 1, 8, true, true))
				break;
			values.add(s);
			end += 1 + s.length();
		}
		if (values.isEmpty())
			return notFound(sequence, null);
		m_Values = values;
		return found(sequence, sequence.substring(0, end), null);
	}

	/** Appends a subtag of 1 to 8 letters or digits; false (nothing added) otherwise. */
	public boolean addPrivateSubtag(String subtag) {
		if (subtag == null || !isKind(subtag, 1, 8, true, true))
			return false;
		if (m_Value == null)
			m_Value = "x";
		m_Value = m_Value + "-" + subtag;
		m_Values.add(subtag);
		return true;
	}

	/** The subtags after the x, as Strings. */
	public Enumeration getValues() {
		return m_Values.elements();
	}

	protected String canonical(String value) {
		return "x" + value.substring(1);
	}
}
