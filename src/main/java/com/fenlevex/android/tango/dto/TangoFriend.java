/*
 * Gson-mapped Tango friend record. The JSON keys AccountId, ProfilePhotoUrl, AppInstalled,
 * FirstName and LastName fill its fields, and its network is always TANGO. The invite screen uses
 * gotGame to choose between a server lookup and a Tango invite.
 */
package com.fenlevex.android.tango.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.fenlevex.android.social.AvailableSocialNetworks;
import com.fenlevex.android.social.dto.Friend;

public class TangoFriend implements Friend {

    @SerializedName("AccountId")
    private String id;
    @SerializedName("ProfilePhotoUrl")
    private String imageUrl;
    @SerializedName("AppInstalled")
    private boolean gotGame;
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
        // Joins only the non-empty name parts. For example, "Ann" and "Lee" give "Ann Lee", "Lee"
        // alone gives "Lee", and neither gives an empty string, so no stray space or "null"
        // appears.
        boolean hasFirstName = !TextUtils.isEmpty(firstName);
        boolean hasLastName = !TextUtils.isEmpty(lastName);
        if (!hasFirstName && !hasLastName) {
            return "";
        } else if (!hasFirstName) {
            return lastName;
        } else if (!hasLastName) {
            return firstName;
        }
        return firstName + " " + lastName;
    }

    @Override
    public boolean gotGame() {
        return gotGame;
    }

    @Override
    public String toString() {
        return getId() + "(" + getDisplayName() +")";
    }
}
