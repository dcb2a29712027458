package com.fenlevex.android.view;

import com.fenlevex.android.domain.model.question.QuestionTile;

/**
 * Something a dragged question tile can be dropped on. TransferLayer finds it as the tag of the
 * view under the finger; x and y are in that view's coordinates.
 */
public interface DropTarget {

	/**
	 * Called on every move while the held tile is over this target.
	 */
	void hint(QuestionTile held, int x, int y);

	/**
	 * Returns true when the target took the tile.
	 */
	boolean drop(QuestionTile held, int x, int y);

	/**
	 * Called when the held tile leaves this target without a drop.
	 */
	void endHint();
}
