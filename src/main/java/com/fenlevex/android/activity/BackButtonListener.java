package com.fenlevex.android.activity;

public interface BackButtonListener {

    /**
     * @return true when the back press was consumed
     */
    boolean onBackPressed();

}
