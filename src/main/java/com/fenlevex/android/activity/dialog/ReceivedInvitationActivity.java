/*
 * Shows a received game invitation on a full screen and returns the player's answer to the calling
 * activity as a result. onResume looks up the invitation by id in the current user's received
 * invitations, first using the launch extra and then the saved instance state. It fills the views
 * if a match is found and finishes otherwise. After the views are bound, global layout listeners
 * make both pictures square and the same size. They then give the two footers and the two buttons
 * a shared size, each pair taking the larger value. Accepting or declining sets the result code,
 * clears the invitation's notification and finishes.
 */
package com.fenlevex.android.activity.dialog;

import android.app.NotificationManager;
import android.content.Intent;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevex.android.Utils;
import com.fenlevex.android.activity.BasicMenu;
import com.fenlevex.android.activity.FenlevexActivity;
import com.fenlevex.android.domain.UserDatabase;
import com.fenlevex.android.domain.model.board.BasicGameMap;
import com.fenlevex.android.domain.model.messages.ReceivedInvitation;
import com.fenlevex.android.domain.model.questionpack.QuestionPack;
import com.fenlevex.android.server.ImageDownloadService;
import com.fenlevex.common.android.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * Activity that becomes visible when a friend sends a request for playing a game
 * 
 */
@EActivity(resName = "received_invitation")
public class ReceivedInvitationActivity extends FenlevexActivity {

	/**
	 * Key for the invitation id, used both for the launch extra and for the result intent returned
	 * to the caller.
	 */
	public static final String BUNDLE_INVITATION_REQUEST = "INVITATION_REQUEST_ID";

	/**
	 * Result codes passed to setResult, so the caller can tell an accepted invitation from a
	 * declined one.
	 */
	public static final int INVITIATION_DENIED = 100, INVITIATION_ACCEPTED = 101;

	/**
	 * Request code that showDialog passes to startForResult.
	 */
	public static final int INVITIATION_REQUEST = 13678;

	@SystemService
	NotificationManager notificationManager;

	@Bean
	ImageDownloadService imageCache;

	@Bean
	UserDatabase userDatabase;

	/**
	 * Id of the shown invitation, saved with the instance state so that onResume can find it again
	 * when the launch extra matches nothing.
	 */
	@InstanceState
	long instanceInvitationId;

	@Extra(BUNDLE_INVITATION_REQUEST)
	long extrasInvitationId;

	/**
	 * Invitation on screen; it is null before the lookup and after a response, so any further
	 * accept or decline click does nothing.
	 */
	private ReceivedInvitation invitation;

	@ViewById(resName = "gamesListMenu")
	BasicMenu menu;

	@ViewById(resName = "layout_back_button")
	View backButton;

	@ViewById(resName = "received_invitation_question_pack_name")
	TextView questionPackName;

	@ViewById(resName = "received_invitation_question_pack_desc")
	TextView questionPackDesc;

	@ViewById(resName = "received_invitation_question_pack_pic")
	ImageView questionPackPic;

	@ViewById(resName = "received_invitation_user_name")
	TextView userName;
        
        @ViewById(resName = "received_invitation_game_description")
        TextView gameDescription;

	@ViewById(resName = "received_invitation_user_pic")
	ImageView userPic;

	@ViewById(resName = "received_invitation_board_pic")
	ImageView boardPic;

	@ViewById(resName = "received_invitation_game_board_name")
	TextView gameBoardName;

	@ViewById(resName = "received_invitation_accept")
	Button accept;

	@ViewById(resName = "received_invitation_decline")
	Button decline;

	@ViewById(resName = "question_pack_column")
	LinearLayout questionPackContainer;

	@ViewById(resName = "game_board_column")
	LinearLayout gameBoardContainer;

	/**
	 * These measured sizes stay zero until the matching layout listener sees a nonzero value, so
	 * zero means not measured yet.
	 */
	private int acceptButtonWidth = 0;
	private int declineButtonWidth = 0;

	private int qpWidth = 0;
	private int boardWidth = 0;

	/**
	 * Set once the pictures have been resized, so the resize and the footer listeners it registers
	 * run only once.
	 */
	private boolean containersHaveBeenAdjusted = false;

	private int boardFooterHeight = 0;
	private int qpFooterHeight = 0;

	@Click(resName = "received_invitation_accept")
	public void accepted() {
		analytics.acceptedInvitation();
		respondToInvitation(INVITIATION_ACCEPTED);

	}

	@Click(resName = "received_invitation_decline")
	public void declinedInvitation() {
		analytics.declinedInvitation();
		respondToInvitation(INVITIATION_DENIED);
	}

