package com.fenlevex.android.domain.model.store;

import com.fenlevex.android.billing.iab.Purchase;

/**
 * Told by FenlevexStore about a purchase in progress.
 */
public interface FenlevexStoreListener {

    void willShowLoadingSpinner();

    void willHideLoadingSpinner();

    void onProductPurchased(Purchase purchase);

    void onProductPurchaseRegistrationFailed(Product product);

    /**
     * @param iabResponse the billing response code, e.g. -1005 when the user cancelled
     */
    void onProductPurchaseFailed(String message, int iabResponse);

}
