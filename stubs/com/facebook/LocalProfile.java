// Stand-in part of the Facebook Android SDK 3: the local profile the stand-in signs in, read from /local-profiles.json.
package com.facebook;

import com.facebook.model.GraphLocation;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * One person of the "facebook" part of the profile file: the signed-in user, or one of the user's
 * friends (id, name and whether the friend plays the game).
 */
public final class LocalProfile implements GraphUser {

    private static LocalProfile signedIn;

    String id;
    String name;
    String firstName;
    String lastName;
    String email;
    String city;
    boolean plays;
    List<LocalProfile> friends = new ArrayList<LocalProfile>();

    /** The profile a sign-in opens, or null when the file holds no Facebook profile. */
    public static synchronized LocalProfile signedIn() {
        if (signedIn == null) {
            Reader reader = new InputStreamReader(LocalProfile.class.getResourceAsStream("/local-profiles.json"));
            try {
                JsonElement facebook = new JsonParser().parse(reader).getAsJsonObject().get("facebook");
                signedIn = facebook == null ? null : new Gson().fromJson(facebook, LocalProfile.class);
            } finally {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return signedIn;
    }

    public String getAccessToken() {
        return "fb-token-" + id;
    }

    /** The friends who play the game (plays == true) or those who do not. */
    public List<GraphUser> getFriends(boolean playing) {
        List<GraphUser> result = new ArrayList<GraphUser>();
        for (LocalProfile friend : friends) {
            if (friend.plays == playing) {
                result.add(friend);
            }
        }
        return result;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public Object getProperty(String propertyName) {
        if ("id".equals(propertyName)) {
            return id;
        } else if ("name".equals(propertyName)) {
            return name;
        } else if ("first_name".equals(propertyName)) {
            return firstName;
        } else if ("last_name".equals(propertyName)) {
            return lastName;
        } else if ("email".equals(propertyName)) {
            return email;
        }
        return null;
    }

    @Override
    public GraphPlace getLocation() {
        if (city == null) {
            return null;
        }
        return new GraphPlace() {
            @Override
            public GraphLocation getLocation() {
                return new GraphLocation() {
                    @Override
                    public String getCity() {
                        return city;
                    }
                };
            }
        };
    }
}
