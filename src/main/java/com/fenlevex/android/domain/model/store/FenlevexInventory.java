/*
 * Catalogue of store products keyed by product id: one no-ads feature, one personal-stats feature
 * and an ordered list of coinz packs. The constructor registers every product and at once asks the
 * server for current coinz counts, which overwrite the packs' amounts when they arrive.
 * updatePrices works separately: it copies store prices onto matching products, marks prices as
 * loaded and notifies listeners. The getters cast whatever is stored under a remembered id, so the
 * products passed in must be of the expected types.
 */
package com.fenlevex.android.domain.model.store;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenlevexInventory extends AbstractModel<ModelListener> {
    private final String noAdsProductId;
    private final List<String> coinzPacksIds;
    private final String personalStatsProductId;
    /**
     * One map holds all products. A later product with the same id replaces the earlier one,
     * although a pack's id stays in coinzPacksIds.
     */
    private final Map<String, Product> products = new HashMap<String, Product>();
    /**
     * Set once prices have been applied and never reset.
     */
    private boolean hasUpdatedPrices = false;
    private final ServerConnection serverConnection;

    public FenlevexInventory(Product noAds, Product personalStats, List<Product> coinzPacks,
                              ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        personalStatsProductId = personalStats.getProductId();
        addProduct(personalStats);
        noAdsProductId = noAds.getProductId();
        addProduct(noAds);

        coinzPacksIds = new ArrayList<String>();
        for (Product currentCoinzPack : coinzPacks) {
            addProduct(currentCoinzPack);
            coinzPacksIds.add(currentCoinzPack.getProductId());
        }
        // Started from the constructor, so the counts the packs were built with may later be
        // replaced by the server's values.
        refresh();

    }

    private void addProduct(Product product) {
        products.put(product.getProductId(), product);
    }

    public List<Product> getProductList() {
        List<Product> productList = new ArrayList<Product>();
        // The order follows HashMap iteration, not the order products were added.
        for(Map.Entry<String, Product> entry : products.entrySet()) {
            productList.add(entry.getValue());
        }

        return productList;
    }

    /**
     * Package-private. An empty list still sets the flag and notifies listeners.
     */
    void updatePrices(List<ProductSpecification> productSpecifications) {

        for (ProductSpecification now: productSpecifications) {
            Product current = products.get(now.productId);

            // prices for unknown products are ignored
            if(current != null)
                current.changePrice(now.price, now.priceInMicros, now.currencyCode);
        }

        hasUpdatedPrices = true;
        notifyRefresh();
    }

    boolean hasUpdatedPrices() {
        return hasUpdatedPrices;
    }

    public Feature getNoAdsProduct() {
        // The cast needs the no-ads product to be a Feature.
        return (Feature) products.get(noAdsProductId);
    }

    public List<String> getProductIds() {
        return new ArrayList<String>(products.keySet());
    }

    public List<CoinzPackProduct> getCoinzPacks() {
        List<CoinzPackProduct>result = new ArrayList<CoinzPackProduct>();

        for(String id : coinzPacksIds) {
            // Keeps the order in which the packs were passed to the constructor.
            result.add((CoinzPackProduct) products.get(id));
        }

        return result;
    }

    public Product getProduct(String productId) {
        return products.get(productId);
    }

    @Override
    public void refresh() {
        // Only coinz counts change here. Prices and listeners are untouched, and a failure leaves
        // the current counts as they are.
        serverConnection.getCoinzPacksProducts(new ResponseListener<List<CoinzPackProduct>>() {
            @Override
            public void onSuccess(List<CoinzPackProduct> object) {
                for(CoinzPackProduct currentCoinz : object) {
                    Product product = products.get(currentCoinz.getProductId());
                    // Server packs whose id is unknown, or whose id maps to a product that is not
                    // a pack, are skipped.
                    if(product!=null && product instanceof CoinzPackProduct)
                        ((CoinzPackProduct)product).setCoinz(currentCoinz.getCoinz());

                    //nothing to do for other outcome
                }
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode,
                                 String errorTitle, String errorDescription,
                                 Map<String, Object> errorExtra) {
                //do nothing
            }
        });

    }

    /**
     * Returns the smallest pack that still covers the requested amount; on a tie the earlier pack
     * wins. With packs of 100, 500 and 1200, a request for 300 gives the 500 pack, and a request
     * for 2000 returns null.
     */
    public CoinzPackProduct getCoinzPackToGetCoinz(int coinz) {
        CoinzPackProduct result = null;
        for(String id : coinzPacksIds) {
            CoinzPackProduct now = (CoinzPackProduct) products.get(id);

            if(now.getCoinz()>=coinz) {
                if(result==null)
                    result = now;
                else if(now.getCoinz()<result.getCoinz())
                    result = now;
            }
        }

        return result;
    }

    public String getPersonalStatsProductId() {
        return personalStatsProductId;
    }

    public Feature getPersonalStatsProduct() {
        return (Feature) products.get(personalStatsProductId);
    }
}
