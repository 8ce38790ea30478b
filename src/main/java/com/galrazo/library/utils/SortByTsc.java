/*
 * Orders IM objects by ascending getTsc() value; a null on either side counts as equal.
 */
package com.galrazo.library.utils;

import com.galrazo.library.model.IM;

import java.util.Comparator;

public class SortByTsc implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		// A null argument returns 0 instead of throwing.
		if (o1 == null || o2 == null) {
			return 0;
		}
		
		IM user1 = (IM) o1;
		IM user2 = (IM) o2;
		if (user1.getTsc() > user2.getTsc()) { // tsc越小排在列表前端
			return 1;
		} else if (user1.getTsc() < user2.getTsc()) {
			return -1;
		} else {
			return 0;
		}
	}

}
