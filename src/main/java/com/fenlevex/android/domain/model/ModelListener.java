package com.fenlevex.android.domain.model;

/**
 * Told by an AbstractModel when its data has been refreshed.
 */
public interface ModelListener {

	void onModelRefresh(AbstractModel<?> model);

}
