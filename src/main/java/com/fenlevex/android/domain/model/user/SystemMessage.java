/*
 * Holds a system message's id, title and text, which the constructor sets once.
 */
package com.fenlevex.android.domain.model.user;

public class SystemMessage {

    final public long messageId;
    final public String title;
    final public String text;

   public SystemMessage(long messageId, String title, String text) {
      this.messageId = messageId;
      this.title = title;
      this.text = text;
   }
}
