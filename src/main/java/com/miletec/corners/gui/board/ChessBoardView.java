/*
 * A custom Android view that draws a square board game from a ChessBoard grid, layering the base
 * image, house outlines, pieces, an animated move and selection highlights. Callers give it a
 * board with setWhatToDraw, then loadGraphicsResources; once a layout with a non-zero size
 * arrives, onLayout builds the UserInteractionWithChessBoard that turns taps into moves. A
 * player's move returns through playerTurnListener and an AI move through aiMadeHisTurn. Both
 * convert the path to screen points in someoneMadeHisTurn and start an animation, which the
 * Animator handler steps and redraws until it finishes and hands the stored move to the
 * ChessBoard. The resourcesUnloaded flag shuts off drawing, measuring and layout between
 * unloadResources and the next load.
 */
package com.miletec.corners.gui.board;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miletec.corners.R;
import com.miletec.corners.animation.base.AnimatedSwampBase;
import com.miletec.corners.animation.base.LayeredBase;
import com.miletec.corners.animation.base.OneLayerBase;
import com.miletec.corners.animation.checkers.ControlPointsMotionOfImage;
import com.miletec.corners.animation.checkers.DraughtAnimationListener;
import com.miletec.corners.chessBoard.ChessBoard;
import com.miletec.corners.chessBoard.Move;
import com.miletec.corners.chessBoard.Position;
import com.miletec.corners.controller.CurrentPlayerChooser;
import com.miletec.corners.controller.PvAiController;
import com.miletec.corners.controller.PvPController;
import com.miletec.corners.game.GameSkin;
import com.miletec.corners.gui.resources.FramesExtractor;
import com.miletec.corners.tools.Callback;
import com.miletec.corners.tools.Util;
import com.miletec.framework.contour.Contour;
import com.miletec.framework.contour.ContoursUnionBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Represents view of the chess board.
 */
public final class ChessBoardView extends View implements BoardCellHandler {

	/**
	 * Drives the move animation through the view's Handler: each message 0 advances the current
	 * animation one step, redraws only its clip area and posts another message 0 until the
	 * animation reports that it has finished.
	 */
	private static class Animator implements Handler.Callback {

		/**
		 * Held weakly, so a pending message does not keep a detached view alive; once the view is
		 * collected, messages are simply declined.
		 */
		private final WeakReference<ChessBoardView> host;
		private final Rect rect = new Rect();

		private Animator(ChessBoardView view) {
			host = new WeakReference<ChessBoardView>(view);
		}

		@Override
		public boolean handleMessage(Message message) {
			final ChessBoardView view = host.get();
			if (null != view) {
				if (0 == message.what && null != view.currentAnimation) {
					// clipRect is rounded outward to whole pixels. For example, 10.4..99.6 becomes
					// 10..100, so the invalidated area always contains the moving piece.
					rect.set((int) Math.floor(view.clipRect.left),
							(int) Math.floor(view.clipRect.top),
							(int) Math.ceil(view.clipRect.right),
							(int) Math.ceil(view.clipRect.bottom));
					view.currentAnimation.animate();
					view.invalidate(rect);
					// On finishing, PvP mode applies the stored move through makePlayerMove when
					// the chooser reports player 2, and through makeAIMove otherwise. In PvAI mode
					// only the two player animations apply a move; an AI animation ends without
					// touching the board.
					if (view.currentAnimation.finished()) {
						if (view.isPvpMode) {
							if (2 == view.userInputProcessor.getPlayerChooser()
									.getCurrentPlayer())
								view.whatToDraw.makePlayerMove(view.playerMove);
							else
								view.whatToDraw.makeAIMove(view.playerMove);
						} else {
							if (view.playerJumpMoveAnimation == view.currentAnimation
									|| view.playerOneCellMoveAnimation == view.currentAnimation)
								view.whatToDraw.makePlayerMove(view.playerMove);
						}
						// Clearing currentAnimation ends the loop, re-enables taps in onTouchEvent
						// and lets the hidden cell be drawn again in notIgnoreCell.
						view.playerMove = null;
						view.currentAnimation = null;
					} else
						message.getTarget().sendEmptyMessage(0);
				}
				return true;
			}
			// Returning false only happens after the view has been collected; the message then
			// falls through to the Handler's default handling.
			return false;
		}

	}

	private ControlPointsMotionOfImage aiJumpMoveAnimation;

	private ControlPointsMotionOfImage aiOneCellMoveAnimation;

	/**
	 * Kept so aiMadeHisTurn can report a skipped AI move as an immediately finished animation.
	 */
	private DraughtAnimationListener animationListener;

	// Used as buffer for drawing highlighted cells
	private Bitmap backBuffer;
	private Canvas backBufferCanvas;

	private Bitmap blackDraught;

	private String boardDrawableId;

	private int boardSize;

	/**
	 * Cell whose static piece is left out while an animation runs, so the piece is not shown
	 * twice. It is created lazily in createCheckerNotToDrawIfNeed.
	 */
	private PointOnBoard checkerNotToDraw;

	private LayeredBase chessBoardLayer;

	private UserInputProcessorCreatedListener creationProcessListener;

	/**
	 * One of the four move animations while a move is being shown, otherwise null. The draw order,
	 * tap blocking and hidden cell all depend on it.
	 */
	private ControlPointsMotionOfImage currentAnimation;
	private float draughtHalfHeight;

