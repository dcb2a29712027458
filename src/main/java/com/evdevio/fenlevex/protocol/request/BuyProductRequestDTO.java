/*
 * Names a product to purchase together with string arguments for that product, which the second
 * constructor turns from an array into the params list.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

import java.util.Arrays;
import java.util.List;

public class BuyProductRequestDTO extends RequestDTO {

    /** the product to purchase */
    public String productId;
    /** parameters to pass to product ctor */
    public List<String> params;

    public BuyProductRequestDTO() {
        super();
    }

    public BuyProductRequestDTO(String pid, String[] params) {
        this.productId = pid;
        // Arrays.asList wraps the given array without copying it, so the list has a fixed size and
        // add or remove throws; a null array throws here.
        this.params = Arrays.asList(params);
    }
}