	private void respondToInvitation(int invitiationResult) {
		if (invitation != null) {
			Intent data = new Intent();
			data.putExtra(BUNDLE_INVITATION_REQUEST, invitation.id);
			setResult(invitiationResult, data);

			// Cancels the notification whose id is the hash code of the sender's name.
			notificationManager.cancel(invitation.sender.name.hashCode());

			invitation = null;
			finish();
		}
	}

	public static void showDialog(FenlevexActivity activity, ReceivedInvitation invitation) {
		// SINGLE_TOP with REORDER_TO_FRONT brings an existing instance of this activity forward
		// instead of stacking a new one on top.
		ReceivedInvitationActivity_.intent(activity).extrasInvitationId(invitation.id)
				.flags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).startForResult(INVITIATION_REQUEST);
	}

	@AfterViews
	void updateMenuTitle() {
		// The current user's name and object fill the menu header; buying coins is disabled and
		// the back button is hidden on this screen.
		String userNameStr = userDatabase.getCurrentUser().name;
		menu.onStart(this, userNameStr, userDatabase.getCurrentUser());
		menu.disableBuyCoinz();
		backButton.setVisibility(View.GONE);
		// Runs after the views are bound, so the layout listeners can be attached here before the
		// first layout pass.
		adjustButtons();
		adjustImages();
	}

	private void adjustImages() {

		ViewTreeObserver vto = boardPic.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int width = boardPic.getWidth();
				int height = boardPic.getHeight();

				// A height set through the layout params only takes effect on a later layout pass.
				// The picture is therefore square only when this listener fires again, and only
				// then is its width recorded.
				if (width != height && width != 0) {
					boardPic.getLayoutParams().height = width;
				}

				if (width == height && width != 0) {
					boardWidth = width;

					// Whichever picture listener measures second triggers the resize, because the
					// resize needs both widths.
					if (qpWidth != 0 && !containersHaveBeenAdjusted) {
						setCorrectContainerSizes();
					}
				}
			}
		});

		ViewTreeObserver vto2 = questionPackPic.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				int width = questionPackPic.getWidth();
				int height = questionPackPic.getHeight();

				if (width != height && width != 0) {
					questionPackPic.getLayoutParams().height = width;
				}

				if (width == height && width != 0) {
					qpWidth = width;

					if (boardWidth != 0 && !containersHaveBeenAdjusted) {
						setCorrectContainerSizes();
					}
				}
			}
		});
	}

	private void setCorrectContainerSizes() {

		containersHaveBeenAdjusted = true;

		// Both pictures get the larger of the two widths. For example, widths of 200 and 240 make
		// each picture 240 by 240.
		int newQuestionPackDimension = (qpWidth > boardWidth) ? qpWidth : boardWidth;

		boardPic.getLayoutParams().height = newQuestionPackDimension;
		boardPic.getLayoutParams().width = newQuestionPackDimension;
		questionPackPic.getLayoutParams().height = newQuestionPackDimension;
		questionPackPic.getLayoutParams().width = newQuestionPackDimension;

		final LinearLayout questionPackFooter = (LinearLayout) findViewById(R.id.received_invitation_question_pack_name_container);
		final TextView boardFooter = (TextView) findViewById(R.id.received_invitation_game_board_name);

		adjustFooters(questionPackFooter, boardFooter);

	}

	private void adjustFooters(final LinearLayout questionPackFooter, final TextView boardFooter) {
		questionPackFooter.requestLayout();
		boardFooter.requestLayout();

		ViewTreeObserver vto = questionPackFooter.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Each footer listener records its own height only while either height is still
				// unknown. Once both are positive, both footers are set to the larger height (48
				// and 64 give 64), and later passes change nothing.
				if (qpFooterHeight <= 0 || boardFooterHeight <= 0) {
					qpFooterHeight = questionPackFooter.getHeight();

					if (qpFooterHeight > 0 && boardFooterHeight > 0) {

						int newFooterHeight = (qpFooterHeight > boardFooterHeight) ? qpFooterHeight : boardFooterHeight;

						questionPackFooter.getLayoutParams().height = newFooterHeight;
						boardFooter.getLayoutParams().height = newFooterHeight;

						questionPackFooter.requestLayout();
						boardFooter.requestLayout();
					}
				}
			}
		});

		ViewTreeObserver vto2 = boardFooter.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				if (qpFooterHeight <= 0 || boardFooterHeight <= 0) {
					boardFooterHeight = boardFooter.getHeight();

					if (qpFooterHeight > 0 && boardFooterHeight > 0) {

						int newFooterHeight = (qpFooterHeight > boardFooterHeight) ? qpFooterHeight : boardFooterHeight;

						questionPackFooter.getLayoutParams().height = newFooterHeight;
						boardFooter.getLayoutParams().height = newFooterHeight;

						questionPackFooter.requestLayout();
						boardFooter.requestLayout();
					}
				}
			}
		});
	}

	private void adjustButtons() {

		ViewTreeObserver vto = accept.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Each button listener stores its own width and, once both widths are known,
				// widens the narrower button to match the wider one. For example, 180 and 220 make
				// both 220. Updating the stored width as well keeps the next pass from changing it
				// again.
				acceptButtonWidth = accept.getWidth();

				if (declineButtonWidth != 0 && acceptButtonWidth != 0) {
					if (declineButtonWidth < acceptButtonWidth) {
						decline.setWidth(acceptButtonWidth);
						declineButtonWidth = acceptButtonWidth;
					}

					else if (declineButtonWidth > acceptButtonWidth) {
						accept.setWidth(declineButtonWidth);
						acceptButtonWidth = declineButtonWidth;
					}
				}
			}
		});

		ViewTreeObserver vto2 = decline.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				declineButtonWidth = decline.getWidth();

				if (declineButtonWidth != 0 && acceptButtonWidth != 0) {
					if (declineButtonWidth < acceptButtonWidth) {
						decline.setWidth(acceptButtonWidth);
						declineButtonWidth = acceptButtonWidth;
					}

					else if (declineButtonWidth > acceptButtonWidth) {
						accept.setWidth(declineButtonWidth);
						acceptButtonWidth = declineButtonWidth;
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the launch extra matches no invitation, the id saved in instance state is tried next;
		// if neither is found, the activity closes.
		setInvitation(getInvitation(userDatabase, extrasInvitationId));

		if (invitation == null) {
			setInvitation(getInvitation(userDatabase, instanceInvitationId));
		}

		if (invitation == null) {
			finish();
		} else {
			// Saved so that a recreated activity can reload the same invitation.
			instanceInvitationId = invitation.id;
		}
	}

	private void setInvitation(ReceivedInvitation invitation) {
		this.invitation = invitation;
		if (invitation != null) {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			// The board and question pack pictures are requested at 28% of the screen width; for
			// example, 1080 px gives 302 px.
			int screenwidth = outMetrics.widthPixels;

			imageCache.setCachedImage(Utils.getModifiedPictureUrl(invitation.sender.pic, userPic), userPic);

			BasicGameMap gameMap = invitation.gameMap;
			QuestionPack questionPack = invitation.pack;

			imageCache.setCachedImage(app.getMapsImageUrl(gameMap, (int) (screenwidth * 0.28f)), boardPic);

			String qpIcon = invitation.pack.getIconUrl();
			imageCache
					.setCachedImage(app.getPictureQuestionsImageUrl(qpIcon, (int) (screenwidth * 0.28f)), questionPackPic);

			// The selection mode and lifeline setting become strings that fill the subtitle
			// together with the invitation's language.
			String selectionMode = getString(invitation.qSelMode.stringId);
			String lifelines = getString(invitation.useLifeLines ? R.string.game_description_subtitle_lifelines_on
					: R.string.game_description_subtitle_lifelines_off);

			userName.setText(getString(R.string.invited_to_play, invitation.sender.name));
			String gameDescString = getString(R.string.game_description_subtitle, selectionMode, invitation.language, lifelines);
                        // The subtitle string is parsed as HTML, so any markup in it is rendered
                        // rather than shown as text.
                        gameDescription.setText(Html.fromHtml(gameDescString));
                        
			questionPackName.setText(questionPack.getName());
			questionPackDesc.setText(questionPack.getDescription());
			gameBoardName.setText(gameMap.name);
			this.invitation = invitation;
		}
	}

	/**
	 * Returns the current user's received invitation with the given id, taking the first match. It
	 * returns null when the id is Long.MIN_VALUE, the list is null or nothing matches.
	 */
	public ReceivedInvitation getInvitation(UserDatabase userDatabase, long invitationId) {
		ReceivedInvitation i = null;
		List<ReceivedInvitation> invitations = userDatabase.getCurrentUser().getRecInv();

		if (invitationId != Long.MIN_VALUE && invitations != null) {

			for (ReceivedInvitation gir : invitations) {
				if (invitationId == gir.id) {
					i = gir;
					break;
				}
			}

		}
		return i;
	}
}
