/*
 * Sorts bookmark maps by their createDate string, newest first.
 */
package com.welvador.abookalib;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

final class CreateDateComparator2 implements Comparator {
	private final Collator collator;

	CreateDateComparator2() {
		this.collator = Collator.getInstance();
	}

	/**
	 * Newest first: the larger createDate string sorts earlier. Equal dates give 0. A
	 * missing date gives 1.
	 */
	private static int compareCreateDate(final HashMap a, final HashMap b) {
		try {
			final String createDateA = a.get("createDate").toString();
			final String createDateB = b.get("createDate").toString();
			int rValue = 0;
			// B is compared with A to give descending order. With a = "1" and b = "2" the result
			// is positive, so a sorts after b. The order is plain string order, not date parsing.
			rValue = createDateB.compareTo(createDateA);
			return rValue;
		} catch (Exception ex) {
			return 1;
		}
	}

	@Override
	public int compare(final Object first, final Object second) {
		return compareCreateDate((HashMap) first, (HashMap) second);
	}
}
