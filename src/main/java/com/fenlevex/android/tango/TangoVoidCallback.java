/*
 * Tango callback for calls with no useful result: a successful response is passed to the closure
 * as null.
 */
package com.fenlevex.android.tango;

import com.fenlevex.android.social.SocialClosure;
import com.tango.sdk.Response;

public class  TangoVoidCallback extends TangoCallback<Void> {
    
    public TangoVoidCallback(SocialClosure<Void> socialClosure) {
        super(socialClosure);
    }

    @Override
    protected void onSuccess(Response response) {
        closure.onSuccess(null);
    }
   
}
