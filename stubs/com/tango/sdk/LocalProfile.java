// Stand-in part of the Tango SDK: the local Tango profile the stand-in signs in, read from /local-profiles.json.
package com.tango.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One person of the "tango" part of the profile file: the user, or a friend who may play the game. */
final class LocalProfile {

    private static LocalProfile signedIn;

    String id;
    String name;
    String email;
    boolean plays;
    List<LocalProfile> friends = new ArrayList<LocalProfile>();

    /** The Tango profile, or null when the file holds none. */
    static synchronized LocalProfile signedIn() {
        if (signedIn == null) {
            Reader reader = new InputStreamReader(LocalProfile.class.getResourceAsStream("/local-profiles.json"));
            try {
                JsonElement tango = new JsonParser().parse(reader).getAsJsonObject().get("tango");
                signedIn = tango == null ? null : new Gson().fromJson(tango, LocalProfile.class);
            } finally {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return signedIn;
    }

    String getAccessToken() {
        return "tango-token-" + id;
    }

    /** The person in Tango's JSON form: account id, first and last name, whether the game is installed. */
    Map<String, Object> toJson() {
        int space = name.indexOf(' ');
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("AccountId", id);
        json.put("FirstName", space < 0 ? name : name.substring(0, space));
        json.put("LastName", space < 0 ? "" : name.substring(space + 1));
        json.put("AppInstalled", plays);
        return json;
    }
}
