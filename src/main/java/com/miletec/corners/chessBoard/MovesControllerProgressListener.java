/*
 * Receives the root search progress as a rounded percentage.
 */
package com.miletec.corners.chessBoard;

public interface MovesControllerProgressListener
{
	public void setProgress(int progress);
}
