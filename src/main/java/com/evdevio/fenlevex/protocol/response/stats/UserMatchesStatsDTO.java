/*
 * Groups a user's match counts, averages and five record entries for a stats response. Each
 * constructor argument is stored as given; nothing here derives one count from another or checks
 * that won, lost and drawn add up to played.
 */
package com.evdevio.fenlevex.protocol.response.stats;

public class UserMatchesStatsDTO {
	public int p;
	public int w;
	public int l;
	public int d;
	public double acr;
	public int as;
	
	public RecordStatsDTO ls;
	public RecordStatsDTO fm;
	public RecordStatsDTO lm;
	public RecordStatsDTO hsm;
	public RecordStatsDTO hsq;
	
	public UserMatchesStatsDTO() {
	}
	
	public UserMatchesStatsDTO(int matchesPlayedCount,int matchesWonCount,int matchesLostCount,
			int matchesDrawnCount,double averageCorrectPerRoundPercent,int averageScorePerMatchPoints,
			RecordStatsDTO longestCorrectStreakCount,RecordStatsDTO fastestMatchSeconds,RecordStatsDTO longestMatchSeconds,
			RecordStatsDTO highestGameScore,RecordStatsDTO highestQuestionScore) {
		p = matchesPlayedCount;
		w = matchesWonCount;
		l = matchesLostCount;
		d = matchesDrawnCount;
		acr = averageCorrectPerRoundPercent;
		as = averageScorePerMatchPoints;
		// The five record fields hold whatever references are passed, including null; no default
		// is supplied here.
		ls = longestCorrectStreakCount;
		fm = fastestMatchSeconds;
		lm = longestMatchSeconds;
		hsm = highestGameScore;
		hsq = highestQuestionScore;
	}
}
