/*
 * Computes the outlines of the union of axis-aligned rectangles. Each rectangle is stored as two
 * ordinate entries and two abscissa events. make compresses the ordinates to ranks, then sweeps
 * the sorted abscissas left to right while an IntervalsTree holds the vertical ranges currently
 * open, and turns the ranges the tree reports as each event's contribution into VerticalEdges.
 * SolutionAccumulator links the ends of those edges at equal heights into cycles and walks each
 * cycle into a Contour, and make finally maps the ranks back to real y values.
 */
package com.miletec.framework.contour;

import cern.colt.list.IntArrayList;

import com.miletec.framework.tools.ColtArrayList;
import com.miletec.framework.tools.Guard;

public final class ContoursUnionBuilder {
        /**
         * Each Abscissa refers to ordinates by index, so ordinates must only be appended to, never
         * reordered or removed from.
         */
        private final ColtArrayList<Abscissa> abscissas;
        private final ColtArrayList<Ordinate> ordinates;
        
        public ContoursUnionBuilder() {
            abscissas = new ColtArrayList<Abscissa>();
            ordinates = new ColtArrayList<Ordinate>();
        }
        
        /**
         * Both lists grow by two for each rectangle, hence the doubled capacity.
         */
        public ContoursUnionBuilder(int expectedRectanglesCapacity) {
            abscissas = new ColtArrayList<Abscissa>(expectedRectanglesCapacity * 2);
            ordinates = new ColtArrayList<Ordinate>(expectedRectanglesCapacity * 2);
        }
        
        /**
         * Degenerate rectangles with left == right or bottom == top pass the check.
         */
        public void addRectangle(int left, int right, int bottom, int top) {
            Guard.check(left <= right); Guard.check(bottom <= top);

            // Each index is read before its add, so it equals the position of the new element; top
            // is stored before bottom, but each Abscissa keeps both indices explicitly.
            final int topIndex = ordinates.size(); ordinates.add(new Ordinate(top));
            final int bottomIndex = ordinates.size(); ordinates.add(new Ordinate(bottom));
            // Both events of a rectangle carry the same ordinate pair, so the right event later
            // removes exactly the range the left event inserted.
            abscissas.add(Abscissa.left(left, topIndex, bottomIndex));
            abscissas.add(Abscissa.right(right, topIndex, bottomIndex));
        }
    
        public Contour[] make() {
            Contour[] ware;
            // No abscissas means no rectangles and so no ordinates; compress, which reads element
            // 0, is therefore only reached with at least two ordinates.
            if (abscissas.isEmpty()) {
                ware = new Contour[0];
            }
            else {
                // Sets compressed on every Ordinate and returns one representative per distinct y,
                // indexed by rank; decompress needs this mapping at the end.
                final ColtArrayList<Ordinate> compressionMapping = compress(ordinates);
                // At equal x, sorting puts left events before right events. A rectangle starting
                // where another ends is therefore inserted before the other is removed, and the
                // shared boundary is queried while the neighbouring range is still in the tree.
                abscissas.sort();
                final SolutionAccumulator accumulator
                    = new SolutionAccumulator();
                // The tree spans ranks 0 to k-1 for k distinct y values.
                final IntervalsTree intervalsTree
                    = new IntervalsTree(0, compressionMapping.size() - 1);
                for (int i = 0, limit = abscissas.size();i < limit;i++) {
                    final Abscissa abscissa = abscissas.get(i);
                    final int compressedTop = ordinates.get(abscissa.edgeTopIndex).compressed;
                    final int compressedBottom = ordinates.get(abscissa.edgeBottomIndex).compressed;
                    // For a left event the contribution is taken before the insert, and for a
                    // right event the range is removed first, so a rectangle's own range never
                    // affects its own edge. Left events give DOWN edges and right events give UP
                    // edges.
                    if (1 == abscissa.trait) {
                        accumulator.addAbscissaContribution(
                            intervalsTree.contribution(compressedBottom, compressedTop),
                            abscissa.value, VerticalEdge.Orientation.DOWN);
                        intervalsTree.insert(compressedBottom, compressedTop);
                    }
                    else {
                        intervalsTree.remove(compressedBottom, compressedTop);
                        accumulator.addAbscissaContribution(
                            intervalsTree.contribution(compressedBottom, compressedTop),
                            abscissa.value, VerticalEdge.Orientation.UP);
                    }
                }
                // Must run only after the sweep has produced every vertical edge, because linking
                // pairs vertex ends across all edges.
                accumulator.makeHorizontalEdges();
                ware = accumulator.ware();
                // Until this call the points hold ranks as their y values.
                decompress(compressionMapping, ware);
            }
            return ware;
        }
        
