/*
 * Pairs a question id with a game id and compares pairs by both values.
 */
package com.fenlevex.android.domain.model.user;

public class ProcessedQuestion {

    public long qid;
    public long gid;

    public ProcessedQuestion(long qid, long gid) {
        this.qid = qid;
        this.gid = gid;
    }

    public ProcessedQuestion() {
    }

    @Override
    public boolean equals(Object o) {
        ProcessedQuestion processedQuestion = (ProcessedQuestion) o;

        return (this.qid == processedQuestion.qid) && (this.gid == processedQuestion.gid);
    }

    @Override
    public int hashCode() {
        // Each long is cast down to its low 32 bits; qid 2 and gid 5 give 2*31+5 = 67.
        return ((int) qid) * 31 + ((int) gid);
    }
}
