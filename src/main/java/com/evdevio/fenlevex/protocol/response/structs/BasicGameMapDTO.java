package com.evdevio.fenlevex.protocol.response.structs;

public class BasicGameMapDTO {

    /**
     * These are the allowed values of s. As static fields they belong to the class, not to any
     * serialized instance.
     */
    public static final transient int FOR_SALE_STATUS = 0;

    public static final transient int OWNED_STATUS = 1;

    /**
     * @UserData map identifer
     */
    public long id;

    /**
     * @UserData map name
     */
    public String name;

    /**
     * @UserData map description
     */
    public String desc;

    /**
     * @UserData virtual product offer for buying the map
     */
    public VirtualProductOfferDTO o;

    /**
     * @UserData map version
     */
    public int v;

    /**
     * @UserData map status (one of the static map states in BasicGameMapDTO)
     */
    public int s;

    /**
     * @UserData picture URL
     */
    public String pu;

    public BasicGameMapDTO() {
    }

    /**
     * status should be FOR_SALE_STATUS or OWNED_STATUS, though any int is accepted; mapId is
     * stored as id.
     */
    public BasicGameMapDTO(long mapId, String name, String desc, VirtualProductOfferDTO offer, int version, int status,
            String pictureUrl) {

        super();
        this.id = mapId;
        this.name = name;
        this.desc = desc;
        this.o = offer;
        this.v = version;
        this.s = status;
        this.pu = pictureUrl;
    }

}
