/*
 * Plain holder whose public fields are the per-account record the JSON converter reads and writes.
 */
package com.evdevio.play.client.accountstore.json;

import java.util.List;

public class PersistedAccount {
	public long userId;
	public List<String> appIds;
	public String accessToken;
	public String username;
	public String profilePictureURL;
	public int identificationMethodID;
	public long timestamp;
}
