package com.wm.g11n.util.data;

/** A whole grandfathered tag, e.g. i-hak; nothing may follow it. */
public class SubtagGrandfathered extends Subtag {

	public SubtagParseResult parse(String sequence) {
		if (IanaLanguageRegistryUtils.checkGrandfathered(sequence))
			return found(sequence, sequence, null);
		return notFound(sequence, new SubtagLang());
	}

	protected String canonical(String value) {
		return IanaLanguageRegistryUtils.getGrandfathered(value);
	}
}
