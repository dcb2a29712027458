package com.fenlevex.android.server.response;

import com.fenlevex.android.domain.model.billing.admin.Environment;

/**
 * One server environment in the admin list: app, env, version and url, as {@link Environment} holds them.
 */
public class EnvironmentDTO extends Environment {

	private static final long serialVersionUID = 1L;

}
