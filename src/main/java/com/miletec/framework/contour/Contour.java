/*
 * Ordered list of polygon points, kept as two parallel int lists for x and y; the contour package
 * fills it and callers read it through index getters.
 */
package com.miletec.framework.contour;

import cern.colt.list.IntArrayList;

public final class Contour {
    private final IntArrayList abscissas;
    private final IntArrayList ordinates;
    
    Contour(int expectedCapacity) {
        abscissas = new IntArrayList(expectedCapacity);
        ordinates = new IntArrayList(expectedCapacity);
    }
    
    /**
     * Skips a point equal to the last one added, so a corner shared by two consecutive edges is
     * stored once.
     */
    void addPoint(int x, int y) {
        if (abscissas.size() <= 0 || ordinates.size() <= 0 ||
            abscissas.getQuick(abscissas.size() - 1) != x ||
            ordinates.getQuick(ordinates.size() - 1) != y) {
            abscissas.add(x);
            ordinates.add(y);
        }
    }
    
    /**
     * Only y can be rewritten; the union builder uses this to turn ordinate ranks back into real
     * coordinates.
     */
    void setY(int index, int y) {
        ordinates.set(index, y);
    }
    
    public int getPointsCount() {
        return abscissas.size();
    }
    
    public int getX(int index) {
        return abscissas.get(index);
    }
    
    public int getY(int index) {
        return ordinates.get(index);
    }
}
