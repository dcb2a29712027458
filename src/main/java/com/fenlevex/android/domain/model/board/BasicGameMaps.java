/*
 * Observable list of game maps loaded from the server, plus map purchase. refresh requests the
 * maps and on success replaces the list and notifies listeners; on failure nothing happens and the
 * old list stays. buyMap sends a purchase; on success it tells listeners, marks the map owned,
 * withdraws the price from the current user and reloads the list, and on failure it passes the
 * error code to listeners. Listeners implement BasicGameMapModelListener to get purchase callbacks
 * besides refresh notices.
 */
package com.fenlevex.android.domain.model.board;

import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.ServerConnection.FenlevexErrorCode;
import com.fenlevex.android.server.request.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BasicGameMaps extends AbstractModel<BasicGameMaps.BasicGameMapModelListener>
{

	private final ServerConnection serverConnection;
	private final List<BasicGameMap> basicGameMaps = new ArrayList<BasicGameMap>();
	private final User currentUser;
 
	public BasicGameMaps(User currentUser, ServerConnection serverConnection) 
	{
		this.serverConnection = serverConnection;
		this.currentUser = currentUser;
	}

	public List<BasicGameMap> getBasicGameMaps()
	{
		// Returns the live internal list, not a copy, so its contents change on the next
		// successful refresh.
		return basicGameMaps;
	}

	protected void setBasicGameMaps(List<BasicGameMap> basicGameMaps)
	{
		// Cleared and refilled in place because the field is final and callers may still hold the
		// list returned by getBasicGameMaps.
		this.basicGameMaps.clear();
		this.basicGameMaps.addAll(basicGameMaps);
		notifyRefresh();
	}

	@Override
	public void refresh()
	{
		serverConnection.getBasicGameMaps(new ResponseListener<List<BasicGameMap>>()
		{

			@Override
			public void onSuccess(List<BasicGameMap> gamemaps)
			{
				setBasicGameMaps(gamemaps);
			}

			

			@Override
			public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String errorDetail, Map<String,Object> debugInfo) 
			{
			}
			
		});
		
	}
	

	public void buyMap(final BasicGameMap board)
	{
		serverConnection.buyGameBoard(board.id, new ResponseListener<Void>() 
		{

			@Override
			public void onSuccess(Void response) 
			{
				// Listeners hear of the success before isOwned and the balance change are applied,
				// so during the callback the map still reads as unowned.
				onGameMapsPurchaseSuccess(board);
				board.isOwned = true;
				
				currentUser.withdraw(board.price);
				
				refresh();
			}


			@Override
			public void onFailed(FenlevexErrorCode errorCode, String errorMessage, String errorDetail, Map<String,Object> debugInfo) 
			{
				onGameMapsPurchaseFailed(board,errorCode);
			}
			
		});
	}
	
	public static interface BasicGameMapModelListener extends ModelListener
	{
		void onGameMapsPurchaseFailed(BasicGameMap basicGameMap,FenlevexErrorCode errorCode);
		void onGameMapsPurchaseSuccess(BasicGameMap basicGameMap);
	}

	protected void onGameMapsPurchaseFailed(BasicGameMap basicGameMap,FenlevexErrorCode errorCode)
	{
		for (BasicGameMapModelListener l : getListeners())
			l.onGameMapsPurchaseFailed(basicGameMap,errorCode);		
	}

	protected void onGameMapsPurchaseSuccess(BasicGameMap basicGameMap)
	{
		for (BasicGameMapModelListener l : getListeners())
			l.onGameMapsPurchaseSuccess(basicGameMap);			
	}

	
}
