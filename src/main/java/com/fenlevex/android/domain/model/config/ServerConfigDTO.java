/*
 * Gson-mapped server configuration: per-group showAdLast flags and an optional showAds switch,
 * each null when absent.
 */
package com.fenlevex.android.domain.model.config;

import com.google.gson.annotations.SerializedName;

public class ServerConfigDTO {

    @SerializedName("showAdLast")
    public boolean[] showAdLast;

    @SerializedName("showAds")
    public Boolean showAds;
}
