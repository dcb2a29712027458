// Stand-in for the Adjust SDK AdjustFactory: hands out the SDK's logger.
package com.adjust.sdk;

public final class AdjustFactory {

    private static final Logger LOGGER = new Logger();

    private AdjustFactory() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
