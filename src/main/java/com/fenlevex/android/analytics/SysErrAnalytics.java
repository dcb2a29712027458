/*
 * Builds a dynamic proxy that implements Analytics and turns every method call into one info log
 * line instead of sending data anywhere. create wraps a handler in Proxy.newProxyInstance; each
 * call reaches invoke, which passes the method and its arguments to log and returns null.
 */
package com.fenlevex.android.analytics;

import com.google.analytics.tracking.android.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class SysErrAnalytics implements InvocationHandler {

    /**
     * Muting only adds "(muted)" to the prefix; calls are still logged.
     */
    private final boolean muted;

    public static Analytics create(final boolean muted) {
        final Class<?>[] interfaces = new Class<?>[] {
            Analytics.class
        };
        final Analytics newProxyInstance = (Analytics) Proxy
                .newProxyInstance(
                        SysErrAnalytics.class.getClassLoader(),
                        interfaces,
                        new SysErrAnalytics(muted)
                        );
        return newProxyInstance;
    }

    private SysErrAnalytics(final boolean muted) {
        this.muted = muted;
        @SuppressWarnings("unused")
        final Map<String, Integer> initialInstances = new HashMap<String, Integer>();

    }

    private void log(final Method m, final Object... args) {
        final StringBuilder sb = new StringBuilder("ANALYTICS");
        if (muted) {
            sb.append("(muted)");
        }

        sb.append(' ');
        // Strips everything up to the last dot; a plain method name passes unchanged.
        sb.append(m.getName().replaceAll("^.*\\.", "")).append(": ");

        final Class<?>[] parameters = m.getParameterTypes();

        // The proxy passes null for methods without arguments, so null counts as zero arguments.
        final int argsLength = args != null ? args.length : 0;
        if (argsLength != parameters.length) {
            throw new RuntimeException("args and typeparameters are not equal in number");
        }

        for (int i = 0; i < parameters.length; i++) {
            final Class<?> clazz = parameters[i];
            final Object arg = args[i];
            sb.append(clazz.getName()).append("=");
            sb.append(arg);
            sb.append(" ");
        }
        Log.i(sb.toString());
    }

    @Override
    public Object invoke(final Object proxy, final Method m, final Object[] args)
            throws Throwable {
        log(m, args);
        return null;
    }
}
