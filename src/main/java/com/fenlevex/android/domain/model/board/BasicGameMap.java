/*
 * Plain data object for a purchasable game map with id, name, description, price, ownership flag,
 * offer, version and picture URL, all public and mutable; BasicGameMaps sets isOwned after a
 * purchase.
 */
package com.fenlevex.android.domain.model.board;

import com.fenlevex.android.domain.model.virtualproducts.ProductOffer;

public class BasicGameMap
{
	public long id;
	public String name;
	public String desc;
	public int price;
	public boolean isOwned;
	public ProductOffer offer;
	public int version;
	public String pictureUrl;

	
	public BasicGameMap()
	{
	}

	/**
	 * The argument order differs from the field order: offer comes before isOwned, and url fills
	 * pictureUrl.
	 */
	public BasicGameMap(long id, String name, String desc, int price, ProductOffer offer, boolean isOwned, int version, String url)
	{
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.price = price;
		this.offer = offer;
		this.version = version;
		this.isOwned = isOwned;
		this.pictureUrl = url;
	}
	

	
}
