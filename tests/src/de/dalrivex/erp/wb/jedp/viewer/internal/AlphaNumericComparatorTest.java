/*
 * Tests the natural ordering that AlphaNumericComparator gives single-value rows: digit runs
 * inside text compare by value, even past the range of long; letters compare without case; a
 * string that is the start of a longer one comes first; and the down order gives the reverse.
 */
package de.dalrivex.erp.wb.jedp.viewer.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Natural order: numbers inside text compare by value; the down order reverses it. */
public class AlphaNumericComparatorTest {

	/**
	 * The lambda answers every column index with the same value, so the comparator reads it
	 * whichever column it is built for.
	 */
	static ISortable row(String value) {
		return index -> value;
	}

	/**
	 * Wraps each value as a row, sorts by column 3 in the given order and reads column 3 back, so
	 * the result compares directly with an expected list.
	 */
	static List<String> sorted(int order, String... values) {
		List<ISortable> rows = new ArrayList<>();
		for (String value : values) {
			rows.add(row(value));
		}
		rows.sort(new AlphaNumericComparator(3, order));
		List<String> result = new ArrayList<>();
		for (ISortable r : rows) {
			result.add(r.get(3));
		}
		return result;
	}

	@Test
	public void numbersInsideTextCompareByValue() {
		assertEquals(Arrays.asList("a1", "a2", "a10", "a11"), sorted(AlphaNumericComparator.SORTORDER_UP, "a10", "a2", "a11", "a1"));
		assertEquals(Arrays.asList("a1b2", "a1b10", "a1c"), sorted(AlphaNumericComparator.SORTORDER_UP, "a1c", "a1b10", "a1b2"));
		// The first value exceeds Long.MAX_VALUE, so this checks that a digit run too long for a
		// long still sorts by value after 10.
		assertEquals(Arrays.asList("2", "10", "100000000000000000000"),
				sorted(AlphaNumericComparator.SORTORDER_UP, "100000000000000000000", "10", "2"));
	}

	@Test
	public void textWithoutNumbersIgnoresCaseAndShorterEqualPartsComeFirst() {
		AlphaNumericComparator comparator = new AlphaNumericComparator(1, AlphaNumericComparator.SORTORDER_UP);
		// These calls pass plain strings, not rows.
		assertEquals(0, comparator.compare("Bolt", "bOLT"));
		assertTrue(comparator.compare("a", "b") < 0);
		// "a7" is the start of "a7x", so the shorter one must come first.
		assertTrue(comparator.compare("a7", "a7x") < 0);
		// The letters decide before the numbers: "b1" follows "a2" although 1 is less than 2.
		assertTrue(comparator.compare("b1", "a2") > 0);
		assertEquals(0, comparator.compare("x5", "x5"));
	}

	@Test
	public void downOrderReverses() {
		assertEquals(Arrays.asList("a10", "a2", "a1"), sorted(AlphaNumericComparator.SORTORDER_DOWN, "a2", "a10", "a1"));
	}
}
