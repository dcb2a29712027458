/*
 * Keeps the favorite opponents fetched from the server and notifies listeners when the list
 * changes. refresh asks the ServerConnection for the list. On success the callback hands the
 * result to setFavoriteOpponents, which replaces the stored entries and then calls notifyRefresh.
 * getFavoriteOpponents returns the internal list itself, so a caller holding it sees later
 * replacements.
 */
package com.fenlevex.android.domain.model.user;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Model for favorite opponents.
 */
public class FavoriteOpponents extends AbstractModel<ModelListener> {

   private final List<FavoriteOpponent> favoriteOpponents = new ArrayList<FavoriteOpponent>();

   private final ServerConnection serverConnection;

   public FavoriteOpponents(ServerConnection serverConnection) {
      this.serverConnection = serverConnection;
   }

   protected void setFavoriteOpponents(List<FavoriteOpponent> favoriteOpponents) {
      // Clearing before addAll replaces the old entries instead of merging with them.
      this.favoriteOpponents.clear();
      this.favoriteOpponents.addAll(favoriteOpponents);
      this.notifyRefresh();
   }

   public List<FavoriteOpponent> getFavoriteOpponents() {
      return favoriteOpponents;
   }

   @Override public void refresh() {
      serverConnection.getFavoriteOpponents(new ResponseListener<List<FavoriteOpponent>>() {
         @Override
         public void onSuccess(List<FavoriteOpponent> favoriteOpponents) {
            setFavoriteOpponents(favoriteOpponents);
         }

         // A failure leaves the previous list in place and sends no notification.
         @Override
         public void onFailed(ServerConnection.FenlevexErrorCode errorCode,
                              String errorMessage,
                              String userMessage,
                              Map<String, Object> params) {
         }
      });
   }
}
