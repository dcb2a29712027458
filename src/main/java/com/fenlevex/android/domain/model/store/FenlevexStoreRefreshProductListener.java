package com.fenlevex.android.domain.model.store;

public interface FenlevexStoreRefreshProductListener {

    /**
     * Called when the refreshed inventory still holds a bought product the server has not
     * registered.
     */
    void onHasUnregisteredProducts();

}
