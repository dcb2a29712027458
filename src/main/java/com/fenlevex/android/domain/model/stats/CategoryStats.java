package com.fenlevex.android.domain.model.stats;

/**
 * Simple object which give some stats for this category.
 */

public class CategoryStats {
    public int total;
    public int correct;
    
    /**
     * Answered and correct counts for one category, stored as given.
     */
    public CategoryStats(int total, int correct) {
        this.total = total;
        this.correct = correct;
    }
}
