/*
 * Holds the display data of a question tile: category, title, id, an eta value, a multiplier, a
 * picture URL and an origin code. Only the picture URL and the origin can change after
 * construction.
 */
package com.fenlevex.android.domain.model.question;

public class QuestionTile {

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    private long id;

    private int eta;

    private int multiplier;

    private String topic;

    private QuestionCategory questionCategory;

    private String pictureUrl;

    /**
     * Set by the constructor or setOrigin and read by isSponsored.
     */
    private int origin;

    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public QuestionTile() { }

    public QuestionTile(QuestionCategory category, String title, long id, int eta, int multiplier, String pictureUrl, int origin) {
        this.questionCategory = category;
        // The title argument is stored as topic and read back through getTitle.
        this.topic = title;
        this.id = id;
        this.eta = eta;
        this.multiplier = multiplier;
        this.pictureUrl = pictureUrl;
        this.origin = origin;
    }

    /*====================================================================*/
    /* Getters
    /*====================================================================*/


    public long getId() {
        return id;
    }

    public int getEta() {
        return eta;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public String getTitle() {
        return topic;
    }

    public QuestionCategory getQuestionCategory() {
        return questionCategory;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public boolean isSponsored() {
        // Origin 2 counts as sponsored, the same number Question.QuestionSubtitle gives
        // SPONSORED_QUESTION; any other origin, such as 0 or 1, returns false.
        return this.origin == 2;
    }
}
