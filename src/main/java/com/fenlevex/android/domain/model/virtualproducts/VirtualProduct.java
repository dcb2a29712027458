/*
 * A purchasable item identified by a string. It has a price that can change, an optional image
 * resource and a count of free uses. Its setters call notifyRefresh so listeners of the model see
 * each change.
 */
package com.fenlevex.android.domain.model.virtualproducts;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.user.User;

public class VirtualProduct extends AbstractModel<ModelListener> {

    private final int imageResource;
    private final String identifier;
    private int price;

    private int freeUses = 0;

    protected VirtualProduct(String identifier, int price) {
        this.identifier = identifier;
        this.price = price;
        // -1 marks a product created without an image resource.
        imageResource = -1;
    }

    protected VirtualProduct(String identifier, int price, int imageResource) {
        this.identifier = identifier;
        this.price = price;
        this.imageResource = imageResource;
    }


    public int getPrice() {
        return price;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setfreeUses(int freeUses) {
        this.freeUses = freeUses;

        notifyRefresh();
    }

    public boolean hasFreeUses() {
        return freeUses > 0;
    }

    @Override
    public void refresh() {
    }

    /**
     * Free uses win over price: when freeUses is above zero, the || short-circuits and currentUser
     * is never consulted. For example, with freeUses 2 and price 500 this returns true even for a
     * user with nothing.
     */
    public boolean isAffordedBy(User currentUser) {
        return hasFreeUses() || currentUser.canAfford(getPrice());
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setPrice(int newPrice) {
        price = newPrice;
        notifyRefresh();
    }
}
