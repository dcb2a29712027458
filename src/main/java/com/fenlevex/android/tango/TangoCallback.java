package com.fenlevex.android.tango;

import android.os.Handler;
import android.os.Looper;

import com.fenlevex.android.social.SocialClosure;
import com.tango.sdk.Callback;
import com.tango.sdk.ErrorCode;
import com.tango.sdk.Response;

/**
 * Base invoker of SocialClosure for all callbacks from Tango. Implements timer
 * which is not supposed to happen as Tango is expected to always call back (to
 * avoid Tango bugs.)
 */
public abstract class TangoCallback<T> implements Callback {

	/**
	 * Milliseconds to wait for Tango before a fake error is delivered, so 10 seconds.
	 */
	private static final long TIMEOUT = 10000;

	protected SocialClosure<T> closure;

	private boolean processed;

	public TangoCallback(SocialClosure<T> closure) {
		this.closure = closure;
		// The field initializer has already created the thread by now, so every callback starts
		// its own timer as soon as it is built.
		tangoSucks.start();
	}

	private final Thread tangoSucks = new Thread("Tango rescue thread") {
		@Override
		public void run() {
			try {
				sleep(TIMEOUT);
				// Posts the fake no-session response to the main thread, so it runs on the same
				// thread as the other callbacks.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						process(new Response() {
							@Override
							public String getErrorText() {
								return "Tango app failed to respond";
							}

							@Override
							public Integer getErrorCode() {
								return ErrorCode.TANGO_SDK_NO_SESSION.getValue();
							}
						});
					}
				});
			} catch (InterruptedException e) {
			}
		}
	};

	@Override
	public final synchronized void process(Response response) {
		if (!processed) {
			// Stops the timer once the real response arrives; an interrupt during sleep ends the
			// thread quietly.
			if (tangoSucks != Thread.currentThread()) {
				tangoSucks.interrupt();
			}
			processed = true;

			if (isSuccess(response)) {
				onSuccess(response);
			} else {
				onError(response);
			}
		}
	}

	/**
	 * Does basic conversion of response code into boolean. Only success and
	 * message send progress count as success.
	 */
	protected boolean isSuccess(Response response) {
		// The error code is used as an index into ErrorCode's constants, so it must equal that
		// constant's ordinal, and a value outside the range throws.
		ErrorCode event = ErrorCode.values()[response.getErrorCode()];
		boolean result = false;
		switch (event) {
		case TANGO_SDK_SUCCESS:
		case TANGO_SDK_MESSAGE_SEND_PROGRESS:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Invoked if isSuccess returned false. Default implementation invokes
	 * onError on the closure.
	 */
	protected void onError(Response response) {
		closure.onError(null, response.getErrorText());
	}

	/**
	 * Implementers should use closure to return data as appropriate.
	 */
	protected abstract void onSuccess(Response response);

}
