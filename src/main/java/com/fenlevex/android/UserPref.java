/*
 * Declares each stored user setting as a method whose name is the preference key and whose return
 * type fixes the stored type. The annotations give the value read when a key has never been
 * written. UserPref_ reads and writes the same keys in the file named "UserPref".
 */
package com.fenlevex.android;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Interface that defines our user preferences.
 * 
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface UserPref {

	/**
	 * A method without a default annotation reads as its type's zero value: "" for strings, 0 for
	 * numbers and false for booleans, as UserPref_ shows.
	 */
	String username();

	long userid();

	@DefaultString("")
	String serverUrl();
	
	String accessToken();

	long guestUserId();

	String accessTokenCookieDomain();
	
	String accessTokenCookiePath();
	
	String identity();
	
	String email();
	
	String password();
	
	long botGameId();
	
	@DefaultString("")
	String loginMethod();

	String facebookAccesstoken();

	/**
	 * Reads true until something stores false.
	 */
	@DefaultBoolean(true)
	boolean randomizedPassword();
	
	String clientState();

	String receipt();
	
	String receiptSignature();

	String processedQuestions();
	
	boolean isNotified();

	boolean isNotificationSound();

	boolean isNotificationVibration();

	boolean isNotificationLight();
	
	@DefaultBoolean(true)
	boolean isLifelinesOnPreferred();
	
	@DefaultBoolean(false)
	boolean isIndividualQuestionsPreferred();
	
	/**
	 * An unset key reads -4, not 0, so callers can tell it apart from a stored zero.
	 */
	@DefaultLong(-4L)
	long rateApp();

	int roundsPlayedInBotGame();
	
	/**
	 * Both lifeline prize settings read 5 until a value is written.
	 */
	@DefaultInt(5)
	int lifeLineFiftyFiftyPrize();

	@DefaultInt(5)
	int lifeLineExtraTimePrize();

	@DefaultBoolean(true)
	boolean analyticsEnabled();

	@DefaultBoolean(false)
	boolean convertUserABTestShouldChooseUsername();
	
	@DefaultBoolean(false)
	boolean loggedOut();
	
	@DefaultBoolean(true)
	boolean facebookAssociationAsked();
	
}
