/*
 * Gson target for an invite reply; blockedRecipients stays an empty list when the key is absent.
 */
package com.fenlevex.android.tango.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InviteResponse {

    @SerializedName("blockedRecipients")
    public List<String> blockedRecipients = new ArrayList<String>();
    
}
