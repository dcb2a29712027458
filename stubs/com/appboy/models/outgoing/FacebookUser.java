// Stand-in for the Appboy SDK FacebookUser: Facebook profile data for Appboy, which the stand-in sends nowhere.
package com.appboy.models.outgoing;

import com.appboy.enums.Gender;

import java.util.Collection;

public class FacebookUser {

    public FacebookUser(String facebookId, String firstName, String lastName, String email, String bio,
                        String cityName, Gender gender, Integer numberOfFriends, Collection<String> likes,
                        String birthday) {
    }
}
