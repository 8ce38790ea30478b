package com.galrazo.library.utils;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Sorts objects by the named fields (read by reflection, also from superclasses), ascending, the
 * first field first. Values that both read as numbers compare as numbers, others as text; a null
 * value sorts last.
 */
public class CommonComparator implements Comparator<Object> {
	private String[] fields_user;

	public void setFields_user(String[] fields_user) {
		this.fields_user = fields_user;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		if (fields_user == null) {
			return 0;
		}
		for (String name : fields_user) {
			int result = compareValues(getValue(lhs, name), getValue(rhs, name));
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? 1 : -1);
		}
		Double da = toNumber(a);
		Double db = toNumber(b);
		if (da != null && db != null) {
			return Double.compare(da, db);
		}
		return a.toString().compareTo(b.toString());
	}

	private static Double toNumber(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.valueOf(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Object getValue(Object o, String name) {
		for (Class<?> c = o == null ? null : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