	/**
	 * Half extents of the square reserved around each path point for the animated piece; these
	 * build clipRect.
	 */
	private float draughtHalfMaxHeightDuringAnimation;

	private float draughtHalfMaxWidthDuringAnimation;

	private float draughtHalfWidth;

	private float draughtHeight;

	private float draughtWidth;

	// Highlighting
	private Bitmap firstPlayerHighlightForAvailableCell;
	private Bitmap firstPlayerHighlightForSelectedCell;

	private Bitmap firstPlayerHighlightForSelectedDraught;

	private Bitmap highlightForAvailableCell;

	private Bitmap highlightForSelectedCell;

	private Bitmap highlightForSelectedDraught;

	private Path[] housesHighlight;

	private ControlPointsMotionOfImage playerJumpMoveAnimation;

	private ControlPointsMotionOfImage playerOneCellMoveAnimation;

	private Bitmap secondPlayerHighlightForAvailableCell;
	private Bitmap secondPlayerHighlightForSelectedCell;
	private Bitmap secondPlayerHighlightForSelectedDraught;
	/**
	 * Grid in which values 1 and 2 mark house cells. makeHousesContour reads it whenever house
	 * outlines are rebuilt.
	 */
	private byte[][] targetPosition;

	private UserInteractionWithChessBoard userInputProcessor;

	private ChessBoard whatToDraw;

	private Bitmap whiteDraught;

	// Drawing
	private ArrayList<Bitmap> loadedBitmaps = new ArrayList<Bitmap>();
	/**
	 * Default chooser for player-versus-AI. enablePlayerVersusPlayerMode replaces it, and the
	 * replacement is reused whenever the input processor is rebuilt.
	 */
	private CurrentPlayerChooser playerChooser = new PvAiController();

	/**
	 * Union of the squares around all points of the current path, in view coordinates; Animator
	 * invalidates only this area.
	 */
	private final RectF clipRect = new RectF();

	/**
	 * Square board area inside the view. It is centred horizontally when the view is wider than
	 * tall, and every drawing offset is relative to its corner.
	 */
	private final Rect myAreaOnScreen = new Rect();
	/**
	 * Cell size as a percentage of the draught bitmap size, applied to animations and highlight
	 * bitmaps.
	 */
	private float draughtWidthScale = 100, draughtHeightScale = 100;

	private Bitmap stone;
	/**
	 * Request to block user input, kept until onLayout has an input processor to apply it to.
	 */
	private boolean blockUserInputOnStart = false;

	private boolean drawHintHighlights = true;
	private boolean drawHouses = true;

	private PlayerMadeHisTurnListener playerTurnListener;

	{
		// Receives moves made through the input processor. It picks the moving player's one-cell
		// or jump animation, starts it and hides the piece at the path's start cell while it
		// plays.
		playerTurnListener = new PlayerMadeHisTurnListener() {

			@Override
			public void playerMadeHisTurn(Move path, PointOnBoard pathStart,
					byte currentPlayer) {
				if (1 == currentPlayer)
					playFirstPlayerAnimation(movingOnOneCell(path));
				else
					playSecondPlayerAnimation(movingOnOneCell(path));

				isPlayingJumpAnimation = !movingOnOneCell(path);
				someoneMadeHisTurn(path);
				// checkerNotToDraw must already exist here; onDraw creates it before any tap can
				// reach the input processor.
				checkerNotToDraw.copyFrom(pathStart);

			}
		};
	}

	/**
	 * Move being animated. The Animator applies it to the board when the animation finishes and
	 * then clears it.
	 */
	private Move playerMove = null;
	/**
	 * Chooses the layer order in onDraw: one-cell moves are drawn under the board's upper layer,
	 * jumps above it.
	 */
	private boolean isPlayingJumpAnimation = false;
	private boolean isPvpMode = false;
	/**
	 * Starts true, so onMeasure, onLayout and onDraw do nothing until loadGraphicsResources has
	 * run.
	 */
	private boolean resourcesUnloaded = true;

	/**
	 * Handler bound to the thread that creates the view, so animation steps run on the UI thread.
	 */
	private Handler animationScheduler = new Handler(new Animator(this));

	private int widthAfterLayout = -1;
	private int heightAfterLayout = -1;
	private int horizontalShift = -1;
	/**
	 * Reused buffer of path points in view coordinates, passed to the animation at the start of
	 * each move.
	 */
	private final ArrayList<PointF> pathInScreenCoords = new ArrayList<PointF>(
			10);

	private final Paint housesHighlightPaint = new Paint();

	public ChessBoardView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * Normally we have to draw highlighted available cells for current turn and
	 * on its start cell. Hints for available cells can be switched off.
	 * 
	 * @param drawHintHighlights
	 *            true if we must draw highlighted cells for available cells
	 *            else only start cell highlighting will be drawn if need.
	 */
	public void setDrawHintHighlights(boolean drawHintHighlights) {
		this.drawHintHighlights = drawHintHighlights;
	}

	/**
	 * Normally we have to draw highlighting for houses. Such highlighting can
	 * be switched off.
	 * 
	 * @param drawHouses
	 *            true if highlighting for houses must be drawn and false
	 *            otherwise.
	 */
	public void setDrawHouses(boolean drawHouses) {
		this.drawHouses = drawHouses;
	}

