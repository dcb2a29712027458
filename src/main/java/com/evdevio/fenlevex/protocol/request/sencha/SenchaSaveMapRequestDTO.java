package com.evdevio.fenlevex.protocol.request.sencha;

import com.evdevio.fenlevex.protocol.response.sencha.SenchaCategoryQuotasDTO;
import com.evdevio.fenlevex.protocol.response.sencha.SenchaVirtualProductOfferDTO;

/**
 * Not a RequestDTO. id is a boxed Long, so it may be null.
 */
public class SenchaSaveMapRequestDTO {

    /** unique ID of the map to save */
    public Long id;
    /** map name */
    public String name;
    /** the map description */
    public String description;
    /** number of tiles in horizontal direction */
    public int width;
    /** number of tiles in vertical direction */
    public int height;
    /** the map data */
    public String data;
    /** question count for category 'E' */
    public int eQuota;
    /** question count for category 'G' */
    public int gQuota;
    /** question count for category 'H' */
    public int hQuota;
    /** question count for category 'A' */
    public int aQuota;
    /** question count for category 'N' */
    public int nQuota;
    /** question count for category 'S' */
    public int sQuota;
    /** indicates if the game map should be visible to all users */
    public boolean published;
    /** order of the map */
    public int order;
    /** (optional) product to be sold via virtual product shop */
    public SenchaVirtualProductOfferDTO offer;

    public SenchaSaveMapRequestDTO() {
        super();
    }

    /**
     * categoryQuotas must be non-null, because its fields are read right away.
     */
    public SenchaSaveMapRequestDTO(Long id, String name, String description, int width, int height, String data,
            SenchaCategoryQuotasDTO categoryQuotas, boolean published, int order, SenchaVirtualProductOfferDTO offer) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.width = width;
        this.height = height;
        this.data = data;
        // Quotas are flattened into six int fields in the order e, g, h, a, n, s.
        this.eQuota = categoryQuotas.e;
        this.gQuota = categoryQuotas.g;
        this.hQuota = categoryQuotas.h;
        this.aQuota = categoryQuotas.a;
        this.nQuota = categoryQuotas.n;
        this.sQuota = categoryQuotas.s;
        this.published = published;
        this.order = order;
        // offer is optional and may be null.
        this.offer = offer;
    }

    /**
     * Builds a new object on each call, so changing it leaves this request's quota fields
     * unchanged. Arguments are passed in the order e, g, h, a, n, s.
     */
    public SenchaCategoryQuotasDTO getCategoryQuotas() {
        return new SenchaCategoryQuotasDTO(eQuota, gQuota, hQuota, aQuota, nQuota, sQuota);
    }
}
