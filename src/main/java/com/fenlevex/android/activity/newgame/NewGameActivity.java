/*
 * Lets the user pick an opponent for a new game in several ways: searching by username or email,
 * choosing from favorites, random matchmaking, Facebook or Tango pickers, or a phone contact. The
 * favorites and search-result models come from UserDatabase in onCreate and are listened to only
 * between onStart and onStop. Their refreshes reach onModelRefresh, which rebuilds the matching
 * list step by step through PeriodicalViewUpdater. Picking an opponent creates a PendingInvitation
 * and starts the question pack picker. handleOnActivityResult then either closes this screen or
 * continues to the board picker.
 */
package com.fenlevex.android.activity.newgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.PeriodicalViewUpdater;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.dialog.StandardDialogHandler.DialogListenerAdapter;
import com.fenlevex.android.activity.dialog.StandardDialogHandler.NoChoiceDialogListener;
import com.fenlevex.android.activity.game.GameActivity_;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.invitation.InvitationHelper;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.invitation.PendingInvitation.Origin;
import com.fenlevex.android.domain.model.invitation.PendingInvitation.RandomPendingInvitationModelListener;
import com.fenlevex.android.domain.model.user.FavoriteOpponent;
import com.fenlevex.android.domain.model.user.FavoriteOpponents;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.domain.model.user.OpponentSearchResults;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.fb.FacebookInviteActivity_;
import com.fenlevex.android.tango.TangoInviteActivity_;
import com.fenlevex.android.view.GameListItem;
import com.fenlevex.android.view.GameListItem_;
import com.fenlevex.common.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.annotations.ViewById;
import org.springframework.util.StringUtils;

