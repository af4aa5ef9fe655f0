package com.valrelor.tapestry.mindhawk.util;

import java.util.Collection;

public class Util {

	/**
	 * @return true when the string is null, empty or only white space.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * @return true when the collection is null or empty.
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(Collection collection) {
		return collection == null || collection.isEmpty();
	}
}