	/** Sets instance of the board which this view have to draw. */
	public void setWhatToDraw(ChessBoard whatToDraw, byte[][] dynamicTarget) {
		if (null == whatToDraw)
			throw new IllegalArgumentException(
					"'whatToDraw' must be non-null reference");

		// boardSize feeds every cell-size division, so this must run before loadGraphicsResources
		// and layout.
		this.boardSize = whatToDraw.getSize();
		this.whatToDraw = whatToDraw;
		this.targetPosition = dynamicTarget;
		// Forces house outlines to be rebuilt from the new target grid.
		this.housesHighlight = null;

		// The input processor is rebuilt only if one already exists, meaning the layout is known;
		// otherwise onLayout creates it later.
		if (null != userInputProcessor)
			createUserInputProcessor();
	}

	public void setDraughtSelectionListener(Callback l) {
		// The input processor must already exist; it is created in onLayout and announced through
		// setCreationProcessListener.
		userInputProcessor.setSelectionListener(l);
	}

	/**
	 * Sets the listener of animation events for all draught animations.
	 */
	public void setJumpAnimationListener(DraughtAnimationListener l) {
		// Attaches only to the animation objects built by the latest loadGraphicsResources call. A
		// jump animation may be the same object as its one-cell animation.
		aiOneCellMoveAnimation.setListener(l);
		aiJumpMoveAnimation.setListener(l);
		playerOneCellMoveAnimation.setListener(l);
		playerJumpMoveAnimation.setListener(l);
		this.animationListener = l;
	}

	/**
	 * This listener is called when user input processor is created. It is
	 * necessary because user input processor is created only when
	 * <p>
	 * - images are loaded and
	 * </p>
	 * - layout is known.
	 */
	public void setCreationProcessListener(UserInputProcessorCreatedListener l) {
		this.creationProcessListener = l;
	}

	public void blockUserTurnOnCreationOfUserInputProcessor() {
		this.blockUserInputOnStart = true;
	}

	/**
	 * Skin kind is taken from a substring of the board drawable name; this needs
	 * loadGraphicsResources to have set boardDrawableId.
	 */
	private boolean isSwampSkin() {
		return boardDrawableId.contains("swamp");
	}

	private boolean isRaceSkin() {
		return boardDrawableId.contains("10x10");
	}

	public void loadGraphicsResources(GameSkin d, Resources resources,
			Context context, byte currentPlayer) {
		if (null == d || null == resources)
			throw new IllegalArgumentException(
					"'description' must be non-null reference");

		// Resource names from the skin are resolved to ids in this package with getIdentifier.
		final String packageName = context.getPackageName();

		try {
			// Registers loadedBitmaps with Util while loading; the finally block always detaches
			// it, even on failure. unloadResources later recycles whatever the list holds.
			Util.setBitmapsStore(loadedBitmaps);

			final String firstPlayerOneCellAnimationResource = d
					.getFirstPlayerTowerAnimationId();
			final String secondPlayerOneCellMoveAnimationResource = d
					.getSecondPlayerTowerAnimationId();
			final String firstPlayerTowerJumpAnimationResource = d
					.getFirstPlayerTowerJumpAnimationId();
			final String secondPlayerTowerJumpAnimationResource = d
					.getSecondPlayerTowerJumpAnimationId();
			boardDrawableId = d.getBoardDrawableId();
			// The house outlines take their colour from the skin, so they are built anew.
			housesHighlight = null;

			if (isSwampSkin())
				chessBoardLayer = new AnimatedSwampBase(resources);
			else {
				final int chessBoardBase = resources.getIdentifier(
						boardDrawableId, "drawable", packageName);
				chessBoardLayer = new OneLayerBase(resources, chessBoardBase);
			}
			whiteDraught = Util.loadBitmap(resources,
					d.getFirstPlayerTowerDrawableId());
			blackDraught = Util.loadBitmap(resources,
					d.getSecondPlayerTowerDrawableId());
			stone = Util.loadBitmap(resources, d.getStoneDrawableId());
			firstPlayerHighlightForSelectedDraught = Util.loadBitmap(resources,
					d.getFirstPlayerHighlightedTowerDrawableId());
			firstPlayerHighlightForAvailableCell = Util.loadBitmap(resources,
					d.getFirstPlayerPossibleTowerMoveDrawableId());
			firstPlayerHighlightForSelectedCell = Util.loadBitmap(resources,
					d.getFirstPlayerSelectedMoveDrawableId());
			secondPlayerHighlightForSelectedDraught = Util.loadBitmap(
					resources, d.getSecondPlayerHighlightedTowerDrawableId());
			secondPlayerHighlightForAvailableCell = Util.loadBitmap(resources,
					d.getSecondPlayerPossibleTowerMoveDrawableId());
			secondPlayerHighlightForSelectedCell = Util.loadBitmap(resources,
					d.getSecondPlayerSelectedMoveDrawableId());

			// When a skin has no one-cell animation name, the plain piece drawable is used as the
			// animation source.
			int firstPlayerTowerAnimationResourceId = 0, secondPlayerTowerAnimationResourceId = 0;

			if (null == firstPlayerOneCellAnimationResource)
				firstPlayerTowerAnimationResourceId = d
						.getFirstPlayerTowerDrawableId();
			else
				firstPlayerTowerAnimationResourceId = resources.getIdentifier(
						firstPlayerOneCellAnimationResource, "drawable",
						packageName);

			if (null == secondPlayerOneCellMoveAnimationResource)
				secondPlayerTowerAnimationResourceId = d
						.getSecondPlayerTowerDrawableId();
			else
				secondPlayerTowerAnimationResourceId = resources.getIdentifier(
						secondPlayerOneCellMoveAnimationResource, "drawable",
						packageName);

			playerOneCellMoveAnimation = new ControlPointsMotionOfImage(
					FramesExtractor.loadFromResource(resources,
							firstPlayerTowerAnimationResourceId), false);
			aiOneCellMoveAnimation = new ControlPointsMotionOfImage(
					FramesExtractor.loadFromResource(resources,
							secondPlayerTowerAnimationResourceId), true);
			// Without a separate jump animation, the jump field shares the one-cell object, so
			// both kinds of move play the same frames.
			playerJumpMoveAnimation = (null == firstPlayerTowerJumpAnimationResource) ? playerOneCellMoveAnimation
					: new ControlPointsMotionOfImage(
							FramesExtractor.loadFromResource(
									resources,
									resources
											.getIdentifier(
													firstPlayerTowerJumpAnimationResource,
													"drawable", packageName)),
							false);
			aiJumpMoveAnimation = (null == secondPlayerTowerJumpAnimationResource) ? aiOneCellMoveAnimation
					: new ControlPointsMotionOfImage(
							FramesExtractor.loadFromResource(
									resources,
									resources
											.getIdentifier(
													secondPlayerTowerJumpAnimationResource,
													"drawable", packageName)),
							true);

			// Before the first layout, only sizes taken from the board image are available and the
			// back buffer is not created.
			if (widthAfterLayout > 0 && heightAfterLayout > 0)
				createBackBuffer();
			if (widthAfterLayout > 0 && heightAfterLayout > 0) {
				// Integer division: a 725-pixel side with boardSize 8 gives 90 here, while
				// onLayout later recomputes it as 90.625 using float division.
				draughtWidth = widthAfterLayout / boardSize;
				draughtHeight = heightAfterLayout / boardSize;
			} else {
				draughtWidth = this.chessBoardLayer.getWidth()
						/ boardSize;
				draughtHeight = this.chessBoardLayer.getHeight()
						/ boardSize;
			}
			calculateMeasuresFromDraughtSize();
			// Starts the Animator loop. With no current animation the message is handled without
			// effect.
			animationScheduler.sendEmptyMessage(0);
			resourcesUnloaded = false;
			// Chooses which player's highlight images are shown first.
			if (1 == currentPlayer)
				selectFirstPlayerImages();
			else
				selectSecondPlayerImages();
		} finally {
			Util.setBitmapsStore(null);
		}
	}

