/*
 * Top-level stats reply bundling question, match and opponent stats; the three-part constructor
 * passes true to ResponseDTO, while the no-argument form relies on ResponseDTO's no-argument
 * constructor.
 */
package com.evdevio.fenlevex.protocol.response.stats;

import com.evdevio.fenlevex.protocol.shared.ResponseDTO;

public class UserStatsResponseDTO extends ResponseDTO {   
	public UserQuestionsStatsDTO q;
	public UserMatchesStatsDTO m;
	public UserOpponentsStatsDTO o;
	
	public UserStatsResponseDTO() {
	}
	
	public UserStatsResponseDTO(UserQuestionsStatsDTO questionStats,UserMatchesStatsDTO matchesStats,
			UserOpponentsStatsDTO opponentStats) {
		super(true);
    
		this.q = questionStats;
		this.m = matchesStats;
		this.o = opponentStats;
	}
}
