/*
 * Declares a final class with no members, so it holds no state or behavior.
 */
package com.miletec.corners;

public final class Manifest {
}
