package com.fenlevex.android.tango;

import com.google.gson.Gson;
import com.fenlevex.android.social.SocialClosure;
import com.tango.sdk.Response;

/**
 * Converts JSON response to object and invokes onSuccessObj which may do
 * additional customization before sending result to SocialClosure
 */
class TangoDataCallback<T> extends TangoCallback<T> {

	/**
	 * May be a subtype of T; for example, TangoFriends is parsed for a Friends closure.
	 */
	private Class<? extends T> result;

	/**
	 * Typical use: new TangoDataCallback<Boolean>(Boolean.class, closure)
	 */
	TangoDataCallback(Class<? extends T> jsonResultClass, SocialClosure<T> closure) {
		super(closure);
		result = jsonResultClass;
	}

	@Override
	protected final void onSuccess(Response response) {
		String result = response.getResult().toString();
		// Gson parses the string form of the result into the class given to the constructor.
		T responseObject = new Gson().fromJson(result, this.result);
		onSuccessObj(responseObject);
	}

	/**
	 * Hook for subclasses to adjust the parsed object; by default it is passed on unchanged.
	 */
	protected void onSuccessObj(T result) {
		closure.onSuccess(result);
	}

}
