package com.evdevio.fenlevex.protocol.response.sencha;

/**
 * A user role as the admin console lists it.
 */
public class SenchaRoleDTO {

	public SenchaRoleDTO() {
	}
}
