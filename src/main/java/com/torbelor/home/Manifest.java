/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.torbelor.home;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.torbelor.home.permission.JPUSH_MESSAGE";
  }
}
