/*
 * Renders a game board bitmap with pan and zoom, draws move arrows and a drag-and-drop hint icon
 * over it, and turns touches into pan, pinch-zoom and double-tap zoom. setBoard builds the bitmap
 * through the builder bean. calculateBounds turns the zoom and pan, each held in a Dynamics
 * object, into a pair of matrices between bitmap pixels and view pixels. Drawing, hit testing and
 * invalidation all share those matrices. onTouchEvent drives a state machine (rest, tap, double
 * tap, drag, pinch) that moves the Dynamics values, and onDraw keeps advancing them until they
 * settle. A DropTarget kept as the view tag lets question tiles be hinted over and dropped on the
 * nearest possible move cell.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.evdevio.fenlevex.protocol.board.Board;
import com.evdevio.fenlevex.protocol.board.Category;
import com.evdevio.fenlevex.protocol.board.Cell;
import com.evdevio.fenlevex.protocol.board.CellType;
import com.fenlevex.android.domain.model.board.BoardUtils;
import com.fenlevex.android.domain.model.board.Coordinate;
import com.fenlevex.android.domain.model.game.Direction;
import com.fenlevex.android.domain.model.question.QuestionCategory;
import com.fenlevex.android.domain.model.question.QuestionTile;
import com.fenlevex.common.android.R;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.UiThread;

@EView
public class BoardView extends View
{
	/**
	 * Pairs a bitmap with the board cell it is drawn on; coord is mutable so the hint can follow
	 * the finger without creating a new object.
	 */
	static class BoardIcon {
		public BoardIcon(Bitmap iconBitmap, Coordinate coord2) {
			bitmap = iconBitmap;
			coord = coord2; 
		}

		Bitmap bitmap;
		Coordinate coord;
	}
	/**
	 * Host callbacks: a question dropped on a cell, the start and end of a gesture that reached
	 * four move events, and the start and end of every touch sequence.
	 */
	public interface BoardViewListener {
		void onQuestionDropped(Board board, QuestionTile question, Coordinate coord);
		void onNonDoubleTapStart();
		void onNonDoubleTapEnd();
		void onInteractionStart();
		void onInteractionEnd();
	}

	private static final float ZOOM_MIN = 1;
	public static final float ZOOM_MAX = 2.6f;
	/**
	 * A hint cell must lie within this many cell sizes of the touch, measured in bitmap pixels;
	 * with a 40 px cell the limit is 100 px.
	 */
	private static final float HINT_SENSITIVITY_DISTANCE = 2.5f;
	/**
	 * Gesture states kept in touchState; endTouch resets to REST after every sequence.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_TAP = 1;
	private static final int TOUCH_STATE_DOUBLE_TAP = 2; 
	private static final int TOUCH_STATE_DRAG = 3;
	private static final int TOUCH_STATE_PINCH = 4;
	/**
	 * Integer division gives 16 ms, the delay between arrow animation frames.
	 */
	private static final int _60_FPS_IN_MS = 1000/60;

	/**
	 * When true, drawArrowIcon draws no arrows.
	 */
	private boolean finished = false;

	/**
	 * Arrows are drawn and the arrow loop continues only while this is true.
	 */
	private boolean isUsersTurn = true;

	/**
	 * Bean instance responsible for creating board bitmap.
	 */
	@Bean
	BoardBitmapBuilder boardBitmapBuilder;

	/**
	 * BoardView listener.
	 */
	private BoardViewListener listener;

	/**
	 * Currently processed board.
	 */
	private Board board;

	/**
	 * Position dynamics for pan and zoom.
	 */
	private final Dynamics zoomLevel = new Dynamics(0.7f, 0.75f, 0.8f);    
	/**
	 * Pan values are fractions of the bitmap size at the view centre, with 0.5 the middle; zoom is
	 * a multiplier where 1 fits the whole board.
	 */
	private final Dynamics panX = new Dynamics(0.7f, 0.75f, 0.95f);    
	private final Dynamics panY = new Dynamics(0.7f, 0.75f, 0.95f);

	/**
	 * Display variables.
	 */
	private final Paint arrowPaint = new Paint();
	private final Paint boardPaint = new Paint();
	private final RectF targetRect = new RectF();
	private final RectF sourceRect = new RectF();
	/**
	 * Maps bitmap pixels to view pixels; pixelsToBoardMatrix maps back. calculateBounds rebuilds
	 * both together so they stay inverse to each other.
	 */
	private final Matrix boardToPixelsMatrix = new Matrix();
	private final Matrix pixelsToBoardMatrix = new Matrix();
	private Bitmap boardBitmap;
	/**
	 * Border in bitmap pixels around the cell grid; column x starts at boardOffset + x * cellSize.
	 */
	private int boardOffset;
	private float cellSize;
	/**
	 * Bitmap aspect divided by view aspect; getZoomX and getZoomY use it to split zoom per axis.
	 */
	private float ratio;

	/**
	 * Store location when arrow was touched, and starting zoom, pan and touch distance when double tap and zoom was performed.
	 */
	private float touchStartX;
	/**
	 * Reference point of the current gesture in view pixels. It is shifted when a pinch starts and
	 * ends so panning follows the finger midpoint. It also survives the touch so that the next
	 * down can test for a double tap.
	 */
	private float touchStartY;
	private float startZoomLevel;
	private float startTouchDistance;
	private float startXPan;
	private float startYPan;

	/**
	 * Touch processing variables.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * One of the TOUCH_STATE_ constants; decides which handler runs on move and on release.
	 */
	private int touchState;
	private boolean arrowAnimationEnabled;

	/**
	 * Information about board icon currently drawn under user's finger.
	 */
	private BoardIcon hintIcon;

	/**
	 * Reused in animateArrow so the 16 ms loop allocates no rectangles.
	 */
	RectF invalidationRect = new RectF();
	RectF tempRect = new RectF();
	/**
	 * Subtracted from drop y positions in getClosestDropCoord before mapping them into the board.
	 */
	private final int menuHeight;
	private final int touchSlop;
	private final int doubleTapSlop;
	/**
	 * Counts move events in the current gesture; the fourth one fires onNonDoubleTapStart once.
	 */
	private int moveCounter = 0;
	private boolean nonDoubleTapStarted = false;
	/**
	 * Set when a tap ends; cleared by doubleTapChecker after the double-tap timeout or when a move
	 * becomes a drag.
	 */
	private boolean nextClickIsDoubleTap;
	private final Bitmap arrowUp;
	private final Bitmap arrowDown;
	private final Bitmap arrowLeft;
	private final Bitmap arrowRight;
	private final Bitmap arrowNowhere;

	/**
	 * Constructor.
	 */
	public BoardView(final Context androidContext, final AttributeSet attributes) {
		// Arrow bitmaps are decoded once here and used for every frame.
		super(androidContext, attributes);
		menuHeight = androidContext.getResources().getDimensionPixelOffset(R.dimen.menu_container_height);
		touchSlop = ViewConfiguration.get(androidContext).getScaledTouchSlop();
		doubleTapSlop = ViewConfiguration.get(androidContext).getScaledDoubleTapSlop();
		
		arrowUp = BitmapFactory.decodeResource(androidContext.getResources(), R.drawable.map_arrow_up);
		arrowDown = BitmapFactory.decodeResource(androidContext.getResources(), R.drawable.map_arrow_down);
		arrowLeft = BitmapFactory.decodeResource(androidContext.getResources(), R.drawable.map_arrow_left);
		arrowRight = BitmapFactory.decodeResource(androidContext.getResources(), R.drawable.map_arrow_right);
		arrowNowhere = BitmapFactory.decodeResource(androidContext.getResources(), R.drawable.map_arrow_no_arrow);
		
		arrowPaint.setFilterBitmap(true);
		boardPaint.setAntiAlias(true);
		boardPaint.setFilterBitmap(true);

		// The DropTarget lives in the view tag, so any other setTag call on this view would
		// replace it.
		initDropTarget();

		// Start centred with the whole board visible.
		panX.setPosition(0.5f, AnimationUtils.currentAnimationTimeMillis());
		panY.setPosition(0.5f, AnimationUtils.currentAnimationTimeMillis());
		zoomLevel.setPosition(1.0f, AnimationUtils.currentAnimationTimeMillis());
		// Zoom gets its range here; pan gets its range per gesture from limitPan and the snap
		// methods.
		zoomLevel.setMinMaxPositions(ZOOM_MIN, ZOOM_MAX);
		zoomLevel.setRubberband(0.1f, 0.4f);
	}

	/**
	 * Animate positions and zoom level until all is at rest. Called during pinch/pan.
	 */
	private void animatePinchPanBoard() {
		// Advances all three values to the current time. While any of them still moves, the
		// matrices are rebuilt and invalidate schedules onDraw, which calls this again. That forms
		// a frame loop that stops once all are at rest.
		panX.update(AnimationUtils.currentAnimationTimeMillis());
		panY.update(AnimationUtils.currentAnimationTimeMillis());
		zoomLevel.update(AnimationUtils.currentAnimationTimeMillis());

		if (!panX.isAtRest() || !panY.isAtRest() || !zoomLevel.isAtRest()) {
			calculateBounds(zoomLevel.getPosition(), panX.getPosition(), panY.getPosition());
			invalidate();
		}
	}

	/**
	 * Returns height of single cell.
	 * 
	 * @return Returns height of single cell 
	 */
	public int getApproximateCellHeight() {
		// Integer division by the row count; an 800 px tall view over 10 rows gives 80. A board
		// must have been set.
		return getHeight() / board.getHeight();
	}

	/**
	 * Returns height of board.
	 * 
	 * @return Returns height of board.
	 */
	public int getBoardSizeHeight() {
		return board.getHeight();
	}

	/**
	 * Returns width of board.
	 * 
	 * @return Returns width of board.
	 */
	public int getBoardSizeWidth() {
		return board.getWidth();
	}

	/**
	 * Returns width of signe Cell.
	 * 
	 * @return Returns width of signe Cell.
	 */
	public int getApproximateCellWidth() {
		// Integer division by the column count, as in getApproximateCellHeight.
		return getWidth() / board.getWidth();
	}
	/**
	 * Animates board zoom during double tap.
	 */
	void animateDoubleTapBoardZoom() {
		// Same frame loop as animatePinchPanBoard, but only zoom is advanced.
		zoomLevel.update(AnimationUtils.currentAnimationTimeMillis());

		if (!zoomLevel.isAtRest()) {
			calculateBounds(zoomLevel.getPosition(), panX.getPosition(), panY.getPosition());
			invalidate();
		}
	}
	/**
	 * Animates arrows if board view is visible for user's move.<br>
	 * Method is suppose to be invoked in main (UI) thread.<br>
	 * It schedules itself for UI thread to rehandle itself. 
	 */
	@UiThread(delay=_60_FPS_IN_MS)
	public void animateArrow() {
		// time counts in units of 1.5 s, so alpha runs 0 to 1 and back once every 1.5 s. A quarter
		// period in, sin is 1, alpha is 1 and paint alpha is 255.
		if (arrowAnimationEnabled) {
			final float time = AnimationUtils.currentAnimationTimeMillis() / 1500f;
			final float alpha = (float) (0.5f * (1 + Math.sin(6.28f * time)));

			arrowPaint.setAlpha((int) (255 * alpha));

			// Only the union of the arrow cells is redrawn, not the whole view.
			invalidationRect.setEmpty();
			final List<Coordinate> possibleMoveCoordinates = BoardUtils.getPossibleMoveCoordinates(board);

			for (final Coordinate coord: possibleMoveCoordinates) {
				getBoardRect(coord, tempRect);
				// Offset and mapping repeat the transform onDraw uses, so the dirty rectangle
				// matches where the arrows are painted.
				tempRect.offset(boardOffset, boardOffset);
				boardToPixelsMatrix.mapRect(tempRect);
				invalidationRect.union(tempRect);
			}

			invalidate((int) invalidationRect.left, (int) invalidationRect.top, (int) invalidationRect.right, (int) invalidationRect.bottom);
			// Re-invoking goes through the @UiThread wrapper, posting the next frame 16 ms later.
			// The loop ends when arrows are disabled, it is not the user's turn, or the view is
			// not visible.
			if (isUsersTurn && this.getVisibility() == View.VISIBLE) {
				animateArrow();
			}
		}
	}

	public void setListener(final BoardViewListener theListener) {
		listener = theListener;
	}
	/**
	 * Sets board currently processed by this board view.
	 * 
	 * @param theBoard Board to be processed by this board view
	 * @param isCreator whether the current user is the game creator
	 */
	public void setBoard(final Board theBoard, boolean isCreator) {
		// Order matters. cellSize and boardOffset are read from the builder only after it has made
		// the bitmap, and ratio must be computed before calculateBounds uses it through getZoomX
		// and getZoomY.
		board = theBoard;

		boardBitmap = boardBitmapBuilder.makeBoardBitmap(board, isCreator);
		cellSize = boardBitmapBuilder.getCellSize();
		boardOffset = boardBitmapBuilder.getBoardOffset();

		calculateRatio();
		calculateBounds(zoomLevel.getPosition(), panX.getPosition(), panY.getPosition());
		invalidate();
	}

	public void freeBoardFromMemory() {
		// Afterwards boardBitmap is null, so onDraw draws nothing and calculateBounds leaves the
		// matrices alone until setBoard runs again.
		if (boardBitmap != null && !boardBitmap.isRecycled()) {
			boardBitmap.recycle();
		}
		boardBitmap = null;
		boardBitmapBuilder.freeBitmap();

	}

	/**	
	 * Returns true if game has already started.
	 * 
	 * @return True if game has already started.
	 */
	public boolean isStarted() {
		// Before the first move no worm head is on the board, so this returns false.
		return getWormHeadCoordinate() != null;
	}

	/**
	 * Returns coordinate of worm head.
	 * 
	 * @return Returns coordinate of worm head.
	 */
	public Coordinate getWormHeadCoordinate() {
		return BoardUtils.getWormHead(board);
	}
	/**
	 * Returns coordinate of firs goal location.
	 * 
	 * @return Returns coordinate of firs goal location.
	 */
	public Coordinate getGoalCoordinate() {
		return BoardUtils.getFirstGoalCoordinate(board);
	}
	/**
	 * Returns coordinate of start location.
	 * 
	 * @return Returns coordinate of start location.
	 */
	public Coordinate getStartCoordinate() {
		return BoardUtils.getFirstStartCoordinate(board);
	}
	/**
	 * Performs animation of board and returns position to which user's finger must be moved to follow worm head.
	 * 
	 * @return Returns position to which user's finger must be moved to follow worm head.
	 */
	public Point animateToWormHead() {
		// With no worm head yet, the view animates to the start cell instead.
		float targetZoom = ZOOM_MAX;

		Coordinate wormHead = BoardUtils.getWormHead(board);
		if (wormHead == null) {
			wormHead = BoardUtils.getFirstStartCoordinate(board);
		}

		return animateToCoordinate(targetZoom, wormHead);
	}
	/**
	 * Performs animation of board and returns position to which user's finger must be moved to follow goal location.
	 * 
	 * @return Returns position to which user's finger must be moved to follow goal location.
	 */
	public Point animateToGoal() {
		float targetZoom = ZOOM_MAX;

		Coordinate goal = BoardUtils.getFirstGoalCoordinate(board);
		return animateToCoordinate(targetZoom, goal);
	}

	/**
	 * Zooms view out, so the whole board is visible. 
	 */
	public void zoomOut() {
		// Passing one value as both min and max narrows each range to a single point: zoom 1 and
		// pan at the centre.
		zoomLevel.setMinMaxPositions(ZOOM_MIN, ZOOM_MIN);
		panX.setMinMaxPositions(0.5f, 0.5f);
		panY.setMinMaxPositions(0.5f, 0.5f);
		animatePinchPanBoard();
	}

	/**
	 * Handles all touch events by user.<br>
	 * Activates all methods depending on current touch state.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Without a board, touches are not consumed.
		boolean handled = true;
		if (board == null) {
			handled = false;
		} else {
			// Masking strips the pointer index. ACTION_UP, ACTION_CANCEL and every other action
			// fall to default and end the gesture.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				startPinch(event);
				break;
			case MotionEvent.ACTION_DOWN:
				startTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				endPinch(event);
				break;
			default:
				endTouch();
			}

			// Each handled event redraws, which also lets onDraw advance the Dynamics.
			invalidate();
		}

		return handled;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Width is zero before layout, so calculateRatio and calculateBounds do nothing in an
		// earlier setBoard; they are recomputed here once the size is known.
		calculateRatio();
		calculateBounds(zoomLevel.getPosition(), panX.getPosition(), panY.getPosition());
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (board != null && boardBitmap != null) {
			canvas.save();
			// The matrix maps bitmap pixels to view pixels, so the bitmap is drawn at its own
			// origin.
			canvas.concat(boardToPixelsMatrix);
			if (boardBitmap != null && !boardBitmap.isRecycled()) {
				canvas.drawBitmap(boardBitmap, 0, 0, boardPaint);
			}
			// After this translate, icons placed at coord * cellSize land inside the grid border.
			canvas.translate(boardOffset, boardOffset);

			final List<Coordinate> possibleMoveCoordinates = BoardUtils.getPossibleMoveCoordinates(board);
			for (final Coordinate coord: possibleMoveCoordinates) {
				drawArrowIcon(canvas, coord, BoardUtils.getDirectionFromHead(board, coord), arrowPaint);
			}

			if (hintIcon != null) {
				drawBoardIcon(canvas, hintIcon.bitmap, hintIcon.coord, null);
			}

			canvas.restore();

			// During drag and pinch the finger sets the values directly, so the settling animation
			// runs only outside those states.
			if ((touchState != TOUCH_STATE_DRAG && touchState != TOUCH_STATE_PINCH)) {
				animatePinchPanBoard();
				animateDoubleTapBoardZoom();
			}
		}
	}

	private void getBoardRect(final Coordinate coord, final RectF returnRect) {
		// The rectangle is in grid pixels, without boardOffset. For coord (2,3) and cellSize 40 it
		// is (80,120)-(120,160).
		returnRect.set(coord.x * cellSize, coord.y * cellSize, (coord.x+1) * cellSize, (coord.y+1) * cellSize);
	}

	/**
	 * Sets this view to be drop target for questions.
	 */
	private void initDropTarget() {
		this.setTag(new DropTarget() {
			@Override
			public void hint(final QuestionTile question, final int x, final int y) {
				final Coordinate coord = getClosestDropCoord(x, y);

				if (hintIcon == null && coord != null) {
					hintIcon = new BoardIcon(getIconBitmap(getContext(), question), coord);
				}

				if (hintIcon != null && coord == null) {
					hintIcon = null;
				}

				if (hintIcon != null && coord != null && !coord.equals(hintIcon.coord)) {
					hintIcon.coord = coord;
				}

				invalidate();
			}

			@Override
			public boolean drop(final QuestionTile question, final int x, final int y) {
				// Succeeds only if the last hint found a cell in range; the hint is cleared either
				// way.
				boolean dropOk = false;

				if (hintIcon != null) {
					if (listener != null) {
						listener.onQuestionDropped(board, question, hintIcon.coord);
					}

					dropOk = true;
				}

				hintIcon = null; 
				invalidate();

				return dropOk;
			}

			@Override
			public void endHint() {
				hintIcon = null; 
				invalidate();
			}
		});
	}
	/**
	 * Returns icon bitmap for requested question.
	 * 
	 * @param question Question for which icon shall be fetched
	 * 
	 * @return Returns icon bitmap for requested question
	 */
	private Bitmap getIconBitmap(final Context context, final QuestionTile question) {
		int resourceId;

		// The drawable resource comes from the question's category.
		resourceId = getCategoryIcon(question.getQuestionCategory());

		BitmapDrawable askDrawable = (BitmapDrawable) context.getResources().getDrawable(resourceId);
		return askDrawable.getBitmap();
	}

	private int getCategoryIcon(QuestionCategory questionCategory) {
		 return questionCategory.getCategoryIcon();
	}

	/**
	 * Returns coordinate which is closest to given touch position.
	 *      
	 * @param x x coordinate of touch
	 * @param y y coordinate of touch
	 * 
	 * @return Returns coordinate which is closest to given touch position
	 */
	private Coordinate getClosestDropCoord(final int x, final int y) {
		// The view point is mapped into bitmap pixels and compared with each possible move cell's
		// centre, also in bitmap pixels including boardOffset.
		final float[] touchPoint = {x, y - menuHeight};
		pixelsToBoardMatrix.mapPoints(touchPoint);

		final float touchX = touchPoint[0];
		// The menu height is subtracted in view pixels, before mapping into board space.
		final float touchY = touchPoint[1];

		float minDist = Float.MAX_VALUE;
		Coordinate minCoord = null;
		final List<Coordinate> dropCoords = BoardUtils.getPossibleMoveCoordinates(board);

		for (final Coordinate coord: dropCoords) {
			// With cellSize 40 and boardOffset 10, cell (2,3) has its centre at (110,150).
			final float boardX = coord.x * cellSize + cellSize / 2 + boardOffset;
			final float boardY = coord.y * cellSize + cellSize / 2 + boardOffset;
			final float dx = boardX - touchX;
			final float dy = boardY - touchY;
			final float dist = (float) Math.sqrt(dx*dx + dy*dy);

			if (dist < minDist) {
				minDist = dist;
				minCoord = coord;
			}
		}

		// With no possible moves, the first start cell is the only candidate and replaces any loop
		// result.
		if (dropCoords.size() == 0) {
			final Coordinate start = BoardUtils.getFirstStartCoordinate(board);
			final float boardX = start.x * cellSize + cellSize / 2 + boardOffset;
			final float boardY = start.y * cellSize + cellSize / 2 + boardOffset;
			final float dx = boardX - touchX;
			final float dy = boardY - touchY;
			minDist = (float) Math.sqrt(dx*dx + dy*dy);
			minCoord = start;
		}

		// Written as a negated comparison so a distance still at Float.MAX_VALUE, or NaN, also
		// gives null.
		if (!(minDist < cellSize * HINT_SENSITIVITY_DISTANCE)) {
			minCoord = null;
		}
		
		return minCoord;
	}

	private void startTouch(final MotionEvent event) {
		// The previous start point is kept to measure how far this down is from the last tap.
		final float oldtouchStartX = touchStartX;
		final float oldtouchStartY = touchStartY;

		// A fresh tracker is obtained on each down and recycled in endTouch.
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		touchStartX = event.getX();
		touchStartY = event.getY();
		startXPan = panX.getPosition();
		startYPan = panY.getPosition();

		// A down within doubleTapSlop of the last tap, before doubleTapChecker has run, becomes a
		// double tap. A distant one clears the flag and the pending check, then falls through to a
		// plain tap.
		if (nextClickIsDoubleTap) {
			float distance = getDistance(oldtouchStartX, oldtouchStartY, touchStartX, touchStartY);
			if (distance < doubleTapSlop ) {
				touchState = TOUCH_STATE_DOUBLE_TAP;				
			} else {
				doubleTapChecker.run();
				removeCallbacks(doubleTapChecker);
			}
		}
		if (!nextClickIsDoubleTap) {
			touchState = TOUCH_STATE_TAP;
		}
		if (listener != null) { listener.onInteractionStart();}
	}

	private void startPinch(final MotionEvent event) {
		velocityTracker.addMovement(event);

		if (event.getPointerCount() == 2) {
			// Restores the full pinch range, which a double tap or snap may have narrowed to one
			// value.
			zoomLevel.setMinMaxPositions(ZOOM_MIN, ZOOM_MAX);
			startTouchDistance = getPinchDistance(event);
			startZoomLevel = zoomLevel.getPosition();
			// With two pointers, the one already down has index 1 - actionIndex. Shifting the
			// start by midpoint minus that finger lets handleDrag follow the midpoint without a
			// jump. With the old finger at x 100 and the new one at 200, the start moves right by
			// 50.
			final int downIndex = 1 - event.getActionIndex();
			touchStartX += getMiddleX(event) - event.getX(downIndex);
			touchStartY += getMiddleY(event) - event.getY(downIndex);
			touchState = TOUCH_STATE_PINCH;
		}
	}

	private void handleMove(final MotionEvent event) {
		velocityTracker.addMovement(event);

		moveCounter++;
		if (moveCounter == 4) {
			if (listener != null) {
				listener.onNonDoubleTapStart();
			}
			nonDoubleTapStarted = true;
		}

		// In a pinch both handlePinch and handleDrag run, so zooming also pans with the midpoint.
		if (touchState == TOUCH_STATE_TAP || touchState == TOUCH_STATE_DOUBLE_TAP) {
			startDragIfNeeded(event);
		}
		if (touchState == TOUCH_STATE_PINCH) { 
			handlePinch(event);
		}
		if (touchState == TOUCH_STATE_PINCH || touchState == TOUCH_STATE_DRAG) {
			handleDrag(event);
		}
	}

	private void handlePinch(final MotionEvent event) {
		final float distance = getPinchDistance(event);
		final float deltaDist = distance - startTouchDistance;
		// Each 150 px of added finger spread raises zoom by 1, for example from 1.0 to 2.0.
		// Pulling the fingers closer lowers it the same way.
		final float zoom = startZoomLevel + 2 * (deltaDist / 300.0f);
		zoomLevel.setPosition(zoom, AnimationUtils.currentAnimationTimeMillis());
	}

	private void handleDrag(final MotionEvent event) {
		// Bounds are refreshed first because the allowed pan range shrinks as zoom falls.
		limitPan();

		final float dx = getMiddleX(event) - touchStartX;
		final float dy = getMiddleY(event) - touchStartY;
		final float zoom = zoomLevel.getPosition();

		// Dividing by view size times axis zoom turns pixels into a pan fraction: with a 500 px
		// wide view and zoom 2, a 100 px drag moves pan by 0.1. The minus makes the content follow
		// the finger.
		panX.setPosition(startXPan - dx / (getWidth() * getZoomX(zoom)), AnimationUtils.currentAnimationTimeMillis());
		panY.setPosition(startYPan - dy / (getHeight() * getZoomY(zoom)), AnimationUtils.currentAnimationTimeMillis());

		calculateBounds(zoomLevel.getPosition(), panX.getPosition(), panY.getPosition());
	}

	private void endPinch(final MotionEvent event) {
		velocityTracker.addMovement(event);

		if (event.getPointerCount() == 2) {
			if (touchState == TOUCH_STATE_PINCH) {
				final int downIndex = 1 - event.getActionIndex();
				// Reverses the shift made in startPinch, so the finger that stays down continues
				// the drag from where it is.
				touchStartX += event.getX(downIndex) - getMiddleX(event);
				touchStartY += event.getY(downIndex) - getMiddleY(event);
			}
			// Whatever the earlier state was, a second finger lifting leaves the gesture as a
			// drag.
			touchState = TOUCH_STATE_DRAG;
			animateDoubleTapBoardZoom();
		}
	}

	private void endTouch() {
		switch (touchState) {
		case TOUCH_STATE_DRAG:
			handleDragEnd();
			break;
		case TOUCH_STATE_TAP: 
			handleTapEnd();
			break;
		case TOUCH_STATE_DOUBLE_TAP: 
			handleDoubleTapEnd();
			break;
		default:
			break;
		}

		// Per-gesture counters are reset before the next ACTION_DOWN.
		moveCounter = 0;
		if (listener != null && nonDoubleTapStarted) {
			listener.onNonDoubleTapEnd();
		}
		nonDoubleTapStarted = false;
		// Because the tracker is released here, startPinch and handleMove depend on an ACTION_DOWN
		// having created a new one.
		velocityTracker.recycle();
		velocityTracker = null;    		
		touchState = TOUCH_STATE_REST;
		if (listener != null) {listener.onInteractionEnd();}
	}

	private void handleTapEnd() {
		nextClickIsDoubleTap = true;
		// If no second down comes within the platform double-tap timeout, doubleTapChecker clears
		// the flag.
		postDelayed(doubleTapChecker, ViewConfiguration.getDoubleTapTimeout());
	}

	private void handleDoubleTapEnd() {
		float currentZoom = zoomLevel.getPosition();
		// Snaps to whichever end of the zoom range is farther. Zoom 1.0 gives (0 / 1.6), rounded
		// to 0, so the target is 2.6. Zoom 2.0 gives 0.625, rounded to 1, so the target is 1. The
		// switch point is 1.8.
		int currentZoomMinMaxPos = Math.round((currentZoom - ZOOM_MIN) / (ZOOM_MAX - ZOOM_MIN));
		int targetZoomMinMaxPos = 1 - currentZoomMinMaxPos;
		float targetZoom = ZOOM_MIN + targetZoomMinMaxPos * (ZOOM_MAX - ZOOM_MIN);

		// Centres the pan on the tapped point, clamped for the new zoom.
		setPanSnapPoint(targetZoom, touchStartX, touchStartY);
		zoomLevel.setMinMaxPositions(targetZoom, targetZoom);
		animatePinchPanBoard();
	}

	private void handleDragEnd() {
		// Velocity is in pixels per 300 ms and is converted to a pan fraction as in handleDrag. A
		// fling under 0.1 on both axes adds no velocity.
		velocityTracker.computeCurrentVelocity(300);
		final float zoom = zoomLevel.getPosition();
		final float xVelocity = - velocityTracker.getXVelocity() / (getWidth() * getZoomX(zoom));
		final float yVelocity = - velocityTracker.getYVelocity() / (getHeight() * getZoomY(zoom));
		        
		if (xVelocity > 0.1 || xVelocity < -0.1 || yVelocity > 0.1 || yVelocity < -0.1) {
			panX.setVelocity(xVelocity, AnimationUtils.currentAnimationTimeMillis());
			panY.setVelocity(yVelocity, AnimationUtils.currentAnimationTimeMillis());
		}
		animatePinchPanBoard();
	}

	private float getDistance(float x1, float y1, float x2, float y2) {
		final float dx = (x1 - x2);
		final float dy = (y1 - y2);
		return (float) Math.sqrt(dx*dx + dy*dy);
	}

	private float getPinchDistance(final MotionEvent event) {
		float pinchDistance = 0.0f;
		// With one pointer the distance is 0.
		if (event.getPointerCount() > 1) {
			final float dx = event.getX(0) - event.getX(1);
			final float dy = event.getY(0) - event.getY(1);
			pinchDistance = (float) Math.sqrt(dx*dx + dy*dy);
		}

		return pinchDistance;
	}

	private void startDragIfNeeded(final MotionEvent event) {
		// Once the finger passes the touch slop, the start point moves to the current one so the
		// pan does not jump by the slop. Any pending double tap is also cancelled.
		if (getDistance(touchStartX, touchStartY, event.getX(), event.getY()) > touchSlop) {
			touchState = TOUCH_STATE_DRAG;
			touchStartX = event.getX();
			touchStartY = event.getY();
			doubleTapChecker.run();
			removeCallbacks(doubleTapChecker);
		}
	}

	private void setPanSnapPoint(final float zoom, final float x, final float y) {
		final float[] coords = {x, y};
		// Converts the view point to bitmap pixels before snapping.
		pixelsToBoardMatrix.mapPoints(coords);
		setPanSnapPointBoardCoords(zoom, coords[0], coords[1]);
	}

	private PointF setPanSnapPointBoardCoords(final float zoom, final float x, final float y) {
		PointF panPoint = null;
		if (boardBitmap != null) {
			// Bitmap pixels become pan fractions, then get clamped to the range for the zoom. With
			// a 1000 px wide bitmap, x 800 gives 0.8; at zoom 2 with ratio 1 the range is 0.25 to
			// 0.75, so pan becomes 0.75.
			float xpan = x / (float) boardBitmap.getWidth();
			float ypan = y / (float) boardBitmap.getHeight();
			final float zoomX = getZoomX(zoom);
			final float zoomY = getZoomY(zoom);
			final float panMinX = 0.5f - getMaxPanDelta(zoomX);
			final float panMaxX = 0.5f + getMaxPanDelta(zoomX);
			final float panMinY = 0.5f - getMaxPanDelta(zoomY);
			final float panMaxY = 0.5f + getMaxPanDelta(zoomY);

			xpan = Math.max(Math.min(xpan, panMaxX), panMinX); // limit pan X
			ypan = Math.max(Math.min(ypan, panMaxY), panMinY); // limit pan Y

			panX.setMinMaxPositions(xpan, xpan);
			panY.setMinMaxPositions(ypan, ypan);

			panPoint = new PointF(xpan, ypan);
		}
		
		return panPoint;
	}

	private float getMiddleX(final MotionEvent event) {
		// Midpoint of the first two pointers, or the single pointer's position.
		return event.getPointerCount() > 1 ? (event.getX(0) + event.getX(1)) / 2.0f : event.getX();
	}

	private float getMiddleY(final MotionEvent event) {
		return event.getPointerCount() > 1 ? (event.getY(0) + event.getY(1)) / 2.0f : event.getY();
	}

	private void calculateBounds(final float zoom, final float xpan, final float ypan) {
		// Take a 1000x1000 bitmap, a 500x1000 view, zoom 1 and centred pan; ratio is 2. Then zoomX
		// and zoomY are both 0.5 and the source spans x 0 to 1000, y -500 to 1500.
		if (boardBitmap != null && getWidth() != 0) {
			final int viewWidth = getWidth();
			final int viewHeight = getHeight();
			final int bitmapWidth = boardBitmap.getWidth();
			final int bitmapHeight = boardBitmap.getHeight();

			final float zoomX = getZoomX(zoom) * viewWidth / bitmapWidth;
			final float zoomY = getZoomY(zoom) * viewHeight / bitmapHeight;

			sourceRect.left = (int) ((bitmapWidth * xpan) - (viewWidth / (zoomX * 2)));
			sourceRect.top = (int) ((bitmapHeight * ypan) - (viewHeight / (zoomY * 2)));
			sourceRect.right = (int) (sourceRect.left + viewWidth / zoomX);
			sourceRect.bottom = (int) (sourceRect.top + viewHeight / zoomY);

			targetRect.left = getLeft();
			targetRect.top = getTop();
			targetRect.right = getRight();
			targetRect.bottom = getBottom();

			// Parts of the source outside the bitmap are cut off, and the target shrinks by the
			// same amount in view pixels. In the example, top and bottom each lose 250 px, so the
			// board shows as a centred 500x500 square.
			if (sourceRect.left < 0) {
				targetRect.left += -sourceRect.left * zoomX;
				sourceRect.left = 0;
			}

			if (sourceRect.right > bitmapWidth) {
				targetRect.right -= (sourceRect.right - bitmapWidth) * zoomX;
				sourceRect.right = bitmapWidth;
			}

			if (sourceRect.top < 0) {
				targetRect.top += -sourceRect.top * zoomY;
				sourceRect.top = 0;
			}

			if (sourceRect.bottom > bitmapHeight) {
				targetRect.bottom -= (sourceRect.bottom - bitmapHeight) * zoomY;
				sourceRect.bottom = bitmapHeight;
			}

			// CENTER keeps the aspect ratio when mapping one rectangle onto the other.
			boardToPixelsMatrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);        
			pixelsToBoardMatrix.setRectToRect(targetRect, sourceRect, Matrix.ScaleToFit.CENTER);

		}
	}

	private void limitPan() {
		final float zoom = zoomLevel.getPosition();
		final float zoomX = getZoomX(zoom);
		final float zoomY = getZoomY(zoom);
		final float panMinX = 0.5f - getMaxPanDelta(zoomX);
		final float panMaxX = 0.5f + getMaxPanDelta(zoomX);
		final float panMinY = 0.5f - getMaxPanDelta(zoomY);
		final float panMaxY = 0.5f + getMaxPanDelta(zoomY);

		// Pan may move only as far as keeps the zoomed view inside the bitmap.
		panX.setMinMaxPositions(panMinX, panMaxX);
		panY.setMinMaxPositions(panMinY, panMaxY);
	}

	private float getMaxPanDelta(final float zoom) {
		// Zoom 2 gives 0.25, so pan spans 0.25 to 0.75; zoom 1 or less gives 0, which fixes pan at
		// the centre.
		return Math.max(0.0f, (0.5f * ((zoom - 1.0f) / zoom)));
	}

	private void calculateRatio() {
		if (boardBitmap != null && getWidth() != 0) {
			// A 1000x1000 bitmap in a 500x1000 view gives 1 / 0.5 = 2; a value of 1 means the
			// aspects match.
			ratio = (float) boardBitmap.getWidth() / boardBitmap.getHeight() / (((float) getWidth() / (float) getHeight()));
		}
	}

	private void drawArrowIcon(final Canvas canvas, final Coordinate coord, final Direction directionFromHead, final Paint arrowLinePaint) {
		Bitmap arrow = null;

		if (!finished && isUsersTurn) {
			final Cell cell = board.getCell(coord.x, coord.y);
			final CellType type = cell.getType();
			// Only plain cells of category ANY get a direction arrow; other move cells get the
			// no-arrow icon.
			boolean shouldShowDirectionArrow = type == CellType.PLAIN && cell.getCategory() == Category.ANY;

			if (directionFromHead == null || !shouldShowDirectionArrow) {
				arrow = arrowNowhere;				
			} else {
				switch (directionFromHead) {
				case UP:
					arrow = arrowUp;
					break;
				case DOWN:
					arrow = arrowDown;
					break;
				case RIGHT:
					arrow = arrowRight;
					break;
				case LEFT:
					arrow = arrowLeft;
					break;
				default:
					break;
				}
			}
			drawBoardIcon(canvas, arrow, coord, arrowLinePaint);
		}
	}
	
	private void drawBoardIcon(Canvas canvas, Bitmap icon, final Coordinate coord, final Paint paint) {
		// Coordinates are relative to the canvas that onDraw has already translated by
		// boardOffset. A null source rectangle scales the whole bitmap into the cell.
		Rect rect = new Rect();
		float x = coord.x * cellSize;
		float y = coord.y * cellSize;

		rect.set(Math.round(x), Math.round(y), Math.round(x + cellSize), Math.round(y + cellSize));
		canvas.drawBitmap(icon, null, rect, paint);
	}

	private float getZoomX(final float zoom) {
		// With ratio 2, getZoomX(z) is z and getZoomY(z) is z / 2. With ratio 0.5 it is the other
		// way round.
		return Math.min(zoom, ratio * zoom);
	}

	private float getZoomY(final float zoom) {
		return Math.min(zoom, zoom / ratio);
	}

	private Point animateToCoordinate(final float targetZoom, final Coordinate wormHead) {
		// Cell centre in bitmap pixels, border included.
		float startX = boardOffset + (wormHead.x + 0.5f) * cellSize;
		float startY = boardOffset + (wormHead.y + 0.5f) * cellSize;
		PointF panPoint = setPanSnapPointBoardCoords(targetZoom, startX, startY);
		// Computed before the zoom range is narrowed, while zoomLevel still holds the current
		// position.
		Point targetPoint = getPixelPosOf(startX, startY, targetZoom, panPoint.x, panPoint.y);
		zoomLevel.setMinMaxPositions(targetZoom, targetZoom);
		animatePinchPanBoard();
		return targetPoint;
	}

	private Point getPixelPosOf(float startX, float startY, float targetZoom, final float x, final float y) {
		// Rebuilds the matrices for the target zoom and pan only long enough to map the point,
		// then restores the current ones. The caller gets the point's future view position without
		// changing what is drawn.
		final float oldZoom = zoomLevel.getPosition();
		final float oldPanX = panX.getPosition();
		final float oldPanY = panY.getPosition();

		calculateBounds(targetZoom, x, y);
		final float[] coords = {startX, startY};
		boardToPixelsMatrix.mapPoints(coords);
		
		calculateBounds(oldZoom, oldPanX, oldPanY);
		return new Point((int) coords[0], (int) coords[1]);
	}

	public void setArrowAnimationEnabled(boolean enabled) {
		// Starts the arrow loop; with enabled false, animateArrow returns at once.
		arrowAnimationEnabled = enabled;
		animateArrow();
	}

	private final Runnable doubleTapChecker = new Runnable() {
		@Override
		public void run() {
			// Runs on a timeout after a tap, or directly when a drag or distant down cancels the
			// double tap.
			nextClickIsDoubleTap = false;
		}
	};
	public void setFinished(boolean ended) {
		// Only drawArrowIcon reads this, and no redraw is requested here.
		finished = ended;		
	}

	public void setMyTurn(boolean myTurn) {
		// Restarts the arrow loop; it keeps running only while myTurn is true.
		isUsersTurn = myTurn;
		animateArrow();
	}

}
