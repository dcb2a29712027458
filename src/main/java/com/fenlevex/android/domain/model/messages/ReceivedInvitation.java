/*
 * Holds an invitation received from another player: the map, sender, question pack, language, how
 * questions are picked and whether lifelines are on. The full constructor turns the wire key for
 * the selection mode into a QuestionSelectionMode, so a key outside the enum makes construction
 * fail.
 */
package com.fenlevex.android.domain.model.messages;

import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.common.android.R;

public class ReceivedInvitation {

    /*====================================================================*/
    /* Constants
    /*====================================================================*/

    public static final long NULL_ID = Long.MIN_VALUE;

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    public long id;

    public BasicGameMap gameMap;

    public Opponent sender;

    public QuestionPack pack;

    public String language;

    /**
     * Null when built through the no-arg constructor; otherwise never null, because valueOfKey
     * either returns a constant or throws.
     */
    public QuestionSelectionMode qSelMode;

    public boolean useLifeLines;

    /*====================================================================*/
    /* Constructors
    /*====================================================================*/

    public ReceivedInvitation() { }

    public ReceivedInvitation(long messageId, BasicGameMap gameMap, Opponent sender, QuestionPack pack, String language, String qSelModeKey, boolean useLifeLines) {
        this.id = messageId;
        this.gameMap = gameMap;
        this.sender = sender;
        this.pack = pack;
        this.language = language;
        // Throws IllegalArgumentException for any key other than "INDIV" or "RAND", including
        // null, since equals with a null argument is false.
        this.qSelMode = QuestionSelectionMode.valueOfKey(qSelModeKey);
        this.useLifeLines = useLifeLines;
    }

    /*====================================================================*/
    /* Enum
    /*====================================================================*/

    public static enum QuestionSelectionMode {
        INDIVIDUAL("INDIV", R.string.invitation_received_dialog_difficulty_individual),
        RANDOM("RAND", R.string.invitation_received_dialog_difficulty_random); 

        /**
         * Wire key that valueOfKey matches against.
         */
        public final String key;

        /**
         * Android string resource id used to show this mode in the invitation dialog.
         */
        public final int stringId;

        static public QuestionSelectionMode valueOfKey(String key) {
            // Linear scan over the two constants; matching is case-sensitive, so "indiv" finds
            // nothing.
            for (QuestionSelectionMode qsm : QuestionSelectionMode.values()) {
                if (qsm.key.equals(key)) {
                    return qsm;
                }
            }
            throw new IllegalArgumentException("Nonexistant " + QuestionSelectionMode.class.getSimpleName());
        }

        QuestionSelectionMode(String key, int stringId) {
            this.key = key;
            this.stringId = stringId;
        }
    }
}
