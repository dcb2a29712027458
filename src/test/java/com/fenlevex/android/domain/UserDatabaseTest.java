/*
 * Tests UserDatabase's ad decisions and its record of processed questions. setUp clears the static
 * instances of the generated singletons, so each test gets fresh ones built on this test's
 * context. It then turns all six ad flags of the current user on, so a test changes only the flags
 * it checks. The ad tests change these flags, buy the no-ads product or inject a server config.
 * The question tests store (question id, game id) pairs and read them back.
 */
package com.fenlevex.android.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenlevex.android.UserPref_;
import com.fenlevex.android.domain.model.ad.AdType;
import com.fenlevex.android.domain.model.config.ServerConfigDO;
import com.fenlevex.android.domain.model.config.ServerConfigDTO;
import com.fenlevex.android.domain.model.store.NoAdsProduct;
import com.fenlevex.android.domain.model.user.User;
import com.fenlevex.android.server.ServerConfigDownloadService_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    private Context context;
    private UserDatabase userDatabase;
    private User user;

    @Before
    public void setUp() {
        // The singletons outlive a test; each test starts with fresh ones on this test's context.
        ReflectionHelpers.setStaticField(UserDatabase_.class, "instance_", null);
        ReflectionHelpers.setStaticField(ServerConfigDownloadService_.class, "instance_", null);
        context = RuntimeEnvironment.getApplication();
        userDatabase = UserDatabase_.getInstance_(context);
        user = userDatabase.getCurrentUser();
        // The tests change this same User object and expect shouldShowAd to see the change, so
        // getCurrentUser must hand out the object the database itself reads.
        user.showBannerAd = true;
        user.showInterstitialAd = true;
        user.showInGameAd = true;
        user.showQuizvertizingAd = true;
        user.showBootupAd = true;
        user.allowRewardedVideoAd = true;
    }

    @Test
    public void eachAdTypeFollowsItsOwnFlagOfTheAdProfile() {
        user.showInterstitialAd = false;
        user.showBootupAd = false;

        assertTrue(userDatabase.shouldShowAd(AdType.BANNER));
        assertFalse(userDatabase.shouldShowAd(AdType.INTERSTITIAL));
        // TILEVIEWAD and QUIZVERTIZING_AD stay on because only the interstitial and bootup flags
        // were cleared.
        assertTrue(userDatabase.shouldShowAd(AdType.TILEVIEWAD));
        assertTrue(userDatabase.shouldShowAd(AdType.QUIZVERTIZING_AD));
        assertFalse(userDatabase.shouldShowAd(AdType.BOOTUP_AD));
        assertTrue(userDatabase.shouldShowAd(AdType.REWARDED_AD));
    }

    @Test
    public void noAdsUpgradeLeavesOnlyTheRewardedVideo() {
        // Buying the no-ads product leaves the rewarded video on even though every other ad type
        // is turned off.
        user.onFeaturePurchased(new NoAdsProduct("no_ads"));

        assertFalse(userDatabase.shouldShowAd(AdType.BANNER));
        assertFalse(userDatabase.shouldShowAd(AdType.INTERSTITIAL));
        assertFalse(userDatabase.shouldShowAd(AdType.BOOTUP_AD));
        assertTrue(userDatabase.shouldShowAd(AdType.REWARDED_AD));
    }

    @Test
    public void serverConfigWithoutAdsTurnsEveryAdOff() {
        ServerConfigDTO dto = new ServerConfigDTO();
        dto.showAds = false;
        // Puts a config whose showAds is false straight into the private config field of the
        // download service singleton, so nothing is downloaded.
        ReflectionHelpers.setField(ServerConfigDownloadService_.getInstance_(context), "config", new ServerConfigDO(dto, 1L));

        assertFalse(userDatabase.adsEnabled());
        for (AdType adType : AdType.values()) {
            // The ad type's name is the failure message, so a failing run names the type that
            // still showed.
            assertFalse(adType.name(), userDatabase.shouldShowAd(adType));
        }
    }

    @Test
    public void processedQuestionIsKnownForItsGameOnly() {
        userDatabase.storeProcessedQuestion(5L, 7L);

        assertTrue(userDatabase.isProcessedQuestion(5L, 7L));
        // The same question id under game 8 is unknown, so entries are keyed by the pair and not
        // by the question alone.
        assertFalse(userDatabase.isProcessedQuestion(5L, 8L));
    }

    @Test
    public void processedQuestionsKeepOnlyTheLatest25() {
        // Twenty-six stores into game 7 against a limit of 25: the first, question 1, is dropped
        // and questions 2 to 26 remain.
        for (long questionId = 1; questionId <= 26; questionId++) {
            userDatabase.storeProcessedQuestion(questionId, 7L);
        }

        assertFalse(userDatabase.isProcessedQuestion(1L, 7L));
        assertTrue(userDatabase.isProcessedQuestion(2L, 7L));
        assertTrue(userDatabase.isProcessedQuestion(26L, 7L));
    }

    @Test
    public void processedQuestionsLiveInTheirPref() {
        userDatabase.storeProcessedQuestion(5L, 7L);

        // Removing the pref key also makes the question unknown, so isProcessedQuestion reads the
        // pref rather than a copy held in memory.
        new UserPref_(context).processedQuestions().remove();

        assertFalse(userDatabase.isProcessedQuestion(5L, 7L));
    }
}
