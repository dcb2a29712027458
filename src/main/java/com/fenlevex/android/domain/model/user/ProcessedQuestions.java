/*
 * Keeps the most recent processed question and game pairs, at most 25, dropping the oldest first.
 */
package com.fenlevex.android.domain.model.user;

import java.util.LinkedList;
import java.util.Queue;

public class ProcessedQuestions {

    public static int MAX_PROCESSED_QUESTIONS_QUEUE_SIZE = 25;
    public Queue<ProcessedQuestion> pq;

    public ProcessedQuestions() {
        pq = new LinkedList<>();
    }

    public ProcessedQuestions(Queue<ProcessedQuestion> pq) {
        this.pq = pq;
    }

    public void add(long qid, long gid) {
        pq.add(new ProcessedQuestion(qid, gid));
        // The 26th add pushes the size to 26, so the head is removed.
        if (pq.size() > MAX_PROCESSED_QUESTIONS_QUEUE_SIZE) {
            pq.remove();
        }
    }

    /**
     * contains matches by qid and gid through ProcessedQuestion.equals.
     */
    public boolean contains(long qid, long gid) {
        ProcessedQuestion processedQuestion = new ProcessedQuestion(qid, gid);
        return pq.contains(processedQuestion);
    }

}