	/**
	 * Derives all cell-dependent sizes. For example, a 90-pixel cell and a 60-pixel piece bitmap
	 * give a scale of 150 and a half animation extent of 90*135/100+1 = 122.5.
	 */
	private void calculateMeasuresFromDraughtSize() {
		draughtHalfWidth = draughtWidth / 2;
		draughtHalfHeight = draughtHeight / 2;
		// Requires whiteDraught to be loaded; every piece bitmap is scaled by this same ratio.
		draughtWidthScale = draughtWidth * 100 / whiteDraught.getWidth();
		draughtHeightScale = draughtHeight * 100 / whiteDraught.getHeight();

		draughtHalfMaxWidthDuringAnimation = draughtWidth * 135 / 100 + 1;
		draughtHalfMaxHeightDuringAnimation = draughtHeight * 135 / 100 + 1;

		// All four animations are assigned together in loadGraphicsResources, so checking one of
		// them covers the rest.
		if (null != playerOneCellMoveAnimation) {
			playerOneCellMoveAnimation
					.setScale(draughtWidthScale, draughtHeightScale);
			aiOneCellMoveAnimation.setScale(draughtWidthScale,
					draughtHeightScale);
			playerJumpMoveAnimation.setScale(draughtWidthScale,
					draughtHeightScale);
			aiJumpMoveAnimation
					.setScale(draughtWidthScale, draughtHeightScale);
		}
	}

	private void createBackBuffer() {
		// Sizes are clamped to at least 1 because createBitmap rejects zero dimensions.
		final int w = Math.max(1, this.widthAfterLayout);
		final int h = Math.max(1, this.heightAfterLayout);

		if (null != backBuffer)
			backBuffer.recycle();
		// Fall back to a smaller pixel format if the full-colour bitmap cannot
		// be allocated.
		try {
			backBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			backBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		}
		backBufferCanvas = new Canvas(backBuffer);
	}

