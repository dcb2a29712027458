/*
 * Describes one map for a response and flattens the six values of a SenchaCategoryQuotasDTO into
 * its own quota fields next to a price offer.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

public class SenchaMapDTO {
	public long id;
    public String name;
    public String description;
    public int width;
    public int height;
    public String data;
    public boolean published;
    public int eQuota;
    public int gQuota;
    public int hQuota;
    public int aQuota;
    public int nQuota;
    public int sQuota;
    public int order;
    public SenchaVirtualProductOfferDTO offer;
    
    public SenchaMapDTO(long id,String name, String description,
    		int width, int height, String data, boolean published,
    		SenchaCategoryQuotasDTO quotas,int order,SenchaVirtualProductOfferDTO offer) {
    	this.id = id;
    	this.name = name;
    	this.description = description;
    	this.width = width;
    	this.height = height;
    	this.data = data;
    	this.published = published;
    	
    	// quotas must not be null. Each int is copied, so later edits to the quotas object do not
    	// reach this DTO.
    	this.eQuota = quotas.e;
    	this.gQuota = quotas.g;
    	this.hQuota = quotas.h;
    	this.aQuota = quotas.a;
    	this.nQuota = quotas.n;
    	this.sQuota = quotas.s;
    	
    	this.order = order;
    	// The offer is kept by reference, not copied.
    	this.offer = offer;
    }
}
