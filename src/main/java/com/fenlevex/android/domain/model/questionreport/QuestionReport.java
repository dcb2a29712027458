/*
 * Sends a user's report about a question, with a comment, through ServerConnection. Listeners hear
 * onReportSent only when the server reports success; a failure triggers no listener call. refresh
 * does nothing, since this model keeps no server data.
 */
package com.fenlevex.android.domain.model.questionreport;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.ServerConnection.FenlevexErrorCode;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.Map;

public class QuestionReport extends AbstractModel<QuestionReport.QuestionReportModelListener> {

    private final ServerConnection serverConnection;

    public QuestionReport(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    protected void onReportSent() {
        for (QuestionReportModelListener l : getListeners()) {
            l.onReportSent();
        }
    }

    /**
     * Note that the server call takes the question id first and the comment second, the reverse of
     * this method's parameter order.
     */
    public void reportQuestion(String comment, long qId) {
        this.serverConnection.sendQuestionReport(qId, comment, new ResponseListener<Void>() {

            @Override
            public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String userMessage,
                                 Map<String, Object> errorInfos) { }

            @Override
            public void onSuccess(Void response) {
                onReportSent();
            }
        });
    }

    public interface QuestionReportModelListener extends ModelListener {
        public void onReportSent();
    }

    @Override
    public void refresh() {}
}
