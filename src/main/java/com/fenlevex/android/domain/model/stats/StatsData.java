/*
 * Value object for a user's aggregate statistics. The constructor fixes the scalar figures. Two
 * collections are filled afterwards: an opponent list that addOpponent creates on first use, and a
 * per-category map keyed by integer id that starts empty. Opponent access is synchronized, but all
 * fields stay public and can be changed directly.
 */
package com.fenlevex.android.domain.model.stats;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object holding the personal stats of the user
 * and other useful data computed on the server,
 * such as the list of opponents.
 * 
 * It also holds per-category stats. 
 */
public class StatsData {

    public int totalQuestionsAnswered, totalCorrectAnswers;
    public double averageTimePerQuestionsSeconds;
    public double fastestCorrectQuestionSeconds;
    public int matchesPlayed, matchesWon, matchesLost, matchesDrawn;
    public int averageScorePerMatch;
    public double averageCorrectPerRound;
    public double longestCorrectStreak;
    public double fastestMatch;
    public double longestMatch;
    public long highestTotalScoreInMatch;
    public String highestTotalScoreInMatchOpponent;
    public int highestScoreForOneQuestion;
    
    /**
     * Null until the first addOpponent call.
     */
    public List<OpponentData> opponents;
    /**
     * Created empty by the constructor. No method here adds to it, so entries are put into this
     * public map directly.
     */
    public Map<Integer, CategoryStats> categoryStats;

    /**
     * The lint suppression covers the Integer-keyed HashMap created at the end of the constructor.
     */
    @SuppressLint("UseSparseArrays")
    public StatsData(int totalQuestionsAnswered, int totalCorrectAnswers,
            double averageTimePerQuestionsSeconds,
            double fastestCorrectQuestionSeconds, int matchesPlayed,
            int matchesWon, int matchesLost, int matchesDrawn,
            int averageScorePerMatch, double averageCorrectPerRound,
            double longestCorrectStreak, double fastestMatch,
            double longestMatch, long highestTotalScoreInMatch,
            String highestTotalScoreInOpponent, int highestScoreForOneQuestion) {

        this.totalQuestionsAnswered = totalQuestionsAnswered;
        this.totalCorrectAnswers = totalCorrectAnswers;
        this.averageTimePerQuestionsSeconds = averageTimePerQuestionsSeconds;
        this.fastestCorrectQuestionSeconds = fastestCorrectQuestionSeconds;
        this.matchesPlayed = matchesPlayed;
        this.matchesWon = matchesWon;
        this.matchesLost = matchesLost;
        this.matchesDrawn = matchesDrawn;
        this.averageScorePerMatch = averageScorePerMatch;
        this.averageCorrectPerRound = averageCorrectPerRound;
        this.longestCorrectStreak = longestCorrectStreak;
        this.fastestMatch = fastestMatch;
        this.longestMatch = longestMatch;
        this.highestTotalScoreInMatch = highestTotalScoreInMatch;
        // The parameter name differs from the field it fills.
        this.highestTotalScoreInMatchOpponent = highestTotalScoreInOpponent;
        this.highestScoreForOneQuestion = highestScoreForOneQuestion;
        
        categoryStats = new HashMap<Integer, CategoryStats>();
    }
    
    /**
     * Shares its lock with getOpponent, so creating the list and reading from it do not overlap.
     */
    public synchronized void addOpponent(OpponentData opponent) {
        if(opponents==null)
            opponents = new ArrayList<OpponentData>();
        opponents.add(opponent);
    }
    
    /**
     * Returns null when no opponent has been added, whatever the index. Otherwise it defers to
     * List.get, which throws IndexOutOfBoundsException for an index outside 0 to size-1.
     */
    public synchronized OpponentData getOpponent(int index) {
        return (opponents!=null && opponents.size()>0) ? opponents.get(index) : null;
    }

}
