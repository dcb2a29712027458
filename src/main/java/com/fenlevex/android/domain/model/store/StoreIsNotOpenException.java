/*
 * Unchecked exception with a fixed message telling the caller to open the store first.
 */
package com.fenlevex.android.domain.model.store;

public class StoreIsNotOpenException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StoreIsNotOpenException() {
        super(
            "The store is not open...trees have fallen...but you...still giving light. (Try opening the store first)");
    }

}
