/*
 * Holds the lifelines with ids ff and xt, seeded with prices remembered in user preferences. Price
 * updates through setPrices or updatePrize touch only a lifeline whose price differs, writing the
 * new value back to that id's preference before setting it. updateFreeUses copies counts from a
 * map keyed by id, and refresh hands the price fetch to the server connection.
 */
package com.fenlevex.android.domain.model.game;

import com.evdevio.fenlevex.protocol.response.product.VirtualProductDTO;
import com.evdevio.fenlevex.protocol.response.product.VirtualProductsResponseDTO;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.common.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All lifelines from server. If a list of available lifelines is needed, take it from here.
 *
 */
public class Lifelines extends AbstractModel<ModelListener> {

    private final ServerConnection serverConnection;
    private final List<Lifeline> lifelines;
    private final UserPref_ userPref;

    public Lifelines(ServerConnection serverConnection, UserPref_ userPref) {
        this.serverConnection = serverConnection;
        this.userPref = userPref;
        this.lifelines = new ArrayList<Lifeline>();
        // Starting prices come from stored preferences, so the last known values are present
        // before any fetch.
        lifelines.add(new Lifeline("ff", userPref.lifeLineFiftyFiftyPrize().get(), R.drawable.lifeline_50_50));
        lifelines.add(new Lifeline("xt", userPref.lifeLineExtraTimePrize().get(), R.drawable.lifeline_extra_time));

    }

    public List<Lifeline> getLifelines() {
        return lifelines;
    }

    public void updatePrize(int prize, String id) {
        for (Lifeline lifeline : lifelines) {
            // Only the lifeline with this id, and only when its price differs, is changed.
            // Example: ff at 10 with prize 10 does nothing; prize 15 stores 15 in the preference
            // and calls setPrice, which notifies that lifeline's listeners.
            if (!(lifeline.getPrice() == prize) && lifeline.getIdentifier().equals(id)) {
                if (id.equals("ff")) {
                    userPref.lifeLineFiftyFiftyPrize().put(prize);
                } else if (id.equals("xt")) {
                    userPref.lifeLineExtraTimePrize().put(prize);
                }
                lifeline.setPrice(prize);
            }
        }
    }

    public void updateFreeUses(Map<String, Integer> freeUsesById) {
        for (Lifeline lifeline : lifelines) {
            Integer value = freeUsesById.get(lifeline.getIdentifier());
            // Ids missing from the map leave that lifeline's count as it was; the map itself must
            // not be null.
            if (value != null) {
                int freelifeline = value;
                lifeline.setfreeUses(freelifeline);
            }
        }
    }

    @Override
    public void refresh() {
        // Passes this model and a null second argument to fetchLifelinePrices; nothing changes
        // here until prices are applied.
        this.serverConnection.fetchLifelinePrices(this, null);
    }

    public void setPrices(VirtualProductsResponseDTO virtualProductsResponse) {
        List<VirtualProductDTO> prods = virtualProductsResponse.prods;
        for (VirtualProductDTO product : prods) {
            // Each product's p is used as the price and n as the identifier; a product matching no
            // lifeline id changes nothing.
            updatePrize(product.p, product.n);
        }
    }
}
