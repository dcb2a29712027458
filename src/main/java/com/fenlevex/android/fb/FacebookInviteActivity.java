/*
 * Shows the user's Facebook friends as a name-sorted, tappable list and turns a tap into a game
 * invitation. A tap searches the game server for an account linked to that friend's Facebook id.
 * On a match, the user's own Facebook id is fetched, and a fresh PendingInvitation is built and
 * passed to the question pack screen under request code 1004. Separate buttons post a link to the
 * user's own wall or send a Facebook game request, and the ids invited by that request form a
 * single opponent. handleOnActivityResult receives the pack and board screen results and either
 * opens the board screen or closes this one.
 */
package com.fenlevex.android.fb;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.activity.dialog.StandardDialogHandler;
import com.fenlevex.android.activity.newgame.ChooseBoardActivity_;
import com.fenlevex.android.activity.newgame.ChooseQuestionPackActivity;
import com.fenlevex.android.activity.newgame.ChooseQuestionPackActivity_;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.invitation.InvitationOpponent;
import com.fenlevex.android.domain.model.invitation.PendingInvitation;
import com.fenlevex.android.domain.model.user.Opponent;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.view.GameListItem;
import com.fenlevex.android.view.GameListItem_;
import com.fenlevex.common.android.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Lists the user's Facebook friends, looks up the tapped friend's Fenlevex account and starts an
 * invitation. Request code 1004 opens the question pack choice and 1002 the board choice.
 */
@EActivity(resName = "invite_facebook")
public class FacebookInviteActivity extends FenlevexActivity {

	private static final String TAG = "FacebookConnector";

	/**
	 * Caps the rows built in updateSearchResult: with 250 friends, only the first 100 by name get
	 * a row.
	 */
	private static final int MAX_FACEBOOK_FRIENDS_TO_SHOW = 100;

	/**
	 * Kept in the saved instance state, so the invitation built before the pack screen starts is
	 * still set when that screen's result arrives after this activity is recreated.
	 */
	@InstanceState
	PendingInvitation invitation;

	@Bean
	FacebookHelper facebookHelper;

	@ViewById(resName = "inviteFacebookMenu")
	BasicMenu menu;

    @Bean
    UserDatabase userDatabase;
	@ViewById(resName = "content_screen")
	View contentScreen;

	@ViewById(resName = "dialog")
	StandardDialogHandler standardDialog;

	@ViewById(resName = "invite_non_playing_fb_friends_header")
	TextView inviteToPlayHeader;

	@ViewById(resName = "invite_to_play_desc")
	TextView inviteToPlayDesc;

	@ViewById(resName = "friends_playing_header")
	TextView friendsPlayingHeader;

	@ViewById(resName = "friends_playing_list")
	LinearLayout friendsPlayingList;

	@AfterViews
	@SuppressWarnings("deprecation")
	protected void menuTitle() {
        String title= getResources().getString(R.string.invite_fb_friends);
        menu.onStart(this, title, userDatabase.getCurrentUser());
    }

    @Override
	protected void onStop() {
        super.onStop();
		// Pairs with the menu.onStart call made after the views are injected.
		menu.onStop();
	}

	@AfterViews
	public void initViews(){
		// Each header and description is a format string filled with the app's display name.
		String inviteNonplayingFacebook = getString(R.string.invite_non_playing_fb_friends_section_header,getString(R.string.app_name_2));
		inviteToPlayHeader.setText(inviteNonplayingFacebook);

		String desc = getString(R.string.invite_non_playing_fb_friend_cell_desc,getString(R.string.app_name_2));
		inviteToPlayDesc.setText(desc);

		String playingFacebook = getString(R.string.invite_playing_fb_friend_section_header,getString(R.string.app_name_2));
		friendsPlayingHeader.setText(playingFacebook);
	}

