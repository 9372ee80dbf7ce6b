package com.wm.g11n.util.data;

/**
 * What one Subtag.parse found: whether it took a value, the text left after it (and its '-'),
 * and the subtag kind to try next (null ends the chain).
 */
public class SubtagParseResult {

	private boolean m_Found;
	private String m_Remaining;
	private Subtag m_Next;

	public SubtagParseResult(boolean found, String remaining, Subtag next) {
		m_Found = found;
		m_Remaining = remaining;
		m_Next = next;
	}

	public boolean getValueFound() {
		return m_Found;
	}

	public String getRemaining() {
		return m_Remaining;
	}

	public Subtag getNextSubtag() {
		return m_Next;
	}
}
