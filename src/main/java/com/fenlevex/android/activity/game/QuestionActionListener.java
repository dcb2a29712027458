package com.fenlevex.android.activity.game;

import com.fenlevex.android.domain.model.game.Lifeline;

/**
 * What a question view reports: an answer button (index 0-3) and a lifeline button being tapped.
 */
public interface QuestionActionListener {

	void handleAnswerButtonClicked(int index);

	void onLifelineClicked(Lifeline lifeline);
}
