/*
 * Describes one game map: its id, an offer, size, description, data string, name, status code and
 * picture URL, each copied from the matching constructor argument. Unlike most responses here, it
 * does not extend ResponseDTO.
 */
package com.evdevio.fenlevex.protocol.response;

import com.evdevio.fenlevex.protocol.response.structs.VirtualProductOfferDTO;

public class GameMapResponseDTO {

    /**
     * Known values of the status field s: 0 means for sale, 1 means owned.
     */
    public static final transient int FOR_SALE_STATUS = 0;
    public static final transient int OWNED_STATUS = 1;

    public long id;
    public VirtualProductOfferDTO o;
    public int width;
    public int height;
    public String description;
    public String data;
    public String name;
    /**
     * Status code, compared against FOR_SALE_STATUS or OWNED_STATUS.
     */
    public int s;
    public String pu;

    public GameMapResponseDTO() {
    }

    public GameMapResponseDTO(long gameMapId, VirtualProductOfferDTO offer, int width, int height, String description,
                              String data, String name, int status, String pictureUrl) {
        this.id = gameMapId;
        this.o = offer;
        this.width = width;
        this.height = height;
        this.description = description;
        this.data = data;
        this.name = name;
        this.s = status;
        this.pu = pictureUrl;
    }
}
