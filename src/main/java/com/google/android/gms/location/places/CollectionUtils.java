/*
 * Normalizes collections: null or empty input yields the shared immutable empty list or set, and
 * any other input is copied.
 */
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CollectionUtils {
    static <E> List<E> toArrayList(Collection<E> collection) {
        return collection == null || collection.isEmpty() ? Collections.emptyList() : new ArrayList(collection);
    }

    static <E> Set<E> toUnmodifiableSet(List<E> list) {
        // The HashSet drops duplicate list elements before the set is wrapped.
        return list == null || list.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet(list));
    }
}
