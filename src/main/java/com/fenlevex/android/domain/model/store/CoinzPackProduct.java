/*
 * Consumable product that credits a number of coinz to a user when delivered. Its description is
 * built from the count given at construction, so 500 gives "500 coinz".
 */
package com.fenlevex.android.domain.model.store;

import com.fenlevex.android.domain.model.user.User;

/**
 * Represents a coins pack
 * 
 */
public class CoinzPackProduct extends Product {
    
    private int coinz;
    private final float size;
    private final int color;
    
    public CoinzPackProduct(String productId, int coinz, float size, int color) {
        super(productId, coinz + " coinz", true);
        this.coinz = coinz;
        this.size = size;
        this.color = color;
        
    }
    
    @Override
    public void deliver(User user) {
        user.deposit(coinz);
    }
    
    public int getCoinz() {
        return coinz;
    }
    
    public float getSize() {
        return size;
    }
    
    public int getColor() {
        return color;
    }
    
    /**
     * Package-private so the inventory can overwrite the count with server data. The description
     * keeps the original number.
     */
    void setCoinz(int coinz) {
        this.coinz = coinz;
    }
}
