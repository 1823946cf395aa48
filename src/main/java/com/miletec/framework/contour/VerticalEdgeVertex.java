/*
 * Represents one endpoint of a VerticalEdge, built only through bottom or top, which copy the
 * edge's abscissa and the chosen ordinate and keep the edge as the source.
 */
package com.miletec.framework.contour;

public final class VerticalEdgeVertex implements Comparable<VerticalEdgeVertex> {

    private final int abscissa, ordinate;
    private final VerticalEdge source;

    private VerticalEdgeVertex(int abscissa, int ordinate, VerticalEdge source) {
        this.abscissa = abscissa;
        this.ordinate = ordinate;
        this.source = source;
    }

    static VerticalEdgeVertex bottom(VerticalEdge source) {
        return new VerticalEdgeVertex(source.getAbscissa(), source.getBottom(), source);
    }

    static VerticalEdgeVertex top(VerticalEdge source) {
        return new VerticalEdgeVertex(source.getAbscissa(), source.getTop(), source);
    }

    int getOrdinate() {
        return ordinate;
    }

    VerticalEdge getSource() {
        return source;
    }

    /**
     * Orders by ascending ordinate, then by ascending abscissa within a row. Vertices at the same
     * point compare equal whatever their sources, and null sorts before any vertex.
     */
    @Override
    public int compareTo(VerticalEdgeVertex another) {
        if (null == another)
            return 1;

        if (this.ordinate == another.ordinate) {
            if (this.abscissa == another.abscissa)
                return 0;
            if (this.abscissa <= another.abscissa)
                return -1;
            return 1;
        } else {
            if (this.ordinate <= another.ordinate)
                return -1;

            return 1;
        }
    }

}
