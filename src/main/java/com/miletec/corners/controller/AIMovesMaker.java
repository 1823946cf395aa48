/*
 * Computes the AI's move off the UI thread. doInBackground takes exactly one board and builds a
 * MovesController with this object as its progress listener and the chosen skill. It runs that
 * controller on a separate thread and blocks until the thread ends. Progress from the controller
 * goes through setProgress and publishProgress to onProgressUpdate, and the chosen move goes to
 * onPostExecute. Both are forwarded to the AIMovesMakerEventsListener unless clearListeners has
 * detached it.
 */
package com.miletec.corners.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.miletec.corners.chessBoard.ChessBoard;
import com.miletec.corners.chessBoard.Move;
import com.miletec.corners.chessBoard.MovesController;
import com.miletec.corners.chessBoard.MovesControllerProgressListener;

/** This class helps to asynchronously calculate best moves for AI player.
 */
public class AIMovesMaker extends AsyncTask<ChessBoard, Integer, Move> implements MovesControllerProgressListener {
    private MovesController.AISkill difficulty = null;
    private MovesController movesController = null;
    private Thread workingThread = null;
    private Move bestMove = null;
    private boolean executionStopped = false;
    private AIMovesMakerEventsListener progressListener;

    public AIMovesMaker(AIMovesMakerEventsListener progressListener, MovesController.AISkill difficulty) {
        this.difficulty = difficulty;
        this.progressListener = progressListener;
    }

    @Override
    protected Move doInBackground(ChessBoard... params) {
        if (1 != params.length) throw new IllegalArgumentException("There should be only one board.");
        movesController = new MovesController(params[0], this, this.difficulty);
        workingThread = new Thread(movesController);
        workingThread.start();
        try {
            // join blocks this background thread until the controller's run method returns. If the
            // wait is interrupted, the interruption is only logged and a move is still returned
            // below.
            workingThread.join();
        } catch (InterruptedException e) {
            Log.i("com.miletec", e.getMessage());
        }
        return executionStopped ? bestMove : movesController.getBestMove();
    }

    @Override
    public void setProgress(int progress) {
        // The controller holds this object as its listener, so its progress values arrive here;
        // publishProgress hands them to onProgressUpdate on the UI thread.
        publishProgress(progress);
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // Only a single progress value is forwarded. Updates after clearListeners are dropped.
        if (1 == progress.length && null != progressListener) {
            progressListener.setMoveProgress(progress[0]);
        }
    }

    @Override
    public void onPostExecute(Move result) {
        if (progressListener != null) {
            progressListener.setResult(result);
        }
    }

    /**
     * After this, neither progress nor the final move is delivered anywhere, though the search
     * itself keeps running.
     */
    public void clearListeners() {
        progressListener = null;
    }
}