@EActivity(resName="new_game")
public class NewGameActivity extends FenlevexActivity
		implements TextView.OnEditorActionListener, ModelListener {

	/**
	 * Request codes handed to startActivityForResult; handleOnActivityResult tells child results
	 * apart by them, so each value must stay distinct.
	 */
	public static final int CONTACT_PICKER_RESULT = 1001;
	public static final int BOARD_PICKER_RESULT = 1002;
	public static final int SENDING_EMAIL_RESULT = 1003;
	public static final int QUESTION_PACK_PICKER_RESULT = 1004;
	public static final int QUESTION_PACK_INFO_RESULT = 1005;
	public static final int FACEBOOK_CONTACT_PICKER_RESULT = 1006;
	public static final int TANGO_CONTACT_PICKER_RESULT = 1007;
	
	
	

	@ViewById(resName = "searchByUsername")
	EditText searchByUsername;
	
	@ViewById(resName = "dialog")
	StandardDialogHandler standardDialog;

	@ViewById(resName = "searchByUsernameList")
	LinearLayout searchByUsernameList;

	@ViewById(resName = "favorite_opponent_list")
	LinearLayout favoritOpponentList;

	@ViewById(resName = "tango_container")
	View tangoContainer;
	
	/**
	 * Kept across activity recreation because the invitation must still exist when the question
	 * pack picker returns and the flow goes on to the board picker.
	 */
	@InstanceState
	PendingInvitation invitation;

	@ViewById(resName = "startNewGameMenu")
	BasicMenu menu;

	@ViewById(resName = "previous_opponents")
	TextView favoriteHeader;

	/**
	 * Both models are assigned in onCreate, which runs before onStart, so the listener
	 * registration in onStart always finds them set.
	 */
	private FavoriteOpponents favoriteOpponents;
	private OpponentSearchResults opponentSearchResults;

	@SystemService
	LayoutInflater inflater;

	@Bean
	InvitationHelper invitationHelper;

	@Bean
	UserDatabase userDatabase;

	/**
	 * Email addresses of the last picked contact; openEmail uses the first one as the recipient.
	 */
	private List<String> newUserEmails;
	/**
	 * Held so a newer search result can stop the previous run before the list is cleared;
	 * otherwise stale rows could be appended after the clear.
	 */
	private PeriodicalViewUpdater searchResultUpdater;
	private User user;

	@Override
	public void onStart() {
		super.onStart();
		
		String title = getResources().getString(R.string.select_opponent);
		menu.onStart(this, title, userDatabase.getCurrentUser());

		// Listeners added here are removed in onStop, so model refreshes only update views while
		// the activity is started.
		favoriteOpponents.addModelListener(this);
		opponentSearchResults.addModelListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		menu.onStop();
		
		favoriteOpponents.removeModelListener(this);
		opponentSearchResults.removeModelListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		opponentSearchResults = userDatabase.getOpponentSearchResults();
		favoriteOpponents = userDatabase.getFavoriteOpponents();
		// Starts loading favorites at once; the rows appear when the model reports back through
		// onModelRefresh.
		favoriteOpponents.refresh();

		user = userDatabase.getCurrentUser();
	}

	@AfterViews
	public void initViews() {
		searchByUsername.setOnEditorActionListener(this);
		// The Tango invite entry is made visible only when the app enables its Tango SDK; nothing
		// here hides it again.
		if(app.useTangoSDK())
			tangoContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing for a null opponent; otherwise replaces any earlier invitation with a new one
	 * for this opponent and origin, then waits for QUESTION_PACK_PICKER_RESULT.
	 */
	private void startChooseQuestionPack(Opponent opponent, Origin origin) {
		
		if (opponent != null) {
			
				invitation = new PendingInvitation();
				invitation.selectOpponent(opponent, origin);
				ChooseQuestionPackActivity_.intent(this)
						.invitation(invitation).startForResult(QUESTION_PACK_PICKER_RESULT);
				
		}
	}

	/**
	 * REUSE runs the body directly when already on the UI thread and posts it there otherwise,
	 * because model refreshes may arrive from other threads.
	 */
	@UiThread(propagation = Propagation.REUSE)
	void updateSearchResult() {
		if (searchResultUpdater != null) {
			searchResultUpdater.stop();
		}

		analytics.onPageView("Search");
		standardDialog.hideSpinner();
		// Keeps the first child and removes all the others; with 5 children, indexes 1 to 4 are
		// removed.
		searchByUsernameList.removeViews(1, searchByUsernameList.getChildCount() - 1);
		
		final List<Opponent> searchResults = opponentSearchResults.getOpponentSearchResults();
		
		if (searchResults.isEmpty()) {
			View searchView = inflater.inflate(R.layout.no_users_found_search_result, null);
			Utils.setTypeFace(searchView, app.getTypeFace(), app.getTypeFaceBold());
			((TextView) searchView.findViewById(R.id.list_item_title)).setText(R.string.cannot_find_a_user_with_that_name);
			searchByUsernameList.addView(searchView);
		} else {
			// Rows are requested with a 1-based nr from 1 to the result count. With 3 results, row
			// 1 shows its top divider, row 3 hides its bottom divider, and row 2 keeps the layout
			// defaults.
			searchResultUpdater = new PeriodicalViewUpdater(searchByUsernameList, new PeriodicalViewUpdater.ViewFactory() {
				
				@Override
				public View createView(int nr) {
					View view = createSearchResultView(searchResults.get(nr - 1));
					// The factory may get null back when a result is the current user, so the
					// divider changes are skipped for that row.
					if (view != null) {
						if (nr == searchResults.size()){
							view.findViewById(R.id.divider_line).setVisibility(View.GONE);
						}
						if (nr == 1) {
							view.findViewById(R.id.divider_line_top).setVisibility(View.VISIBLE);
						}
					}
					return view;
				}
			}, 20, searchResults.size());
			
			searchResultUpdater.start();
		}
		
		
	}

	/**
	 * Returns null for a null opponent or one whose id equals the current user's id. Otherwise it
	 * builds a row whose click starts the question pack flow with USER_SEARCH as the origin.
	 */
	private View createSearchResultView(final Opponent opp) {
		// don't ever add current user as a search opponent...
		GameListItem view = null;
		if(opp != null && opp.id != user.id) {
			
			view = GameListItem_.build(this, null);
			view.setOpponent(opp);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					analytics.newInvite("search");
					startChooseQuestionPack(opp, Origin.USER_SEARCH);
				}
			});
		}

		return view;
	}

	@UiThread(propagation = Propagation.REUSE)
	void updateFavorites() {
		
		// The whole list is cleared because favorites have no header row to keep, unlike the
		// search list.
		favoritOpponentList.removeAllViews();
		
		List<FavoriteOpponent> favorites = favoriteOpponents.getFavoriteOpponents();
		// A copy is sorted so the model's own list keeps its order.
		final ArrayList<FavoriteOpponent> sortedFavorites = new ArrayList<FavoriteOpponent>(favorites);
		
		// The header is only ever made visible here, never hidden, so it stays shown once any
		// favorites have appeared.
		if (favorites != null && favorites.size() > 0)
			favoriteHeader.setVisibility(View.VISIBLE);

		Collections.sort(sortedFavorites, new Comparator<FavoriteOpponent>() {
			@Override
			public int compare(FavoriteOpponent lhs, FavoriteOpponent rhs) {
				// Sorts by games in descending order: for lhs 7 and rhs 3 the result is 3 - 7 =
				// -4, so the opponent with 7 games comes first.
				return rhs.games - lhs.games;
			}
		});

		// Captured for the anonymous factory so the last row can hide its bottom divider.
		final int size = sortedFavorites.size();
		
		PeriodicalViewUpdater updater = new PeriodicalViewUpdater(favoritOpponentList, new PeriodicalViewUpdater.ViewFactory() {
			
			@Override
			public View createView(int nr) {
				View view = createFavoriteView(sortedFavorites.get(nr - 1));
				
				if (nr == size){
					view.findViewById(R.id.divider_line).setVisibility(View.GONE);
				}
				if (nr == 1) {
					view.findViewById(R.id.divider_line_top).setVisibility(View.VISIBLE);
				}
				
				return view;
			}
		}, 20, favoriteOpponents.getFavoriteOpponents().size());
		
		updater.start();
		
	}

	/**
	 * Favorite rows also show the forward arrow; a click starts the question pack flow with
	 * FAVORITE as the origin.
	 */
	private View createFavoriteView(final FavoriteOpponent favOp) {
		GameListItem favoriteView;
		favoriteView = GameListItem_.build(this, null);
		favoriteView.findViewById(R.id.forward_arrorw).setVisibility(View.VISIBLE);
		favoriteView.setFavorite(favOp);
		favoriteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				analytics.newInvite("favorite");
				startChooseQuestionPack(favOp, Origin.FAVORITE);
			}

		});
		return favoriteView;
	}

	/**
	 * When an email search finds nobody, the user is offered an invitation email instead of a "not
	 * found" row; any matches are shown like a name search.
	 */
	private void onEmailSearchResult() {
		List<Opponent> searchResult = opponentSearchResults.getOpponentSearchResults();
		if (searchResult.isEmpty())
			showSendEmailDialog();
		else
			updateSearchResult();
	}

	/**
	 * Uses the search field's window token so the keyboard opened for that field is closed after a
	 * search is submitted.
	 */
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				  Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchByUsername.getWindowToken(), 0);
	}

	@Click(resName = "inviteRandomOpponent")
	void inviteRandomOpponent() {
		analytics.newInvite("random");
		analytics.onPageView("InviteRandom");
		
		// The spinner stays up until inviteListener or onNetworkFailure handles the outcome of the
		// matchmaking request.
		standardDialog.showSpinner("");
		// The current user's qlc value is passed as the language for random matchmaking.
		String lang = userDatabase.getCurrentUser().qlc;
		invitationHelper.getRandomOpponent(lang, inviteListener);
	}
	
	@Click(resName = "inviteFacebookFriends")
	void inviteFacebookFriends() {
		analytics.newInvite("facebook");
		
		FacebookInviteActivity_.intent(this).startForResult(FACEBOOK_CONTACT_PICKER_RESULT);
	}
	
	@Click(resName = "invite_tango_friends")
	void inviteTangoFriends() {
		analytics.newInvite("tango");
		// launch tango activity
		TangoInviteActivity_.intent(this).startForResult(TANGO_CONTACT_PICKER_RESULT);
	}
	
	@Click(resName = "inviteFromContactList")
	void inviteFromContactList() {
		analytics.newInvite("contact");
		
		// Checks that some app can handle the pick intent before launching, so a device without a
		// contacts app gets a dialog instead of an exception.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, CONTACT_PICKER_RESULT);
		} else {
			standardDialog.showOKDialog(R.string.contacts_application_not_found,
					null);
		}
	}

	@Override
	protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case CONTACT_PICKER_RESULT:
			if (resultCode == Activity.RESULT_OK) {
				Cursor cursor = null;
				// Reset on each pick so emails from a previous contact are never reused by
				// openEmail.
				newUserEmails = new ArrayList<String>();
				String query;
				try {
					Uri result = data.getData();
					// The picked contact's URI ends in its contact id, which selects that
					// contact's email rows.
					query = result.getLastPathSegment();
					cursor = getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
							new String[] { query },
							null
					);
					int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
					// Every email row is collected, not just the first, because a contact can have
					// several addresses.
					if (cursor.moveToFirst())
						do
							newUserEmails.add(cursor.getString(emailIdx));
						while (cursor.moveToNext());

				} catch (Exception e) {
					Log.e("Quiz", "Failed to get email data", e);
				} finally {
					// Runs even after an exception, so the user always gets either the no-email
					// dialog or a search with whatever addresses were read.
					if (cursor != null)
						cursor.close();
					if(newUserEmails.isEmpty())
						standardDialog.showOKDialog(getString(R.string.no_email_adress_found_for_contact), null);
					else {
						opponentSearchResults.setQueryString(StringUtils.collectionToCommaDelimitedString(newUserEmails));
						opponentSearchResults.refresh();
					}

				}
			}
			break;
			
		case BOARD_PICKER_RESULT:
		case QUESTION_PACK_PICKER_RESULT:
		case FACEBOOK_CONTACT_PICKER_RESULT:
		case TANGO_CONTACT_PICKER_RESULT:
			// A successful pick, or the max-games or pending-invite outcome, ends the whole
			// new-game flow, so this screen closes too.
			if (resultCode == RESULT_OK || resultCode == ChooseBoardActivity.USER_HAD_MAX_GAMES || resultCode == ChooseBoardActivity.USER_HAD_PENDING_INVITE_RESULT) {
				finish();
			} else if (resultCode == ChooseQuestionPackActivity.USER_HAVE_ONLY_ONE_QP) {
				// a question pack has been chosen, continue with choosing the board
				if(data.getLongExtra("questionPackId", -1) != -1 && invitation != null) {
					
					// the invitation is passed around between the activities,
					// so take the updated object from the result
					
					invitation = (PendingInvitation)data.getExtras().get("INVIATION_EXTRA");
					
					// The board picker works on the updated invitation taken from the result; the
					// "INVIATION_EXTRA" key is used exactly as written.
					ChooseBoardActivity_.intent(this)
							.invitation(invitation).startForResult(BOARD_PICKER_RESULT);
				} else {
					finish();
				}
			}
			break;
			
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Search, done and null actions all submit the field's text as a query. The value of
		// KeyEvent.KEYCODE_ENTER is compared against actionId as well.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_ACTION_DONE:
		case KeyEvent.KEYCODE_ENTER:
		case EditorInfo.IME_NULL: 
			standardDialog.showSpinner("");
			opponentSearchResults.setQueryString(v.getText().toString());
			opponentSearchResults.refresh();
			hideKeyBoard();
			// Returning true consumes the action, so the editor does not run its default handling
			// after a search has started.
			handled = true;
		}
		return handled;
	}

	@UiThread(propagation = Propagation.REUSE)
	protected void showSendEmailDialog() {
		// Only a yes answer acts; cancelling just closes the dialog.
		standardDialog.showYesOrNoDialog(
			getString(R.string.no_player_with_that_email_send_email_instead),
			getString(R.string.OK),
			getString(R.string.cancel),
			new DialogListenerAdapter() {
				@Override
				public void onYes() {
					openEmail();
				}
			}
		);
		
	}

	@SuppressLint("InlinedApi")
	private void openEmail() {
		// With no collected addresses, the recipient list holds a single empty string.
		String email = "";
		if (newUserEmails != null && !newUserEmails.isEmpty())
			email = newUserEmails.get(0);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_email_subject));
		// The body resource is filled with the user's name and the invite link, then sent as
		// styled text.
		String html = getString(R.string.invite_email_body, user.name, getString(R.string.email_invite_link_url));
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
		// The raw HTML extra is added only from API level 17 upward.
		if (Build.VERSION.SDK_INT > 16)
			intent.putExtra("android.intent.extra.HTML_TEXT", html);

		// A chooser is shown so the user picks the email app.
		startActivityForResult(Intent.createChooser(intent, getString(R.string.sending_email)), SENDING_EMAIL_RESULT);

		// log analytics event
		analytics.newInvite("email");
	}

	@Override
	public void onModelRefresh(AbstractModel<?> abstractModel) {
		// Models are matched by identity against the two instances fetched in onCreate; refreshes
		// from any other model are ignored.
		if (abstractModel == favoriteOpponents) {
			updateFavorites();
		} else if (abstractModel == opponentSearchResults) {
			// Email searches, including contact picks, take a separate path so an empty result can
			// lead to the send-email offer.
			if (opponentSearchResults.wasLatestSearchByEmail())
				onEmailSearchResult();
			else
				updateSearchResult();
		}

	}

	/**
	 * Receives the outcome of the random matchmaking request started in inviteRandomOpponent.
	 */
	private final RandomPendingInvitationModelListener inviteListener = new RandomPendingInvitationModelListener() {
		@Override
		public void onAlreadyQueuedForRandomError() {
			standardDialog.showDialog(getString(R.string.user_already_queued_for_random), getString(R.string.OK), null, null);
		}
		
		@Override
		public void onMaxGamesReached() {
			standardDialog.showOKDialog(
					getString(R.string.max_allowed_games_reached_title),
					getString(R.string.max_allowed_games_reached_body), null);
		}

		@Override
		public void onInvitationError(String error) {
			// Only the spinner is hidden here; no message is shown for the error text.
			standardDialog.hideSpinner();
		}

		@Override
		public void onInvitationSent(GameOverview invitedGame) {
			// When the user is already a player in the returned game, that game opens and this
			// screen closes. Otherwise a matchmaking success dialog is shown and this screen
			// closes after its button is pressed.
			if (invitedGame != null && invitedGame.isPlayer) {
				GameActivity_.intent(NewGameActivity.this)
						.gameId(invitedGame.id)
						.startForResult(0);
				NewGameActivity.this.onBackPressed();
			} else {
				standardDialog.showOKDialog(R.string.matchmaking_success_title, R.string.matchmaking_success_body,
						new NoChoiceDialogListener() {
							@Override
							public void onClick() {
								NewGameActivity.this.onBackPressed();
							}
						});
			}
		}
	};

	
	
	/**
	 * Hides any spinner left by a search or matchmaking request and shows the timeout toast.
	 */
	@Override
	@UiThread(propagation = Propagation.REUSE)
	public void onNetworkFailure() {
		standardDialog.hideSpinner();
		Utils.showTimeoutToast(this);
	}
	
	/**
	 * The on-screen back button behaves like the system back key.
	 */
	@Click(resName = "layout_back_button")
	void back(){
		onBackPressed();
	}
}
