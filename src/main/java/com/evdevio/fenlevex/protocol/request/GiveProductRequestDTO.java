/*
 * Names a product to give together with its string parameters, taken as varargs and read back as
 * an array.
 */
package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

import java.util.Arrays;
import java.util.List;

public class GiveProductRequestDTO extends RequestDTO {

    /** the product to give */
    public String pid;
    /** parameters to pass to product ctor */
    public List<String> params;

    public GiveProductRequestDTO() {
        super();
    }

    /**
     * Varargs allow calls with only a product ID, which gives an empty list rather than null.
     */
    public GiveProductRequestDTO(String pid, String ... params) {
        this.pid = pid;
        this.params = Arrays.asList(params);
    }

    /**
     * Returns an empty array when params was never set, for example after the no-argument
     * constructor; otherwise it returns a new array holding the list's elements.
     */
    public String[] getParamsAsArray() {
        if(params == null)   {
            return new String[0];
        }

        return params.toArray(new String[0]);
    }
}
