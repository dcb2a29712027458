/*
 * Records which tutorial and hint screens have been shown on this device. setTutorialComplete
 * marks them shown in one step, and isTutorialComplete tests a subset of the flags.
 */
package com.fenlevex.android.domain.model.config;

public class LocalClientState {

    public boolean shownBotWelcome;
    public boolean shownLifelinesTutorial;
    public boolean shownLifelinesTutorial2;
    public boolean shownFirstDragTutorial;
    public boolean shownFirstDropTutorial;
    public boolean shownDisclaimer;
    public boolean shownScoreTutorial;
    public boolean shownGoalTutorial;
    public boolean shownActionsLeftTutorial;
    public boolean shownBadQuestionTutorial;
    public boolean shownWellDoneForTank;
    public boolean shownGamesListOpponentPlayingTutorial;
    public boolean shownGamesListHowToStartGamesTutorial;
    public boolean shownGamesListYourTurnTutorial;
    public boolean shownTapBackTutorial;
    public boolean shownDragDropTutorial;
    public boolean shownBotMultiplierIncorrect;
    public boolean shownBotMultiplierCorrect;
    public boolean shownBotTankExplained;

    public int answers;

    /**
     * Sets 18 flags to true through one chained assignment; shownDisclaimer is not among them and
     * answers is left untouched.
     */
    public void setTutorialComplete() {
        shownBotWelcome = shownLifelinesTutorial = shownLifelinesTutorial2 = shownFirstDragTutorial = shownFirstDropTutorial = shownDragDropTutorial = shownScoreTutorial = shownGoalTutorial = shownActionsLeftTutorial = shownBadQuestionTutorial =
                shownGamesListOpponentPlayingTutorial = shownGamesListHowToStartGamesTutorial = shownGamesListYourTurnTutorial = shownTapBackTutorial = shownBotMultiplierCorrect = shownBotMultiplierIncorrect = shownBotTankExplained = shownWellDoneForTank = true;
    }

    /**
     * Checks 14 flags. The well-done-for-tank, both bot-multiplier and bot-tank flags, and
     * shownDisclaimer do not affect the result, so it can be true while those are still false.
     */
    public boolean isTutorialComplete() {
        return shownBotWelcome &&
                shownLifelinesTutorial &&
                shownLifelinesTutorial2 &&
                shownFirstDragTutorial &&
                shownFirstDropTutorial &&
                shownDragDropTutorial &&
                shownScoreTutorial &&
                shownGoalTutorial &&
                shownActionsLeftTutorial &&
                shownBadQuestionTutorial &&
                shownGamesListOpponentPlayingTutorial &&
                shownGamesListHowToStartGamesTutorial &&
                shownTapBackTutorial &&
                shownGamesListYourTurnTutorial;
    }

}
