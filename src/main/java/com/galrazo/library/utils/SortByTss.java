/*
 * Orders IM objects by ascending getTss() value; a null on either side counts as equal.
 */
package com.galrazo.library.utils;

import com.galrazo.library.model.IM;

import java.util.Comparator;

public class SortByTss implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return 0;
		}
		
		IM user1 = (IM) o1;
		IM user2 = (IM) o2;
		if (user1.getTss() > user2.getTss()) {
			return 1;
		} else if (user1.getTss() < user2.getTss()) {
			return -1;
		} else {
			return 0;
		}
	}
}
