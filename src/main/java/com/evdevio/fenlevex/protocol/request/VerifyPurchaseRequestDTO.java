package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.response.structs.ClientPriceDTO;
import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * A store purchase for the server to verify and deliver.
 */
public class VerifyPurchaseRequestDTO extends RequestDTO {

    /** receipt of the purchase as JSON, as the store gave it */
    public String receipt;
    /** store the purchase was made in, e.g. "GOOGLE" */
    public String store;
    /** price paid */
    public ClientPriceDTO price;

    public VerifyPurchaseRequestDTO() {
        super();
    }

    public VerifyPurchaseRequestDTO(String receipt, String store, ClientPriceDTO price) {
        this.receipt = receipt;
        this.store = store;
        this.price = price;
    }
}
