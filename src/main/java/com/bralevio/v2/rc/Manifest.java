/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.bralevio.v2.rc;

/**
 * @see android.Manifest.permission
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.bralevio.wls_98358969.rc.permission.C2D_MESSAGE";
  }
}
