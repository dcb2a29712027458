package com.fenlevex.android.domain.model.ad;

/**
 * The ad placements; UserDatabase.shouldShowAd decides each one from the user's ad profile.
 */
public enum AdType {
	BANNER,
	INTERSTITIAL,
	TILEVIEWAD,
	QUIZVERTIZING_AD,
	BOOTUP_AD,
	REWARDED_AD
}
