/*
 * Supplies chat rows to a list from a chat session, picking a sender-style or opponent-style row
 * by comparing each message's from value with the local user's slot. setChatSession must be called
 * before the list asks for counts or items, and setUsers sets that slot from the session's user
 * list.
 */
package com.fenlevex.android.activity.game.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;
import com.fenlevex.android.domain.model.chat.ChatMessage;
import com.fenlevex.android.domain.model.chat.ChatSession;
import com.fenlevex.android.domain.model.user.Opponent;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ChatMessageAdapter extends BaseAdapter
{

	@RootContext
	Context context;
	
	@App
	Fenlevex app;
	
	private ChatSession session;

	/**
	 * Slot of the local user, 0 or 1; it stays 0 until setUsers runs.
	 */
	private int myFromId;
	
	public void setChatSession(ChatSession chatSession)
	{
		this.session = chatSession;
	}

	public int getCount()
	{
		return session.getChatMessageCount();
	}

	public boolean isEnabled(int position)
	{
		// Rows are display-only, so none can be clicked or selected.
		return false;
	}

	public ChatMessage getItem(int position)
	{
		return session.getChatMessage(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * A new row view is built on every call; convertView is never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LinearLayout view;
		ChatMessage message = getItem(position);
		if (message.from == myFromId)
		{
			SenderChatView chatView = SenderChatView_.build(context);
			view = chatView;
			chatView.bind(message);
			Utils.setTypeFace(view, app.getTypeFace(),app.getTypeFaceBold());
		}
		else
		{
			OpponentChatView chatView = OpponentChatView_.build(context);
			chatView.bind(message);
			Utils.setTypeFace(chatView, app.getTypeFace(), app.getTypeFaceBold());
			view = chatView;
		}
		return view;
	}

	public void setUsers(List<Opponent> users, long myId)
	{
		// Only the first user is checked: with users [id 7, id 9] and myId 9, myFromId becomes 1.
		// An empty list throws IndexOutOfBoundsException.
		if (users.get(0).id  == myId) {
			myFromId = 0;
		} else {
			myFromId = 1;
		}		
	}
}
