package com.wm.g11n.util.data;

import java.util.Comparator;

/**
 * Orders subtags canonically: grandfathered or language, extlang, script, region, variants,
 * extensions by singleton, private use. Used with a stable sort, so variants keep their order.
 */
public class SubtagCanonalizeComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		int r = rank(o1) - rank(o2);
		if (r == 0 && o1 instanceof SubtagExtension)
			r = ((SubtagExtension) o1).getSingleton().compareTo(((SubtagExtension) o2).getSingleton());
		return r;
	}

	private static int rank(Object o) {
		if (o instanceof SubtagGrandfathered || o instanceof SubtagLang) return 0;
		if (o instanceof SubtagExtLang) return 1;
		if (o instanceof SubtagScript) return 2;
		if (o instanceof SubtagRegion) return 3;
		if (o instanceof SubtagVariant) return 4;
		if (o instanceof SubtagExtension) return 5;
		return 6;
	}
}
