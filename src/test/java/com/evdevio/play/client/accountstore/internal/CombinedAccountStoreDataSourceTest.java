/*
 * Tests how CombinedAccountStoreDataSource merges accounts from several sources and when a fetch
 * or a save fails. Each test reads its Result right after the call, so the sources must call back
 * before the call returns.
 */
package com.evdevio.play.client.accountstore.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.evdevio.play.client.accountstore.AccountStoreCompletionListener;
import com.evdevio.play.client.accountstore.AccountStoreDataSource;
import com.evdevio.play.client.accountstore.AccountStoreError;
import com.evdevio.play.client.accountstore.StoredAccount;
import com.evdevio.play.client.accountstore.StoredAccount.IdentificationMethod;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Stored accounts are read from every source and merged per user (the newer entry wins, missing
 * values and app ids are filled from the older); a read fails only when every source fails, a save
 * fails only when the primary source fails.
 */
public class CombinedAccountStoreDataSourceTest {

	@Test
	public void fetchMergesEverySourcePerUserAndNewerEntryWins() {
		// User 1's primary entry is older (100 < 200) and user 2's primary entry is newer (300 >
		// 250), so each side wins once.
		InMemoryAccountStoreDataSource primary = new InMemoryAccountStoreDataSource();
		primary.saveAccountList(Arrays.asList(
				new StoredAccount(1, Arrays.asList("a"), "token1", "old", "pic1", IdentificationMethod.EMAIL, 100),
				new StoredAccount(2, Arrays.asList("a"), "token2", "two", null, IdentificationMethod.PASSWORD, 300)),
				new Result());
		InMemoryAccountStoreDataSource secondary = new InMemoryAccountStoreDataSource();
		secondary.saveAccountList(Arrays.asList(
				new StoredAccount(1, Arrays.asList("b"), "token1new", "new", null, IdentificationMethod.FACEBOOK, 200),
				new StoredAccount(2, Arrays.asList("b"), "token2old", "twoOld", "pic2", IdentificationMethod.NONE, 250)),
				new Result());
		CombinedAccountStoreDataSource combined = new CombinedAccountStoreDataSource(primary);
		combined.addDataSource(secondary);
		// A failing third source must not spoil a fetch that other sources answered.
		combined.addDataSource(new FailingDataSource());

		Result result = new Result();
		combined.fetchAccountList(result);

		assertNull(result.error);
		assertEquals(2, result.accounts.size());
		StoredAccount one = find(result.accounts, 1);
		assertEquals("new", one.getUsername());
		assertEquals("token1new", one.getAccessToken());
		// The newer entry for user 1 has no picture, so the older entry's "pic1" fills it in. The
		// other fields come from the newer entry.
		assertEquals("pic1", one.getProfilePictureURL());
		assertEquals(IdentificationMethod.FACEBOOK, one.getIdentificationMethod());
		assertEquals(200, one.getTimestamp());
		// The app ids are joined, the primary's id first.
		assertEquals(Arrays.asList("a", "b"), one.getAppIds());
		StoredAccount two = find(result.accounts, 2);
		assertEquals("two", two.getUsername());
		assertEquals("token2", two.getAccessToken());
		// User 2's newer primary entry lacks a picture, so "pic2" comes from the older secondary
		// entry.
		assertEquals("pic2", two.getProfilePictureURL());
		assertEquals(IdentificationMethod.PASSWORD, two.getIdentificationMethod());
		assertEquals(300, two.getTimestamp());
		assertEquals(2, two.getAppIds().size());
	}

	@Test
	public void fetchFailsWhenEverySourceFails() {
		CombinedAccountStoreDataSource combined = new CombinedAccountStoreDataSource(new FailingDataSource());
		combined.addDataSource(new FailingDataSource());

		Result result = new Result();
		combined.fetchAccountList(result);

		assertEquals(AccountStoreError.DATA_SOURCE_READ_ERROR, result.error);
		// On failure only onFail is called, so accounts stays unset.
		assertNull(result.accounts);
	}

	@Test
	public void saveFailsOnlyWhenThePrimarySourceFails() {
		List<StoredAccount> accounts = Arrays.asList(new StoredAccount(1, "token", null, "name"));

		CombinedAccountStoreDataSource primaryWorks = new CombinedAccountStoreDataSource(new InMemoryAccountStoreDataSource());
		primaryWorks.addDataSource(new FailingDataSource());
		Result saved = new Result();
		primaryWorks.saveAccountList(accounts, saved);
		assertNull(saved.error);
		// A failing secondary does not fail the save, and the listener gets the same list
		// instance.
		assertSame(accounts, saved.accounts);

		InMemoryAccountStoreDataSource secondary = new InMemoryAccountStoreDataSource();
		CombinedAccountStoreDataSource primaryFails = new CombinedAccountStoreDataSource(new FailingDataSource());
		primaryFails.addDataSource(secondary);
		Result failed = new Result();
		primaryFails.saveAccountList(accounts, failed);
		assertEquals(AccountStoreError.DATA_SOURCE_WRITE_ERROR, failed.error);
		// Even when the primary fails, the list still reaches the secondary source.
		assertSame(accounts, secondary.accounts);
	}

	/**
	 * Throws AssertionError, so a merged list missing the user fails the test instead of returning
	 * null.
	 */
	private static StoredAccount find(List<StoredAccount> accounts, long userId) {
		for (StoredAccount account : accounts) {
			if (account.sameAs(userId)) {
				return account;
			}
		}
		throw new AssertionError("no account " + userId);
	}

	/**
	 * Records whichever callback arrives. The unused field stays null.
	 */
	private static class Result implements AccountStoreCompletionListener {
		List<StoredAccount> accounts;
		AccountStoreError error;

		@Override
		public void onSuccess(List<StoredAccount> accounts) {
			this.accounts = accounts;
		}

		@Override
		public void onFail(AccountStoreError error) {
			this.error = error;
		}
	}

	/**
	 * Fails every read and every write with the matching error.
	 */
	private static class FailingDataSource implements AccountStoreDataSource {
		@Override
		public void fetchAccountList(AccountStoreCompletionListener completionListener) {
			completionListener.onFail(AccountStoreError.DATA_SOURCE_READ_ERROR);
		}

		@Override
		public void saveAccountList(List<StoredAccount> accounts, AccountStoreCompletionListener completionListener) {
			completionListener.onFail(AccountStoreError.DATA_SOURCE_WRITE_ERROR);
		}
	}
}
