package com.evdevio.fenlevex.protocol.response.structs;

/**
 * The DTO describes an offer, which the user can use to buy the virtual product. If the price 'p' is 0 (defined as the value {@link #FREE}) then the
 * product is free
 */
public class VirtualProductOfferDTO {

    /**
     * @UserData value of the price 'p' that denotes a free product
     */
    public static final int FREE = 0;

    /**
     * @UserData price within the currency
     */
    public int p;

    /**
     * @UserData price change data
     */
    public PriceChangeDTO s;

    public VirtualProductOfferDTO() {
    }

    /**
     * A price of FREE (0) makes the product free. Nothing rejects a negative price, and a null
     * priceChange is stored as is.
     */
    public VirtualProductOfferDTO(int price, PriceChangeDTO priceChange) {
        super();
        this.p = price;
        this.s = priceChange;
    }
}
