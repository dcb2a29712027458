/*
 * Serializable, read-only value holding an app name, environment, version and URL; only the
 * four-argument constructor sets them, and the no-argument one leaves every field null.
 */
package com.fenlevex.android.domain.model.billing.admin;

import java.io.Serializable;

public class Environment implements Serializable
{

	private String app;
	private String env;
	private String version;
	private String url;
	public Environment() {}
	
	public Environment(String app, String env, String version, String url)
	{
		this.app = app;
		this.env = env;
		this.version = version;
		this.url = url;
	}

	
	/**
	 * Fixed so stored serialized instances stay readable while the class layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = -7202524145993803169L;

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