	private void startChooseQuestionPack(final Opponent opponent) {
        // The user's own profile is fetched first so that the invitation can carry the sender's
        // Facebook id alongside the opponent.
        facebookHelper.getMe(new FacebookClosure<GraphUser>() {
            @Override
            public void onSuccess(GraphUser response) {
				String currentFBId = response.getId();
                sendInvitation(currentFBId);
            }

            public void sendInvitation(String currentFBId){
                // A fresh invitation replaces any earlier one, so only the most recently tapped
                // opponent is carried forward.
                invitation = new PendingInvitation();
                invitation.selectOpponent(opponent, PendingInvitation.Origin.FACEBOOK, currentFBId);
                ChooseQuestionPackActivity_.intent(FacebookInviteActivity.this).invitation(invitation).startForResult(1004);
            }
            @Override
            public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
                // If the profile request fails, the invitation still goes ahead, with an empty
                // string in place of the sender's id.
                sendInvitation("");
            }
        });
	}

	@Override
	protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult" + requestCode);

		switch (requestCode) {
		case 1004:
			// The pack screen reports that it picked the only pack itself. If it returned a pack
			// id, the default of -1 was not used, and an invitation exists, the flow continues
			// straight to the board screen. Otherwise this screen closes.
			if (resultCode == ChooseQuestionPackActivity.USER_HAVE_ONLY_ONE_QP) {
				long qpId = data.getLongExtra("questionPackId", -1);
				if(qpId != -1 && invitation != null) {
					invitation = (PendingInvitation) data.getExtras().get("INVIATION_EXTRA");
					ChooseBoardActivity_.intent(this).invitation(invitation).startForResult(1002);
				} else {
					finish();
				}

			} else if (resultCode == RESULT_OK) {
                // A normal finish of the pack screen ends the whole invite flow and passes success
                // to the caller. Other result codes, such as a cancel, leave the friend list open.
                setResult(RESULT_OK);
                finish();
			}
			break;
		case 1002:
			// Only a successful board choice closes this screen; any other result returns the user
			// to the friend list.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			Log.d(TAG, "authorizeCallback");
			break;
		}
	}

	@AfterViews
	protected void init() {
		// The spinner covers the asynchronous friends request, and each outcome hides it. A
		// failure closes the screen, because there is nothing to list.
		standardDialog.showSpinner("");
        facebookHelper.requestFriends(new FacebookClosure<List<GraphUser>>() {
                    @Override
                    public void onSuccess(List<GraphUser> response) {
                        updateSearchResult(response);
						standardDialog.hideSpinner();
                    }

                    @Override
                    public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {
                        finish();
						standardDialog.hideSpinner();
                    }
                });
	}

	@Click(resName = "postToWall")
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void postToWall() {
		facebookHelper.postToOwnWall(
                getString(R.string.invite_facebook_link_name),
                Uri.parse(getString(R.string.facebook_post_link_url)),
                getString(R.string.invite_facebook_link_text, userDatabase.getCurrentUser().name),
				FacebookHelper.NULL_CLOSURE);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void updateSearchResult(List<GraphUser> facebookFriends) {
        int i = 0;
		// String.compareTo orders by character code, so a capitalised "Zoe" sorts before a
		// lowercase "adam".
		Collections.sort(facebookFriends, new Comparator<GraphUser>() {
            @Override
            public int compare(GraphUser lhs, GraphUser rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

		contentScreen.setVisibility(View.VISIBLE);
		friendsPlayingHeader.setVisibility(View.VISIBLE);
		friendsPlayingList.setVisibility(View.VISIBLE);

		// Old rows are cleared first, so a repeated call does not stack duplicate rows.
		friendsPlayingList.removeViews(0, friendsPlayingList.getChildCount());
		standardDialog.showSpinner(getString(R.string.loading));
		for (final GraphUser friend : facebookFriends) {
			GameListItem searchView = GameListItem_.build(this, null);
			searchView.bind(friend);
			searchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The id comes from the friend captured for this row, so each row invites its
					// own friend.
					final String socialId = friend.getId();
					FacebookInviteActivity.this.invite(socialId);
				}
			});
			friendsPlayingList.addView(searchView);
			// The pre-increment counts the row just added, so the loop stops after exactly
			// MAX_FACEBOOK_FRIENDS_TO_SHOW rows.
			if (++i >= MAX_FACEBOOK_FRIENDS_TO_SHOW) {
				break;
			}
		}
		// With no friends, the header and the list are hidden again, even though they were made
		// visible above.
		if (facebookFriends.isEmpty()) {
			friendsPlayingHeader.setVisibility(View.GONE);
			friendsPlayingList.setVisibility(View.GONE);
		}
		// Fonts are applied after the rows are added, so the new rows pick them up.
		Utils.setTypeFace(friendsPlayingList, app.getTypeFace(), app.getTypeFaceBold());
		standardDialog.hideSpinner();
	}

	private void invite(final String fbId) {
		standardDialog.showSpinner("");
		if (fbId != null) {
			// The server search takes a query prefixed with "fbid:" so that it matches on the
			// linked Facebook id and not on a name.
			serverConnection.getUsersSearchResult("fbid:" + fbId, new ResponseListener<List<Opponent>>() {

				@Override
				public void onSuccess(List<Opponent> namesResult) {
					standardDialog.hideSpinner();
					// No account is linked to this Facebook id, so a dialog says the friend cannot
					// be invited.
					if (namesResult.isEmpty()) {
						String missingFenlevexUserMessage = getString(R.string.cannot_invite_facebook_user_body, getString(R.string.app_name_2),
								getString(R.string.app_name_2));
						standardDialog.showOKDialog(getString(R.string.cannot_invite_user_title), missingFenlevexUserMessage, null);
					} else {
						analytics.foundThroughFacebook();
						// Only the first match is used, even if several accounts are returned.
						Opponent opponent = namesResult.get(0);
						startChooseQuestionPack(opponent);
					}
				}

				@Override
				public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String message, String safeMessage, Map<String, Object> params) {
					standardDialog.hideSpinner();
					Utils.showTimeoutToast(FacebookInviteActivity.this);
				}
			});
		}
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void onNetworkFailure() {
		// REUSE runs this body directly when already on the UI thread and posts it there
		// otherwise.
		Utils.showTimeoutToast(this);
		standardDialog.hideSpinner();
	}

	@Click(resName = "layout_back_button")
	void back() {
		onBackPressed();
	}

	@Click(resName = "invite_to_play")
	public void inviteToPlay() {
		facebookHelper.gameInvite(
                getString(R.string.invite_facebook_link_name),
                getString(R.string.invite_facebook_link_text,userDatabase.getCurrentUser().name),
                new FacebookClosure<Map.Entry<String, List<String>>>() {
                    @Override
                    public void onSuccess(Map.Entry<String, List<String>> facebookIDsInvited) {
                        invitation = new PendingInvitation();
                        String nameForExternalInvitation = FacebookInviteActivity.this.getString(R.string.really_invite_selected_friends);
                        // All the ids invited by the game request become a single opponent, with a
                        // fixed label as its name.
                        InvitationOpponent opponent = new FacebookOpponent(facebookIDsInvited.getValue(), nameForExternalInvitation);
                        // The entry's key is passed where startChooseQuestionPack passes the
                        // sender's own Facebook id.
                        invitation.selectOpponent(opponent, PendingInvitation.Origin.FACEBOOK, facebookIDsInvited.getKey());
                        ChooseQuestionPackActivity_.intent(FacebookInviteActivity.this).invitation(invitation).startForResult(1004);
                    }

                    @Override
                    public void onFailure(SessionState state, Exception exception, FacebookRequestError error) {

                    }
                });
	}
}
