/*
 * Exposes the flashlight permission name as a string constant.
 */
package com.talverel.dev.flash.alerts;

public final class Manifest {
  public static final class permission {
    public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
  }
}
