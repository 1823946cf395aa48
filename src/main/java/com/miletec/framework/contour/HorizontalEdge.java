/*
 * Link between two vertical edges in the union builder's contour cycles. Its target may be set
 * only once: a second setNext throws IllegalStateException.
 */
package com.miletec.framework.contour;

/** An internal class describing a directed horizontal edge of the contour.
 * 
 */
final class HorizontalEdge {
    private VerticalEdge next = null;
    
    private final Orientation orientation;
    
    HorizontalEdge(Orientation orientation) {
        this.orientation = orientation;
    }
    
    VerticalEdge getNext() {
        return next;
    }
    
    void setNext(VerticalEdge next) {
        if (this.next != null) {
            throw new IllegalStateException("next has already been set");
        }
        this.next = next;
    }
    
    enum Orientation {
        LEFT, RIGHT;
    }
}
