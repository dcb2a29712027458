/*
 * Converts between a list of StoredAccount objects and a JSON string, copying each account into a
 * PersistedAccount inside a StoredAccountList and leaving the JSON text itself to the supplied
 * JSONConverter. The identification method is stored as a small integer id, kept in two maps
 * filled once in the constructor so that each direction of the lookup is a single get.
 */
package com.evdevio.play.client.accountstore.json;

import com.evdevio.play.client.accountstore.StoredAccount;
import com.evdevio.play.client.accountstore.StoredAccount.IdentificationMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountListJSONMapper {

	private final Map<Integer, IdentificationMethod> mapIdentificationIdToMethod;
	private final Map<IdentificationMethod, Integer> mapIdentificationMethodToID;
	private JSONConverter<StoredAccountList> jsonConverter;

	public AccountListJSONMapper(JSONConverter<StoredAccountList> jsonConverter) {
		this.jsonConverter = jsonConverter;
		mapIdentificationIdToMethod = new HashMap<Integer, IdentificationMethod>();
		mapIdentificationMethodToID = new HashMap<IdentificationMethod, Integer>();

		addIdentificationMethodMappings();
	}

	/**
	 * The size check throws if an IdentificationMethod constant has no id here, so a new constant
	 * must get a mapping before any mapper can be constructed.
	 */
	private void addIdentificationMethodMappings() {
		addIdentificationMapping(0, IdentificationMethod.NONE);
		addIdentificationMapping(1, IdentificationMethod.EMAIL);
		addIdentificationMapping(2, IdentificationMethod.PASSWORD);
		addIdentificationMapping(3, IdentificationMethod.FACEBOOK);
		addIdentificationMapping(4, IdentificationMethod.OTHER);
		if (mapIdentificationIdToMethod.size() < IdentificationMethod.values().length) {
			throw new RuntimeException("Did you forget to add new case in mapping?");
		}
	}

	private void addIdentificationMapping(int id, IdentificationMethod method) {
		mapIdentificationIdToMethod.put(Integer.valueOf(id), method);
		mapIdentificationMethodToID.put(method, Integer.valueOf(id));
	}

	public String toJSON(List<StoredAccount> accounts) {

		StoredAccountList list = new StoredAccountList();
		for (StoredAccount account : accounts) {
			PersistedAccount storedAccount = new PersistedAccount();
			storedAccount.userId = (account.getUserId());
			storedAccount.accessToken = (account.getAccessToken());
			storedAccount.appIds = (account.getAppIds());
			// A null identification method gets null from the map, and assigning that to the int
			// field throws NullPointerException.
			storedAccount.identificationMethodID = (mapIdentificationMethodToID.get(account.getIdentificationMethod()));
			storedAccount.profilePictureURL = (account.getProfilePictureURL());
			storedAccount.username = (account.getUsername());
			storedAccount.timestamp = (account.getTimestamp());
			list.accounts.add(storedAccount);
		}

		return jsonConverter.toJSON(list);
	}

	public List<StoredAccount> fromJSON(String json) {
		StoredAccountList list = jsonConverter.fromJSON(json);
		List<StoredAccount> result = new ArrayList<StoredAccount>();
		for (PersistedAccount persistedAccount : list.accounts) {
			long userId = persistedAccount.userId;
			String accessToken = persistedAccount.accessToken;
			String username = persistedAccount.username;
			List<String> appIds = persistedAccount.appIds;
			String profilePicture = persistedAccount.profilePictureURL;
			// An id outside 0 to 4 leaves the method null rather than failing here.
			IdentificationMethod identificationMethod = mapIdentificationIdToMethod.get(persistedAccount.identificationMethodID);
			long timestamp = persistedAccount.timestamp;
			StoredAccount storedAccount = new StoredAccount(userId, appIds, accessToken, username, profilePicture, identificationMethod, timestamp);
			// Accounts that fail hasRequiredInfo are dropped without error, so the result can be
			// shorter than the stored list.
			if (storedAccount.hasRequiredInfo()) {
				result.add(storedAccount);
			}
		}
		return result;
	}

	/**
	 * Supplies the actual serialization, so the mapper itself never parses or builds JSON text.
	 */
	public interface JSONConverter<T> {
		public String toJSON(T accounts);

		public T fromJSON(String json);
	}
}