        /**
         * Replaces each rank stored as y with the real value: with the mapping [0, 3, 5], a point
         * with y 1 becomes 3.
         */
        private static void decompress(ColtArrayList<Ordinate> mapping, Contour[] target) {
            for (int i = 0, count = target.length;i < count;i++) {
                for (int j = 0, limit = target[i].getPointsCount();j < limit;j++) {
                    target[i].setY(j, mapping.get(target[i].getY(j)).value);
                }
            }
        }
        
        /**
         * Example: ordinate values 5, 0, 3, 0 sort to 0, 0, 3, 5 and get ranks 0, 0, 1, 2, and the
         * returned list holds the first Ordinate of each value, [0, 3, 5]. The ranks are written
         * onto the Ordinate objects themselves, and make reads them back through the original
         * list.
         */
        private static ColtArrayList<Ordinate> compress(ColtArrayList<Ordinate> ordinates)  {
            final ColtArrayList<Ordinate> sorted = new ColtArrayList<Ordinate>(ordinates);
            sorted.sort();
            final ColtArrayList<Ordinate> compressed = new ColtArrayList<Ordinate>(sorted.size());
            compressed.add(sorted.get(0));
            sorted.get(0).compressed = 0;
            for (int i = 1, limit = sorted.size();i < limit;i++) {
                final Ordinate candidate = sorted.get(i);
                // Each value is compared with the one before it in sorted order, so only the first
                // of a run of equal values gets a new rank and joins the mapping.
                if (candidate.value != sorted.get(i - 1).value) {
                    candidate.compressed = compressed.size();
                    compressed.add(candidate);
                }
                else {
                    candidate.compressed = compressed.size() - 1;
                }
            }
            Guard.check(compressed.size() <= sorted.size());
            return compressed;
        }
        
        /**
         * Gathers vertical edges from the sweep, links them into cycles and emits one Contour per
         * cycle; contourStarts holds the chosen start edge of each cycle.
         */
        private static final class SolutionAccumulator {
            private final ColtArrayList<VerticalEdge> verticalEdges
                = new ColtArrayList<VerticalEdge>();
            private final ColtArrayList<VerticalEdge> contourStarts
                = new ColtArrayList<VerticalEdge>();
            
            /**
             * The contribution list is read in pairs, and each pair (i, i+1) becomes one edge at
             * this x, given to VerticalEdge as element i+1 then element i; an empty list adds
             * nothing.
             */
            void addAbscissaContribution(IntArrayList ordinates, int abscissa,
                                         VerticalEdge.Orientation orientation) {
                Guard.checkIfEven(ordinates.size());
                if (ordinates.size() > 0) {
                    verticalEdges.ensureCapacity(verticalEdges.size() + ordinates.size() / 2);
                    for (int i = 0, limit = ordinates.size();i < limit;i += 2) {
                        verticalEdges.add(
                            new VerticalEdge(orientation, abscissa,
                                             ordinates.getQuick(i + 1), ordinates.getQuick(i)));
                    }
                }
            }
            
            /**
             * Each vertical edge gives a bottom vertex and a top vertex. After sorting, the
             * vertices are paired as (0,1), (2,3) and so on, which relies on the ordering placing
             * the two ends of each horizontal link next to each other; link's check rejects a pair
             * whose ordinates differ.
             */
            void makeHorizontalEdges() {
                final ColtArrayList<VerticalEdgeVertex> vertices
                    = new ColtArrayList<VerticalEdgeVertex>(verticalEdges.size() * 2);
                for (int i = 0, limit = verticalEdges.size();i < limit;i++) {
                    final VerticalEdge edge = verticalEdges.get(i);
                    vertices.add(VerticalEdgeVertex.bottom(edge));
                    vertices.add(VerticalEdgeVertex.top(edge));
                }
                vertices.sort();
                Guard.checkIfEven(vertices.size());
                for (int i = 0, limit = vertices.size();i < limit;i += 2) {
                    final VerticalEdgeVertex left = vertices.getQuick(i);
                    final VerticalEdgeVertex right = vertices.getQuick(i + 1);
                    link(left, right);
                }
                extractContours();
            }
            
            /**
             * Follows next links from vertical to horizontal to vertical until it is back at the
             * first edge, marking each edge on the way so every cycle is walked once. The edge
             * with the smallest x, the first one met on ties, becomes the start and stores the
             * cycle's count of vertical edges, which ware uses for capacity.
             */
            private void extractContours() {
                for (int i = 0, limit = verticalEdges.size();i < limit;i++) {
                    final VerticalEdge edge = verticalEdges.getQuick(i);
                    if (!edge.accounted()) {
                        edge.account();
                        VerticalEdge record = edge;
                        int verticalSegmentsCounter = 1;
                        for (VerticalEdge current = edge.getNext().getNext();
                             current != edge;
                             current = current.getNext().getNext()) {
                            current.account();
                            ++verticalSegmentsCounter;
                            if (current.getAbscissa() < record.getAbscissa()) {
                                record = current;
                            }
                        }
                        record.setLinkageSize(verticalSegmentsCounter);
                        contourStarts.add(record);
                    }
                }
            }
            
