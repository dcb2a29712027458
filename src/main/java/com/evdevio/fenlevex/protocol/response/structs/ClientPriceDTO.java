package com.evdevio.fenlevex.protocol.response.structs;

import java.math.BigDecimal;

/**
 * @UserData price VO to be sent to client
 */
public class ClientPriceDTO {

    public BigDecimal a;

    public String c;

    public ClientPriceDTO() {
    }

    /**
     * amount goes to a and currencyCode to c; BigDecimal keeps the exact decimal amount.
     */
    public ClientPriceDTO(BigDecimal amount, String currencyCode) {
        super();
        this.a = amount;
        this.c = currencyCode;
    }
}
