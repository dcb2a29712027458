package com.evdevio.fenlevex.protocol.response.structs;

/**
 * @UserData the lifeline was used with the following effect.
 */
public class UsedLifelineDTO {

    /**
     * The 50/50 lifeline
     */
    public static final transient String FIFTY_FIFTY = "ff";

    /**
     * The extra time lifeline
     */
    public static final transient String EXTRA_TIME = "xt";

    /**
     * @UserData the name of the lifeline (one of final strings in UsedLifelineDTO)
     */
    public String n;

    /**
     * @UserData the wrong answer alternatives affected by the lifeline
     */
    public int[] wrong;

    public UsedLifelineDTO() {
    }

    /**
     * Nothing checks that name is FIFTY_FIFTY or EXTRA_TIME, or that wrong holds valid indices
     * into the question's alts.
     */
    public UsedLifelineDTO(String name, int[] wrong) {
        super();
        this.n = name;
        this.wrong = wrong;
    }
}
