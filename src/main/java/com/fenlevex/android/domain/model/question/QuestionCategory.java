/*
 * Links each question category to its numeric id and to its icon, name, color-name and color
 * Android resources. It converts between these constants and the protocol's Category by comparing
 * ids. Every lookup scans values() and throws RuntimeException when no id matches, so a new
 * constant needs a matching Category id and the other way round.
 */
package com.fenlevex.android.domain.model.question;

import android.content.Context;

import com.evdevio.fenlevex.protocol.board.Category;
import com.fenlevex.common.android.R;

public enum QuestionCategory {

    ENTERTAINMENT(0, R.drawable.q_entertainment, R.string.entertainment, R.string.entertainment_color, R.color.category_pink),
    GEOGRAPHY(1, R.drawable.q_geography, R.string.geography, R.string.geography_color, R.color.category_blue),
    HISTORY(2, R.drawable.q_history, R.string.history, R.string.history_color, R.color.category_yellow),
    ARTS_AND_LITERATURE(3, R.drawable.q_lit, R.string.art_n_literature, R.string.art_n_literature_color, R.color.category_brown),
    SCIENCE_AND_NATURE(4, R.drawable.q_science, R.string.science_n_nature, R.string.science_n_nature_color, R.color.category_green),
    SPORTS_AND_LEISURE(5, R.drawable.q_sports, R.string.sports_n_leisure, R.string.sports_n_leisure_color, R.color.category_orange),
    /**
     * ANY and NOTHING carry 0 for every resource id, so they have no icon, name or color of their
     * own.
     */
    ANY(6, 0, 0, 0, 0),
    NOTHING(7, 0, 0, 0, 0),
    /**
     * Ids jump from 7 to 10; every lookup matches on categoryId and never on ordinal, so the gap
     * does not affect them.
     */
    HISTORY_WAR(10, R.drawable.q_hist_war, R.string.history_war, R.string.history_war_color, R.color.category_brown),
    HISTORY_DISCOVERY(11, R.drawable.q_hist_discovery, R.string.history_discovery, R.string.history_discovery_color, R.color.category_blue),
    HISTORY_DAILY_LIFE(12, R.drawable.q_hist_dailylife, R.string.history_daily_life, R.string.history_daily_life_color, R.color.category_red),
    HISTORY_CIVILIZATIONS(13, R.drawable.q_hist_civilizations, R.string.history_civilizations, R.string.history_civilizations_color, R.color.category_orange),
    HISTORY_SCIENCE(14, R.drawable.q_hist_science, R.string.history_science, R.string.history_science_color, R.color.category_green),
    HISTORY_MAKERS(15, R.drawable.q_hist_makers, R.string.history_makers, R.string.history_makers_color, R.color.category_purple);

    public final int categoryId;
    public final int categoryIconRes;
    public final int categoryNameRes;
    public final int categoryColorNameRes;
    public final int categoryColorRes;

    QuestionCategory(int categoryId, int categoryIconRes, int categoryNameRes, int categoryColorNameRes, int categoryColorRes) {
        this.categoryId = categoryId;
        this.categoryIconRes = categoryIconRes;
        this.categoryNameRes = categoryNameRes;
        this.categoryColorNameRes = categoryColorNameRes;
        this.categoryColorRes = categoryColorRes;
    }

    /**
     * Linear search by id; an id with no constant, such as 8, throws RuntimeException instead of
     * returning null.
     */
    public static QuestionCategory categoryFromId(int categoryId) {
        for (QuestionCategory qc : values()) {
            if (qc.categoryId == categoryId) {
                return qc;
            }
        }
        throw new RuntimeException("A new category has been added in the code without encoding to board data!");
    }

    public int getCategoryIcon() {
        return categoryIconRes;
    }

    /**
     * Compares ids only, so it works across the two enum types without converting either one.
     */
    public boolean sameAs(Category boardCat) {
        return this.categoryId == boardCat.getCategoryId();
    }

    /**
     * Finds the protocol Category with the same id and throws if the protocol enum has none, for
     * example when a constant exists only here.
     */
    public Category asCategory() {
        for (Category cat: Category.values()) {
            if (this.categoryId == cat.getCategoryId()) {
                return cat;
            }
        }
        throw new RuntimeException("A new category has been added in the code without encoding to board data!");
    }
    
    /**
     * Uses Context.getText, so any styling in the string resource is kept in the returned
     * CharSequence.
     */
    public CharSequence nameAsString(Context ctx) {
        return ctx.getText(categoryNameRes);
    }

    public CharSequence colorAsString(Context ctx) {
        return ctx.getText(categoryColorNameRes);
    }

    /**
     * The inverse of asCategory: an overload of the enum's valueOf that takes a protocol Category
     * and throws when no constant shares its id.
     */
    public static QuestionCategory valueOf(Category cat) {
        for (QuestionCategory questionCategory : QuestionCategory.values()) {
            if (questionCategory.categoryId == cat.getCategoryId()) {
                return questionCategory;
            }
        }
        throw new RuntimeException("A new category has been added in the code without encoding to board data!");
    }
}
