/*
 * Renders a bitmap preview of a map's initial or target layout. It draws the skin's board image,
 * then a tower or stone image in each occupied cell, then an optional decal. The two public
 * getters share buildBitmapForGameData and differ only in which board array they pass and which
 * cache they fill. With caching on, each layout of a GameData is drawn once and then reused; with
 * it off, every call renders a new bitmap.
 */
package com.miletec.corners.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.SimpleArrayMap;

public class GameBoardPreviewBuilder {
    /**
     * Keys are GameData objects, so hits depend on that type's equals and hashCode.
     */
    private final SimpleArrayMap<GameData, Bitmap> initialBoards = new SimpleArrayMap<>();
    private final SimpleArrayMap<GameData, Bitmap> targetBoards = new SimpleArrayMap<>();
    private final Context context;
    private final boolean cachePreviews;

    public GameBoardPreviewBuilder(Context context, boolean cachePreviews) {
        this.context = context;
        this.cachePreviews = cachePreviews;
    }

    /**
     * On a cache miss a new preview is rendered and returned; it is stored only when cachePreviews
     * is true.
     */
    public Bitmap getInitialBoardPreviewOrNull(GameData gameData, GameSkin gameSkin) {
        Bitmap preview = initialBoards.get(gameData);
        if (null == preview) {
            preview = buildBitmapForGameData(gameData, gameData.getInitialBoardContent(), gameSkin);
            if (cachePreviews) initialBoards.put(gameData, preview);
        }
        return preview;
    }

    /**
     * Same as the initial preview but from the target board, cached separately so both layouts of
     * one map can be held at once.
     */
    public Bitmap getTargetBoardPreviewOrNull(GameData gameData, GameSkin gameSkin) {
        Bitmap preview = targetBoards.get(gameData);
        if (null == preview) {
            preview = buildBitmapForGameData(gameData, gameData.getTargetBoardContent(), gameSkin);
            if (cachePreviews) targetBoards.put(gameData, preview);
        }
        return preview;
    }

    /**
     * The canvas takes the board image's size, and each cell is width/boardSize by
     * height/boardSize pixels.
     */
    private Bitmap buildBitmapForGameData(GameData gameData, byte[][] gameMap, GameSkin gameSkin) {
        Resources resources = context.getResources();
        // Each of these drawables must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap boardBitmap = ((BitmapDrawable)resources.
                getDrawable(gameSkin.getBoardPreviewDrawableId())).getBitmap();
        Bitmap stoneBitmap = ((BitmapDrawable)resources.
                getDrawable(gameSkin.getStoneDrawableId())).getBitmap();
        Bitmap firstPlayerTowerBitmap = ((BitmapDrawable)resources.
                getDrawable(gameSkin.getFirstPlayerTowerDrawableId())).getBitmap();
        Bitmap secondPlayerTowerBitmap = ((BitmapDrawable)resources.
                getDrawable(gameSkin.getSecondPlayerTowerDrawableId())).getBitmap();
        String decalBitmapId = gameSkin.getBoardPreviewDecal();
        Bitmap decal = null;

        if (null != decalBitmapId) {
            // The decal is a drawable resource name, resolved at run time in the app's own
            // package.
            int decalResourceID = resources.getIdentifier(decalBitmapId, "drawable", context.getPackageName());
            decal = BitmapFactory.decodeResource(resources, decalResourceID);
        }

        int boardSize = gameData.getBoardSize();
        int width = boardBitmap.getWidth();
        int height = boardBitmap.getHeight();
        // Integer division drops the remainder: a 500-pixel image with board size 8 gives 62-pixel
        // cells, so a 4-pixel strip at the right and bottom stays plain board.
        int widthShift = width/boardSize;
        int heightShift = height/boardSize;

        Paint paint = new Paint();
        // Filtering and dither smooth the tower and stone images when they are scaled into each
        // cell rectangle.
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Bitmap preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        canvas.drawBitmap(boardBitmap, 0, 0, paint);

        // One rectangle is moved over the grid. Outer index i steps it right one column and inner
        // index j steps it down one row, so gameMap[i][j] is column i, row j.
        Rect destinationRect = new Rect(0, 0, widthShift, heightShift);
        for (int i = 0; i < boardSize; i++) {
            // Reset to the top row at the start of each column.
            destinationRect.top = 0;
            destinationRect.bottom = heightShift;
            for (int j = 0; j < boardSize; j++) {
                byte dot = gameMap[i][j];

                // Values 1 and 2 draw the first and second player's tower, 3 draws a stone, and
                // any other value leaves the board showing.
                switch (dot) {
                    case 1:
                        canvas.drawBitmap(firstPlayerTowerBitmap, null, destinationRect, paint);
                        break;

                    case 2:
                        canvas.drawBitmap(secondPlayerTowerBitmap, null, destinationRect, paint);
                        break;

                    case 3:
                        canvas.drawBitmap(stoneBitmap, null, destinationRect, paint);
                        break;

                    default:
                        break;
                }

                destinationRect.top += heightShift;
                destinationRect.bottom += heightShift;
            }
            destinationRect.left += widthShift;
            destinationRect.right += widthShift;
        }

        // A decal that fits is drawn at its own size in the centre; e.g. a 200x100 decal on a
        // 496x496 preview lands at left 148, top 198. A decal larger in either dimension is
        // stretched over the whole preview.
        if (null!= decal) {
            if (decal.getWidth() <= preview.getWidth() && decal.getHeight() <= preview.getHeight()) {
                destinationRect.left = (preview.getWidth() - decal.getWidth())/2;
                destinationRect.top = (preview.getHeight() - decal.getHeight())/2;
                destinationRect.right = destinationRect.left + decal.getWidth();
                destinationRect.bottom = destinationRect.top + decal.getHeight();
            } else {
                destinationRect.left = 0;
                destinationRect.top = 0;
                destinationRect.right = destinationRect.left + preview.getWidth();
                destinationRect.bottom = destinationRect.top + preview.getHeight();
            }

            // No Paint is passed, so the filtering and dither set above do not apply to the decal.
            canvas.drawBitmap(decal, null, destinationRect, null);
        }

        return preview;
    }
}
