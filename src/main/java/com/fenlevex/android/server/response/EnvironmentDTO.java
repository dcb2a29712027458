package com.fenlevex.android.server.response;

import java.io.Serializable;

/**
 * One server environment in the admin list: app, env, version and url.
 */
public class EnvironmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String app;
	private String env;
	private String version;
	private String url;

	public String getApp() {
		return app;
	}

	public String getEnv() {
		return env;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

}
