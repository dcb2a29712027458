/*
 * Holds the signed-in player's profile, coin balance, owned feature ids, ad settings, invitations,
 * games and system messages, and keeps them in step with the server. setData fills all of it from
 * a MyUserResponseDTO and onLoggedOut wipes it. refresh asks the server connection for fresh data
 * and fires login listeners when the id changes from NULL_ID to a real one. Email, password,
 * picture and question-language changes go out through the server connection, and their callbacks
 * fan out to the registered UserDetailsListeners. setDependencies must run before any server or
 * database call.
 */
package com.fenlevex.android.domain.model.user;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evdevio.fenlevex.protocol.response.structs.AdProfileDTO;
import com.fenlevex.android.domain.model.AbstractModel;
import com.fenlevex.android.domain.model.DatabaseRepository;
import com.fenlevex.android.domain.model.ModelListener;
import com.fenlevex.android.domain.model.game.GameOverview;
import com.fenlevex.android.domain.model.messages.MatchMakingCompleted;
import com.fenlevex.android.domain.model.messages.ReceivedInvitation;
import com.fenlevex.android.domain.model.messages.SentInvitation;
import com.fenlevex.android.domain.model.question.QuestionLanguage;
import com.fenlevex.android.domain.model.store.Feature;
import com.fenlevex.android.server.ResponseFactory;
import com.fenlevex.android.server.ServerConnection;
import com.fenlevex.android.server.request.ResponseListener;
import com.fenlevex.android.server.response.MyUserResponseDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "user")
public class User extends AbstractModel<ModelListener> {

    /**
     * Marks that no user is logged in: isLoggedIn compares id against it and onLoggedOut puts it
     * back.
     */
    public static final long NULL_ID = Long.MIN_VALUE;
    private static final String GUEST_ROLE = "guest";

    /**
     * Both are null until setDependencies runs, so every server request and markGameStateSeen need
     * it called first.
     */
    private ServerConnection serverConnection;
	private DatabaseRepository databaseRepository;

    // assigned all at once during login...
    // the data is fix and can be updated on demand
    // via the getNotifications service.
    public List<GameOverview> games;
    /**
     * sentInv, games and matchMakings can be null before setData; the getters below create empty
     * lists on first use.
     */
    public List<SentInvitation> sentInv;
    /**
     * Created eagerly, which is why getRecInv has no lazy check; setData replaces it with the list
     * it is given.
     */
    public LinkedList<ReceivedInvitation> recInv = new LinkedList<ReceivedInvitation>();
    public List<MatchMakingCompleted> matchMakings;

    /** Fields that can be persisted */
    @DatabaseField
    public boolean allowRewardedVideoAd;
    @DatabaseField
    public boolean showQuizvertizingAd;
    @DatabaseField
    public boolean showBannerAd;
    @DatabaseField
    public boolean showBootupAd;
    @DatabaseField
    public boolean showInterstitialAd;
    @DatabaseField
    public boolean showInGameAd;
    @DatabaseField(canBeNull = true)
    public String pic;
    @DatabaseField(canBeNull = true)
    public String email;
    @DatabaseField
    public String name;
    @DatabaseField(id = true)
    public long id = NULL_ID;
    /**
     * Not persisted; setData takes it from the response, and UserNotifications compares it with
     * the server's notification timestamp to decide whether to refresh.
     */
    public long ts;
    @DatabaseField(canBeNull = true)
    public String qLang;
    /**
     * Private so that balance changes go through withdraw and deposit, which call notifyRefresh.
     */
    @DatabaseField
    private int coinz;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private final HashSet<Integer> ownedFeatures = new HashSet<Integer>();
    @DatabaseField(canBeNull = true)
    public String qlc;
    /**
     * When true, the next refresh failure reaches login listeners even if a user was already
     * logged in; both refresh callbacks reset it.
     */
    private boolean reportGetMeErrors = false;
    /**
     * Null before setData and after onLoggedOut, which isGuest treats as not a guest.
     */
    private List<String> roles;

