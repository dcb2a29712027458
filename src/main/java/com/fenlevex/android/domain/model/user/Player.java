/*
 * Opponent in a game, holding its question tiles and a total of free lifelines.
 */
package com.fenlevex.android.domain.model.user;

import com.fenlevex.android.domain.model.question.QuestionTile;

import java.util.List;
import java.util.Map;

public class Player extends Opponent {

   @SuppressWarnings("UnusedDeclaration")
   private static final long serialVersionUID = 9042361472806332313L;
   public List<QuestionTile> tiles;
   public int freeLifelines;

   @SuppressWarnings("unused")
   public Player() {
      super();
   }

   public Player(long id, String name, String pic, int s, List<QuestionTile> tiles,
                 Map<String, Integer> lls, boolean bot) {
      super(id, name, pic, s, bot);
      this.tiles = tiles;
      // Sums every map value, so {a=2, b=1} gives 3. A null map or a null value throws
      // NullPointerException.
      for (Integer ll : lls.values()) {
         freeLifelines += ll;
      }
   }

   /**
    * Non-numeric text throws NumberFormatException.
    */
   public QuestionTile getTileById(String tid) {
      return getTileById(Long.parseLong(tid));
   }

   /**
    * Linear scan that returns the first tile with that id, or null if none matches.
    */
   public QuestionTile getTileById(long tid) {
      for (QuestionTile tile : tiles) {
         if (tile.getId() == tid) {
            return tile;
         }
      }
      return null;
   }
}
