/*
 * Renders a board into one reused ARGB_8888 bitmap: a white rounded frame, a tile per cell, then
 * the worm segments with connectors, dividers, streak caps, dots and multiplier badges. Tile
 * images are decoded once in init and drawn scaled by the static scaleFactor, which
 * makeBoardBitmap resets to 1 and halves once if the full-size bitmap cannot be allocated. Each
 * cell is drawn at the origin of a canvas translated to that cell's corner. The worm pass walks
 * segments from the head and hands "leftover" images to the next segment, so an image spanning two
 * cells is finished on the neighbour's turn. rect, textRect and the paints are scratch state
 * shared by every draw.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.analytics.tracking.android.Log;
import com.evdevio.fenlevex.protocol.board.Board;
import com.evdevio.fenlevex.protocol.board.Category;
import com.evdevio.fenlevex.protocol.board.Cell;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.analytics.FenlevexAnalytics;
import com.fenlevex.android.domain.model.board.Coordinate;
import com.fenlevex.common.android.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.ColorRes;

/**
 * Singleton bean: one instance holds the decoded tile images and the reused board bitmap, and its
 * injected fields are filled before init runs.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BoardBitmapBuilder {

	/**
	 * Width in pixels of the frame around the cells at the current scale. It is static and is
	 * overwritten by init and again by every makeBoardBitmap call; getBoardOffset returns it.
	 */
	public static int borderSize;
	/**
	 * Multiplier applied to every drawn size. It is 1 normally and 0.5 after makeBoardBitmap falls
	 * back to a smaller bitmap; freeBitmap and the start of each makeBoardBitmap set it back to 1.
	 */
	public static float scaleFactor = 1;

	@Bean
	FenlevexAnalytics analytics;

	/**
	 * Frame sizes as fractions of one cell. With a 100 px cell at full scale the frame is 40 px
	 * wide, the rounded rectangle is inset by 20 px, its corner radius is 10 px and its outline is
	 * 3 px.
	 */
	private static final float BORDER = 0.4f;
	private static final float BORDER_MARGIN = 0.5f;
	private static final float BORDER_CORNER_RADIUS = 0.1f;
	private static final float BORDER_STROKE_WIDTH = 0.03f;

	@App Fenlevex app;

	/**
	 * The single output bitmap, kept across calls and reused while the requested size stays the
	 * same; callers receive this same instance each time.
	 */
	private Bitmap boardBitmap;

	/**
	 * Size of one cell, taken from the width of the cell background bitmap.
	 */
	private int cellSize;

	/**
	 * Tile images chosen by cell type in drawCellBackground; all are decoded once by
	 * loadCellBitmaps.
	 */
	private Bitmap cellBg;
	private Bitmap cellWall;
	private Bitmap coinz;
	private Bitmap extraTime;
	private Bitmap fiftyFifty;
	private Bitmap start;
	private Bitmap goal;

	/**
	 * Plain tile backgrounds per category, chosen by getCategoryBackground from the cell's own
	 * category; anyMapBg also serves as the fallback background for multiplier tiles.
	 */
	private Bitmap entertainmentMapBg;
	private Bitmap geographyMapBg;
	private Bitmap historyMapBg;
	private Bitmap literatureMapBg;
	private Bitmap natureMapBg;
	private Bitmap sportsMapBg;
	private Bitmap anyMapBg;
	private Bitmap historyWarMapBg;
	private Bitmap historyDiscoveryMapBg;
	private Bitmap historyDailyLifeMapBg;
	private Bitmap historyCivilizationsMapBg;
	private Bitmap historyScienceMapBg;
	private Bitmap historyMakersMapBg;

	/**
	 * Overlays drawn on top of a wall tile, one per category; ANY has none.
	 */
	private Bitmap entertainmentForced;
	private Bitmap geographyForced;
	private Bitmap historyForced;
	private Bitmap literatureForced;
	private Bitmap natureForced;
	private Bitmap sportsForced;
	private Bitmap historyWarForced;
	private Bitmap historyDiscoveryForced;
	private Bitmap historyDailyLifeForced;
	private Bitmap historyCivilizationsForced;
	private Bitmap historyScienceForced;
	private Bitmap historyMakersForced;

	/**
	 * Small dots drawn on worm cells whose movement multiplier is 1, chosen by the category stored
	 * in the cell state.
	 */
	private Bitmap entertainmentSmallDot;
	private Bitmap geographySmallDot;
	private Bitmap historySmallDot;
	private Bitmap literatureSmallDot;
	private Bitmap natureSmallDot;
	private Bitmap sportsSmallDot;
	private Bitmap anySmallDot;
	private Bitmap historyWarSmallDot;
	private Bitmap historyDiscoverySmallDot;
	private Bitmap historyDailyLifeSmallDot;
	private Bitmap historyCivilizationsSmallDot;
	private Bitmap historyScienceSmallDot;
	private Bitmap historyMakersSmallDot;

	/**
	 * Big dots drawn on worm cells whose movement multiplier is not 1. dotBg sits among them but
	 * is drawn beneath a small dot when the tile type's multiplier is above 1.
	 */
	private Bitmap entertainmentBigDot;
	private Bitmap geographyBigDot;
	private Bitmap historyBigDot;
	private Bitmap literatureBigDot;
	private Bitmap natureBigDot;
	private Bitmap sportsBigDot;
	private Bitmap anyBigDot;
	private Bitmap dotBg;
	private Bitmap historyWarBigDot;
	private Bitmap historyDiscoveryBigDot;
	private Bitmap historyDailyLifeBigDot;
	private Bitmap historyCivilizationsBigDot;
	private Bitmap historyScienceBigDot;
	private Bitmap historyMakersBigDot;

	/**
	 * Worm body images: a full body tile per player plus a half-connector toward each side; the
	 * op* set is used for cells counted as the opponent's and the my* set for the rest.
	 */
	private Bitmap myBg;
	private Bitmap opBg;
	private Bitmap opBgDown;
	private Bitmap opBgUp;
	private Bitmap opBgRight;
	private Bitmap opBgLeft;
	private Bitmap myBgDown;
	private Bitmap myBgUp;
	private Bitmap myBgRight;
	private Bitmap myBgLeft;

	/**
	 * Divider images drawn where the worm passes from one player's cells to the other's; each
	 * boundary uses a matching pair, one half painted in each of the two cells.
	 */
	private Bitmap playerDividerTop;
	private Bitmap playerDividerBottom;
	private Bitmap playerDividerLeft;
	private Bitmap playerDividerRight;

	/**
	 * Caps drawn on both cells of a streak link; the start variants are used when the following
	 * segment's cell is a start cell.
	 */
	private Bitmap pathEndBottom;
	private Bitmap pathEndLeft;
	private Bitmap pathEndRight;
	private Bitmap pathEndTop;
	private Bitmap pathStartBottom;
	private Bitmap pathStartLeft;
	private Bitmap pathStartRight;
	private Bitmap pathStartTop;

	/**
	 * Scratch bounds written by measureText and read right after it by the text-drawing methods.
	 */
	private final Rect textRect = new Rect();
	/**
	 * Fill paint for the rounded badge behind a multiplier label; its color is set on each call.
	 */
	private final Paint tankPaint = new Paint();

	/**
	 * Shared paint for tile bitmaps, with anti-aliasing and bitmap filtering so tiles drawn at
	 * half scale are smoothed; drawBackgroundAndBorder also uses it for the frame.
	 */
	private final Paint paint = new Paint();

	/**
	 * Half-opacity paint (alpha 128 of 255), used to lay the wall image over blocked cells so the
	 * tile beneath still shows through.
	 */
	private final Paint halfTransparentPaint = new Paint();

	/**
	 * Scratch destination rectangle reused by nearly every draw; each use sets all four edges
	 * right before drawing, so no earlier value survives.
	 */
	RectF rect = new RectF();

	/**
	 * Created in init; its typeface is replaced by the app font when one is available, and its
	 * size is set again for each label.
	 */
	private Paint textPaint;

	/**
	 * Set on each makeBoardBitmap call. A cell whose isOpponent flag equals this value is drawn
	 * with the opponent's images and badge color.
	 */
	private boolean isCreator;

	/**
	 * Badge colors for multiplier labels: colorTankOpponent for cells counted as the opponent's,
	 * colorTankMe for the others.
	 */
	@ColorRes(resName = "theme_multiplier_question_green")
	int colorTankMe;

	@ColorRes(resName = "theme_multiplier_question_blue")
	int colorTankOpponent;

	private final Context context;

	/**
	 * Only stores the context; the images are decoded later in init.
	 */
	public BoardBitmapBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Runs after injection: decodes every tile, takes cellSize from the cell background width and
	 * the initial borderSize from that, e.g. a 100 px tile gives a 40 px border, then configures
	 * the shared paints. All later sizing depends on these images having been loaded.
	 */
	@AfterInject
	void init() {
		loadCellBitmaps(context.getResources());
		cellSize = cellBg.getWidth();
		borderSize = (int) (cellSize * BORDER);

		halfTransparentPaint.setAlpha(128);
		halfTransparentPaint.setAntiAlias(true);

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * Size of one cell as drawn in the current bitmap, e.g. 100 px tiles give 100 normally and 50
	 * after the low-memory fallback.
	 */
	public float getCellSize() {
		return cellSize * scaleFactor;
	}

	/**
	 * Distance from the bitmap edge to the top-left corner of cell (0, 0); it is already scaled
	 * because makeBoardBitmap recomputes borderSize with scaleFactor.
	 */
	public int getBoardOffset() {
		return borderSize;
	}

	/**
	 * Renders the whole board and returns the shared bitmap. For a 7 x 9 board of 100 px tiles the
	 * bitmap is 780 x 980 px (7*100 + 2*40 by 9*100 + 2*40); if that cannot be allocated it
	 * retries at 390 x 490 with a 20 px border and every tile at half size. A failed second
	 * allocation throws OutOfMemoryError out of this method.
	 */
	public Bitmap makeBoardBitmap(Board board, boolean isCreator) {
		Typeface font = app.getTypeFace();
		if (font != null) {
			textPaint.setTypeface(font);
		}

		// Reset before any sizing so a previous low-memory fallback does not carry over into this
		// board.
		scaleFactor = 1;
		this.isCreator = isCreator;

		int width = board.getWidth();
		int height = board.getHeight();

		// Recomputed here because the static value may have been set by an earlier board at
		// another scale.
		borderSize = Math.round(cellBg.getWidth() * BORDER * scaleFactor);

		// Get bitmap big enough to contain the whole map
		int bitmapWidth = cellSize * width + borderSize * 2;
		int bitmapHeight = cellSize * height + borderSize * 2;

		// The first attempt only reports failure, so the smaller size can still be tried.
		boolean dieIfOutOfMemory = false;
		boolean success = ensureBoardBitmap(bitmapWidth, bitmapHeight, dieIfOutOfMemory);
		if (!success) {
			// Higher resolution didn't fit into memory -> try same with lower res
			scaleFactor *= 0.5f;
			// Scaled from the full-size totals, which already contain the full-size border, so 780
			// x 980 becomes 390 x 490.
			bitmapWidth = Math.round(bitmapWidth * scaleFactor);
			bitmapHeight = Math.round(bitmapHeight * scaleFactor);
			borderSize = Math.round(cellBg.getWidth() * BORDER * scaleFactor);
			// The second attempt rethrows the error if it also fails, so execution only continues
			// with a usable allocation.
			dieIfOutOfMemory = true;

			ensureBoardBitmap(bitmapWidth, bitmapHeight, dieIfOutOfMemory);
		}

		// Only draw if a usable bitmap is available
		if (boardBitmap != null && !boardBitmap.isRecycled()) {
			Canvas canvas = new Canvas(boardBitmap);

			// The frame is drawn in whole-bitmap coordinates, before the origin moves.
			drawBackgroundAndBorder(canvas);

			// Moves the origin past the frame; from here a cell at (x, y) starts at
			// x*cellSize*scaleFactor, y*cellSize*scaleFactor.
			canvas.translate(borderSize, borderSize);

			// Draws every base tile and reports the head cell; without a head, no worm is drawn.
			Coordinate wormHead = drawBoardMap(canvas, board);

			if (wormHead != null) {
				Worm worm = new Worm(board, wormHead);
				drawWorm(canvas, board, worm);
			}
		}

		return boardBitmap;
	}

	/**
	 * Keeps boardBitmap and reports success when it already has the requested size; otherwise
	 * releases it and allocates a new ARGB_8888 bitmap at 4 bytes per pixel, so 780 x 980 needs
	 * about 3 MB. On OutOfMemoryError it records free memory, requests a GC, logs, and tries once
	 * more; if that also fails it returns false, or rethrows when dieIfOutOfMemory is set.
	 */
	private boolean ensureBoardBitmap(int bitmapWidth, int bitmapHeight, boolean dieIfOutOfMemory) {
		boolean success = true;
		if (boardBitmap == null || (boardBitmap.getWidth() != bitmapWidth || boardBitmap.getHeight() != bitmapHeight)) {
			// Try to free the memory first.
			if (boardBitmap != null && (boardBitmap.getWidth() != bitmapWidth || boardBitmap.getHeight() != bitmapHeight)) {
				// Recycling before allocating means the old and new pixel buffers do not both have
				// to fit in memory.
				boardBitmap.recycle();
				boardBitmap = null;
			}

			try {
				boardBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				// Read before System.gc so the logged figure reflects memory at the moment of
				// failure.
				long freeMemoryBeforeGc = Runtime.getRuntime().freeMemory();
				System.gc();
				analytics.logOutOfMemory(freeMemoryBeforeGc,
						dieIfOutOfMemory ? "Board: Before GC (can die)" : "Board: Before GC", e);

				// Try to create the bitmap again after the GC
				try {
					boardBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e2) {
					analytics.logOutOfMemory(freeMemoryBeforeGc,
							dieIfOutOfMemory ? "Board: After GC (will die)" : "Board: After GC", e);

					// On this path boardBitmap is null, since any old bitmap was released above
					// and both allocations failed.
					success = false;

					if (dieIfOutOfMemory) {
						Log.e("No memory left. Just die and let the app restart.");
						throw e2;
					}
				}
			}
		}
		return success;
	}

	/**
	 * Drops the reference so the next makeBoardBitmap allocates anew, and resets scaleFactor so
	 * getCellSize reports full scale again.
	 */
	public void freeBitmap() {
		// Release bitmaps
		boardBitmap = null;

		// Reset scale factor
		scaleFactor = 1;
	}

	/**
	 * Draws the frame: a white rounded rectangle inset by half the border, then a black outline on
	 * the same shape. With a 780 x 980 bitmap and a 40 px border the rectangle runs from (20, 20)
	 * to (760, 960).
	 */
	private void drawBackgroundAndBorder(Canvas canvas) {
		float offset = borderSize * BORDER_MARGIN;
		RectF rect = new RectF(offset, offset, canvas.getWidth() - offset, canvas.getHeight() - offset);

		// 10 px at full scale for a 100 px cell, 5 px after the fallback.
		float radius = cellSize * BORDER_CORNER_RADIUS * scaleFactor;

		// Fill all with white
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// Stroke with black
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// 3 px wide at full scale for a 100 px cell.
		paint.setStrokeWidth(cellSize * BORDER_STROKE_WIDTH * scaleFactor);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}

	/**
	 * Draws the base tile of every cell, column by column, and returns the coordinate of the cell
	 * whose state is marked as head, or null when none is. If several cells were marked, the last
	 * one in column order is returned.
	 */
	private Coordinate drawBoardMap(final Canvas canvas, Board board) {
		// Board state without worm traces and question dots. Just the bases. Common for all the
		// players
		Coordinate wormHeadPosition = null;

		for (int x = 0; x < board.getWidth(); x++) {
			for (int y = 0; y < board.getHeight(); y++) {
				Cell cell = board.getCell(x, y);

				// Each cell is drawn at the local origin; saving here and restoring to this count
				// afterwards keeps the translations from adding up across cells.
				int savePos = canvas.save();
				canvas.translate(cellSize * x * scaleFactor, cellSize * y * scaleFactor);
				drawCellBackground(canvas, cell);
				// Blocked cells get the wall image laid over their normal tile at half opacity.
				if (cell.getState().isBlocked()) {
					rect.set(0, 0, cellWall.getWidth() * scaleFactor, cellWall.getHeight()
								* scaleFactor);
					canvas.drawBitmap(cellWall, null, rect, halfTransparentPaint);
				}

				if (cell.getState().isHead()) {
					wormHeadPosition = new Coordinate(x, y);
				}
				canvas.restoreToCount(savePos);
			}
		}

		return wormHeadPosition;
	}

	/**
	 * Picks the tile by cell type and draws it from the cell's top-left corner at its own size
	 * times scaleFactor. Walls may add a category overlay, goals stack the goal image on the plain
	 * cell back, and multiplier types use the category background (anyMapBg as fallback) plus an
	 * "xN" label. A type not listed draws nothing.
	 */
	private void drawCellBackground(Canvas canvas, Cell cell) {
		switch (cell.getType()) {
			case WALL:
				rect.set(0, 0, cellWall.getWidth() * scaleFactor, cellWall.getHeight() * scaleFactor);
				canvas.drawBitmap(cellWall, null, rect, paint);
				// Null for ANY or an unlisted category, in which case only the wall image stays.
				Bitmap lockedForeground = getLockedCategoryForeground(cell);
				if (lockedForeground != null) {
					rect.set(0, 0, lockedForeground.getWidth() * scaleFactor, lockedForeground.getHeight() * scaleFactor);
					canvas.drawBitmap(lockedForeground, null, rect, paint);
				}
				break;
			case START:
				rect.set(0, 0, start.getWidth() * scaleFactor, start.getHeight() * scaleFactor);
				canvas.drawBitmap(start, null, rect, paint);
				break;
			case GOAL:
				rect.set(0, 0, cellBg.getWidth() * scaleFactor, cellBg.getHeight() * scaleFactor);
				canvas.drawBitmap(cellBg, null, rect, paint);
				rect.set(0, 0, goal.getWidth() * scaleFactor, goal.getHeight() * scaleFactor);
				canvas.drawBitmap(goal, null, rect, paint);
				break;
			case PLAIN:
				// For ANY the fallback cellBg comes back unchanged, so such cells show the plain
				// cell back.
				Bitmap background = getCategoryBackground(cell, cellBg);
				rect.set(0, 0, background.getWidth() * scaleFactor, background.getHeight() * scaleFactor);
				canvas.drawBitmap(background, null, rect, paint);
				break;
			case FREE_COINZ:
				rect.set(0, 0, coinz.getWidth() * scaleFactor, coinz.getHeight() * scaleFactor);
				canvas.drawBitmap(coinz, null, rect, paint);
				break;
			case FREE_EXTRA_TIME:
				rect.set(0, 0, extraTime.getWidth() * scaleFactor, extraTime.getHeight() * scaleFactor);
				canvas.drawBitmap(extraTime, null, rect, paint);
				break;
			case FREE_FIFTY_FIFTY:
				rect.set(0, 0, fiftyFifty.getWidth() * scaleFactor, fiftyFifty.getHeight() * scaleFactor);
				canvas.drawBitmap(fiftyFifty, null, rect, paint);
				break;
			// Multipliers of 0, 2, 3 and 4 share one path; drawText puts a label such as "x3" in
			// the lower-right corner.
			case TIMES_0:
			case TIMES_2:
			case TIMES_3: 
			case TIMES_4: {
				Bitmap anyBg = getCategoryBackground(cell, anyMapBg);

				// Draw background bitmap
				rect.set(0, 0, anyBg.getWidth() * scaleFactor, anyBg.getHeight() * scaleFactor);
				canvas.drawBitmap(anyBg, null, rect, paint);
				drawText(canvas, cell.getType().getMultiplier());
				break;
			}
		}
	}

	/**
	 * Maps the wall cell's category to its overlay. ANY and every category not listed give null,
	 * and the caller then draws the wall alone.
	 */
	private Bitmap getLockedCategoryForeground(Cell cell) {
		Bitmap lockedForeground;
		switch (cell.getCategory()) {
			case ENTERTAINMENT:
				lockedForeground = entertainmentForced;
				break;
				
			case GEOGRAPHY:
				lockedForeground = geographyForced;
				break;
				
			case HISTORY:
				lockedForeground = historyForced;
				break;
				
			case ARTS_AND_LITERATURE:
				lockedForeground = literatureForced;
				break;
				
			case SCIENCE_AND_NATURE:
				lockedForeground = natureForced;
				break;
				
			case SPORTS_AND_LEISURE:
				lockedForeground = sportsForced;
				break;
				
			case HISTORY_WAR:
				lockedForeground = historyWarForced;
				break;
				
			case HISTORY_DISCOVERY:
				lockedForeground = historyDiscoveryForced;
				break;
				
			case HISTORY_DAILY_LIFE:
				lockedForeground = historyDailyLifeForced;
				break;
			
			case HISTORY_CIVILIZATIONS:
				lockedForeground = historyCivilizationsForced;
				break;
				
			case HISTORY_SCIENCE:
				lockedForeground = historyScienceForced;
				break;
				
			case HISTORY_MAKERS:
				lockedForeground = historyMakersForced;
				break;
				
			default:
				lockedForeground = null;
		}
		
		return lockedForeground;
	}

	/**
	 * Returns the background for the cell's category, or the passed fallback for ANY. A category
	 * not listed logs a debug message and also returns the fallback.
	 */
	private Bitmap getCategoryBackground(Cell cell, Bitmap any) {
		switch (cell.getCategory()) {
			case ENTERTAINMENT:
				any = entertainmentMapBg;
				break;
				
			case GEOGRAPHY:
				any = geographyMapBg;
				break;
				
			case HISTORY:
				any = historyMapBg;
				break;
				
			case ARTS_AND_LITERATURE:
				any = literatureMapBg;
				break;
				
			case SCIENCE_AND_NATURE:
				any = natureMapBg;
				break;
				
			case SPORTS_AND_LEISURE:
				any = sportsMapBg;
				break;
				
			case HISTORY_WAR:
				any = historyWarMapBg;
				break;
				
			case HISTORY_DISCOVERY:
				any = historyDiscoveryMapBg;
				break;
				
			case HISTORY_DAILY_LIFE:
				any = historyDailyLifeMapBg;
				break;
			
			case HISTORY_CIVILIZATIONS:
				any = historyCivilizationsMapBg;
				break;
			
			case HISTORY_SCIENCE:
				any = historyScienceMapBg;
				break;
				
			case HISTORY_MAKERS:
				any = historyMakersMapBg;
				break;
				
			case ANY:
				break;
			
			default:
				Log.d("Invalid cell data");
		}
		
		return any;
	}

	/**
	 * Walks segments from the head along getNext and draws each in its own cell: divider, body,
	 * streak cap, then dot and badge, in that order so later layers sit on top. The three leftover
	 * variables carry the second half of a two-cell image from one segment to the next; each draw
	 * method paints what it received, then returns what the next segment must paint, or null.
	 */
	private void drawWorm(Canvas canvas, Board board, Worm worm) {
		Bitmap leftoverPlayerDivider = null;
		Bitmap leftoverWormBackground = null;
		Bitmap leftoverWormStreak = null;

		for (Worm.WormSegment segment = worm.getHead(); segment != null;) {

			Worm.WormSegment nextSegment = segment.getNext();

			canvas.save();
			Coordinate pos = segment.pos;
			// pos is counted in cells; because the canvas is already offset by the border, this
			// lands on the cell's top-left corner.
			canvas.translate(pos.x * cellSize * scaleFactor, pos.y * cellSize * scaleFactor);

			Cell wormCell = segment.cell;

			// Draw player divider
			leftoverPlayerDivider = drawPlayerDivider(canvas, segment, leftoverPlayerDivider);

			leftoverWormBackground = drawWormBackground(canvas, segment, leftoverWormBackground);

			leftoverWormStreak = drawWormStreak(canvas, segment, leftoverWormStreak);

			drawQuestionDot(canvas, wormCell);
			canvas.restore();
			segment = nextSegment;
		}
	}

	/**
	 * If this segment and the next have different isOpponent flags, draws one divider half chosen
	 * by arrivedFrom and returns the opposite half for the next segment's cell. Example:
	 * arrivedFrom DOWN draws playerDividerTop here and returns playerDividerBottom. With no next
	 * segment or the same owner, only the received leftover is drawn and null is returned.
	 */
	private Bitmap drawPlayerDivider(Canvas canvas, Worm.WormSegment segment, Bitmap leftoverPlayerDivider) {

		if (leftoverPlayerDivider != null) {
			rect.set(0, 0, leftoverPlayerDivider.getWidth() * scaleFactor, leftoverPlayerDivider.getHeight() * scaleFactor);
			canvas.drawBitmap(leftoverPlayerDivider, null, rect, paint);
			leftoverPlayerDivider = null;
		}

		Cell wormCell = segment.cell;
		if (segment.getNext() != null && (wormCell.getState().isOpponent() != segment.getNext().cell.getState().isOpponent())) {
			switch (wormCell.getState().getArrivedFrom()) {
				case DOWN:
					rect.set(0, 0, playerDividerTop.getWidth() * scaleFactor, playerDividerTop.getHeight() * scaleFactor);
					canvas.drawBitmap(playerDividerTop, null, rect, paint);
					leftoverPlayerDivider = playerDividerBottom;
					break;

				case UP:
					rect.set(0, 0, playerDividerBottom.getWidth() * scaleFactor, playerDividerBottom.getHeight() * scaleFactor);
					canvas.drawBitmap(playerDividerBottom, null, rect, paint);
					leftoverPlayerDivider = playerDividerTop;
					break;

				case LEFT:
					rect.set(0, 0, playerDividerRight.getWidth() * scaleFactor, playerDividerRight.getHeight() * scaleFactor);
					canvas.drawBitmap(playerDividerRight, null, rect, paint);
					leftoverPlayerDivider = playerDividerLeft;
					break;

				case RIGHT:
					rect.set(0, 0, playerDividerLeft.getWidth() * scaleFactor, playerDividerLeft.getHeight() * scaleFactor);
					canvas.drawBitmap(playerDividerLeft, null, rect, paint);
					leftoverPlayerDivider = playerDividerRight;
					break;
			}
		}

		return leftoverPlayerDivider;
	}

	/**
	 * Draws the body tile for this cell's owner; when the next segment has the same owner, adds
	 * the connector chosen by arrivedFrom and returns the matching connector for the next cell.
	 * For arrivedFrom LEFT this cell gets the *BgRight image and *BgLeft is returned. Horizontal
	 * connectors are painted before the leftover from the previous segment, vertical ones after
	 * it.
	 */
	private Bitmap drawWormBackground(Canvas canvas, Worm.WormSegment segment, Bitmap leftoverWormBackground) {
		// Draw worm
		Cell wormCell = segment.cell;
		// True when the cell's isOpponent flag equals isCreator; it selects the op* images instead
		// of the my* ones.
		final boolean isOpponent = wormCell.getState().isOpponent() == isCreator; // Is opponent's tank
		Bitmap connectWormBackground = null;
		Bitmap nextLeftoverWormBackground = null;
		boolean isHorizontal = false;
		boolean hackMissingPixel = false;

		// Draw base tank image
		rect.set(0, 0, opBg.getWidth() * scaleFactor, opBg.getHeight() * scaleFactor);
		// The body tile covers the cell first so every connector is drawn on top of it.
		canvas.drawBitmap(isOpponent ? opBg : myBg, null, rect, paint);

		if (segment.getNext() != null && (wormCell.getState().isOpponent() == segment.getNext().cell.getState().isOpponent())) {
			switch (wormCell.getState().getArrivedFrom()) {
				case DOWN:
					// Vertical links set hackMissingPixel, which makes the connector below one
					// pixel taller at the top.
					hackMissingPixel = true;
					connectWormBackground = isOpponent ? opBgUp : myBgUp;
					nextLeftoverWormBackground = isOpponent ? opBgDown : myBgDown;
					break;

				case UP:
					hackMissingPixel = true;
					connectWormBackground = isOpponent ? opBgDown : myBgDown;
					nextLeftoverWormBackground = isOpponent ? opBgUp : myBgUp;
					break;

				case LEFT:
					connectWormBackground = isOpponent ? opBgRight : myBgRight;
					nextLeftoverWormBackground = isOpponent ? opBgLeft : myBgLeft;
					isHorizontal = true;
					break;

				case RIGHT:
					connectWormBackground = isOpponent ? opBgLeft : myBgLeft;
					nextLeftoverWormBackground = isOpponent ? opBgRight : myBgRight;
					isHorizontal = true;
					break;
			}
		}

		// If last drawn cell was horizontally neighbouring this, draw it first behind this cell
		// background
		if (isHorizontal && connectWormBackground != null) {
			rect.set(0, 0, connectWormBackground.getWidth() * scaleFactor, connectWormBackground.getHeight()
					* scaleFactor);
			canvas.drawBitmap(connectWormBackground, null, rect, paint);
		}

		// Draw leftover images from previous cell that we put here to this cell because previous
		// cell arrivedFrom wasn't yet set to use this bitmap
		if (leftoverWormBackground != null) {
			rect.set(0, 0, leftoverWormBackground.getWidth() * scaleFactor, leftoverWormBackground.getHeight()
					* scaleFactor);
			canvas.drawBitmap(leftoverWormBackground, null, rect, paint);

		}

		// If the cell is arrived from where the previous/next is, draw the connection extension
		if (!isHorizontal && connectWormBackground != null) {
			// Top moves to -1 while the bottom grows by 1, so at full scale a 100 px connector
			// spans -1 to 101.
			float topOffset = hackMissingPixel ? -1f : 0f;
			rect.set(0, topOffset, connectWormBackground.getWidth() * scaleFactor, connectWormBackground.getHeight()
					* scaleFactor - topOffset);
			canvas.drawBitmap(connectWormBackground, null, rect, paint);
		}

		return nextLeftoverWormBackground;
	}

	/**
	 * Draws a cap received from the previous segment, then, when this cell's state is a streak and
	 * a next segment exists, draws an end cap chosen by arrivedFrom and returns the piece for the
	 * next segment's cell. That piece is a start cap when the next cell is a start cell, otherwise
	 * an end cap; otherwise null is returned.
	 */
	private Bitmap drawWormStreak(Canvas canvas, Worm.WormSegment segment, Bitmap leftoverWormStreak) {
		// Draw worm streak

		Cell wormCell = segment.cell;

		if (leftoverWormStreak != null) {
			rect.set(0, 0, leftoverWormStreak.getWidth() * scaleFactor, leftoverWormStreak.getHeight() * scaleFactor);
			canvas.drawBitmap(leftoverWormStreak, null, rect, paint);
			leftoverWormStreak = null;
		}

		if (segment.getNext() != null && wormCell.getState().isStreak()) {
			// The next segment's cell, which receives the piece this method returns.
			final Cell lastCell = segment.getNext().cell;

			switch (wormCell.getState().getArrivedFrom()) {
				case DOWN:
					rect.set(0, 0, pathEndTop.getWidth() * scaleFactor, pathEndTop.getHeight() * scaleFactor);
					canvas.drawBitmap(pathEndTop, null, rect, paint);

					if (lastCell.isStart()) {
						leftoverWormStreak = pathStartBottom;
					} else {
						leftoverWormStreak = pathEndBottom;
					}

					break;

				case UP:
					rect.set(0, 0, pathEndBottom.getWidth() * scaleFactor, pathEndBottom.getHeight() * scaleFactor);
					canvas.drawBitmap(pathEndBottom, null, rect, paint);

					if (lastCell.isStart()) {
						leftoverWormStreak = pathStartTop;
					} else {
						leftoverWormStreak = pathEndTop;
					}
					break;

				case LEFT:
					rect.set(0, 0, pathEndRight.getWidth() * scaleFactor, pathEndRight.getHeight() * scaleFactor);
					canvas.drawBitmap(pathEndRight, null, rect, paint);

					if (lastCell.isStart()) {
						leftoverWormStreak = pathStartLeft;
					} else {
						leftoverWormStreak = pathEndLeft;
					}

					break;

				case RIGHT:
					rect.set(0, 0, pathEndLeft.getWidth() * scaleFactor, pathEndLeft.getHeight() * scaleFactor);
					canvas.drawBitmap(pathEndLeft, null, rect, paint);

					if (lastCell.isStart()) {
						leftoverWormStreak = pathStartRight;
					} else {
						leftoverWormStreak = pathEndRight;
					}

					break;
			}
		}

		return leftoverWormStreak;
	}

	/**
	 * Draws a big dot with an "xN" label when the movement multiplier is not 1. Otherwise it draws
	 * a small dot, with dotBg beneath it when the tile type multiplies by more than 1 but the
	 * categories did not match. Then, if the cell state carries a multiplier other than 1, it adds
	 * a colored badge.
	 */
	private void drawQuestionDot(Canvas canvas, Cell wormCell) {
		// Draw question dot
		int multiplier = getMovementMultiplier(wormCell);
		if (multiplier != 1) {
			// Draw big colored dot

			Bitmap bigDot = getBigDot(wormCell);

			rect.set(0, 0, bigDot.getWidth() * scaleFactor, bigDot.getHeight() * scaleFactor);
			canvas.drawBitmap(bigDot, null, rect, paint);
			drawTextInDot(canvas, multiplier);
		} else {
			// Draw small colored dot

			// draw overlay depending on multiplier
			if (wormCell.getType().getMultiplier() > 1) {
				rect.set(0, 0, dotBg.getWidth() * scaleFactor, dotBg.getHeight() * scaleFactor);
				canvas.drawBitmap(dotBg, null, rect, paint);
			}

			Bitmap smallDot = getSmallDot(wormCell);

			rect.set(0, 0, smallDot.getWidth() * scaleFactor, smallDot.getHeight() * scaleFactor);
			canvas.drawBitmap(smallDot, null, rect, paint);
		}
		// Draw tank question if the tank is powered up
		int tileMultiplier = wormCell.getState().getMultiplier();
		if (tileMultiplier != 1) {
			// Same ownership rule as in drawWormBackground: equality with isCreator marks the
			// opponent's cell.
			if (wormCell.getState().isOpponent() == isCreator) {
				drawMultiplierQuestion(canvas, tileMultiplier, colorTankOpponent);
			} else {
				drawMultiplierQuestion(canvas, tileMultiplier, colorTankMe);
			}
		}
	}

	/**
	 * The tile type's multiplier counts only when the category stored in the cell state equals the
	 * cell's own category, or the cell's category is ANY; otherwise the result is 1. Example: a
	 * TIMES_3 HISTORY cell whose state holds HISTORY gives 3, while one holding GEOGRAPHY gives 1.
	 */
	private int getMovementMultiplier(Cell cell) {
		if (cell.getCategory() == cell.getState().getCategory() || cell.getCategory() == Category.ANY) {
			return cell.getType().getMultiplier();
		}
		return 1;
	}

	/**
	 * Draws an "xN" label on a rounded badge in the lower-right corner. For a 100 px cell: right
	 * margin 10, bottom margin 9, padding 5, so the badge ends at (90, 91) and reaches left and up
	 * by the text size plus 10, with the text baseline at 86. The corner radius is 10% of the
	 * badge width.
	 */
	private void drawMultiplierQuestion(Canvas canvas, int multiplier, int color) {
		int ts = Math.round(cellSize * scaleFactor);

		// Configure text size
		textPaint.setTextSize((int) (cellSize * scaleFactor * 0.2f));

		// Draw the text
		String textToDraw = "x" + multiplier;
		measureText(textToDraw, textRect);

		// Configure tank paint
		tankPaint.setColor(color);
		tankPaint.setAntiAlias(true);

		// Get coordinates for drawing rectangle
		int margin = (int) (ts * 0.09f);
		int marginRt = (int) (ts * 0.1f);
		int tankPadding = (int) (ts * 0.05f);
		int x = ts - marginRt;
		int left = x - tankPadding * 2 - textRect.width();
		int y = ts - margin;
		int top = y - tankPadding * 2 - textRect.height();

		// Draw rectangle
		rect.set(left, top, x, y);
		canvas.drawRoundRect(rect, rect.width() * 0.1f, rect.width() * 0.1f, tankPaint);

		// Draw text
		canvas.drawText(textToDraw, left + tankPadding, y - tankPadding, textPaint);
	}

	/**
	 * Right-aligns an "xN" label inside the cell with a 13% margin: at 100 px the text ends 13 px
	 * from the right edge and its baseline is 87 px down. A multiplier of 1 draws nothing.
	 */
	private void drawText(Canvas canvas, int multiplier) {
		if (multiplier != 1) {

			int ts = Math.round(cellSize * scaleFactor);

			// Configure text size
			textPaint.setTextSize((int) (cellSize * scaleFactor * 0.25f));

			// Draw the text
			String textToDraw = "x" + multiplier;
			measureText(textToDraw, textRect);
			int textWidth = textRect.width();
			int margin = (int) (ts * 0.13f);
			canvas.drawText(textToDraw, ts - margin - textWidth, ts - margin, textPaint);
		}
	}

	/**
	 * Centres the label on the cell using the measured bounds; the baseline sits half the text
	 * height below the middle, so text 18 px tall in a 100 px cell gets its baseline at 59.
	 */
	private void drawTextInDot(Canvas canvas, int multiplier) {
		int ts = Math.round(cellSize * scaleFactor);

		// Configure text size
		textPaint.setTextSize((int) (cellSize * scaleFactor * 0.25f));

		// Draw the text
		String textToDraw = "x" + multiplier;
		measureText(textToDraw, textRect);
		int textWidth = textRect.width();
		int textHeight = textRect.height();
		canvas.drawText(textToDraw, ts * .5f - textWidth * .5f, ts * .5f + textHeight * .5f, textPaint);
	}

	/**
	 * Measures into the shared textRect and keeps cutting the text size by 10% until the bounds
	 * are no taller than half a cell, e.g. 50 px for a 100 px cell. Callers read textRect
	 * afterwards, and the reduced size remains on textPaint for the drawText call that follows.
	 */
	private void measureText(String text, Rect rect) {
		int ts = Math.round(cellSize * scaleFactor);

		// Shrink the text size until the text fits into half a cell
		while (true) {
			textPaint.getTextBounds(text, 0, text.length(), textRect);
			if (textRect.height() > .5 * ts) {
				textPaint.setTextSize(textPaint.getTextSize() * 0.9f);
			} else {
				break;
			}
		}
	}

	/**
	 * Maps the category stored in the cell state, not the cell's own category, to a big dot; a
	 * category not listed returns null.
	 */
	private Bitmap getBigDot(Cell wormCell) {
		Bitmap bigDot = null;
		switch (wormCell.getState().getCategory()) {
			case ENTERTAINMENT:
				bigDot = entertainmentBigDot;
				break;

			case GEOGRAPHY:
				bigDot = geographyBigDot;
				break;

			case HISTORY:
				bigDot = historyBigDot;
				break;

			case ARTS_AND_LITERATURE:
				bigDot = literatureBigDot;
				break;

			case SCIENCE_AND_NATURE:
				bigDot = natureBigDot;
				break;

			case SPORTS_AND_LEISURE:
				bigDot = sportsBigDot;
				break;

			case HISTORY_WAR:
				bigDot = historyWarBigDot;
				break;

			case HISTORY_DISCOVERY:
				bigDot = historyDiscoveryBigDot;
				break;

			case HISTORY_DAILY_LIFE:
				bigDot = historyDailyLifeBigDot;
				break;

			case HISTORY_CIVILIZATIONS:
				bigDot = historyCivilizationsBigDot;
				break;

			case HISTORY_SCIENCE:
				bigDot = historyScienceBigDot;
				break;

			case HISTORY_MAKERS:
				bigDot = historyMakersBigDot;
				break;

			case ANY:
				bigDot = anyBigDot;
				break;
		}
		

		return bigDot;
	}

	/**
	 * Maps the category stored in the cell state to a small dot; a category not listed returns
	 * null.
	 */
	private Bitmap getSmallDot(Cell wormCell) {
		Bitmap smallDot = null;

		switch (wormCell.getState().getCategory()) {
			case ENTERTAINMENT:
				smallDot = entertainmentSmallDot;
				break;
			case GEOGRAPHY:
				smallDot = geographySmallDot;
				break;
			case HISTORY:
				smallDot = historySmallDot;
				break;
			case ARTS_AND_LITERATURE:
				smallDot = literatureSmallDot;
				break;
			case SCIENCE_AND_NATURE:
				smallDot = natureSmallDot;
				break;
			case SPORTS_AND_LEISURE:
				smallDot = sportsSmallDot;
				break;
			case HISTORY_WAR:
				smallDot = historyWarSmallDot;
				break;
			case HISTORY_DISCOVERY:
				smallDot = historyDiscoverySmallDot;
				break;
			case HISTORY_DAILY_LIFE:
				smallDot = historyDailyLifeSmallDot;
				break;
			case HISTORY_CIVILIZATIONS:
				smallDot = historyCivilizationsSmallDot;
				break;
			case HISTORY_SCIENCE:
				smallDot = historyScienceSmallDot;
				break;
			case ANY:
				smallDot = anySmallDot;
				break;
			case HISTORY_MAKERS:
				smallDot = historyMakersSmallDot;
				break;
			default:
				break;
		}
		
		return smallDot;
	}

	/**
	 * Decodes every tile image from resources in one synchronous pass. Their pixel sizes fix
	 * cellSize and the drawn size of each layer, since every draw scales the image's own width and
	 * height by scaleFactor.
	 */
	private void loadCellBitmaps(Resources resources) {
		cellBg = BitmapFactory.decodeResource(resources, R.drawable.cell_back);
		cellWall = BitmapFactory.decodeResource(resources, R.drawable.cell_wall);
		start = BitmapFactory.decodeResource(resources, R.drawable.start);
		goal = BitmapFactory.decodeResource(resources, R.drawable.goal);
		fiftyFifty = BitmapFactory.decodeResource(resources, R.drawable.dot_50_50);
		coinz = BitmapFactory.decodeResource(resources, R.drawable.dot_coinz);
		extraTime = BitmapFactory.decodeResource(resources, R.drawable.dot_time_tile);

		entertainmentMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_entertainment_map);
		geographyMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_geography_map);
		historyMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_history_map);
		literatureMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_lit_map);
		natureMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_nature_map);
		sportsMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_sports_map);
		anyMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_tan_map);
		historyWarMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_war_map);
		historyDiscoveryMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_discovery_map);
		historyDailyLifeMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_dailylife_map);
		historyCivilizationsMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_civilizations_map);
		historyScienceMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_science_map);
		historyMakersMapBg = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_makers_map);

		entertainmentForced = BitmapFactory.decodeResource(resources, R.drawable.dot_entertainment_forced);
		geographyForced = BitmapFactory.decodeResource(resources, R.drawable.dot_geography_forced);
		historyForced = BitmapFactory.decodeResource(resources, R.drawable.dot_history_forced);
		literatureForced = BitmapFactory.decodeResource(resources, R.drawable.dot_lit_forced);
		natureForced = BitmapFactory.decodeResource(resources, R.drawable.dot_nature_forced);
		sportsForced = BitmapFactory.decodeResource(resources, R.drawable.dot_sports_forced);
		historyWarForced = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_war_forced);
		historyDiscoveryForced = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_discovery_forced);
		historyDailyLifeForced = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_dailylife_forced);
		historyCivilizationsForced = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_civilizations_forced);
		historyScienceForced = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_science_forced);
		historyMakersForced = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_makers_forced);
		
		entertainmentSmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_entertainment_small);
		geographySmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_geography_small);
		historySmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_history_small);
		literatureSmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_lit_small);
		natureSmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_nature_small);
		sportsSmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_sports_small);
		anySmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_tan_small);
		historyWarSmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_war_small);
		historyDiscoverySmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_discovery_small);
		historyDailyLifeSmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_dailylife_small);
		historyCivilizationsSmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_civilizations_small);
		historyScienceSmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_science_small);
		historyMakersSmallDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_makers_small);

		entertainmentBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_entertainment_big);
		geographyBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_geography_big);
		historyBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_history_big);
		literatureBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_lit_big);
		natureBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_nature_big);
		sportsBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_sports_big);
		anyBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_tan_big);
		dotBg = BitmapFactory.decodeResource(resources, R.drawable.dot_bg_big);
		historyWarBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_war_big);
		historyDiscoveryBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_discovery_big);
		historyDailyLifeBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_dailylife_big);
		historyCivilizationsBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_civilizations_big);
		historyScienceBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_science_big);
		historyMakersBigDot = BitmapFactory.decodeResource(resources, R.drawable.dot_hist_makers_big);

		myBg = BitmapFactory.decodeResource(resources, R.drawable.green_bg);
		opBg = BitmapFactory.decodeResource(resources, R.drawable.blue_bg);
		opBgDown = BitmapFactory.decodeResource(resources, R.drawable.blue_streak_vertical_bottom);
		opBgUp = BitmapFactory.decodeResource(resources, R.drawable.blue_streak_vertical_top);
		opBgRight = BitmapFactory.decodeResource(resources, R.drawable.blue_streak_horizontal_right);
		opBgLeft = BitmapFactory.decodeResource(resources, R.drawable.blue_streak_horizontal_left);
		myBgDown = BitmapFactory.decodeResource(resources, R.drawable.green_streak_vertical_bottom);
		myBgUp = BitmapFactory.decodeResource(resources, R.drawable.green_streak_vertical_top);
		myBgRight = BitmapFactory.decodeResource(resources, R.drawable.green_streak_horizontal_right);
		myBgLeft = BitmapFactory.decodeResource(resources, R.drawable.green_streak_horizontal_left);

		playerDividerTop = BitmapFactory.decodeResource(resources, R.drawable.new_player_horizontal_top);
		playerDividerBottom = BitmapFactory.decodeResource(resources, R.drawable.new_player_horizontal_bottom);
		playerDividerLeft = BitmapFactory.decodeResource(resources, R.drawable.new_player_vertical_left);
		playerDividerRight = BitmapFactory.decodeResource(resources, R.drawable.new_player_vertical_right);

		pathEndBottom = BitmapFactory.decodeResource(resources, R.drawable.blue_end_bottom);
		pathEndLeft = BitmapFactory.decodeResource(resources, R.drawable.blue_end_left);
		pathEndRight = BitmapFactory.decodeResource(resources, R.drawable.blue_end_right);
		pathEndTop = BitmapFactory.decodeResource(resources, R.drawable.blue_end_top);
		pathStartBottom = BitmapFactory.decodeResource(resources, R.drawable.blue_start_bottom);
		pathStartLeft = BitmapFactory.decodeResource(resources, R.drawable.blue_start_left);
		pathStartRight = BitmapFactory.decodeResource(resources, R.drawable.blue_start_right);
		pathStartTop = BitmapFactory.decodeResource(resources, R.drawable.blue_start_top);
	}
}
