/*
 * Carries one question with its correct answer, three wrong answers and metadata. Each field is
 * set straight from the matching constructor argument, with no checks or defaults.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

public class SenchaQuestionDTO {
	public long id;	
    public int category_id;
    public String topic;
    public String text;
    public String correct;
    public String wrong1;
    public String wrong2;
    public String wrong3;
    public int difficulty;
    public String language;
    public int state;
    public int reportCount;
    public long question_pack_id;
    public int origin;
    public String originText;
	
	/**
	 * Arguments must come in declared order; the answer strings and the several int arguments
	 * share types, so swapped arguments still compile.
	 */
	public SenchaQuestionDTO(long id,int category_id,String topic,String text,
			String correct,String wrong1,String wrong2,String wrong3,int difficulty,
			String language,int state,int reportCount,long question_pack_id,
			int origin,String originText) {
		this.id = id;
		this.category_id = category_id;
		this.topic = topic;
		this.text = text;
		this.correct = correct;
		this.wrong1 = wrong1;
		this.wrong2 = wrong2;
		this.wrong3 = wrong3;
		this.difficulty = difficulty;
		this.language = language;
		this.state = state;
		this.reportCount = reportCount;
		this.question_pack_id = question_pack_id;
		this.origin = origin;
		this.originText = originText;		
	}
}
