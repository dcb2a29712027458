/*
 * Callback pair that receives either a list of accounts on success or an error value on failure.
 */
package com.evdevio.play.client.accountstore;

import java.util.List;

public interface AccountStoreCompletionListener {
	public void onSuccess(List<StoredAccount> account);
	public void onFail(AccountStoreError error);
}
