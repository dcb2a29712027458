/*
 * Observable lifeline with a fixed identifier and image resource and a changeable price and
 * free-use count; each setter notifies listeners, and isAffordedBy decides whether a user may use
 * it.
 */
package com.fenlevex.android.domain.model.game;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.user.User;

public class Lifeline extends AbstractModel<ModelListener> {
    private final int imageResource;
    private final String identifier;
    private int price;
    /**
     * Starts at zero, so a new lifeline has no free uses until setfreeUses is called.
     */
    private int freeUses = 0;


    /**
     * @param identifier
     * @param price      the price of the lifeline
     */
    protected Lifeline(String identifier, int price, int imageResource) {
        this.identifier = identifier;
        this.price = price;
        this.imageResource = imageResource;
    }

    /**
     * @return the price of the lifeline
     */
    public int getPrice() {
        return price;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setfreeUses(int uses) {
        this.freeUses = uses;
        notifyRefresh();
    }

    public boolean hasFreeUses() {
        return (this.freeUses > 0);
    }

    public int getFreeUses() {
        return freeUses;
    }

    /**
     * Does nothing; changes arrive only through setPrice and setfreeUses.
     */
    @Override
    public void refresh() {

    }

    public boolean isAffordedBy(User user) {
        // Free uses take precedence: with at least one left, the lifeline is usable whatever it
        // costs; otherwise user.canAfford decides on the current price.
        return this.hasFreeUses() || user.canAfford(this.getPrice());
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setPrice(int newPrice) {
        this.price = newPrice;
        notifyRefresh();
    }
}
