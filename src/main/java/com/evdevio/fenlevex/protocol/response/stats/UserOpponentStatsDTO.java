/*
 * Head-to-head counts against one opponent; t is computed once as w + l + d, so 3 wins, 2 losses
 * and 1 draw give 6.
 */
package com.evdevio.fenlevex.protocol.response.stats;

public class UserOpponentStatsDTO {
	public long id;
	public String un;
	public String pic;
	public int w;
	public int l;
	public int d;
	public int t;
	
	public UserOpponentStatsDTO() {
	}
	
	public UserOpponentStatsDTO(long id,String username,String picturelUrl,int wonCount,int lostCount,int drawCount) {
		this.id = id;
		this.un = username;
		this.pic = picturelUrl;
		this.w = wonCount;
		this.l = lostCount;
		this.d = drawCount;
	
		calculateDerivedValues();
	}
	
	private void calculateDerivedValues() {
		// Runs only in the full constructor, so later edits to w, l or d leave t unchanged, and
		// the no-argument form leaves t at 0.
		this.t = w + l + d;
	}
		
	public int getTotalCount() {
		return t;
	}
}
