/*
 * Holds an opponent count n and a list of per-opponent stats; n is stored as given, not taken from
 * the list size.
 */
package com.evdevio.fenlevex.protocol.response.stats;

import java.util.List;

public class UserOpponentsStatsDTO {
	public int n;
	public List<UserOpponentStatsDTO> os;
		
	public UserOpponentsStatsDTO() {
	}
	
	public UserOpponentsStatsDTO(int totalCount,List<UserOpponentStatsDTO> opponents) {
		this.n = totalCount;
		this.os = opponents;
	}
}
