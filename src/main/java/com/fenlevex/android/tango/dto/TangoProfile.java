/*
 * Gson-mapped Tango profile with the same id, photo and name keys as a friend entry but no
 * app-installed flag. Its network is always TANGO, and both name parts are exposed separately.
 */
package com.fenlevex.android.tango.dto;

import com.google.gson.annotations.SerializedName;
import com.fenlevex.android.social.AvailableSocialNetworks;
import com.fenlevex.android.social.dto.Profile;

public class TangoProfile implements Profile{

    @SerializedName("AccountId")
    private String id;
    @SerializedName("ProfilePhotoUrl")
    private String imageUrl;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    
    @Override
    public String getId() {
        return id;
    }

    @Override
    public AvailableSocialNetworks getNetwork() {
        return AvailableSocialNetworks.TANGO;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getDisplayName() {
        // Always joins both parts with one space, so "Ann" and "Lee" give "Ann Lee". Unlike
        // TangoFriend, it makes no empty check.
        return firstName + " " + lastName;
    }
    
    @Override
    public String getFirstName() {
        return firstName;
    }
    
    @Override
    public String getLastName() {
        return lastName;
    }

}
