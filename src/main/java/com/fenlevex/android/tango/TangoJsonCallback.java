/*
 * Adapts a Tango SDK response to JSON handling. The final onSuccess passes the response's JSON
 * result to a subclass's onSuccess(JSONObject), and any JSONException is reported to the wrapped
 * closure as an error with a null SocialError.
 */
package com.fenlevex.android.tango;

import com.google.gson.Gson;
import com.fenlevex.android.social.SocialClosure;
import com.tango.sdk.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TangoJsonCallback<T> extends TangoCallback<T> {

    
    public TangoJsonCallback (SocialClosure<T> callback) {
        super(callback);
    }
    
    @Override
    protected final void onSuccess(Response response) {
        try {
            onSuccess(response.getResult());
        } catch (JSONException e) {
            onJsonError(response, e);
        }
    }
    
    protected abstract void onSuccess(JSONObject result) throws JSONException;
    
    /**
     * Converts the JSONObject to its string form and lets Gson map that onto the given class.
     */
    public final static <S> S as(JSONObject result, Class<S> requestBodyClass) {
        String resultString = result.toString();
        return new Gson().fromJson(resultString, requestBodyClass);
    }   
    
    private void onJsonError (Response response, JSONException e) {
        closure.onError(null, e.getMessage());
    }
}