	/**
	 * Converts the board path to view pixels, grows clipRect around every point and starts the
	 * animation that the caller has already placed in currentAnimation.
	 */
	private void someoneMadeHisTurn(Move path) {
		if (null != path) {
			ArrayList<Position> p = path.getMoves();
			int sz = p.size();

			// For an empty move list the point buffer stays empty and clipRect keeps its previous
			// bounds.
			pathInScreenCoords.clear();

			if (sz > 0) {
				Position tmp = p.get(0);
				PointF coord = PointOnBoard.getPixelInWindowCoordSystem(
						boardSize, draughtWidth, draughtHeight, tmp.x, tmp.y,
						myAreaOnScreen.left, myAreaOnScreen.top);
				pathInScreenCoords.add(new PointF(coord.x, coord.y));
				// The first point sets clipRect and each later point is unioned into it, so the
				// dirty area covers the whole route.
				clipRect.set(coord.x - draughtHalfMaxWidthDuringAnimation,
						coord.y - draughtHalfMaxHeightDuringAnimation, coord.x
								+ draughtHalfMaxWidthDuringAnimation, coord.y
								+ draughtHalfMaxHeightDuringAnimation);
				for (int i = 1; i < sz; ++i) {
					tmp = p.get(i);
					coord = PointOnBoard.getPixelInWindowCoordSystem(boardSize,
							draughtWidth, draughtHeight, tmp.x, tmp.y,
							myAreaOnScreen.left, myAreaOnScreen.top);
					pathInScreenCoords.add(new PointF(coord.x, coord.y));
					clipRect.union(coord.x - draughtHalfMaxWidthDuringAnimation,
							coord.y - draughtHalfMaxHeightDuringAnimation,
							coord.x + draughtHalfMaxWidthDuringAnimation,
							coord.y + draughtHalfMaxHeightDuringAnimation);
				}
			}
			// While resources are unloaded no animation starts, but the move is still recorded in
			// playerMove.
			if (!resourcesUnloaded) {
				currentAnimation.beginMotion(pathInScreenCoords);
				animationScheduler.sendEmptyMessage(0);
				invalidate();
			}
			playerMove = path;
		} else
			throw new IllegalArgumentException(
					"'path' must be non-null reference");
	}

	/**
	 * Shows an AI move. A skipped move only reports the animation as finished and hands
	 * highlighting back to player 1; every other move hides the piece at its destination cell and
	 * animates it. Either way the chooser advances the turn.
	 */
	public void aiMadeHisTurn(Move path) {
		if (path.isSkipped()) {
			if (null != animationListener)
				animationListener.animationFinished();
			selectFirstPlayerImages();
		} else {
			// The hidden cell is the last path position here, whereas the player listener hides
			// the start cell.
			createCheckerNotToDrawIfNeed();
			Position tmp = path.getMoves().get(path.getMoves().size() - 1);
			checkerNotToDraw.setInBoardCoordSystem(tmp.x, tmp.y);
			playSecondPlayerAnimation(movingOnOneCell(path));
			isPlayingJumpAnimation = !movingOnOneCell(path);
			someoneMadeHisTurn(path);
		}
		playerChooser.playerMadeHisTurn();
	}

	/**
	 * Once resources are loaded, the height is limited to the smaller side, so a 1080x1920 offer
	 * is measured as 1080x1080.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!resourcesUnloaded) {
			int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec
					.getSize(heightMeasureSpec);
			// Width keeps its full spec size; onLayout centres the square board inside it.
			final int m = w < h ? w : h;

			setMeasuredDimension(w, m);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (null != whatToDraw && !resourcesUnloaded) {
			int oldW = widthAfterLayout, oldH = heightAfterLayout;
			int oldLeft = horizontalShift;

			widthAfterLayout = right - left;
			heightAfterLayout = bottom - top;
			horizontalShift = 0;
			// A wider-than-tall view gets a square board centred horizontally. For example,
			// 1200x900 gives a shift of 150 and a 900-pixel side. A taller view keeps its full
			// width, and its cells end up taller than wide.
			if (widthAfterLayout > heightAfterLayout) {
				horizontalShift = (widthAfterLayout - heightAfterLayout) / 2;
				widthAfterLayout = heightAfterLayout;
			}

			myAreaOnScreen.set(horizontalShift, 0, horizontalShift
					+ widthAfterLayout, heightAfterLayout);
			draughtWidth = (float) widthAfterLayout / boardSize;
			draughtHeight = (float) heightAfterLayout / boardSize;
			calculateMeasuresFromDraughtSize();
			if (0 != widthAfterLayout && 0 != heightAfterLayout) {
				// The input processor, back buffer and house paths depend on the geometry, so they
				// are rebuilt only when size or shift changes; the first layout always differs
				// from the initial -1 values.
				if (oldW != widthAfterLayout || oldH != heightAfterLayout
						|| oldLeft != horizontalShift) {
					createUserInputProcessor();
					createBackBuffer();
					housesHighlight = null;
				}
				// Applied here because the processor exists only after a non-empty layout, and the
				// request is consumed once.
				if (blockUserInputOnStart) {
					userInputProcessor.blockUserInput();
					blockUserInputOnStart = false;
				}
			}
		}
	}

	/**
	 * After player 1 moves, highlights switch to player 2's images, whose turn follows.
	 */
	private void playFirstPlayerAnimation(boolean oneCell) {
		selectSecondPlayerImages();
		currentAnimation = oneCell ? playerOneCellMoveAnimation
				: playerJumpMoveAnimation;
	}

	private void playSecondPlayerAnimation(boolean oneCell) {
		selectFirstPlayerImages();
		currentAnimation = oneCell ? aiOneCellMoveAnimation
				: aiJumpMoveAnimation;
	}

	private void selectSecondPlayerImages() {
		highlightForSelectedDraught = secondPlayerHighlightForSelectedDraught;
		highlightForAvailableCell = secondPlayerHighlightForAvailableCell;
		highlightForSelectedCell = secondPlayerHighlightForSelectedCell;
	}

