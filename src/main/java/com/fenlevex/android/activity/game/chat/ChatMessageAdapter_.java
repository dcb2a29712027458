/*
 * Fills in the adapter's injected fields by hand: getInstance_ builds a new instance for a
 * context, and init_ sets app from the application instance and context from the stored one.
 * rebind swaps the context and reruns init_.
 */
package com.fenlevex.android.activity.game.chat;

import android.content.Context;

import com.fenlevex.android.Fenlevex_;

public final class ChatMessageAdapter_
    extends ChatMessageAdapter
{

    private Context context_;

    private ChatMessageAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ChatMessageAdapter_ getInstance_(Context context) {
        return new ChatMessageAdapter_(context);
    }

    private void init_() {
        app = Fenlevex_.getInstance();
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
