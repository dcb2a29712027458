/*
 * Shows the user's Tango friends in a list and turns a tap on one into a game invitation. On each
 * resume it checks Tango support: if supported it loads friends into the adapter, and if not it
 * asks the helper to install Tango once and finishes on a later resume if support is still
 * missing. Tapping a friend who has the game looks them up on the game server, while a friend
 * without it is first sent a Tango invite. Both paths build a PendingInvitation and open the
 * question pack screen (request 1004), which may lead on to the board screen (request 1002). An OK
 * result from either screen finishes this activity with OK.
 */
package com.fenlevex.android.tango;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenlevex.android.social.AvailableSocialNetworks;
import com.fenlevex.android.social.FriendsAdapter;
import com.fenlevex.android.social.SocialClosure;
import com.fenlevex.android.social.SocialError;
import com.fenlevex.android.social.dto.Friend;
import com.fenlevex.android.social.dto.Friends;
import com.fenlevex.common.android.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName="invite_tango")
public class TangoInviteActivity extends FenlevexActivity {

	private static final String TAG = "TangoConnector";
	
	@ViewById(resName="inviteTangoMenu")
	BasicMenu menu;
	
	@ViewById(resName="dialog")
	StandardDialogHandler standardDialog;
	
	@ViewById(resName="friends_list")
	ListView friendsList;

	@ViewById(resName="friends_playing_header")
	TextView friendsPlayingHeader;
	
	@ViewById(resName="friends_playing_list")
	LinearLayout friendsPlayingList;
	
	@SystemService
	LayoutInflater inflater;
	@ViewById(resName="invite_to_play_desc")
	TextView inviteToPlayDesc;
	
	/**
	 * Saved and restored with the activity's instance state, so the invitation being built
	 * survives recreation of the activity while the question pack or board screen is open.
	 */
	@InstanceState
	PendingInvitation invitation;
	
	@Bean
	TangoHelper tangoHelper;

	@Bean
	UserDatabase userDatabase;
	@Bean
	FriendsAdapter friendAdapter;

	/**
	 * Set before the first install prompt so that, if Tango is still unsupported when the user
	 * comes back, onResume finishes instead of prompting again. It is a plain field, so it resets
	 * if the activity is recreated.
	 */
	private boolean hasTriedToInstallTango;
	/**
	 * Runs after view injection, so the menu view exists; it binds the menu to this activity with
	 * the localized title and the current user, paired with menu.onStop in onStop.
	 */
	@AfterViews
	protected void menuTitle() {
		String menuTitle = getResources().getString(R.string.invite_tango_friend);
		menu.onStart(this, menuTitle, userDatabase.getCurrentUser());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		menu.onStop();
	}

	/**
	 * Replaces any earlier invitation; the result of request 1004 replaces it with the copy the
	 * question pack screen returns.
	 */
	private void startChooseQuestionPack(InvitationOpponent opponent) {
		invitation = new PendingInvitation();
		// Tags the opponent with the Tango origin and the helper's id before the invitation is
		// handed to the next screen.
		invitation.selectOpponent(opponent, PendingInvitation.Origin.TANGO, tangoHelper.getId());
		ChooseQuestionPackActivity_.intent(this).invitation(invitation).startForResult(1004);
	}

	@Override
	protected void handleOnActivityResult(int requestCode, int resultCode, Intent intent) {		
		Log.d(TAG, "onActivityResult" + requestCode);
		// Results for requests 1004 and 1002 are acted on; any other code is just logged.
		switch (requestCode) {
		case 1004:
			// result code 4: continue with choosing a board
			if (resultCode == ChooseQuestionPackActivity.USER_HAVE_ONLY_ONE_QP) {
				// The returned copy carries what the question pack screen filled in, so it
				// replaces the local invitation before the board screen receives it.
				invitation = (PendingInvitation) intent.getExtras().get("INVIATION_EXTRA");
				ChooseBoardActivity_.intent(this).invitation(invitation).startForResult(1002);
			} else if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case 1002:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			Log.d(TAG, "authorizeCallback");
		}	
		
	}

	/**
	 * The spinner shown here stays up until the friend list arrives in onResume.
	 */
	@AfterViews
	protected void init() {
	    friendsList.setAdapter(friendAdapter);
        standardDialog.showSpinner("");
	}
	
