/*
 * Single shared data-access layer over an ORMLite helper, with create, read, update and delete
 * calls for games, game overviews, users, stored questions, unresolved questions and user answers.
 * The helper is fetched once in init, which must run after the context is injected and before any
 * other call, because every method goes through the helper's DAOs. The bulk clear methods load all
 * rows and delete them as one list, and clearDatabase calls them for every table. saveNewGames and
 * setSavedGames reconcile the stored game overviews with a given list.
 */
package com.fenlevex.android.domain.model;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.fenlevex.android.domain.DatabaseHelper;
import com.fenlevex.android.domain.model.game.Game;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.domain.model.question.QuestionUnresolved;
import com.fenlevex.android.domain.model.question.QuestionUserAnswer;
import com.fenlevex.android.domain.model.user.User;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * AndroidAnnotations keeps one instance of this bean for the whole application;
 * DatabaseRepository_ builds and hands it out.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DatabaseRepository {

	private DatabaseHelper helper;

	@RootContext
	Context context;

	/**
	 * Runs after the context is injected; until then helper is null.
	 */
	@AfterInject
	public void init() {

		helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	/**
	 * Deletes all rows from each table this class manages, one clear method at a time; the tables
	 * themselves stay.
	 */
	public void clearDatabase() {
		clearGameOverViews();
		clearQuestions();
		clearQuestionUnresolved();
		clearQuestionUserAnswer();
		clearGames();
		clearUsers();
	}

	public List<Game> getGames() {
		return helper.getGameDao().queryForAll();
	}

	public Game getGame(long gameId) {
		return helper.getGameDao().queryForId(gameId);
	}

	public void updateGame(Game game) {
		helper.getGameDao().createOrUpdate(game);
	}

	public void deleteGame(Game game) {
		helper.getGameDao().delete(game);
	}

	/**
	 * Loads every game and passes the whole list to a single batch delete.
	 */
	public void clearGames() {
		List<Game> games = getGames();
		helper.getGameDao().delete(games);
	}

	public List<User> getUsers() {
		return helper.getUserDao().queryForAll();
	}

	public void clearUsers() {
		List<User> games = getUsers();
		helper.getUserDao().delete(games);
	}

	public void deleteGameOverview(GameOverview game) {
		helper.getGameOverViewDao().delete(game);
	}

	public void updateGameOverview(GameOverview game) {
		helper.getGameOverViewDao().createOrUpdate(game);
	}

	public void clearGameOverViews() {
		List<GameOverview> games = getGameOverViews();
		helper.getGameOverViewDao().delete(games);
	}

	public List<GameOverview> getGameOverViews() {
		return helper.getGameOverViewDao().queryForAll();
	}

	public GameOverview getGameOverview(long safeGameId) {
		return helper.getGameOverViewDao().queryForId(safeGameId);
	}

	public boolean hasGameOverview(long gameOverviewId) {
		return helper.getGameOverViewDao().idExists(gameOverviewId);
	}

	/**
	 * Wraps the question together with its game id in a new row; createOrUpdate inserts it or
	 * updates an existing row with the same id.
	 */
	public void addQuestionUnresolved(long gameId, Question question) {
		QuestionUnresolved questionUnresolved = new QuestionUnresolved(gameId,question);
		helper.getQuestionUnresolvedDao().createOrUpdate(questionUnresolved);
	}

	/**
	 * Converts the stored row back into a Question, and returns null when no row has this id.
	 */
	public Question getQuestionUnresolved(long id) {
		QuestionUnresolved questionUnresolved = helper.getQuestionUnresolvedDao().queryForId(id);
		return questionUnresolved != null ? new Question(questionUnresolved) : null;
	}

	/**
	 * The row is looked up first, so an unknown id deletes nothing.
	 */
	public void deleteQuestionUnresolved(long id) {
		QuestionUnresolved questionUnresolved = helper.getQuestionUnresolvedDao().queryForId(id);
		if (questionUnresolved != null)
			helper.getQuestionUnresolvedDao().delete(questionUnresolved);
	}

	public void clearQuestionUnresolved() {
		List<QuestionUnresolved> questionUnresolvedList = helper.getQuestionUnresolvedDao().queryForAll();
		helper.getQuestionUnresolvedDao().delete(questionUnresolvedList);
	}
	
	
	public List<Question> getQuestions() {
		return helper.getQuestionsDao().queryForAll();
	}
	
	public void clearQuestions() {
		List<Question> games = getQuestions();
		helper.getQuestionsDao().delete(games);
	}
	
	
	// Keeps at most five stored questions by dropping the oldest one when full
	public void addQuestionForLaterReporting(Question question)
	{
		// temp starts at the current time and is lowered to each earlier date found, so it ends at
		// the oldest date, e.g. dates 10:00, 09:00, 11:00 with now 12:00: temp becomes 10:00, then
		// 09:00, and the 09:00 question is chosen.
		Date temp = new Date();
		
		List<Question> qs = getQuestions();
		// When five questions are already stored, the one with the earliest date is removed before
		// the new one is saved.
		if (qs.size() == 5)
		{
			Question remove = null;
			for(Question q: qs)
			{
				if (q.date.before( temp))
				{
					temp = q.date;
					remove = q;
				}
			}
			// remove stays null when no stored date is earlier than the current time, and then
			// nothing is deleted.
			if (remove!=null)
				helper.getQuestionsDao().delete(remove);
		}
		helper.getQuestionsDao().createOrUpdate(question);
	}
	
	
	public List<QuestionUserAnswer> getQuestionUserAnswer() {
		return helper.getQuestionUserAnswerDao().queryForAll();
	}
	
	public QuestionUserAnswer getQuestionUserAnswer(long gameOverviewId) {
		return helper.getQuestionUserAnswerDao().queryForId(gameOverviewId);
	}
	
	public void updateQuestionUserAnswered(QuestionUserAnswer questionUserAnswer) {
		helper.getQuestionUserAnswerDao().createOrUpdate(questionUserAnswer);
	}

	public void deleteQuestionUserAnswer(QuestionUserAnswer questionUserAnswer) {
		helper.getQuestionUserAnswerDao().delete(questionUserAnswer);
	}

	/**
	 * Deletes by primary key without loading the row first.
	 */
	public void deleteQuestionUserAnswer(long gameId) {
		helper.getQuestionUserAnswerDao().deleteById(gameId);
	}
	
	public void clearQuestionUserAnswer() {
		List<QuestionUserAnswer> questionUserAnswerList = getQuestionUserAnswer();
		helper.getQuestionUserAnswerDao().delete(questionUserAnswerList);
	}
	

	/**
	 * Stores only overviews whose id is not yet in the table; a row that already exists keeps its
	 * stored values even if the given copy differs.
	 */
	public void saveNewGames(List<GameOverview> games)
	{
		for(GameOverview game: games)
		{
			if(!hasGameOverview(game.id))
			{
				updateGameOverview(game);
			}
			
			
		}
	}

	/**
	 * Makes the table match the list: stored overviews not in the list are deleted, then each
	 * listed overview is inserted or updated. Membership is decided by GameOverview's equals.
	 */
	public void setSavedGames(List<GameOverview> gameOverviews) {
		for (GameOverview go: getGameOverViews())
			if (!gameOverviews.contains(go))
				deleteGameOverview(go);

		
		for (GameOverview gameOverview: gameOverviews)
			updateGameOverview(gameOverview);

		
	}
	
	
	

}
