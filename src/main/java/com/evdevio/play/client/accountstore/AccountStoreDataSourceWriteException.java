/*
 * Empty class with no fields or methods; it extends only Object.
 */
package com.evdevio.play.client.accountstore;

public class AccountStoreDataSourceWriteException {

}
