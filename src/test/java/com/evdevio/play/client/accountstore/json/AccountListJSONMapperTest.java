/*
 * Round-trips two stored accounts through AccountListJSONMapper, backed by a Gson converter typed
 * on StoredAccountList, so the mapper has to pass between its plain account list and that class in
 * both directions. The test then checks the raw JSON text as well as every field of the first
 * account read back.
 */
package com.evdevio.play.client.accountstore.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdevio.play.client.accountstore.StoredAccount;
import com.evdevio.play.client.accountstore.StoredAccount.IdentificationMethod;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The stored account list is saved as JSON with each identification method as its fixed number,
 * and reads back unchanged.
 */
public class AccountListJSONMapperTest {

	/**
	 * Gson writes objects by their fields, so the JSON keys checked below come from the field
	 * names of the mapped classes.
	 */
	private final AccountListJSONMapper mapper = new AccountListJSONMapper(new AccountListJSONMapper.JSONConverter<StoredAccountList>() {
		private final Gson gson = new Gson();

		@Override
		public String toJSON(StoredAccountList accounts) {
			return gson.toJson(accounts);
		}

		@Override
		public StoredAccountList fromJSON(String json) {
			return gson.fromJson(json, StoredAccountList.class);
		}
	});

	@Test
	public void accountsReadBackUnchangedWithMethodStoredAsItsNumber() {
		String json = mapper.toJSON(Arrays.asList(
				new StoredAccount(7, Arrays.asList("app1", "app2"), "token", "name", "pic", IdentificationMethod.FACEBOOK, 1234),
				new StoredAccount(8, Arrays.asList("app1"), "token8", "other", null, IdentificationMethod.EMAIL, 99)));

		// The method is checked in the raw text: FACEBOOK must be written as 3 and EMAIL as 1, so
		// these numbers, not the enum names, are what gets persisted.
		assertTrue(json, json.contains("\"identificationMethodID\":3"));
		assertTrue(json, json.contains("\"identificationMethodID\":1"));

		// Reading back must keep the list order; of the second account only the method is checked,
		// not its null picture or timestamp.
		List<StoredAccount> read = mapper.fromJSON(json);
		assertEquals(2, read.size());
		StoredAccount account = read.get(0);
		assertEquals(7, account.getUserId());
		assertEquals(Arrays.asList("app1", "app2"), account.getAppIds());
		assertEquals("token", account.getAccessToken());
		assertEquals("name", account.getUsername());
		assertEquals("pic", account.getProfilePictureURL());
		assertEquals(IdentificationMethod.FACEBOOK, account.getIdentificationMethod());
		assertEquals(1234, account.getTimestamp());
		assertEquals(IdentificationMethod.EMAIL, read.get(1).getIdentificationMethod());
	}
}
