/*
 * The two failure kinds a listener can receive, telling a failed read of the account list from a
 * failed write.
 */
package com.evdevio.play.client.accountstore;

public enum AccountStoreError {
	DATA_SOURCE_READ_ERROR ,
	DATA_SOURCE_WRITE_ERROR
}
