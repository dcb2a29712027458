/*
 * Intent extra key for passing the invitation between screens.
 */
package com.fenlevex.android.activity.newgame;

public interface IntentConstants
{
    public String INVIATION_EXTRA = "INVIATION_EXTRA"; 
}
