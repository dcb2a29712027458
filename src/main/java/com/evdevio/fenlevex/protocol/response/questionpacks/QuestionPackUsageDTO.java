package com.evdevio.fenlevex.protocol.response.questionpacks;

/**
 * w combines the masks with bitwise OR. With both warnings, w is 1 | 2 = 3.
 */
public class QuestionPackUsageDTO {
	//@formatter:off
	public static final transient int INCOMPATIBLE_LANGUAGE_WARNING_MASK = 1;
	public static final transient int OPPONENT_PLAYED_ALL_QUESTIONS_WARNING_MASK = 2;
	
	public long id; //Question pack id.
	public int pc; //Total number of questions answered by the player, from this question pack
	public int oc; //Total number of questions answered by the opponent, from this question pack
	public int w; // See values defined by WARNING-constants.
	//@formatter:on

	public QuestionPackUsageDTO() {
	}

	/**
	 * The warnings are tested with (w & mask) != 0. A value of 0 means no warning.
	 */
	public QuestionPackUsageDTO(
			long questionPackId, 
			int questionsAnsweredByPlayerCount,
			int questionsAnsweredByOpponentCount,
			int warningsBitmask) {

		this.id = questionPackId;
		this.pc = questionsAnsweredByPlayerCount;
		this.oc = questionsAnsweredByOpponentCount;
		this.w = warningsBitmask;
	}
}
