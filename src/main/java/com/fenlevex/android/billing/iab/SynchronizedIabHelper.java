/*
 * Serializes asynchronous billing operations with a single-permit semaphore. Starting an operation
 * takes the permit and ending one returns it, so a second start waits until the first has ended.
 * waitForOperationComplete lets a caller block until no operation holds the permit.
 */
package com.fenlevex.android.billing.iab;

import android.content.Context;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A simple IabHelper override that uses locks to make sure we're not executing two
 * different operations at the same time.
 */
public class SynchronizedIabHelper extends IabHelper {

    final Semaphore lock = new Semaphore(1, false);

    public SynchronizedIabHelper(final Context ctx, final String publicKey) {
        super(ctx, publicKey);
    }

    @Override
    void flagEndAsync() {
        this.lock.release();
    }

    @Override
    void flagStartAsync(final String refresh) {
        boolean lockAcquired = false;
        try {
            // Waits up to 30 seconds. An interrupt leaves lockAcquired false, so that case also
            // ends in the exception below.
            lockAcquired = this.lock.tryAcquire(30, TimeUnit.SECONDS);
        } catch (final InterruptedException e) {
        }

        if (!lockAcquired) {
            throw new IllegalStateException("Couldn't get lock for operation. PANIC!");
        }
    }

    public void waitForOperationComplete() {
        try {
            this.lock.acquire();
            this.lock.release();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