	private void selectFirstPlayerImages() {
		highlightForSelectedDraught = firstPlayerHighlightForSelectedDraught;
		highlightForAvailableCell = firstPlayerHighlightForAvailableCell;
		highlightForSelectedCell = firstPlayerHighlightForSelectedCell;
	}

	/**
	 * Replaces any earlier processor, dropping its selection state, and hands it the current
	 * board, chooser and layout geometry. The creation listener is notified on every rebuild.
	 */
	private void createUserInputProcessor() {
		userInputProcessor = new UserInteractionWithChessBoard(whatToDraw,
				playerChooser, 0, horizontalShift, widthAfterLayout,
				heightAfterLayout);
		userInputProcessor.setPlayerTurnListener(playerTurnListener);

		if (null != creationProcessListener)
			creationProcessListener.userInputProcessorCreated(userInputProcessor);
	}

	/**
	 * A move counts as a one-cell step only when it has exactly two positions whose sqrDistance is
	 * 1; every other path uses the jump animation.
	 */
	private boolean movingOnOneCell(Move path) {
		return 2 == path.getMoves().size()
				&& 1 == Position.sqrDistance(path.getMoves().get(0),
						path.getMoves().get(1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean fired = false;

		// Taps are ignored while an animation plays, and the coordinates are truncated to whole
		// pixels.
		if (null != userInputProcessor && null == currentAnimation) {
			if (userInputProcessor.userTappedScreen((int) event.getX(),
					(int) event.getY())) {
				invalidate();
				fired = true;
			} else
				fired = super.onTouchEvent(event);
		} else
			fired = super.onTouchEvent(event);

		return fired;
	}

	/**
	 * The draw order sets the visual stacking: board base, house outlines, static pieces, then the
	 * animation either under or over the board's upper layer, and highlights last.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (!resourcesUnloaded && null != whatToDraw
				&& null != userInputProcessor) {
			createCheckerNotToDrawIfNeed();

			chessBoardLayer.drawBaseLayer(canvas, myAreaOnScreen);
			if (drawHouses)
				drawHouses(canvas);
			drawCheckers(canvas);
			if (null != currentAnimation && !isPlayingJumpAnimation)
				currentAnimation.drawOnCanvas(canvas);
			chessBoardLayer.drawUpperLayer(canvas, myAreaOnScreen);
			if (null != currentAnimation && isPlayingJumpAnimation)
				currentAnimation.drawOnCanvas(canvas);
			drawHighlightedCells(canvas);
		}
	}

	/**
	 * Created once with the geometry at that moment; later layout changes do not rebuild it.
	 */
	private void createCheckerNotToDrawIfNeed() {
		if (null == checkerNotToDraw)
			checkerNotToDraw = new PointOnBoard(boardSize, draughtWidth,
					draughtHeight, myAreaOnScreen.left, myAreaOnScreen.top);
	}

	/**
	 * Visits every cell. Board row i is placed at screen row boardSize-1-i and column j at screen
	 * column j, so row 0 is at the bottom. With boardSize 8, the cell i=0, j=2 gets left = area
	 * left + 2 cells and top = area top + 7 cells. Handlers receive top before left.
	 */
	private void iterateBoardCells(BoardCellHandler h) {
		for (int i = 0; i < boardSize; ++i) {
			for (int j = 0; j < boardSize; ++j) {
				final int tmpI = j, tmpJ = boardSize - i - 1;
				float tmpX = myAreaOnScreen.left + tmpI * draughtWidth, tmpY = myAreaOnScreen.top
						+ tmpJ * draughtHeight;

				h.invoke(i, j, tmpY, tmpX, tmpY + draughtHeight, tmpX
						+ draughtWidth);
			}
		}
	}

	/**
	 * Shifts one contour vertex by delta on each axis, with the sign chosen from its previous and
	 * next vertices; indices wrap, so the first and last vertices are neighbours. For vertex
	 * (100,100) with previous (100,50), next (200,100) and delta 2, the result is (98,102).
	 */
	private static void deflateCoordinate(Contour contour, int pointIndex,
			int delta, Point out) {
		final int sz = contour.getPointsCount();
		final int xo = contour.getX(pointIndex);
		final int yo = contour.getY(pointIndex);
		int x = xo, y = yo;
		final int xn = contour.getX((pointIndex + 1) % sz);
		final int yn = contour.getY((pointIndex + 1) % sz);
		final int xp = contour.getX((pointIndex + sz - 1) % sz);
		final int yp = contour.getY((pointIndex + sz - 1) % sz);

		if (yp < yo)
			x -= delta;
		else if (yn > yo)
			x -= delta;
		else
			x += delta;
		if (xp > xo)
			y -= delta;
		else if (xn < xo)
			y -= delta;
		else
			y += delta;
		out.x = x;
		out.y = y;
	}
	private void drawHouses(Canvas canvas) {
		// House paths are cached until the layout, the board and its target or the skin change.
		if (null == housesHighlight) {
			// Stroke width and colour are looked up only when the paths are rebuilt, with a
			// separate colour for swamp and race skins.
			int width = getResources().getDimensionPixelSize(
					R.dimen.screen_game_house_selection_width), c;

			if (isSwampSkin())
				c = getResources().getColor(
						R.color.screen_game_house_selection_color_swamp);
			else {
				if (isRaceSkin())
					c = getResources().getColor(
							R.color.screen_game_house_selection_color_race);
				else
					c = getResources().getColor(
							R.color.screen_game_house_selection_color);
			}

			housesHighlightPaint.setColor(c);
			housesHighlightPaint.setStyle(Paint.Style.STROKE);
			housesHighlightPaint.setStrokeWidth(width);

			Contour[] hCnt = makeHousesContour();
			Path[] h = new Path[hCnt.length];
			Point out = new Point();

			for (int i = 0, limit = h.length; i < limit; ++i) {
				final Contour cnt = hCnt[i];
				Path p = new Path();
				int pCnt = cnt.getPointsCount();

				// Each corner is offset by just under half the stroke width; a 6-pixel stroke
				// gives 2. The path starts at the last vertex and passes through all of them,
				// which closes the outline.
				deflateCoordinate(cnt, pCnt - 1, width / 2 - 1, out);
				p.moveTo(out.x, out.y);
				for (int j = 0; j < pCnt; ++j) {
					deflateCoordinate(cnt, j, width / 2 - 1, out);
					p.lineTo(out.x, out.y);
				}
				h[i] = p;
			}
			housesHighlight = h;
		}
		for (int i = 0, limit = housesHighlight.length; i < limit; ++i) {
			canvas.drawPath(housesHighlight[i], housesHighlightPaint);
		}
	}

	/**
	 * Merges the rectangles of all house cells into outline contours, one per joined region.
	 */
	private Contour[] makeHousesContour() {
		ContoursUnionBuilder b = new ContoursUnionBuilder(24);

		iterateBoardCells(new BoardCellHandler() {
			@Override
			public void invoke(int boardX, int boardY, float top, float left,
					float down, float right) {
				// The target grid is indexed with the arguments swapped relative to the board
				// array used in invoke.
				byte value = targetPosition[boardY][boardX];

				if (1 == value || 2 == value) {
					// Each rectangle is mirrored vertically inside myAreaOnScreen. With an
					// 800-pixel area starting at 0, a cell at 700..800 becomes 0..100.
					int tmpTop = (int) (myAreaOnScreen.bottom - (down - myAreaOnScreen.top)), tmpDown = (int) (myAreaOnScreen.bottom - (top - myAreaOnScreen.top));
					b.addRectangle((int) left, (int) right, tmpTop, tmpDown);
				}
			}
		});
		return b.make();
	}

	/**
	 * SCREEN blending brightens wherever highlights overlap instead of covering what is below.
	 */
	private static final Paint HIGHLIGHTING_BLEND_MODE = new Paint();
	static {
		HIGHLIGHTING_BLEND_MODE.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SCREEN));
		HIGHLIGHTING_BLEND_MODE.setAntiAlias(true);
		HIGHLIGHTING_BLEND_MODE.setFilterBitmap(true);
	}

