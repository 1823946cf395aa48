/*
 * Keeps a segment tree over the integer range given to the constructor, counts the intervals
 * inserted into it, and reports which parts of a query range none of them covers. Nodes live in
 * parallel lists indexed by node number, with the root at 0. insert and remove adjust counts on
 * the nodes that split an interval and recolor the visited paths from the bottom up. contribution
 * reads only those colors.
 */
package com.miletec.framework.contour;

import cern.colt.list.IntArrayList;

import com.miletec.framework.tools.Guard;

final class IntervalsTree {

    /**
     * makeNode appends to every per-node list at once, so one index means the same node in each
     * list; -1 in a child list marks a leaf.
     */
    private final IntArrayList leftBorders = new IntArrayList();
    private final IntArrayList rightBorders = new IntArrayList();
    private final IntArrayList leftChildren = new IntArrayList();
    private final IntArrayList rightChildren = new IntArrayList();

    /**
     * coverage counts the intervals that stop at this node as one of their pieces; status caches
     * the color derived from that count and from the children.
     */
    private final IntArrayList coverage = new IntArrayList();
    private final IntArrayList status = new IntArrayList();



    /**
     * Scratch stack shared by the constructor, cover and contribution; in cover, colors holds a
     * traversal mark for each stack entry.
     */
    private final IntArrayList stack = new IntArrayList();
    private final IntArrayList colors = new IntArrayList();

    private final IntArrayList edgesMergeStack = new IntArrayList();


    private int makeNode(int left, int right) {
        leftBorders.add(left);
        rightBorders.add(right);
        coverage.add(0);
        status.add(COLOR_WHITE);
        leftChildren.add(-1);
        rightChildren.add(-1);

        return leftBorders.size() - 1;
    }

    private int left(int node) {
        return leftBorders.get(node);
    }

    private int right(int node) {
        return rightBorders.get(node);
    }

    private int leftChild(int node) {
        return leftChildren.get(node);
    }

    private int rightChild(int node) {
        return rightChildren.get(node);
    }


    // Node status: black - node itself is covered, white - nothing below is covered,
    // gray - partly covered below.
    private static final int COLOR_WHITE = 6;
    private static final int COLOR_BLACK = 5;
    private static final int COLOR_GRAY = 7;
    // Traversal marks: new - children not yet visited, colored - children already pushed.
    private static final int COLOR_NEW = 4;
    private static final int COLOR_COLORED = 3;




    /**
     * Each popped node wider than one unit is split at the floored midpoint into [l, m] and [m,
     * r], which share border m; [0, 4] yields the root, [0, 2], [2, 4] and four unit leaves.
     */
    IntervalsTree(int left, int right) {
        stack.add(makeNode(left, right));
        while (!stack.isEmpty()) {
            int current = stack.get(stack.size() - 1);
            stack.remove(stack.size() - 1);
            int r = right(current);
            int l = left(current);
            if (1 < (r - l)) {
                int m = (r + l) / 2;
                int leftChild = makeNode(l, m);
                int rightChild = makeNode(m, r);
                leftChildren.set(current, leftChild);
                rightChildren.set(current, rightChild);
                stack.add(leftChild);
                stack.add(rightChild);
            }
        }

    }

    void insert(int leftSide, int rightSide) {
        cover(leftSide, rightSide, 1);
    }

    /**
     * The same bounds reach the same nodes as the matching insert, so remove must undo an insert
     * with equal bounds; otherwise a count can drop below zero, which the guard in cover checks
     * for.
     */
    void remove(int leftSide, int rightSide) {
        cover(leftSide, rightSide, -1);
    }

