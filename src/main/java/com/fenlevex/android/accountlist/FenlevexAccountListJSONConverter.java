/*
 * Converts a StoredAccountList to and from JSON with Gson for AccountListJSONMapper, always naming
 * StoredAccountList as the type. One Gson instance is shared by every call.
 */
package com.fenlevex.android.accountlist;

import com.google.gson.Gson;
import com.evdevio.play.client.accountstore.json.AccountListJSONMapper;
import com.evdevio.play.client.accountstore.json.StoredAccountList;

public class FenlevexAccountListJSONConverter implements AccountListJSONMapper.JSONConverter<StoredAccountList> {
    private final Gson gson = new Gson();

    @Override
    public String toJSON(StoredAccountList object) {
        return gson.toJson(object, StoredAccountList.class);
    }

    @Override
    public StoredAccountList fromJSON(String json) {
        return gson.fromJson(json, StoredAccountList.class);
    }
}
