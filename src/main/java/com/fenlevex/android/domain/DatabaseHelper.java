/*
 * Builds the app's SQLite schema through ORMLite, with one table for each entity class in TABLES,
 * and hands out DAOs for those entities. onCreate creates every table. onUpgrade drops them all
 * and then calls onCreate, so any version bump empties the database. A SQLException in either
 * method is logged and rethrown unchecked.
 */
package com.fenlevex.android.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fenlevex.android.domain.model.game.Game;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.question.Question;
import com.fenlevex.android.domain.model.question.QuestionUnresolved;
import com.fenlevex.android.domain.model.question.QuestionUserAnswer;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.User;

import java.sql.SQLException;

/**
 * The app's local database. Found by OpenHelperManager through its (Context) constructor.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "fenlevex.db";
	/**
	 * Raising this value makes existing installs run onUpgrade, which wipes and recreates all
	 * tables.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Both create and drop go through this list only, so a new entity needs an entry here.
	 */
	private static final Class<?>[] TABLES = { User.class, Opponent.class, Game.class, GameOverview.class,
			Question.class, QuestionUnresolved.class, QuestionUserAnswer.class };

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The tables only cache server data, so an upgrade drops them and starts empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// With ignoreErrors true, a table that does not exist does not stop the loop.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
		// Without this step the upgraded database would have no tables.
		onCreate(database, connectionSource);
	}

	/**
	 * Each getter returns ORMLite's wrapper DAO, whose methods rethrow SQLException as a
	 * RuntimeException. Opponent has a table but no getter here.
	 */
	public RuntimeExceptionDao<Game, Long> getGameDao() {
		return getRuntimeExceptionDao(Game.class);
	}

	public RuntimeExceptionDao<User, Long> getUserDao() {
		return getRuntimeExceptionDao(User.class);
	}

	public RuntimeExceptionDao<GameOverview, Long> getGameOverViewDao() {
		return getRuntimeExceptionDao(GameOverview.class);
	}

	public RuntimeExceptionDao<QuestionUnresolved, Long> getQuestionUnresolvedDao() {
		return getRuntimeExceptionDao(QuestionUnresolved.class);
	}

	public RuntimeExceptionDao<Question, Long> getQuestionsDao() {
		return getRuntimeExceptionDao(Question.class);
	}

	public RuntimeExceptionDao<QuestionUserAnswer, Long> getQuestionUserAnswerDao() {
		return getRuntimeExceptionDao(QuestionUserAnswer.class);
	}
}
