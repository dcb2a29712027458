/*
 * Summarises a user's answers from a map of per-category stats keyed by category id. The
 * constructor fills six fixed fields from ids 0 to 5, then totals counts over every map entry,
 * averages answer time and picks a best and a worst category. The two selectors are inner classes
 * that walk the same map, calling challenge for each entry and keeping the current winner. Every
 * derived value is computed once and held in a field that its getter returns.
 */
package com.evdevio.fenlevex.protocol.response.stats;

import com.evdevio.fenlevex.protocol.board.Category;

import java.util.Map;

public class UserQuestionsStatsDTO {	
	public CategoryStatsDTO e;
    public CategoryStatsDTO g;
    public CategoryStatsDTO h;
    public CategoryStatsDTO a;
    public CategoryStatsDTO n;
    public CategoryStatsDTO s;
	
	public double at;
	public RecordStatsDTO f;
	public Map<Integer,CategoryStatsDTO> cs;
	public int tqc;
	public int cqc;
	public double aas;
	public int bc;
	public int wc;
	
	public UserQuestionsStatsDTO() {
	}
	
	public UserQuestionsStatsDTO(double totalQuestionAnswerSeconds,RecordStatsDTO fastestCorrectAnswerSeconds,Map<Integer,CategoryStatsDTO> categoryStats) {
		this.at = totalQuestionAnswerSeconds;
		this.f = fastestCorrectAnswerSeconds;
		this.cs = categoryStats;
		
		// cs must be assigned before these calls because both read it; a null map throws
		// NullPointerException here.
		calculateOldCategoryStats();
		calculateDerviedValues();
	}
	
	private void calculateOldCategoryStats() {
		// Ids missing from the map get an empty CategoryStatsDTO, so these six fields are never
		// null.
		this.e = categoryStatFromMapOrEmpty(0);
	    this.g = categoryStatFromMapOrEmpty(1);
	    this.h = categoryStatFromMapOrEmpty(2);
	    this.a = categoryStatFromMapOrEmpty(3);
	    this.n = categoryStatFromMapOrEmpty(4);
	    this.s = categoryStatFromMapOrEmpty(5);
	}
	
	private CategoryStatsDTO categoryStatFromMapOrEmpty(int categoryId) {
		CategoryStatsDTO stat = cs.get(categoryId); 
		return stat == null ? new CategoryStatsDTO() : stat;
	}

	
	private void calculateDerviedValues() {
		// tqc must be set before aas, because calculateAverageQuestionAnswerSeconds reads it
		// through the getter; in the reverse order the average would always be 0.
		this.tqc = calculateTotalAnsweredQuestionsCount();
		this.cqc = calculateCorrectAnsweredQuestionsCount();
		this.aas = calculateAverageQuestionAnswerSeconds();
		
		this.bc = new BestCategorySelector().getCategoryCode();
		this.wc = new WorstCategorySelector().getCategoryCode();		
	}
	
	private int calculateTotalAnsweredQuestionsCount() {
		int total = 0;
		
		// Sums every map entry, including ids outside 0 to 5 that have no fixed field.
		for (CategoryStatsDTO stat : cs.values()) {
			total += stat.t;
		}
		
		return total;
	}
	
	private int calculateCorrectAnsweredQuestionsCount() {
		int total = 0;
		
		for (CategoryStatsDTO stat : cs.values()) {
			total += stat.c;
		}
		
		return total;
	}
	
	private double calculateAverageQuestionAnswerSeconds() {
		int totalCount = getTotalAnsweredQuestionsCount();
		
		// Guards division by zero; for example at = 120 over 40 answers gives 3.0 seconds.
		return totalCount == 0 ? 0 : (at / (double)totalCount);
	}
	
	public int getTotalAnsweredQuestionsCount() {
		return tqc;
	}
	
	public int getCorrectAnsweredQuestionsCount() {	
		return cqc;
	}	
	
	public double getAverageQuestionAnswerSeconds() {
		return aas;
	}
	
	public int getBestCategory() {
		return bc;
	}
	
	public int getWorstCategory() {
		return wc;
	}			
	
	/**
	 * Template for picking one category: getCategoryCode drives the loop, and each subclass
	 * decides in challenge whether a candidate replaces the current choice.
	 */
	abstract class CategorySelector {
		private int selectedCategoryCode;
		protected CategoryStatsDTO currentCategory;
		
		public int getCategoryCode() {
			// Reset at the start of each run, so if no entry is ever selected the result is the id
			// of Category.ANY.
			selectedCategoryCode = Category.ANY.getCategoryId();
			currentCategory = null;
			
			// A tie that challenge does not break keeps the entry seen first, so the result then
			// depends on the map's iteration order.
			for (Map.Entry<Integer, CategoryStatsDTO> statEntry : cs.entrySet()) {
				challenge(statEntry.getValue(), statEntry.getKey());
			}
			
			return selectedCategoryCode;
		}
		
		public boolean isUnselected() {
			return currentCategory == null;
		}
		
		protected void select(CategoryStatsDTO candidateCategory,int categoryCode) {
			currentCategory = candidateCategory;
			selectedCategoryCode = categoryCode;
		}
		
		protected abstract void challenge(CategoryStatsDTO candidateCategory,int categoryCode);
	}
	
	class BestCategorySelector extends CategorySelector {
		@Override
		protected void challenge(CategoryStatsDTO candidateCategory,int categoryCode) {
			// Categories with no answers never compete. The first pick needs a ratio above 0, so
			// with no correct answers anywhere the result stays Category.ANY. After that a higher
			// ratio wins and an equal ratio goes to the category with more answers: 8/10 and 4/5
			// both give 0.8, and the 10-answer category wins in either order.
			if (candidateCategory.t <= 0) {
				return;
			}
			
			if (isUnselected()) {
				if (candidateCategory.correctRatio() > 0) {
					select(candidateCategory,categoryCode);
				}
			} else /* not unselected */ {
				if (candidateCategory.correctRatio() == currentCategory.correctRatio()) {
					if (currentCategory.t < candidateCategory.t) {
						select(candidateCategory,categoryCode);
					}
				} else if (candidateCategory.correctRatio() > currentCategory.correctRatio()) {
					select(candidateCategory,categoryCode);
				}
			}
		}
	}
	
	class WorstCategorySelector extends CategorySelector {
		@Override
		protected void challenge(CategoryStatsDTO candidateCategory, int categoryCode) {
			// Mirrors the best selector. The first pick needs a ratio below 1.0, so if every
			// category is answered perfectly the result stays Category.ANY. After that a lower
			// ratio wins and equal ratios go to more answers: ratios 0.8 and 0.25 give the 0.25
			// category.
			if (candidateCategory.t <= 0) {
				return;
			}
			
			if (isUnselected()) {
				if (candidateCategory.correctRatio() < 1.0) {
					select(candidateCategory,categoryCode);
				}
			} else /* not unselected */ {
				if (candidateCategory.correctRatio() == currentCategory.correctRatio() ) {
					if (currentCategory.t < candidateCategory.t) {
						select(candidateCategory,categoryCode);
					}
				} else if (candidateCategory.correctRatio() < currentCategory.correctRatio() ) {
					select(candidateCategory,categoryCode);
				}
			}
		}
	}
}
