/*
 * Checks that contribution over the span -1 to 3 reports the part not yet covered: 0 to 3 after
 * inserting -1 to 0, unchanged by an insert beyond the span, and -1 to 3 once that first insert is
 * removed.
 */
package com.miletec.framework.contour;

import static org.junit.Assert.assertEquals;

import cern.colt.list.IntArrayList;

import org.junit.Test;

public class IntervalsTreeTest {

    @Test
    public void coverageStartsAtMinusOneAndStopsAtTheEndOfTheSpan() {
        final IntervalsTree tree = new IntervalsTree(-1, 3);
        tree.insert(-1, 0);
        assertEquals(new IntArrayList(new int[]{0, 3}), tree.contribution(-1, 3));

        tree.insert(4, 6);
        assertEquals(new IntArrayList(new int[]{0, 3}), tree.contribution(-1, 3));
        tree.remove(-1, 0);
        assertEquals(new IntArrayList(new int[]{-1, 3}), tree.contribution(-1, 3));
    }
}
