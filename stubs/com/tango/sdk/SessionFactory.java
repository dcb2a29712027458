// Stand-in for the Tango SDK SessionFactory: hands out the one local Tango session.
package com.tango.sdk;

public final class SessionFactory {

    private static final Session SESSION = new Session();

    private SessionFactory() {
    }

    public static Session getSession() {
        return SESSION;
    }
}