    private final List<UserLoginListener> loginListeners = new ArrayList<UserLoginListener>();
    private final List<UserDetailsListener> detailsListeners = new ArrayList<UserDetailsListener>();
    private LinkedList<SystemMessage> systemMessages = new LinkedList<SystemMessage>();
    /**
     * Ids of system messages already returned by getNextUnseenSystemMessage; onLoggedOut and
     * setData leave this set as it is.
     */
    private final HashSet<Long> seenSystemMessages = new HashSet<Long>();
    /**
     * Filled only by markReceivedInvitationSeen; getNextUnseenReceivedInvitation skips these ids.
     */
    private final HashSet<Long> seenInvitations = new HashSet<Long>();
    /**
     * Baseline game list for isNewState, set by markGameStateSeen or setSavedGames.
     */
    private List<GameOverview> savedGames;

    /**
     * onLoggedIn is fired by refresh, onLoggedOut by this class's onLoggedOut, and onGetMeError by
     * a failed refresh.
     */
    public interface UserLoginListener {
        void onLoggedIn();
        void onLoggedOut();
        void onGetMeError();
    }

    public interface UserDetailsListener {
        void onEmailChanged();
        void onEmailExists(String email);
        void onPasswordChanged();
        void onPasswordChangedError(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage);
        void onQuestionLanguageChanged(QuestionLanguage language);
        void onQuestionLanguageChangeFailed(String errorMessage);
        void onProfileImageChanged();
        void onProfileImageChangedError(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage);
    }

    public void setDependencies(ServerConnection serverConnection, DatabaseRepository databaseRepository) {
        this.serverConnection = serverConnection;
		this.databaseRepository = databaseRepository;
    }

    public void addDetailsListener(UserDetailsListener listener) {
        detailsListeners.add(listener);
    }

    public void removeDetailsListener(UserDetailsListener listener) {
        detailsListeners.remove(listener);
    }

    public void addLoginListener(UserLoginListener listener) {
        this.loginListeners.add(listener);
    }

    public void removeLoginListener(UserLoginListener listener) {
        this.loginListeners.remove(listener);
    }

    /**
     * Creates the list on first access, so callers never get null and what they add stays in this
     * user's list.
     */
    public List<SentInvitation> getSentInv() {
        if (this.sentInv == null) {
            this.sentInv = new ArrayList<SentInvitation>();
        }
        return this.sentInv;
    }

    public List<ReceivedInvitation> getRecInv() {
        return this.recInv;
    }

    public List<MatchMakingCompleted> getMatchMakings() {
        if (this.matchMakings == null) {
            this.matchMakings  = new ArrayList<MatchMakingCompleted>();
        }
        return this.matchMakings;
    }

    public List<GameOverview> getGames() {
        if (this.games == null) {
            this.games = new ArrayList<GameOverview>();
        }
        return this.games;
    }
	
