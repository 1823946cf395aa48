package com.miletec.corners.gui.resources;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miletec.corners.animation.checkers.Animation;
import com.miletec.corners.animation.checkers.FramesAnimation;
import com.miletec.corners.animation.checkers.FramesProvider;
import com.miletec.corners.animation.checkers.ImageSizeAnimation;
import com.miletec.corners.tools.Util;

/**
 * Splits one bitmap into a grid of equally sized frames, with the layout read from the resource
 * entry name.
 */
public final class FramesExtractor implements FramesProvider {

	/**
	 * Shared by every instance, so a Rect returned by getFrame is overwritten by the next call
	 * from any extractor.
	 */
	private static final Rect drawSource = new Rect(); 
	private int		framesInRow = 1;
	private int		framesCount = 1;
	
	private Bitmap frames = null;
	
	private int frameWidth;
	private int frameHeight;
	
	
	private FramesExtractor(Resources store, int bitmapResourceId) {
		if (store == null) {
			throw new IllegalArgumentException("'store' must be non-null reference");
		}
		String bitmapName = store.getResourceEntryName(bitmapResourceId);
		// The name is expected as "sequence_..._count_inRow_inCol"; the last three tokens carry
		// the grid metadata.
		String [] resourceMetaData = bitmapName.split("_");
		if (!isValidAnimationTokens(resourceMetaData)) {
			throw new IllegalArgumentException(bitmapName + " is not valid animation sequence");
		}
		this.frames = Util.loadBitmap(store, bitmapResourceId);
		
		try {
			// Metadata is read from the end, so extra tokens between "sequence" and the numbers
			// are allowed.
			int baseDataIndex = resourceMetaData.length - 3;
			this.framesCount = Integer.parseInt(resourceMetaData[baseDataIndex + 0]);
			this.framesInRow = Integer.parseInt(resourceMetaData[baseDataIndex + 1]);
			int framesInCol = Integer.parseInt(resourceMetaData[baseDataIndex + 2]);
			// The grid must hold at least framesCount cells, e.g. 5 frames need inRow*inCol >= 5,
			// such as 3x2.
			if (this.framesCount <= 0 || this.framesInRow <= 0 || framesInCol <= 0 || this.framesInRow * framesInCol < this.framesCount) {
				throw new NumberFormatException(String.format("illegal metadata for animation: %d %d %d", this.framesCount, this.framesInRow, framesInCol));
			}
			// Integer division drops leftover pixels, so a 100px wide sheet with 3 frames per row
			// gives 33px frames.
			this.frameWidth = this.frames.getWidth() / this.framesInRow;
			this.frameHeight = this.frames.getHeight() / framesInCol;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(bitmapName + " is not valid animation sequence");
		}
	}
	
	private static boolean isValidAnimationTokens(String[] resourceMetaData) {
		// Needs more than three tokens, so "sequence_a_b_c" qualifies but "sequence_1_1" does not.
		return 3 < resourceMetaData.length && "sequence".compareTo(resourceMetaData[0]) == 0;
	}
	
	/**
	 * Bitmaps named as sequences become frame animations; any other bitmap becomes a single-image
	 * animation.
	 */
	public static Animation loadFromResource(Resources store, int bitmapResourceId) {
		String[] resourceMetaData = store.getResourceEntryName(bitmapResourceId).split("_");
		Animation animation;
		if (isValidAnimationTokens(resourceMetaData)) {
			animation = new FramesAnimation(new FramesExtractor(store, bitmapResourceId));
		} else {
			Bitmap bitmap = Util.loadBitmap(store, bitmapResourceId);
			animation = new ImageSizeAnimation(bitmap, bitmap.getWidth(), 100, 135);
		}
		return animation;
	}
		
	public Bitmap getFrames() {
		return this.frames;
	}
	
	/**
	 * Frames are laid out row by row, e.g. with 4 per row index 5 is row 1, column 1. Index is not
	 * range-checked.
	 */
	public Rect getFrame(int index) {
		int row = index / this.framesInRow;
		int col = index % this.framesInRow;
		
		int x = col * this.frameWidth;
		int y = row * this.frameHeight;
		
		drawSource.set(x, y, x + this.frameWidth, y + this.frameHeight);
		
		return drawSource;
	}
	
	public int getFramesCount() {
		return this.framesCount;
	}
	
	public int getFrameWidth() {
		return this.frameWidth;
	}
	
	public int getFrameHeight() {
		return this.frameHeight;
	}
}
