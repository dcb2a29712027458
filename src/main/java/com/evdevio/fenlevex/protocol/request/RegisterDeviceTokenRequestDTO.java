package com.evdevio.fenlevex.protocol.request;

import com.evdevio.fenlevex.protocol.shared.RequestDTO;

/**
 * Registers a push token of the device for the logged-in user.
 */
public class RegisterDeviceTokenRequestDTO extends RequestDTO {

    /** push channel of Google Cloud Messaging */
    public static final String GCM = "GCM";
    /** build type of a released app */
    public static final String PROD_BUILD_TYPE = "PROD";
    /** build type of a test app */
    public static final String TEST_BUILD_TYPE = "TEST";

    /** push token of the device */
    public String token;
    /** push channel the token belongs to, e.g. GCM */
    public String channel;
    /** build type of the app, PROD_BUILD_TYPE or TEST_BUILD_TYPE */
    public String buildType;

    public RegisterDeviceTokenRequestDTO() {
        super();
    }

    public RegisterDeviceTokenRequestDTO(String token, String channel, String buildType) {
        this.token = token;
        this.channel = channel;
        this.buildType = buildType;
    }
}
