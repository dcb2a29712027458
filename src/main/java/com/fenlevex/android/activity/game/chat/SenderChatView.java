/*
 * Row view for a message sent by the local user, built from the chat_message_sender layout; bind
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

@EViewGroup(resName = "chat_message_sender")
public class SenderChatView extends LinearLayout 
{
	
	@ViewById(resName = "chat_list_item_message")
	TextView message;

	@ViewById(resName = "chat_list_item_time")
	TextView time;
	
	public SenderChatView(Context context) 
	{
		super(context);
	}

	public void bind(ChatMessage data)
	{
		message.setText(data.text);
		time.setText(data.getDate());
	}
}