	/**
	 * Runs on every return to the activity, including after the Tango install prompt, so the
	 * friend list is reloaded each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (tangoHelper.isSupported()) {
		    tangoHelper.getFriends(new SocialClosure<Friends>() {
		        public void onSuccess(com.fenlevex.android.social.dto.Friends result) {
		            updateSearchResult(result);
		            standardDialog.hideSpinner();
			}
		        // A failed friend load shows the message and closes the screen.
		        public void onError(SocialError error, String message) {
			    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			    	finish();
			}
		    });
		} else if (hasTriedToInstallTango) {
		    finish();
		} else {
		    hasTriedToInstallTango = true;
		    tangoHelper.install();
		}
	}	
	
	/**
	 * Sends a Tango invite to this one friend using the app's invite resource. On success the
	 * friend becomes a TangoOpponent and the invitation flow starts. On error the spinner shown by
	 * inviteOrPost is hidden. With REUSE propagation the method runs inline when already on the UI
	 * thread.
	 */
	@UiThread(propagation=UiThread.Propagation.REUSE)
	public void sendFriendInvite(final Friend tangoFriend) {
	    tangoHelper.invite(
                    Collections.singletonList(tangoFriend.getId()),
                    app.getTangoInviteResourceId(), new SocialClosure<Void>() {
				        
				        @Override
				        public void onSuccess(Void result) {
				            standardDialog.hideSpinner();
				            // A TangoOpponent carries only the Tango id and display name, with no
				            // game-server id.
				            TangoOpponent tangoOpponent = new TangoOpponent(tangoFriend.getId(), tangoFriend.getDisplayName());
				            startChooseQuestionPack(tangoOpponent);
				        }
				        
				        @Override
				        public void onError(SocialError error, String message) {
				            // A rate-limit error hides the spinner without showing a toast.
				            if (error != SocialError.RATE_LIMITED) {
				                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				            }
				            standardDialog.hideSpinner();
				        }
				    });
	    
	}

	/**
	 * Marshalled to the UI thread, or run inline if already there, before it touches the adapter
	 * and the spinner.
	 */
	@UiThread(propagation=UiThread.Propagation.REUSE)
	void updateSearchResult(Friends result) {
	    friendAdapter.setData(result);	    
        standardDialog.hideSpinner();
	}

	/**
	 * Only friends on the TANGO network react to a tap; any other network is ignored.
	 */
	@ItemClick(resName="friends_list")
	void inviteOrPost(final Friend tangoFriend) {
	   if (tangoFriend.getNetwork() == AvailableSocialNetworks.TANGO) {
            standardDialog.showSpinner("");
            if (tangoFriend.gotGame()) {
                // The server is searched by prefixed Tango id; for example, id "abc" becomes the
                // query "tangoid:abc".
                serverConnection.getUsersSearchResult("tangoid:" + tangoFriend.getId(),
                        new ResponseListener<List<Opponent>>() {

                            @Override
                            public void onSuccess(List<Opponent> result) {
                                // No game account matches the Tango id, so a dialog explains why
                                // the friend can't be invited, with the game name filled in twice.
                                if (result.isEmpty()) {
                                    String gameName = getString(R.string.app_name_2);
                                    String errorMessage = getString(R.string.cannot_invite_tango_user_body, gameName, gameName);
                                    standardDialog.showOKDialog(
                                            getString(R.string.cannot_invite_user_title), errorMessage, null);
                                } else {
                                    analytics.foundThroughTango();
                                    // The first match is used, and its socialId is set to the
                                    // Tango id so the invitation keeps the Tango link.
                                    Opponent opponent = result.get(0);
                                    opponent.socialId = tangoFriend.getId();
                                    startChooseQuestionPack(opponent);
                                    standardDialog.hideSpinner();
                                }
                            }
                            
                            @Override
                            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorMessage,
                                    String userMessage, Map<String, Object> extraHeaders) {
                                standardDialog.hideSpinner();
                                Utils.showTimeoutToast(TangoInviteActivity.this);
                            }
                        });
            } else {
                sendFriendInvite(tangoFriend);
            }
        }
	}
	
    /**
     * Overrides the base activity's network-failure hook; it runs on the UI thread so the toast
     * and the spinner can be touched.
     */
    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onNetworkFailure() {
        Utils.showTimeoutToast(this);
        standardDialog.hideSpinner();
    }

	/**
	 * The layout's back button behaves like the system back key.
	 */
	@Click(resName="layout_back_button")
	void back(){
		onBackPressed();
	}
	
}
