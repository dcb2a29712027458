package com.evdevio.fenlevex.protocol.response.structs;

public class PriceChangeDTO {

    /**
     * @UserData changed price
     */
    public int p;

    /**
     * @UserData end timestamp of the price change
     */
    public long ets;

    /**
     * @UserData text for the price change
     */
    public String t;

    public PriceChangeDTO() {
    }

    /**
     * Nothing checks endTimestamp or price; p is an int, unlike the BigDecimal amount in
     * ClientPriceDTO.
     */
    public PriceChangeDTO(int price, long endTimestamp, String text) {
        super();
        this.p = price;
        this.ets = endTimestamp;
        this.t = text;
    }
}
