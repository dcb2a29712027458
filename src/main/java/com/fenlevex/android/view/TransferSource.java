package com.fenlevex.android.view;

/**
 * The origin of a tile transfer, told by TransferLayer how the drop ended.
 */
public interface TransferSource {

	void onTransferOk();

	void onTransferFailed();
}
