/*
 * Models a quiz question that ORMLite stores in the question table, plus in-memory extras used
 * during play. Only annotated fields are persisted, so the alternatives list, answer time and
 * active lifelines are lost on a reload, while the four answerAlternative columns keep the answer
 * texts. One constructor flattens a live alternatives list into those columns. The other rebuilds
 * a question from a stored QuestionUnresolved by expanding the columns back into a list.
 */
package com.fenlevex.android.domain.model.question;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenlevex.android.domain.model.game.ActiveLifeline;
import com.fenlevex.android.domain.model.game.Lifeline;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "question")
public class Question {

    /*====================================================================*/
    /* Enum
    /*====================================================================*/

    public static enum QuestionSubtitle {
            REPEATED_QUESTION(-1), SPONSORED_QUESTION(2), USER_CREATED_QUESTION(1), STANDARD(0);

        private final int type;

        QuestionSubtitle(int type) {
            this.type = type;
        }

        /**
         * Maps a numeric subtitle code to its constant and falls back to STANDARD for unknown
         * codes: 2 gives SPONSORED_QUESTION, while 7 gives STANDARD. As an int overload, it does
         * not replace the enum's built-in valueOf(String).
         */
        public static QuestionSubtitle valueOf(int type) {
            for (QuestionSubtitle t : values()) {
                if (t.type == type) {
                    return t;
                }
            }
            return QuestionSubtitle.STANDARD;
        }
    }
        
    /*====================================================================*/
    /* Constants
    /*====================================================================*/

    public static final long NULL_ID = Long.MIN_VALUE;

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    @DatabaseField(id = true)
    public long id;

    @DatabaseField
    public String text;

    @DatabaseField
    public String category;

    @DatabaseField
    public String topic;

    @DatabaseField
    public QuestionSubtitle subtitleCategory;

    @DatabaseField
    public Date date;

    @DatabaseField
    public String originUsername;

    @DatabaseField
    public String originSponsor;

    @DatabaseField
    public String pictureUrl;

    @DatabaseField
    public String answerAlternative1;

    @DatabaseField
    public String answerAlternative2;

    @DatabaseField
    public String answerAlternative3;

    @DatabaseField
    public String answerAlternative4;

    /**
     * Not a database column, so it is null after ORMLite loads a row; answerAlternative1 to 4 hold
     * the same texts persistently.
     */
    public List<QuestionAlternative> alternatives;

    public int answerTime;

    /**
     * May be null; isLifelineActive treats null as meaning no lifelines are active.
     */
    public List<ActiveLifeline> activeLifelines;


    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public Question() { }

    public Question(long id, String text, String topic, List<QuestionAlternative> alternatives, String category,
                    int answerTime, List<ActiveLifeline> activeLifelines, String pictureUrl, QuestionSubtitle qSubtitleCat,
                    String originUser, String originSponsor
    ) {
        this.id = id;
        this.text = text;
        this.topic = topic;
        this.alternatives = alternatives;
        this.category = category;
        this.answerTime = answerTime;
        this.subtitleCategory = qSubtitleCat;
        this.activeLifelines = activeLifelines;
        this.pictureUrl = pictureUrl;
        this.originSponsor = originSponsor;
        this.originUsername = originUser;

        // Requires at least four alternatives, otherwise get throws IndexOutOfBoundsException;
        // alternatives beyond the fourth stay in the list but are not persisted.
        this.answerAlternative1 = alternatives.get(0).text;
        this.answerAlternative2 = alternatives.get(1).text;
        this.answerAlternative3 = alternatives.get(2).text;
        this.answerAlternative4 = alternatives.get(3).text;
    }

    public Question(QuestionUnresolved questionUnresolved) {
        this.id = questionUnresolved.gameId;
        this.text = questionUnresolved.text;
        this.topic = questionUnresolved.topic;
        // Rebuilds the list from the four stored texts; every rebuilt alternative starts enabled,
        // so alternatives marked wrong before storing come back enabled.
        this.alternatives = new ArrayList<QuestionAlternative>();
        this.category = questionUnresolved.category;
        // Answer time, lifelines, picture and origin are not stored in QuestionUnresolved, so here
        // they get 0, STANDARD or null.
        this.answerTime = 0;
        this.subtitleCategory = QuestionSubtitle.STANDARD;

        this.answerAlternative1 = questionUnresolved.answerAlternative1;
        this.answerAlternative2 = questionUnresolved.answerAlternative2;
        this.answerAlternative3 = questionUnresolved.answerAlternative3;
        this.answerAlternative4 = questionUnresolved.answerAlternative4;

        this.alternatives.add(new QuestionAlternative(answerAlternative1));
        this.alternatives.add(new QuestionAlternative(answerAlternative2));
        this.alternatives.add(new QuestionAlternative(answerAlternative3));
        this.alternatives.add(new QuestionAlternative(answerAlternative4));
    }

    /*====================================================================*/
    /* Public methods
    /*====================================================================*/

    public void setDate() {
        // Stamps the current device time; no constructor sets date, so callers must invoke this
        // themselves.
        date = new Date();
    }

    /**
     * Returns whether the given lifeline is among the active lifelines of this question.
     */
    public boolean isLifelineActive(Lifeline desiredLifeline) {
        if ( this.activeLifelines != null ) {
            for (ActiveLifeline activeLifeline : activeLifelines) {
                // Lifelines match by identifier equality, not object identity, so a different
                // instance with the same identifier counts as active.
                if (desiredLifeline.getIdentifier().equals(activeLifeline.getIdentifier())) {
                    return true;
                }
            }
        }
        return false;
    }
}
