/*
 * Lists the quiz categories with the numeric ids they carry, and maps an id back to its constant.
 */
package com.evdevio.fenlevex.protocol.board;

public enum Category {
	ENTERTAINMENT(0), GEOGRAPHY(1), HISTORY(2), ARTS_AND_LITERATURE(3), SCIENCE_AND_NATURE(
			4), SPORTS_AND_LEISURE(5), ANY(6), NOTHING(7), HISTORY_WAR(10), HISTORY_DISCOVERY(
			11), HISTORY_DAILY_LIFE(12), HISTORY_CIVILIZATIONS(13), HISTORY_SCIENCE(
			14), HISTORY_MAKERS(15);

	private final int categoryId;

	Category(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public boolean isStandard() {
		return this != ANY && this != NOTHING;
	}

	/**
	 * Scans every constant in turn; ids 8 and 9 are not used, so valueOf(8) throws
	 * IllegalArgumentException.
	 */
	public static Category valueOf(int categoryId) {
		for (Category category : Category.values()) {
			if (category.categoryId == categoryId) {
				return category;
			}
		}
		throw new IllegalArgumentException("Unknown categoryId " + categoryId);
	}
}
