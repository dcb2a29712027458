/*
 * The social networks a Friend can belong to.
 */
package com.fenlevex.android.social;

public enum AvailableSocialNetworks {
    /**
     * Currently the only member.
     */
    TANGO
}
