/*
 * Holds one vertical edge of a contour: its up or down orientation, its abscissa and its top and
 * bottom ordinates, all fixed at construction. It also carries mutable link state: the horizontal
 * edge that follows it, a linkage size and an accounted flag that can only be switched on.
 */
package com.miletec.framework.contour;

final class VerticalEdge {

    enum Orientation {
        UP,
        DOWN
    }

    private final Orientation orientation;
    private final int abscissa;
    private final int top, bottom;
    private HorizontalEdge next = null;
    private int linkageSize = 0;
    private boolean accounted = false;

    VerticalEdge(Orientation orientation, int abscissa, int top, int bottom) {
        this.orientation = orientation;
        this.abscissa = abscissa;
        this.top = top;
        this.bottom = bottom;
    }

    boolean accounted() {
        return accounted;
    }

    void account() {
        accounted = true;
    }

    void setLinkageSize(int linkageSize) {
        this.linkageSize = linkageSize;
    }

    int getLinkageSize() {
        return linkageSize;
    }

    Orientation getOrientation() {
        return orientation;
    }

    int getAbscissa() {
        return abscissa;
    }

    int getTop() {
        return top;
    }

    int getBottom() {
        return bottom;
    }

    HorizontalEdge getNext() {
        return next;
    }

    /**
     * Once a non-null link is present, any further call throws IllegalStateException.
     */
    void setNext(HorizontalEdge linked) {
        if (null != next) {
            throw new IllegalStateException("next has already been set");
        }
        this.next = linked;
    }

}
