/*
 * Per-category answer counts with a correct ratio computed once, in the two-argument constructor;
 * the no-argument form leaves all three at 0.
 */
package com.evdevio.fenlevex.protocol.response.stats;

public class CategoryStatsDTO {
	public int t;
	public int c;
	public double cr;
	
	public CategoryStatsDTO() {
	}

	public CategoryStatsDTO(int totalCount,int correctCount) {
		this.t = totalCount;
		this.c = correctCount;
		
		calculateDerivedValues();
	}
	
	private void calculateDerivedValues() {
		this.cr = calculateCorrectRatio();
	}
	
	private double calculateCorrectRatio() {
		// With t = 0 it returns 0 rather than NaN; for example c = 3, t = 4 gives 0.75. Later
		// changes to t or c do not update cr.
		return t == 0 ? 0 : (double)c / t;
	}
	
	public double correctRatio() {
		return cr;
	}
}
