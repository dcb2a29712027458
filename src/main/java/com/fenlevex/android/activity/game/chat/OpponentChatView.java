/*
 * Row view for a message from the other player, built from the chat_message_opponent layout; bind
 * copies the message text and its date string into two text views, which must be injected before
 * bind is called.
 */
package com.fenlevex.android.activity.game.chat;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevex.android.domain.model.chat.ChatMessage;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "chat_message_opponent")
public class OpponentChatView extends LinearLayout 
{
	
	@ViewById(resName = "chat_list_item_message")
	TextView message;

	@ViewById(resName = "chat_list_item_time")
	TextView time;
	
	public OpponentChatView(Context context) 
	{
		super(context);
	}

	public void bind(ChatMessage data)
	{
		message.setText(data.text);
		time.setText(data.getDate());
	}
}
