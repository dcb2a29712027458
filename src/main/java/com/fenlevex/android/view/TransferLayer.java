/*
 * A FrameLayout overlay that runs a drag of a question tile between its child views. transfer()
 * starts the drag and stores the tile, its source and its category icon. From then on the layer
 * intercepts every touch. Each move finds the DropTarget under the finger and hints it, and the
 * icon is drawn half-transparent at double size under the finger. On release or cancel, the
 * target's drop result goes to the source and the listener, and the drag state is reset.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlevex.android.domain.model.question.QuestionCategory;
import com.fenlevex.android.domain.model.question.QuestionTile;

public class TransferLayer extends FrameLayout {

	public interface TransferListener {
		public void onTransferStart();
		/**
		 * onTransferEnd receives the target under the finger at release, or null if there was none
		 * or the touch was cancelled.
		 */
		public void onTransferEnd(boolean transferOk, DropTarget dropTarget);
	}

	private static final int TRANSFER_SCALE = 2;

	/**
	 * -1 means no move has been seen yet, and dispatchDraw draws nothing until the first move sets
	 * these.
	 */
	private int touchXPos = -1;
	private int touchYPos = -1;
	private int xOffset, yOffset;

	private boolean disabled;
	private boolean transfering;
	private Bitmap transferBitmap;
	private final Paint paint = new Paint();

	private TransferListener listener;
	private QuestionTile question;
	private DropTarget dropTarget;
	private TransferSource transferSource;
	
	public TransferLayer(Context context, AttributeSet attrs) {
		super(context, attrs);

		// An alpha of 128 out of 255 draws the dragged icon at about half opacity.
		paint.setAlpha(128);
	}

	public void setTransferListener(TransferListener transferListener) {
		this.listener = transferListener;
	}

	public boolean transfer(TransferSource transferSource, QuestionTile question) {
		// Returns false with no state change. On success the caller's touch stream is taken over
		// by onInterceptTouchEvent.
		if(question == null || disabled) {
			return false;
		} else {
			this.question = question;
			this.transferSource = transferSource;
			transferBitmap = getIconBitmpap(getContext(), question);
			// Half the bitmap size, so the icon is centred on the touch point instead of hanging
			// from its top-left corner.
			xOffset = (int) (transferBitmap.getWidth() * 0.5f);
			yOffset = (int) (transferBitmap.getHeight() * 0.5f);
			transfering = true;

			if(listener != null) {
				listener.onTransferStart();
			}
		}
		
		return true;
	}
	
	public void setTransferringEnabled(boolean enabled) {
		disabled = !enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		 // Always intercept touch when we're transfering.
		return transfering;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!transfering) {
			return false;
		}

		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			handleTouchEnd();
			break;
		case MotionEvent.ACTION_MOVE:
			handleMove(event);
			break;
		// The hint is ended and the target dropped first, so handleTouchEnd reports a failed drop
		// with a null target.
		case MotionEvent.ACTION_CANCEL:
			if(dropTarget != null) {
				dropTarget.endHint();
			}
			dropTarget = null;
			handleTouchEnd();
			break;
		case MotionEvent.ACTION_DOWN:
			// Ignore...
		}
		// Redraws after every event so the icon follows the finger.
		invalidate();

		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if(transfering && touchXPos >= 0) {
			int restoreNbr = canvas.save();

			// Scaling about the touch point keeps that point fixed. Example: a touch at (100,200)
			// with a 40x40 icon draws it at (80,180), which shows as 80x80 spanning 60 to 140 and
			// 160 to 240, centred on the touch.
			canvas.scale(TRANSFER_SCALE, TRANSFER_SCALE, touchXPos, touchYPos);
			canvas.drawBitmap(transferBitmap, touchXPos - xOffset, touchYPos - yOffset, paint);

			// Restore back to the canvas state when we started. This is to make
			// sure lower views don't get drawn in the resized canvas!
			canvas.restoreToCount(restoreNbr);
		}
	}


	private Bitmap getIconBitmpap(Context context, QuestionTile question) {
		int resourceId = getCategoryIcon(question.getQuestionCategory());
		// The cast requires the category icon to be a bitmap resource. Any other drawable type
		// throws ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(resourceId);
		return drawable.getBitmap();
	}

	private int getCategoryIcon(QuestionCategory questionCategory) {
		return questionCategory.getCategoryIcon();
	}

	private void handleMove(MotionEvent event) {
		touchXPos = (int)event.getX(); 
		touchYPos = (int)event.getY();
		DropTarget newDropTarget = findDropTarget(this, touchXPos, touchYPos);

		// The old target's hint is ended only when the finger moves to a different target. The
		// current target is hinted again on every move.
		if(newDropTarget != dropTarget) {
			if(dropTarget != null) {
				dropTarget.endHint();
			}
			dropTarget = newDropTarget;
		}

		if(dropTarget != null) {
			dropTarget.hint(question, touchXPos, touchYPos);
		}
	}

	private void handleTouchEnd() {
		boolean dropOk = false;

		if(dropTarget != null) {
			// Uses the position from the last move event. Without any move, dropTarget is still
			// null, so no drop is attempted.
			dropOk = dropTarget.drop(question, touchXPos, touchYPos);
		}

		if(transferSource != null) {
			if(dropOk) {
				transferSource.onTransferOk();
			} else {
				transferSource.onTransferFailed();
			}
		}

		if(listener != null) {
			listener.onTransferEnd(dropOk, dropTarget);
		}

		// This runs after the listener call, so the listener still sees the target before it is
		// cleared.
		transferBitmap = null;
		transferSource = null;
		dropTarget = null;
		touchXPos = -1;
		touchYPos = -1;
		transfering = false;
	}

	/**
	 * Recursively find the view that is a DropTarget
	 */
	private DropTarget findDropTarget(ViewGroup parent, int xPos, int yPos) {		
		// Children are checked in index order and the first hit wins. The bounds are strict, so a
		// point exactly on an edge misses. Coordinates are shifted into the child's frame before
		// recursing. Example: a point at (50,50) in a child at left 20 and top 30 is checked as
		// (30,20) inside it.
		for (int i=0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);

			if(child.getLeft() < xPos && xPos < child.getRight() &&
			   child.getTop() < yPos && yPos < child.getBottom()) {

				Object tag;
				if (child instanceof ViewGroup) {
					tag = findDropTarget((ViewGroup)child, xPos - child.getLeft(), yPos - child.getTop());
					// A DropTarget nested deeper wins over one tagged on its parent group.
					if (tag != null) {
						return (DropTarget) tag;
					}
				}

				tag = child.getTag();
				if (tag != null && tag instanceof DropTarget) {
					return (DropTarget) tag;
				}
			}
		}

		return null;
	}

}
