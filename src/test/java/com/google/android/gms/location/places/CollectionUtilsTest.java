package com.google.android.gms.location.places;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CollectionUtilsTest {

	@Test
	public void conversionsCopyAndCollapse() {
		// The repeated "a" lets the set check show collapsing: three items give a set of two.
		List<String> source = new ArrayList<String>(Arrays.asList("a", "b", "a"));
		List<String> copy = CollectionUtils.toArrayList(source);
		// Adding to the copy must leave the source at three items, which shows the two lists are
		// separate.
		copy.add("c");
		assertEquals(3, source.size());
		assertTrue(CollectionUtils.toArrayList(null).isEmpty());
		assertEquals(2, CollectionUtils.toUnmodifiableSet(source).size());
		assertTrue(CollectionUtils.toUnmodifiableSet(new ArrayList<String>()).isEmpty());
		try {
			CollectionUtils.toUnmodifiableSet(source).add("d");
			throw new AssertionError("the set can be changed");
		} catch (UnsupportedOperationException expected) {
		}
	}
}
