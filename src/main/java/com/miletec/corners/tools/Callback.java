package com.miletec.corners.tools;

/**
 * A parameterless action run by whoever holds it.
 */
public interface Callback {
    /**
     * Executes a defined callback body
     */
    public void execute();
}
