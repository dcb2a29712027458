/*
 * Keeps the list of question languages fetched from the server and tells observers how the fetch
 * went. refresh asks the ServerConnection for the languages. On success, setLanguages replaces the
 * list in place and calls the inherited notifyRefresh; on failure, only the separately registered
 * QuestionLanguageListeners are called. The list starts empty, so readers see nothing until a
 * fetch has succeeded.
 */
package com.fenlevex.android.domain.model.question;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionLanguages extends AbstractModel<ModelListener> {

    /*====================================================================*/
    /* Instance variables
    /*====================================================================*/

    private final ServerConnection serverConnection;

    /**
     * Final and refilled in place, so references handed out by getQuestionLanguages stay current
     * after each refresh.
     */
    private final List<QuestionLanguage> questionLanguages;

    private final List<QuestionLanguageListener> questionLanguageListeners;

    /*====================================================================*/
    /* Contructor
    /*====================================================================*/

    public QuestionLanguages(ServerConnection serverConnection) {
        this.questionLanguages = new ArrayList<QuestionLanguage>();
        this.questionLanguageListeners = new ArrayList<QuestionLanguageListener>();
        this.serverConnection = serverConnection;
    }

    /*====================================================================*/
    /* Public methods
    /*====================================================================*/

    public  List<QuestionLanguage> getQuestionLanguages() {
        // Returns the backing list itself, not a copy, so changing it changes this model's state.
        return questionLanguages;
    }

    protected void setLanguages(List<QuestionLanguage> languages) {
        // Clearing and then calling addAll keeps the same list instance; a failed fetch never
        // reaches this method, so the previous languages remain.
        questionLanguages.clear();
        questionLanguages.addAll(languages);
        notifyRefresh();
    }

    /*====================================================================*/
    /* Private methods
    /*====================================================================*/

    private void onQuestionLanguagesFetchError() {
        for (QuestionLanguageListener listener: questionLanguageListeners) {
            listener.onQuestionLanguagesFetchError();
        }
    }

    /*====================================================================*/
    /* Implementation of AbstractModel
    /*====================================================================*/

    @Override
    public void refresh() {
        // The result comes back through this listener, not as a return value.
        serverConnection.getQuestionLanguages(new ResponseListener<List<QuestionLanguage>>() {

            @Override
            public void onSuccess(List<QuestionLanguage> response) {
                setLanguages(response);
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage,
                    String userFriendlyErrorMessage, Map<String, Object> extendedErrorData) {
                // The error code and messages are dropped; listeners learn only that the fetch
                // failed.
                onQuestionLanguagesFetchError();
            }
        });
    }

    public QuestionLanguage getLanguageByName(String language) {
        for (QuestionLanguage questionLanguage: getQuestionLanguages()) {
            // Exact, case-sensitive name match; a null language argument matches nothing.
            if (questionLanguage.name.equals(language)) {
                return questionLanguage;
            }
        }

        // Unknown names fall back to the first language; with an empty list, as before any
        // successful refresh, get(0) throws IndexOutOfBoundsException.
        return getQuestionLanguages().get(0);
    }

    /*====================================================================*/
    /* Listener management
    /*====================================================================*/

    public void addQuestionLanguagesListener(QuestionLanguageListener listener) {
        // Duplicates are allowed, so a listener added twice is called twice for each failure.
        questionLanguageListeners.add(listener);
    }

    public void removeQuestionLanguagesListener(QuestionLanguageListener listener) {
        questionLanguageListeners.remove(listener);
    }

    /*====================================================================*/
    /* Interface
    /*====================================================================*/

    public static interface QuestionLanguageListener {

        void onQuestionLanguagesFetchError();
    }

}