	/**
	 * Highlights are composed on the back buffer and then copied over the frame in one step.
	 */
	private void drawHighlightedCells(Canvas c) {
		// Clearing to transparent each frame removes the previous frame's highlights.
		backBufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

		final PointOnBoard draughtPos = userInputProcessor
				.getSelectedDraughtPositionOrNull();
		final PointOnBoard cellPos = userInputProcessor
				.getSelectedCellPositionOrNull();

		if (null != draughtPos) {
			setupBitmapDestination(draughtPos.windowX(), draughtPos.windowY(),
					highlightForSelectedDraught);
			backBufferCanvas.drawBitmap(highlightForSelectedDraught, null,
					drawDestination, HIGHLIGHTING_BLEND_MODE);

			if (drawHintHighlights) {
				final ArrayList<PointOnBoardEx> cellsToHighligh = userInputProcessor
						.getAvailableCellsForTurn();

				for (int i = 0, limit = cellsToHighligh.size(); i < limit; ++i) {
					final PointOnBoardEx pt = cellsToHighligh.get(i);

					// The selected target cell is skipped here, so it is drawn only once, with its
					// own image below.
					if (null == cellPos
							|| pt.getPointOnBoard().notTheSameAs(cellPos)) {
						setupBitmapDestination(pt.getPointOnBoard().windowX(),
								pt.getPointOnBoard().windowY(),
								highlightForAvailableCell);
						backBufferCanvas.drawBitmap(highlightForAvailableCell,
								null, drawDestination, HIGHLIGHTING_BLEND_MODE);
					}
				}
			}
		}
		// A selected cell is highlighted even when no draught is selected.
		if (null != cellPos) {
			setupBitmapDestination(cellPos.windowX(), cellPos.windowY(),
					highlightForSelectedCell);
			backBufferCanvas.drawBitmap(highlightForSelectedCell, null,
					drawDestination, HIGHLIGHTING_BLEND_MODE);
		}
		// Highlight positions are relative to the board area, so the buffer is drawn at the area's
		// corner.
		c.drawBitmap(backBuffer, myAreaOnScreen.left, myAreaOnScreen.top, null);
	}

	/**
	 * Shared scratch rectangle used by both the highlight and piece drawing.
	 */
	private final RectF drawDestination = new RectF();

