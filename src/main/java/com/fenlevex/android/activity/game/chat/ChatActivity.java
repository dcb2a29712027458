/*
 * Shows the chat for one game and sends new messages. onCreate takes the shared chat session from
 * the user database, points it at the gameId extra and hands it to the adapter; onStart registers
 * this activity as listener on the session and on gameSetup, then refreshes the session. Each
 * session refresh sets which sender is the local user, redraws the list scrolled to the end,
 * acknowledges messages and requests the game again. A game update refreshes the session only when
 * it reports new messages. Listeners are removed in onStop, so refreshes arriving while stopped
 * are not shown.
 */
package com.fenlevex.android.activity.game.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.domain.GameSetup;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.chat.ChatSession;
import com.fenlevex.android.domain.model.game.Game;
import com.fenlevex.android.domain.model.game.Move;
import com.fenlevex.android.domain.model.question.QuestionAnswer;
import com.fenlevex.android.domain.model.question.QuestionInformation;
import com.fenlevex.android.domain.model.question.QuestionUserAnswer;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.Player;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.common.android.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(resName = "chat_window_view")
public class ChatActivity extends FenlevexActivity implements ModelListener, TextView.OnEditorActionListener,
		GameSetup.GameDatabaseListener {

	@Bean
	UserDatabase userDatabase;
	
	@Bean
	GameSetup gameSetup;
	
	@ViewById(resName = "list_message_panel")
	ListView messageList;

	@ViewById(resName = "chat_message")
	EditText message;

	@ViewById(resName = "chooseBoardViewMenu")
	BasicMenu menu;
	
	@Bean
	ChatMessageAdapter chatMessageAdapter;

	@Extra
	String opponent;

	@StringRes(resName = "could_not_connect_to_the_server_message")
	String connectionError;

	@Extra
	long gameId;

	private ChatSession chatSession;

	protected ServerConnection.ServerConnectionListener serverConnectionListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session must be configured here, before onStart refreshes it and before the list
		// asks the adapter for rows.
		chatSession = userDatabase.getChatSession();
		chatSession.setGameId(gameId);
		chatMessageAdapter.setChatSession(chatSession);
	}

	@Override
	public void onStart() {
		super.onStart();
		chatSession.addModelListener(this);
		gameSetup.addGameDatabaseListener(this);
		// Refreshing after adding the listener lets the result reach onModelRefresh.
		chatSession.refresh();
		
		String title = getString(R.string.chatting_with_NN, opponent);
		menu.onStart(this, title, userDatabase.getCurrentUser());
		
		// initUI is also an AfterViews method, so it runs once after views bind and again at every
		// start.
		initUI();
	}

	@Override
	public void onStop() {
		super.onStop();
		chatSession.removeModelListener(this);
		gameSetup.removeGameDatabaseListener(this);
		
		menu.onStop();
	}

	@AfterViews
	protected void initUI() {
		message.setOnEditorActionListener(this);

		String title = getString(R.string.chatting_with_NN, opponent);
		menu.setTitle(title);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The IME actions search, done and send, or a hardware Enter key-down, send the message;
		// anything else returns false so the system handles it.
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_SEND) {
			doSend();
			handled = true;
		} else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			doSend();
			handled = true;
		}
		return handled;
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void onModelRefresh(AbstractModel<?> modelEntity) {
		// Refreshes from any model other than this chat session are ignored.
		if (modelEntity == chatSession) {
			long myId = userDatabase.getCurrentUser().id;
			List<Opponent> users = chatSession.getUsers();
			chatMessageAdapter.setUsers(users, myId);
			updateAdapter();
			// After the messages are shown they are acknowledged and the game is requested with
			// gameSetup as the receiver of the result.
			chatSession.acknowledgeMessages();
			serverConnection.getGame(chatSession.getGameId(), gameSetup, null);
		}
	}
	
	private void updateAdapter() {
		// Setting the adapter again makes the list rebuild every row from the session; selecting
		// the last index scrolls to the newest message.
		messageList.setAdapter(chatMessageAdapter);
		messageList.setSelection(messageList.getCount() - 1);
	}

	private void hideKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
	}
	
	void doSend() {
		
		// When offline the typed text stays in the field and only the keyboard is hidden.
		if (serverConnection.isOnline())
		{
			String messageText = message.getText().toString().trim();
			// The text is trimmed, so a whitespace-only entry sends nothing and the field is left
			// as typed.
			if (!TextUtils.isEmpty(messageText)) {
				chatSession.sendChatMessage(messageText);
				updateAdapter();
				hideKeyBoard();
				message.setText("");
			}
		}
		else
		{
			hideKeyBoard();
		}
	}

	@Override
	protected void handleOnBackPressed()
	{
		super.forceBack();
		// Back repeats the acknowledge and game request done on refresh, after the base class
		// forceBack.
		chatSession.acknowledgeMessages();
		serverConnection.getGame(chatSession.getGameId(), gameSetup, null);
	}

	@Override
	public void onUpdatedGame(Game game, QuestionUserAnswer qua) {
		// The session is reloaded only when the game reports a positive count of new messages.
		if (game.newMsgs > 0) {
			chatSession.refresh();
		}
	}
	
	@Override
	public void onNewGame(Game game) {
		// A new game moves the session to that game's id before reloading it.
		chatSession.setGameId(game.id);
		chatSession.refresh();
	}

	
	// NOT USED METHODS ------------------------------------------------------------------------
	
	@Override
	public void onMoveUpdated(Move move, int others) {
		// not used
	}

	@Override
	public void onQuestion(QuestionInformation qi) {
		// not used
	}

	@Override
	public void onQuestionAnswer(QuestionAnswer qa) {
		// not used
	}

	@Override
	public void onQuestionsCombined(Player player) {
		// not used
	}

	@Override
	public void onGetGame(Game game) {
		// not used
	}
	
	@Override
	public void onQuestionResolved() {
		// not used
	}
	
	
	// CLICK LISTENERS --------------------------------------------------------------------------

	@Click(resName = "layout_back_button")
	void back() {
		onBackPressed();
	}
}
