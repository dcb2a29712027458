/*
 * Holds opponent search results for the current query and notifies listeners on each refresh. A
 * caller sets the query with setQueryString or setFacebookId, then calls refresh. An empty query
 * yields empty results without a server request, and a failed request also yields empty results.
 */
package com.fenlevex.android.domain.model.user;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Model for opponents search results.
 */
public class OpponentSearchResults extends AbstractModel<ModelListener> {

   private final List<Opponent> opponentSearchResults = new ArrayList<Opponent>();
   private final ServerConnection serverConnection;

   /**
    * Starts empty, so a refresh before any query gives no results and makes no request.
    */
   private String queryString = "";

   public OpponentSearchResults(ServerConnection serverConnection) {
      this.serverConnection = serverConnection;
   }

   public List<Opponent> getOpponentSearchResults() {
      return opponentSearchResults;
   }

   public void setQueryString(String queryString) {
      this.queryString = queryString;
   }

   /**
    * Only checks for "@", so "a@b" counts as an email search. A null query throws
    * NullPointerException here.
    */
   public boolean wasLatestSearchByEmail() {
      return queryString.contains("@");
   }

   /**
    * Id "123" becomes query "fbid:123".
    */
   public void setFacebookId(String facebookId) {
      this.queryString = "fbid:" + facebookId;
   }

   protected void setOpponentSearchResults(List<Opponent> opponentSearchResults) {
      this.opponentSearchResults.clear();
      this.opponentSearchResults.addAll(opponentSearchResults);
      this.notifyRefresh();
   }

   @Override public void refresh() {
      if ("".equals(queryString)) {
         setOpponentSearchResults(Collections.<Opponent>emptyList());
      } else {
         serverConnection.getUsersSearchResult(queryString, new ResponseListener<List<Opponent>>() {

            @Override public void onSuccess(List<Opponent> searchResults) {
               setOpponentSearchResults(searchResults);
            }

            @Override public void onFailed(ServerConnection.FenlevexErrorCode errorCode,
                                           String errorMessage,
                                           String userMessage,
                                           Map<String, Object> params) {
               // Failure clears earlier results and still notifies listeners.
               setOpponentSearchResults(Collections.<Opponent>emptyList());
            }
         });
      }
   }
}
