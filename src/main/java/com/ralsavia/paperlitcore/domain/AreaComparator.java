/*
 * Orders variants by ascending pixel area, so sorting puts the smallest narrow-by-wide size first.
 */
package com.ralsavia.paperlitcore.domain;

import java.util.Comparator;

public final class AreaComparator<T> implements Comparator<T> {
	@Override
	public final int compare(T lhs, T rhs) {
		// Both arguments must be Variant; for example, 100x200 (area 20000) sorts before 300x400
		// (area 120000).
		return kotlin.comparisons.ComparisonsKt.compareValues((Comparable) Integer.valueOf(((Variant) lhs).getArea()), (Comparable) Integer.valueOf(((Variant) rhs).getArea()));
	}
}
