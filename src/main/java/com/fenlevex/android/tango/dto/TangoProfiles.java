/*
 * Gson wrapper whose Profile key holds a list of profiles.
 */
package com.fenlevex.android.tango.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TangoProfiles {

    @SerializedName("Profile")
    public List<TangoProfile> friends;
}
