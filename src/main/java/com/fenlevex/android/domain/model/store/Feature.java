/*
 * Non-consumable product identified by a numeric feature id, with an empty description. Delivering
 * it passes the feature to the user's onFeaturePurchased.
 */
package com.fenlevex.android.domain.model.store;

import com.fenlevex.android.domain.model.user.User;

public abstract class Feature extends Product {

    private final int featureId;

    public Feature(String productId, int featureId) {
        super(productId, "", false);
        this.featureId = featureId;
    }

    public void deliver(User user) {
        user.onFeaturePurchased(this);
    }

    public int getFeatureId() {
        return featureId;
    }
}