    /**
     * Walks the tree post-order without recursion. On the first, new visit, a node wholly inside
     * the range takes diff, and any other node pushes the children the range reaches. On the
     * second, colored visit, after those children are done, its status is rebuilt and the entry
     * popped.
     */
    private void cover(int leftSide, int rightSide, int diff) {
        stack.clear();
        stack.add(0);
        colors.clear();
        colors.add(COLOR_NEW);


        while (!stack.isEmpty()) {

            Guard.check(colors.size() == stack.size());
            int currentEntryIndex = colors.size() - 1;


            final int currentNode = stack.get(currentEntryIndex);
            final int currentColor = colors.get(currentEntryIndex);
            final int right = right(currentNode);
            final int left = left(currentNode);
            final int rightChild = rightChild(currentNode);
            final int leftChild = leftChild(currentNode);

            boolean isLeaf = (-1 == rightChild) || (-1 == leftChild);
            if (isLeaf)
                Guard.check(rightChild == leftChild);

            if (COLOR_NEW == currentColor) {
                colors.set(currentEntryIndex, COLOR_COLORED);
                if ((leftSide <= left) && (right <= rightSide)) {
                    int newCoverage = coverage.get(currentNode) + diff;
                    Guard.check(newCoverage >= 0);
                    coverage.set(currentNode, newCoverage);
                    // The node is left on the stack marked colored, so the next pass recolors and
                    // pops it without descending.
                    continue;
                }

                int middle = (right + left) / 2;
                if ((middle < rightSide) && (-1 != rightChild)) {
                    stack.add(rightChild);
                    colors.add(COLOR_NEW);
                }
                if ((middle > leftSide) && (-1 != leftChild)) {
                    stack.add(leftChild);
                    colors.add(COLOR_NEW);
                }

                continue;
            }


            // A positive count makes the node black whatever lies below; otherwise it is white
            // only if both children are white, and gray if either is black or gray.
            if (coverage.get(currentNode) > 0) {
                status.set(currentNode, COLOR_BLACK);
            } else if (isLeaf) {
                status.set(currentNode, COLOR_WHITE);
            } else {
                int rColor = status.get(rightChild);
                int lColor = status.get(leftChild);
                if (COLOR_WHITE == rColor && COLOR_WHITE == lColor) {
                    Guard.check(0 == coverage.get(rightChild) && 0 == coverage.get(leftChild));
                    status.set(currentNode, COLOR_WHITE);
                } else {
                    status.set(currentNode, COLOR_GRAY);
                }
            }

            stack.remove(currentEntryIndex);
            colors.remove(currentEntryIndex);
        }//while(!stack.isEmpty())
    }

    /**
     * Returns the uncovered stretches of [leftSide, rightSide] as start and end pairs. Black
     * subtrees are skipped, a white node wholly inside adds its bounds, and other nodes descend.
     * The left child is pushed last, so pieces arrive in ascending order and a piece starting
     * where the last one ended extends it. After insert(1, 3) on [0, 4], contribution(0, 4) gives
     * 0, 1, 3, 4.
     */
    IntArrayList contribution(int leftSide, int rightSide) {
        edgesMergeStack.clear();
        stack.clear();
        stack.add(0);

        while (!stack.isEmpty()) {
            int currentIndex = stack.size() - 1;
            int currentNode = stack.get(currentIndex);

            stack.remove(currentIndex);
            int right = right(currentNode);
            int left = left(currentNode);

            if (COLOR_BLACK == status.get(currentNode)) {
                continue;
            }

            if ((leftSide <= left) && (right <= rightSide) && (COLOR_WHITE == status.get(currentNode))) {
                int stackCandidateIndex = edgesMergeStack.size() - 1;
                if (edgesMergeStack.size() > 0 && left == edgesMergeStack.get(stackCandidateIndex)) {
                    edgesMergeStack.remove(stackCandidateIndex);
                } else {
                    edgesMergeStack.add(left);
                }
                edgesMergeStack.add(right);
                continue;
            }

            int middle = (right + left) / 2;
            int rightChild = rightChild(currentNode);
            int leftChild = leftChild(currentNode);
            if ((rightSide > middle) && (-1 != rightChild)) {
                stack.add(rightChild);
            }
            if ((leftSide < middle) && (-1 != leftChild)) {
                stack.add(leftChild);
            }
        }//while(!stack.isEmpty())

        Guard.checkIfEven(edgesMergeStack.size());

        return edgesMergeStack;
    }

}
