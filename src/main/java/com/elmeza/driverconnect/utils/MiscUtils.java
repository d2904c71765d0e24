/*
 * Treats a null collection the same as an empty one.
 */
package com.elmeza.driverconnect.utils;

import java.util.Collection;

public final class MiscUtils {
	private MiscUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