	/**
	 * Centres a bitmap on a cell given in cell units, scaled like the pieces. With a 90-pixel
	 * cell, x=2, an 80-pixel bitmap and scale 150, cX=225, w=120 and left=165.
	 */
	private void setupBitmapDestination(float x, float y, Bitmap b) {
		float cX = x * draughtWidth + draughtHalfWidth, cY = y * draughtHeight
				+ draughtHalfHeight;
		float w = draughtWidthScale * b.getWidth() / 100, h = draughtHeightScale
				* b.getHeight() / 100;

		drawDestination.left = cX - w / 2;
		drawDestination.top = cY - h / 2;
		drawDestination.right = drawDestination.left + w;
		drawDestination.bottom = drawDestination.top + h;
	}

	/**
	 * Draws one static piece when iterateBoardCells runs during drawCheckers. Value 1 is player 1,
	 * 2 is player 2 and 3 a stone, each stretched to fill the cell; empty cells and the hidden
	 * cell are skipped.
	 */
	@Override
	public void invoke(int i, int j, float top, float left, float down,
			float right) {
		byte[][] b = whatToDraw.getBoard();

		if (0 != b[i][j] && notIgnoreCell(i, j)) {
			drawDestination.set(left, top, left + draughtWidth, top
					+ draughtHeight);
			switch (b[i][j]) {
			case 1:
				currentFrameCanvas.drawBitmap(whiteDraught, null,
						drawDestination, DRAUGHT_PAINT);
				break;
			case 2:
				currentFrameCanvas.drawBitmap(blackDraught, null,
						drawDestination, DRAUGHT_PAINT);
				break;
			case 3:
				currentFrameCanvas.drawBitmap(stone, null, drawDestination,
						DRAUGHT_PAINT);
				break;
			// Unknown cell values are only logged and leave the cell empty.
			default:
				System.err.println("unsupported cell value: " + b[i][j]);
			}
		}
	}

	private static final Paint DRAUGHT_PAINT = new Paint();

	static {
		DRAUGHT_PAINT.setAntiAlias(true);
		DRAUGHT_PAINT.setFilterBitmap(true);
	}

	/**
	 * Set only while drawCheckers runs, because the invoke callback has no canvas parameter.
	 */
	private Canvas currentFrameCanvas = null;

	/**
	 * The finally block drops the canvas reference even if drawing fails.
	 */
	private void drawCheckers(final Canvas canvas) {
		try {
			currentFrameCanvas = canvas;
			iterateBoardCells(this);
		} finally {
			currentFrameCanvas = null;
		}
	}

	/**
	 * Hides the cell only while an animation is current, comparing boardX with the row index and
	 * boardY with the column index.
	 */
	private boolean notIgnoreCell(int i, int j) {
		return null == currentAnimation
				|| checkerNotToDraw.boardX() != i
				|| checkerNotToDraw.boardY() != j;
	}

	public UserInteractionWithChessBoard getUserInputProcessor() {
		return userInputProcessor;
	}

	/**
	 * Has no effect before the input processor exists. Later rebuilds reuse the PvP chooser
	 * because it is kept in playerChooser.
	 */
	public void enablePlayerVersusPlayerMode(byte s) {
		if (null != userInputProcessor) {
			playerChooser = new PvPController(s);
			userInputProcessor.setPlayerChooser(playerChooser);
			isPvpMode = true;
		}
	}

	/**
	 * Any value other than 1 is treated as player 2 skipping. Highlighting and the turn pass to
	 * the other player, and any selection is dropped.
	 */
	public void playerSkipsMove(byte curPlayer) {
		byte theOtherPlayer = 0;
		if (1 == curPlayer) {
			theOtherPlayer = 2;
			selectSecondPlayerImages();
		} else {
			theOtherPlayer = 1;
			selectFirstPlayerImages();
		}
		if (null != userInputProcessor) {
			userInputProcessor.dropSelection();
			userInputProcessor.getPlayerChooser().setTurnsPlayer(theOtherPlayer);
		}
	}

	/**
	 * Setting the flag first stops onDraw, onMeasure and onLayout from using the freed bitmaps;
	 * loadGraphicsResources must run again before drawing resumes.
	 */
	public void unloadResources() {
		resourcesUnloaded = true;
		if (null != backBuffer)
			backBuffer.recycle();
		// Recycles every bitmap that Util recorded during the last load.
		for (int i = 0, limit = loadedBitmaps.size(); i < limit; ++i) {
			Bitmap b = loadedBitmaps.get(i);
			b.recycle();
		}
		loadedBitmaps.clear();

		chessBoardLayer = null;
		whiteDraught = null;
		blackDraught = null;
		stone = null;
		firstPlayerHighlightForSelectedDraught = null;
		secondPlayerHighlightForSelectedDraught = null;
		firstPlayerHighlightForSelectedCell = null;
		firstPlayerHighlightForAvailableCell = null;
		secondPlayerHighlightForSelectedCell = null;
		secondPlayerHighlightForAvailableCell = null;
		highlightForSelectedDraught = null;
		highlightForSelectedCell = null;
		highlightForAvailableCell = null;
		backBufferCanvas = null;
		backBuffer = null;

		playerOneCellMoveAnimation = null;
		aiOneCellMoveAnimation = null;
		playerJumpMoveAnimation = null;
		aiJumpMoveAnimation = null;
		currentAnimation = null;

		// Requests a collection so that the released bitmaps can be reclaimed.
		System.gc();
	}
}
