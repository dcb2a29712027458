/*
 * Carries one question tile's data to the client in seven public fields and gives tiles value
 * equality, so two tiles with the same id, category, topic, multiplier, time left, picture URL and
 * origin are equal and hash alike. Because the fields are public and mutable, changing one after a
 * tile is stored in a hash-based set or map changes its hash.
 */
package com.evdevio.fenlevex.protocol.response.structs;

public class QuestionTileDTO {

    /**
     * The tile id.
     *
     * @UserData
     */
    public long id;

    /**
     * The tile question category
     */
    public int cat;

    /**
     * @UserData question topic
     */
    public String topic;

    /**
     * @UserData score multiplier for the tile
     */
    public int mul;

    /**
     * @UserData time remaining for tile
     */
    public int eta;

    /**
     * @UserData picture URL
     */
    public String pu;

    /**
     * @UserData question origin: <i>original, user created, sponsored</i>
     */
    public int o;

    public QuestionTileDTO() {
    }

    public QuestionTileDTO(long id, int category, String topic, int mul, int timeLeft, String pictureUrl, int origin) {
        super();
        this.id = id;
        this.cat = category;
        this.topic = topic;
        this.mul = mul;
        this.eta = timeLeft;
        this.pu = pictureUrl;
        this.o = origin;
    }

    @Override
    public int hashCode() {
        // Folds each field into a running value with multiplier 31, over the same fields equals
        // compares. The 64-bit id is folded by XORing its high and low halves, so id 5 gives 5,
        // and null strings add 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + cat;
        result = prime * result + eta;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + mul;
        result = prime * result + o;
        result = prime * result + (pu == null ? 0 : pu.hashCode());
        return prime * result + (topic != null ? topic.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Exact class comparison means an instance of any subclass is never equal to a plain
        // QuestionTileDTO.
        if (getClass() != obj.getClass()) {
            return false;
        }

        QuestionTileDTO other = (QuestionTileDTO) obj;
        if (cat != other.cat) {
            return false;
        }

        if (eta != other.eta) {
            return false;
        }

        if (id != other.id) {
            return false;
        }

        if (mul != other.mul) {
            return false;
        }

        if (o != other.o) {
            return false;
        }

        // Null-aware comparison, so two tiles that both have a null picture URL match here; topic
        // below is compared the same way.
        if (pu == null) {
            if (other.pu != null) {
                return false;
            }
        }
        else if (!pu.equals(other.pu)) {
            return false;
        }

        if (topic == null) {
            if (other.topic != null) {
                return false;
            }
        }
        else if (!topic.equals(other.topic)) {
            return false;
        }
        return true;
    }
}