            /**
             * The direction depends on the left vertex alone. The bottom of a DOWN edge or the top
             * of an UP edge makes the link run from the left source to the right source; any other
             * end makes it run from right to left. HorizontalEdge.setNext throws if a link's
             * target is set twice.
             */
            private static void link(VerticalEdgeVertex left, VerticalEdgeVertex right) {
                final VerticalEdge leftSource = left.getSource();
                final HorizontalEdge.Orientation orientation;
                if ((leftSource.getOrientation() == VerticalEdge.Orientation.DOWN &&
                     left.getOrdinate() == leftSource.getBottom()) ||
                    (leftSource.getOrientation() == VerticalEdge.Orientation.UP &&
                     left.getOrdinate() == leftSource.getTop())) {
                    orientation = HorizontalEdge.Orientation.RIGHT;
                }
                else {
                    orientation = HorizontalEdge.Orientation.LEFT;
                }
                Guard.check(left.getOrdinate() == right.getOrdinate());
                final HorizontalEdge link = new HorizontalEdge(orientation);
                if (HorizontalEdge.Orientation.RIGHT == orientation) {
                     left.getSource().setNext(link); link.setNext(right.getSource());
                }
                else {
                     right.getSource().setNext(link); link.setNext(left.getSource());
                }
            }
            
            /**
             * Emits two points per vertical edge in cycle order: edges with the start edge's
             * orientation give top then bottom, and the others give bottom then top.
             * Contour.addPoint drops a point equal to the one before it, so 2 × linkage size is an
             * upper bound; for example, 4 edges give a capacity of 8.
             */
            Contour[] ware() {
                final Contour[] result = new Contour[contourStarts.size()];
                for (int i = 0, limit = contourStarts.size();i < limit;i++) {
                    final VerticalEdge start = contourStarts.getQuick(i);
                    Contour contour
                        = new Contour(start.getLinkageSize() * 2);
                    VerticalEdge current = start;
                    do {
                        final int abscissa = current.getAbscissa();
                        final int startY;
                        final int finishY;
                        if (start.getOrientation() == current.getOrientation()) {
                            startY = current.getTop(); finishY = current.getBottom();
                        }
                        else {
                            startY = current.getBottom(); finishY = current.getTop();
                        }
                        contour.addPoint(abscissa, startY);
                        contour.addPoint(abscissa, finishY);
                        current = current.getNext().getNext();
                    } while (current != start);
                    result[i] = contour;
                }
                return result;
            }
        }
        
        /**
         * Sweep event: value is x, trait 1 marks a left side and 2 a right side, and the two
         * indices point into ordinates.
         */
        private static final class Abscissa implements Comparable<Abscissa> {
            final int value;
            
            final int trait;
            
            final int edgeTopIndex;
            final int edgeBottomIndex;
            
            static Abscissa left(int value, int edgeTopIndex, int edgeBottomIndex) {
                return new Abscissa(value, 1, edgeTopIndex, edgeBottomIndex);
            }
            
            static Abscissa right(int value, int edgeTopIndex, int edgeBottomIndex) {
                return new Abscissa(value, 2, edgeTopIndex, edgeBottomIndex);
            }
            
            private Abscissa(int value, int trait, int edgeTopIndex, int edgeBottomIndex) {
                this.value = value; this.trait = trait;
                this.edgeTopIndex = edgeTopIndex; this.edgeBottomIndex = edgeBottomIndex;
            }
            
            /**
             * Orders by x and, at equal x, puts left (trait 1) before right; a null argument sorts
             * before this one.
             */
            @Override
            public int compareTo(Abscissa another) {
                final int result;
                if (another != null) {
                    if (value == another.value) {
                        if (trait == another.trait) {
                            result = 0;
                        }
                        else if (1 == trait) {
                            result = -1;
                        }
                        else {
                            result = 1;
                        }
                    }
                    else {
                        if (value > another.value) {
                            result = 1;
                        }
                        else if (value < another.value) {
                            result = -1;
                        }
                        else {
                            result = 0;
                        }
                    }
                }
                else {
                    result = 1;
                }
                return result;
            }
        }
        
        /**
         * One rectangle top or bottom; compressed holds Integer.MIN_VALUE until compress assigns a
         * rank, and it is rewritten on every make.
         */
        private static final class Ordinate implements Comparable<Ordinate> {
            final int value;
            
            int compressed = Integer.MIN_VALUE;
            
            private Ordinate(int value) {
                this.value = value;
            }
            
            /**
             * Plain ascending order by value; a null argument sorts first.
             */
            @Override
            public int compareTo(Ordinate another) {
                final int result;
                if (another != null) {
                    if (value > another.value) {
                        result = 1;
                    }
                    else if (value < another.value) {
                        result = -1;
                    }
                    else {
                        result = 0;
                    }
                }
                else {
                    result = 1;
                }
                return result;
            }
        }
    }
