/*
 * Holds one user's cached account details: an immutable user id, a list of app ids without
 * repeats, a token, a username, a picture address, an identification method and a timestamp.
 * Constructors chain down to the id-only one, which sets the defaults (NONE method, empty app
 * list, current time), and each later constructor overrides fields after that call. update merges
 * another instance field by field, keeping the current value wherever the other's is null, adding
 * the other's app ids and keeping the larger timestamp.
 */
package com.evdevio.play.client.accountstore;

import java.util.ArrayList;
import java.util.List;

public class StoredAccount {
	
	public enum IdentificationMethod {
		NONE,
		EMAIL,
		PASSWORD,
		FACEBOOK,
		OTHER
	}
	
	private final long userId;
	private List<String> appIds;
	private String accessToken;
	private String username;
	private String profilePictureURL;
	private IdentificationMethod identificationMethod;
	private long timestamp;
	
	public StoredAccount(long userId) {
		this.userId = userId;
		identificationMethod = IdentificationMethod.NONE;
		appIds = new ArrayList<String>();
		timestamp = System.currentTimeMillis();
	}
	
	public StoredAccount(long userId, String accessToken, List<String> appIds, String username) {
		this(userId);
		this.accessToken = accessToken;
		this.username = username;
		addAllAppIds(appIds);
	}
	
	public StoredAccount(long userId, List<String> appIds, String accessToken, String username, String profilePictureURL, IdentificationMethod identificationMethod, long timestamp) {
		this(userId, accessToken, appIds, username);
		this.profilePictureURL = profilePictureURL;
		this.identificationMethod = identificationMethod;
		this.timestamp = timestamp;
	}
	
	/**
	 * The single app id is added after the chained call, so a null appId leaves the app list
	 * empty.
	 */
	public StoredAccount(long userId, String appId, String accessToken, String username, String profilePictureURL, IdentificationMethod identificationMethod) {
		this(userId, new ArrayList<String>(), accessToken,username, profilePictureURL, identificationMethod, System.currentTimeMillis());
		addAppId(appId);
	}

	private void addAllAppIds(List<String> appIds) {
		if( appIds != null ) {
			for( String appId : appIds ) {
				addAppId(appId);
			}
		}
	}
	
	/**
	 * Skips nulls and ids already present, so insertion order is kept without repeats; adding a,
	 * b, a yields [a, b].
	 */
	private void addAppId(String appId) {
		if( appId != null && !this.appIds.contains(appId) )
			this.appIds.add(appId);
	}
	
	/**
	 * A token or username made only of whitespace counts as missing, and an account with no app id
	 * also fails the check.
	 */
	public boolean hasRequiredInfo() {
		return accessToken != null && accessToken.trim().length() > 0 && 
				username != null && username.trim().length() > 0 && 
				appIds != null && !appIds.isEmpty();
	}
	
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProfilePictureURL() {
		return profilePictureURL;
	}

	public void setProfilePictureURL(String profilePictureURL) {
		this.profilePictureURL = profilePictureURL;
	}

	public long getUserId() {
		return userId;
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's changes alter this account.
	 */
	public List<String> getAppIds() {
		return appIds;
	}

	/**
	 * newAccount must not be null. The timestamp only moves forward: with this at 100 and
	 * newAccount at 200 it becomes 200; with newAccount at 50 it stays 100.
	 */
	public void update(StoredAccount newAccount) {
		this.accessToken = newAccount.accessToken != null ? newAccount.accessToken : accessToken; 		
		this.username = newAccount.username != null ? newAccount.username : username;
		this.profilePictureURL = newAccount.profilePictureURL != null ? newAccount.profilePictureURL : profilePictureURL;
		addAllAppIds(newAccount.appIds);
		this.identificationMethod = newAccount.identificationMethod != null ? newAccount.identificationMethod : identificationMethod;
		this.timestamp = newAccount.isNewerThan(this) ? newAccount.timestamp : this.timestamp;
	}

	public boolean sameAs(long accountUserId) {
		return this.userId == accountUserId;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public IdentificationMethod getIdentificationMethod() {
		return identificationMethod;
	}

	/**
	 * The comparison is strict, so equal timestamps count as not newer.
	 */
	public boolean isNewerThan(StoredAccount account) {
		return timestamp > account.timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
