/*
 * Defines two ordered sets of eight categories each, whose positions 0 to 7 are the three-bit
 * category codes used in the board bytes; both sets put ANY at 6 and NOTHING at 7.
 */
package com.evdevio.fenlevex.protocol.board;

import java.util.HashMap;
import java.util.Map;

public enum CategorySet {

	STANDARD(Category.ENTERTAINMENT, Category.GEOGRAPHY, Category.HISTORY,
			Category.ARTS_AND_LITERATURE, Category.SCIENCE_AND_NATURE,
			Category.SPORTS_AND_LEISURE, Category.ANY, Category.NOTHING), HISTORY(
			Category.HISTORY_WAR, Category.HISTORY_DISCOVERY,
			Category.HISTORY_DAILY_LIFE, Category.HISTORY_CIVILIZATIONS,
			Category.HISTORY_SCIENCE, Category.HISTORY_MAKERS, Category.ANY,
			Category.NOTHING);

	private final Category[] categories;
	private Map<Category, Integer> categoryToOrder;

	private CategorySet(Category... categories) {
		this.categories = categories;
		categoryToOrder = new HashMap<Category, Integer>();
		for (int i = 0; i < categories.length; i++) {
			categoryToOrder.put(categories[i], i);
		}
	}

	/**
	 * A category outside this set gets null from the map, and unboxing it throws
	 * NullPointerException.
	 */
	public int orderInSet(Category category) {
		return categoryToOrder.get(category);
	}

	public Category categoryAtIndex(int categoryCode) {
		return categories[categoryCode];
	}

}
