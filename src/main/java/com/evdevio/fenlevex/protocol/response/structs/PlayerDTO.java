package com.evdevio.fenlevex.protocol.response.structs;

import java.util.List;
import java.util.Map;

/**
 * Adds the score s, which UserDTO lacks, so a plain UserDTO carries no score.
 */
public class PlayerDTO extends UserDTO {

    /**
     * @UserData player score
     */
    public int s;

    /**
     * @UserData the player's tiles
     */
    public List<QuestionTileDTO> tiles;

    /**
     * @UserData the number of lifelines left for each available lifeline
     */
    public Map<String, Integer> lls;

    public PlayerDTO() {
    }

    /**
     * Constructor
     *
     * @param id player id
     * @param name player name
     * @param pic player picture
     * @param score player score
     * @param tiles tiles
     * @param lifelinesCount lifelines count
     * @param isBot is bot?
     */
    public PlayerDTO(long id, String name, String pic, int score, List<QuestionTileDTO> tiles,
            Map<String, Integer> lifelinesCount, boolean isBot) {

        // id, name, pic and isBot go to UserDTO; the tiles list and lifeline map are stored by
        // reference.
        super(id, name, pic, isBot);
        this.s = score;
        this.tiles = tiles;
        this.lls = lifelinesCount;
    }
}
