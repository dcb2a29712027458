/*
 * Checked exception type that adds no state beyond what Exception provides.
 */
package com.evdevio.play.client.accountstore;

public class AccountStoreDataSourceReadException extends Exception {
	
	private static final long serialVersionUID = 1L;

}
