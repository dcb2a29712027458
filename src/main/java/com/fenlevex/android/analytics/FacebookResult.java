/*
 * Names the three ways a Facebook operation can end: succeeded, cancelled or failed.
 */
package com.fenlevex.android.analytics;

public enum FacebookResult {
    SUCCESS,
    CANCELLED,
    FAILED
}
