/*
 * Exposes permission name strings as constants, grouped in the nested permission class, so code
 * can refer to them by field.
 */
package com.evdevio.quizbattle2.bonnier;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.evdevio.quizbattle2.bonnier.permission.C2D_MESSAGE";
    public static final String LOCAL="com.evdevio.quizbattle2.bonnier.permission.LOCAL";
    public static final String SHARED_ACCOUNTS="net.knowledge.permission.SHARED_ACCOUNTS";
  }
}
