package com.evdevio.fenlevex.protocol.response.structs;

import java.util.List;
import java.util.Map;

/**
 * Origin codes 0, 1 and 2 are the allowed values of o. USERNAME_PARAM and SPONSOR_NAME_PARAM are
 * both "n", so ps holds one name under that key and o tells which meaning applies.
 */
public class QuestionDTO {

    /**
     * @UserData the original question
     */
    public static final int ORIGINAL_ORIGIN = 0;

    /**
     * @UserData question is user created
     */
    public static final int USER_CREATED_ORIGIN = 1;

    /**
     * @UserData question is sponsored
     */
    public static final int SPONSORED_ORIGIN = 2;

    /**
     * @UserData parameter key for the username which created the question (user created) (String)
     */
    public static final String USERNAME_PARAM = "n"; // $NON-NLS-1$

    /**
     * @UserData parameter key for the name of the sponsor of the question (String)
     */
    public static final String SPONSOR_NAME_PARAM = "n"; // $NON-NLS-1$

    /**
     * @UserData the question id
     */
    public long id;

    /**
     * @UserData the question origin (static int in this class)
     */
    public int o;

    /**
     * @UserData parameters for the questions (such as user name for user created question)
     */
    public Map<String, Object> ps;

    /**
     * @UserData question text
     */
    public String text;

    /**
     * @UserData question topic
     */
    public String topic;

    /**
     * @UserData question alternatives
     */
    public List<String> alts;

    /**
     * @UserData question category
     */
    public String cat;

    /**
     * @UserData the time for answering the question.
     */
    public int answerTime;

    /**
     * @UserData all lifelines that have been used in the question
     */
    public List<UsedLifelineDTO> lls;

    /**
     * @UserData question picture URL
     */
    public String pu;

    /**
     * Leaves ps, alts and lls null and o at 0, which is ORIGINAL_ORIGIN.
     */
    public QuestionDTO() {
    }

    /**
     * Constructor
     *
     * @param id question id
     * @param origin question origin
     * @param params question parameters
     * @param text question text
     * @param topic question topic
     * @param alts alternatives
     * @param category category
     * @param answerTime answer time
     * @param lifelines lifelines
     * @param pictureUrl question picture URL
     */
    public QuestionDTO(long id, int origin, Map<String, Object> params, String text, String topic, List<String> alts, String category, int answerTime,
            List<UsedLifelineDTO> lifelines, String pictureUrl) {

        // Lists and the params map are stored by reference, and answerTime is not range-checked.
        // The order of alts defines the indices used by ResultDTO correctIndex and UsedLifelineDTO
        // wrong.
        this.id = id;
        this.o = origin;
        this.ps = params;
        this.text = text;
        this.topic = topic;
        this.alts = alts;
        this.cat = category;
        this.answerTime = answerTime;
        this.lls = lifelines;
        this.pu = pictureUrl;
    }
}
