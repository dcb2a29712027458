/*
 * Keeps one app-wide list of saved accounts by wrapping an AccountStore that setUp() builds
 * lazily. Every public method calls setUp() first, so the data source is chosen once and then
 * reused for the life of the process. saveAccount builds a StoredAccount from user preferences and
 * the user database. removeAccount and fetchAccounts pass their calls straight to the store. Each
 * method turns the store's completion callback into the simpler listener, drops the error detail,
 * and does nothing when no listener is given.
 */
package com.fenlevex.android.accountlist;

import com.evdevio.play.client.accountstore.AccountStore;
import com.evdevio.play.client.accountstore.AccountStoreCompletionListener;
import com.evdevio.play.client.accountstore.AccountStoreDataSource;
import com.evdevio.play.client.accountstore.AccountStoreError;
import com.evdevio.play.client.accountstore.StoredAccount;
import com.evdevio.play.client.accountstore.internal.AccountStoreImpl;
import com.evdevio.play.client.accountstore.internal.CombinedAccountStoreDataSource;
import com.evdevio.play.client.accountstore.internal.InMemoryAccountStoreDataSource;
import com.evdevio.play.client.accountstore.json.AccountListJSONMapper;
import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.UserPref_;
import com.fenlevex.android.accountlist.datasource.AccountListSharedPrefs_;
import com.fenlevex.android.accountlist.datasource.SharedPrefsAccountStoreDataSource;
import com.fenlevex.android.accountlist.datasource.broadcast.BroadCastingAccountStoreDataSource;
import com.fenlevex.android.domain.UserDatabase;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class FenlevexAccountList {

    @App
    Fenlevex app;

    @Bean
    UserDatabase userDatabase;

    @Pref
    AccountListSharedPrefs_ accountListPref;

    @Pref
    UserPref_ userPref;

    /**
     * Set only in setUp() on the shared-preferences path; it stays null when the in-memory source
     * is chosen.
     */
    AccountListJSONMapper accountListJSONMapper;

    /**
     * Null until the first public call, then set once and reused.
     */
    private AccountStore accountStore;

    public interface FenlevexAccountListListener {

        public void onSuccess(List<StoredAccount> accounts);

        public void onFail();
    }

    private void setUp() {
        if (accountStore == null) {
            final AccountStoreDataSource dataSource;
            // For these apps the list is saved in shared preferences as the primary source, and a
            // broadcasting source is added beside it to reach other apps that hold the
            // shared-accounts permission; all other apps keep the list in an in-memory source.
            if (app.isBonnier() || app.isHistory()) {
                accountListJSONMapper = new AccountListJSONMapper(new FenlevexAccountListJSONConverter());
                final SharedPrefsAccountStoreDataSource primaryDataSource = new SharedPrefsAccountStoreDataSource(accountListPref, accountListJSONMapper);
                final CombinedAccountStoreDataSource combinedDataSource = new CombinedAccountStoreDataSource(primaryDataSource);
                combinedDataSource.addDataSource(new BroadCastingAccountStoreDataSource(app.getApplicationContext(), accountListJSONMapper));
                dataSource = combinedDataSource;
            } else {
                dataSource = new InMemoryAccountStoreDataSource();
            }
            accountStore = new AccountStoreImpl(dataSource);
        }
    }

    public void saveAccount() {
        this.saveAccount(null);
    }

    /**
     * Nothing is saved and no listener is called when tokens are not to be stored, the current
     * user is a guest, or no user id is stored, so a caller must not wait on the listener in those
     * cases.
     */
    public void saveAccount(final FenlevexAccountListListener listenerOrNull) {
        setUp();

        if (app.shouldSaveAccessTokenInStore() && !userDatabase.getCurrentUser().isGuest()) {
            final Long userId = userPref.userid().get();
            if (userId != null) {
                // The user id and name come from preferences, while the picture comes from the
                // user database's current user.
                final String profilePic = userDatabase.getCurrentUser().pic;
                final String username = userPref.username().get();
                // Null when no token was ever stored; the account is still saved with a null
                // token.
                final String accessToken = getAccessToken();
                final String appId = app.getBrandedProduct();
                final StoredAccount.IdentificationMethod identificationMethod = currentIdentificationMethod();
                StoredAccount account = new StoredAccount(userId, appId, accessToken, username, profilePic, identificationMethod);
                accountStore.storeAccount(account, new AccountStoreCompletionListener() {
                    @Override
                    public void onSuccess(List<StoredAccount> accounts) {
                        if (listenerOrNull != null) {
                            listenerOrNull.onSuccess(accounts);
                        }
                    }

                    @Override
                    public void onFail(AccountStoreError error) {
                        if (listenerOrNull != null) {
                            listenerOrNull.onFail();
                        }
                    }
                });
            }
        }
    }

    /**
     * The exists() check makes an absent key give null instead of the preference's default value.
     */
    private String getAccessToken() {
        return userPref.accessToken().exists() ? userPref.accessToken().get() : null;
    }

    /**
     * The store is set up on demand, so this works even if saveAccount was never called.
     */
    public void removeAccount(StoredAccount account, final FenlevexAccountListListener listenerOrNull) {
        setUp();
        accountStore.removeAccount(account, new AccountStoreCompletionListener() {
            @Override
            public void onSuccess(List<StoredAccount> accounts) {
                if (listenerOrNull != null) {
                    listenerOrNull.onSuccess(accounts);
                }
            }

            @Override
            public void onFail(AccountStoreError error) {
                if (listenerOrNull != null) {
                    listenerOrNull.onFail();
                }
            }
        });
    }

    public void fetchAccounts(final FenlevexAccountListListener listenerOrNull) {
        setUp();
        accountStore.fetchAccounts(new AccountStoreCompletionListener() {
            @Override
            public void onSuccess(List<StoredAccount> accounts) {
                if (listenerOrNull != null) {
                    listenerOrNull.onSuccess(accounts);
                }
            }

            @Override
            public void onFail(AccountStoreError error) {
                if (listenerOrNull != null) {
                    listenerOrNull.onFail();
                }
            }
        });
    }

    /**
     * Maps the stored login method to an identification method: a missing key or "guest" gives
     * NONE, "facebook" gives FACEBOOK, "email" or "username" gives PASSWORD or NONE depending on
     * the password flag, and any other value gives OTHER.
     */
    private StoredAccount.IdentificationMethod currentIdentificationMethod() {
        String loginMethod = userPref.loginMethod().get();
        // get() runs before the exists() check and returns the preference default when the key is
        // missing; the exists() check is what decides NONE in that case.
        if (!userPref.loginMethod().exists() || "guest".equals(loginMethod)) {
            return StoredAccount.IdentificationMethod.NONE;
        } else if ("facebook".equals(loginMethod)) {
            return StoredAccount.IdentificationMethod.FACEBOOK;
        } else if ("email".equals(loginMethod)
                || "username".equals(loginMethod)) {
            // A missing flag counts as randomized; for example, an "email" login with no flag
            // stored gives NONE, and only an explicit false gives PASSWORD.
            boolean randomizedPassword = userPref.randomizedPassword().getOr(true);
            return randomizedPassword ? StoredAccount.IdentificationMethod.NONE : StoredAccount.IdentificationMethod.PASSWORD;
        } else {
            return StoredAccount.IdentificationMethod.OTHER;
        }
    }
}
