/*
 * Orders HashMap entries ascending by the integer under their PlayOrder key.
 */
package com.welvador.abookalib;

import java.text.Collator;
import java.util.HashMap;

final class PlayOrderComparator implements java.util.Comparator {
	private final Collator collator = Collator.getInstance();
	
	private static int comparePlayOrder(HashMap o1, HashMap o2) {
		try {
			// A missing or non-numeric PlayOrder on either side makes the result 1, whichever
			// argument is which.
			int playOrder1 = Integer.parseInt(o1.get("PlayOrder").toString());
			int playOrder2 = Integer.parseInt(o2.get("PlayOrder").toString());
			
			// e.g. PlayOrder 3 against 7 gives -1, and 7 against 7 gives 0.
			if(playOrder1 > playOrder2) return 1;
			else if(playOrder1 < playOrder2) return -1;
			else return 0;
		} 
		catch(Exception e){return 1;}
	}

	public int compare(Object o1, Object o2) {
		HashMap obj1=(HashMap)o1;
		HashMap obj2=(HashMap)o2;
		
		return comparePlayOrder(obj1, obj2);
	}
}
