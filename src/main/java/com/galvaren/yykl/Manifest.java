/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.galvaren.yykl;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.galvaren.yykl.permission.JPUSH_MESSAGE";
  }
}
