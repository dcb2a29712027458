package com.evdevio.fenlevex.protocol.response.knowledge;

public class UserKnowledgeDomainScoreDTO {
	//@formatter:off
	//Name
	public String n;
	//Total number of questions answered by the user, from this question pack
	public int tqc;
	//Number of available question in the question pack, the user hasn't answered yet
	public int aqc;	
	//Current score  
	public int sc;
	//The lowest possible score of the user, based on current available questions that hasn't been answered yet
	//If the user answers all the possible remaining answers incorrectly, this will be his score
	public int lsc;
	//The highest possible score of the user, based on current available questions that hasn't been answered yet
	//If the user answers all the possible remaining answers correctly, this will be his score
	public int hsc;
	//@formatter:on

	public UserKnowledgeDomainScoreDTO() {
	}

	/**
	 * Values are stored exactly as passed. Keeping lowestPossibleScore at or below score, and
	 * score at or below highestPossibleScore, as described above, is left to the caller.
	 */
	public UserKnowledgeDomainScoreDTO(
			String name, 
			int totalAnsweredQuestionsCount,
			int availableQuestionsCount,
			int score, 
			int lowestPossibleScore,
			int highestPossibleScore) {

		this.n = name;
		this.tqc = totalAnsweredQuestionsCount;
		this.aqc = availableQuestionsCount;
		this.sc = score;
		this.lsc = lowestPossibleScore;
		this.hsc = highestPossibleScore;
	}

}