	/**
	 * True as soon as any game's state differs from GameState.S; a null or empty list gives false.
	 * Example: states S, S gives false; S plus any other state gives true.
	 */
	public boolean hasFinishedGames() {
        if (this.games != null) {
			for (GameOverview game : this.games) {
				if (game.state != GameOverview.GameState.S) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Looks up the feature's numeric id in the owned set.
     */
    public boolean hasProduct(Feature prod) {
        return ownedFeatures.contains(prod.getFeatureId());
    }

    public int getCoinz() {
        return this.coinz;
    }

    /**
     * Example: coinz 30, price 30 gives true; price 31 gives false.
     */
    public boolean canAfford(int price) {
        return this.coinz >= price;
    }

    /**
     * Subtracts without consulting canAfford: coinz 5 and withdraw(8) leave -3.
     */
    public void withdraw(int price) {
        this.coinz -= price;
        notifyRefresh();
    }

    public void deposit(int coins) {
        this.coinz += coins;
        notifyRefresh();
    }

	public boolean isLoggedIn() {
		return this.id != NULL_ID;
	}

	/**
	 * Clears identity, balance, features, roles and the game, invitation and matchmaking lists. It
	 * then tells the server connection, then each login listener, then notifyRefresh. Name, pic
	 * and qLang become "" while email becomes null. The lists are new objects, so references
	 * callers kept to the old ones still hold the old entries. Ad flags, qlc, systemMessages,
	 * savedGames and both seen-sets keep their values.
	 */
	public void onLoggedOut() {
		this.id = NULL_ID;
		this.name = "";
		this.email = null;
		this.pic = "";
        this.ownedFeatures.clear();
		this.games = new ArrayList<GameOverview>();
		this.sentInv = new ArrayList<SentInvitation>();
		this.recInv = new LinkedList<ReceivedInvitation>();
        this.matchMakings = new ArrayList<MatchMakingCompleted>();
		this.ts = 0;
		this.qLang = "";
        this.coinz = 0;
        this.roles = null;
        serverConnection.onLoggedOut();
		for (UserLoginListener listener : this.loginListeners) {
			listener.onLoggedOut();
		}
		notifyRefresh();
	}

    /**
     * This and the following protected relays are called from the request callbacks below; each
     * one forwards to every details listener in registration order.
     */
    protected void onQuestionLanguageChanged(QuestionLanguage newLanguage) {
        for (UserDetailsListener listener : detailsListeners) {
            listener.onQuestionLanguageChanged(newLanguage);
        }
    }

    protected void onQuestionLanguageChangeFailed(String errorMessage) {
        for (UserDetailsListener listener : detailsListeners) {
            listener.onQuestionLanguageChangeFailed(errorMessage);
        }
    }

    protected void onProfileImageChanged() {
        for (UserDetailsListener listener : detailsListeners) {
            listener.onProfileImageChanged();
        }

    }

    protected void onProfileImageChangedError(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage) {
        for (UserDetailsListener listener : detailsListeners) {
            listener.onProfileImageChangedError(errorCode, errorDetails, errorMessage);
        }
    }

    protected void onPasswordChangedError(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage) {
        for (UserDetailsListener listener : detailsListeners) {
            listener.onPasswordChangedError(errorCode, errorDetails, errorMessage);
        }
    }

    protected void onPasswordChanged() {
        for (UserDetailsListener listener : detailsListeners) {
            listener.onPasswordChanged();
        }
    }

    protected void onEmailExists(String email) {
        for (UserDetailsListener listener : detailsListeners) {
            listener.onEmailExists(email);
        }
    }

    /**
     * Adds the feature's id to the set; buying an owned feature again changes nothing but still
     * calls notifyRefresh.
     */
    public void onFeaturePurchased(Feature featureId) {
        this.ownedFeatures.add(featureId.getFeatureId());
        notifyRefresh();
    }

	/**
	 * Called only after the server accepts the change, so the local email never runs ahead of the
	 * server.
	 */
	protected void setEmail(String email) {
		this.email = email;
        for (UserDetailsListener listener : detailsListeners) {
            listener.onEmailChanged();
        }
        notifyRefresh();
    }

    /**
     * Overwrites every profile field from the response and stores the given lists as they are,
     * without copying. ownedFeatures is cleared before addAll, so features missing from the
     * response are dropped. systemMessages is replaced but seenSystemMessages is kept, so a
     * message id already shown stays skipped.
     */
    protected void setData(
        MyUserResponseDTO response,
        List<GameOverview> game,
        List<SentInvitation> sentInv,
        LinkedList<ReceivedInvitation> recInv,
        List<MatchMakingCompleted> matchMakings,
        AdProfileDTO adProfile
        ) {

		this.id = response.id;
		this.name = response.name;
		this.email = response.email;
		this.pic = response.pic;
        this.ownedFeatures.clear();
        this.ownedFeatures.addAll(response.fs);
        this.sentInv = sentInv;
        this.recInv = recInv;
        this.matchMakings = matchMakings;
		this.ts = response.ts;
		this.qLang = response.qLang;
        this.coinz = response.c;
        this.systemMessages = ResponseFactory.assembleSystemMessages(response.sysMsgs);
        this.games = game;
        this.qlc = response.qlc;
        // With no ad profile, the quizvertizing, banner, in-game and interstitial ads are on, and
        // rewarded video and bootup ads are off.
        if(adProfile != null) {
            this.showQuizvertizingAd = adProfile.q;
            this.showBannerAd = adProfile.b;
            this.showInGameAd = adProfile.g;
            this.showInterstitialAd = adProfile.i;
            this.allowRewardedVideoAd = adProfile.r;
            this.showBootupAd = adProfile.s;
        } else {
            this.showQuizvertizingAd = true;
            this.showBannerAd = true;
            this.showInGameAd = true;
            this.showInterstitialAd = true;
            this.allowRewardedVideoAd = false;
            this.showBootupAd = false;
        }

        roles = response.rs;

		notifyRefresh();
	}

    /**
     * Keeps the current game list as the baseline for isNewState and stores it through the
     * repository. savedGames shares the list object with games until setData or onLoggedOut
     * assigns a new one.
     */
    public void markGameStateSeen() {
        savedGames = getGames();
		databaseRepository.setSavedGames(getGames());
    }

    /**
     * A null role list, as before setData or after logout, gives false.
     */
    public boolean isGuest() {
        return (getRoles() != null && getRoles().contains(GUEST_ROLE));
    }

    public void setReportGetMeErrors(boolean reportErrors) {
        reportGetMeErrors = reportErrors;
    }

    @Override
    public void refresh() {
		// Captured before the request, so onSuccess can tell whether this response moved the user
		// from logged out to logged in. The id must have changed by the time the callback runs for
		// onLoggedIn to fire.
		final boolean wasLoggedIn = isLoggedIn();
		serverConnection.getMe(this, new ResponseListener<Void>() {
			@Override
			public void onSuccess(Void response) {
				if (!wasLoggedIn && isLoggedIn()) {
					for (UserLoginListener listener : loginListeners) {
						listener.onLoggedIn();
					}
				}
                // Reset so the flag applies to one response only.
                reportGetMeErrors = false;
			}

			@Override
			public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage, Map<String, Object> errorReason) {
                // Failures are reported when nobody was logged in at the start, as on a first
                // login, or when setReportGetMeErrors(true) asked for it. Otherwise a background
                // refresh of a logged-in user fails without notice.
                if (!wasLoggedIn || reportGetMeErrors) {
                    for (UserLoginListener listener : loginListeners) {
                        listener.onGetMeError();
                    }
                }
                reportGetMeErrors = false;
			}
		});
	}

    /**
     * The local email changes only on success. A USER_EXISTS failure goes to onEmailExists; every
     * other failure produces no callback.
     */
    public void changeEmail(final String email) {
        serverConnection.changeEmail(email, new ResponseListener<Void>() {

            @Override
            public void onSuccess(Void response) {
                setEmail(email);
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage,
                                 Map<String, Object> errorReason) {
                if (errorCode == ServerConnection.FenlevexErrorCode.USER_EXISTS) {
                    onEmailExists(email);
                }
            }
        });
    }

    public void changePassword(final String password) {
        serverConnection.changePassword(password, new ResponseListener<Void>() {

            @Override
            public void onSuccess(Void response) {
                onPasswordChanged();
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage,
                                 Map<String, Object> errorReason) {
                onPasswordChangedError(errorCode, errorDetails, errorMessage);
            }
        });
    }

    /**
     * The image bytes are not kept locally; on success a refresh is requested so the new pic
     * arrives with the user data, and details listeners are then told of the change.
     */
    public void changeProfileImage(final byte[] imageBytes) {
        User.this.serverConnection.changeProfileImage(imageBytes, new ResponseListener<Void>() {

            @Override
            public void onSuccess(Void response) {
                User.this.refresh();
                User.this.onProfileImageChanged();
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage,
                                 Map<String, Object> errorReason) {
                User.this.onProfileImageChangedError(errorCode, errorDetails, errorMessage);
            }
        });
    }

    /**
     * Only the language code goes to the server, and qLang is not changed here; listeners receive
     * the QuestionLanguage object itself.
     */
    public void changeQuestionLanguage(final QuestionLanguage newLanguage) {
        serverConnection.changeQuestionLanguage(newLanguage.code, new ResponseListener<Void>() {

            @Override
            public void onSuccess(Void response) {
                onQuestionLanguageChanged(newLanguage);
            }

            @Override
            public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage,
                                 Map<String, Object> errorReason) {
                onQuestionLanguageChangeFailed(errorMessage);
            }
        });
    }

	/**
	 * onLoggedOut runs whether the server call succeeds or fails, so the local session is cleared
	 * either way.
	 */
	public void logout() {
		serverConnection.logout(new ResponseListener<Void>() {
			@Override
			public void onFailed(ServerConnection.FenlevexErrorCode errorCode, String errorDetails, String errorMessage,
					Map<String, Object> errorReason) {
				onLoggedOut();
			}
			@Override
			public void onSuccess(Void response) {
				onLoggedOut();
			}
		});
	}

	/**
	 * Turns the raw response parts into model objects with ResponseFactory, passing the server
	 * connection for received invitations and matchmakings, then delegates to the full setData.
	 */
	public void setData(MyUserResponseDTO response) {
        List<SentInvitation> sentInv = ResponseFactory.assembleSentInvitations(response.sentInv);
        LinkedList<ReceivedInvitation> recInv = ResponseFactory.assembleReceivedInvitations(response.recInv, serverConnection);
        List<MatchMakingCompleted> matchMakings = ResponseFactory.assembleCompletedMatchMakings(response.matchings, serverConnection);
        List<GameOverview> game = ResponseFactory.assembleGameOverviews(response.games);
        AdProfileDTO adProfile = response.ap;
		setData(response, game, sentInv, recInv, matchMakings, adProfile);
	}

    /**
     * Checks owned feature id 1 directly instead of going through a Feature; hasPersonalStats does
     * the same with id 2.
     */
    public boolean hasNoAds() {
        return this.ownedFeatures.contains(1);
    }

    public boolean hasPersonalStats() {
        return this.ownedFeatures.contains(2);
    }

    /**
     * Returns the first message whose id has not been handed out and marks it seen in the same
     * step, so each id is returned at most once; null when all are seen.
     */
    public SystemMessage getNextUnseenSystemMessage() {
        for (SystemMessage msg : systemMessages) {
            if (!seenSystemMessages.contains(msg.messageId)) {
                seenSystemMessages.add(msg.messageId);
                return msg;
            }
        }
        return null;
    }

    /**
     * Does not mark anything, so repeated calls return the same invitation until
     * markReceivedInvitationSeen is called with it.
     */
    public ReceivedInvitation getNextUnseenReceivedInvitation() {
        for (ReceivedInvitation invitation : recInv) {
            if (!seenInvitations.contains(invitation.id)) {
                return invitation;
            }
        }
        return null;
    }

    public void markReceivedInvitationSeen(ReceivedInvitation recInv) {
        seenInvitations.add(recInv.id);
    }

    public void setSavedGames(List<GameOverview> gameOverViews) {
        this.savedGames = gameOverViews;
    }

    /**
     * Compares against the savedGames baseline, which must be set first. Example: with saved game
     * 7 in state S, isNewState(7, S) is false, 7 with any other state is true, and an id missing
     * from the baseline gives false.
     */
    public boolean isNewState(long gameId, GameOverview.GameState state) {
        for (GameOverview game : savedGames) {
            if (gameId == game.id) {
                return state != game.state;
            }
        }
        return false;
    }

    public List<String> getRoles() {
        return roles;
    }

    /**
     * The null listener means the result of the association is not reported back here.
     */
    public void associateWithTango(String accessToken) {
        serverConnection.associateWithTango(accessToken, null);
    }
}
