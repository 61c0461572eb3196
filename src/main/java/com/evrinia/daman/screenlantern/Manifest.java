package com.evrinia.daman.screenlantern;

public final class Manifest {
  /**
   * Holds the app's own C2D_MESSAGE permission name, scoped to this package.
   */
  public static final class permission {
    /**
     * Permission to receive remote notifications from Google Play Services
     */
    public static final String C2D_MESSAGE = "com.evrinia.daman.screenlantern.permission.C2D_MESSAGE";
  }
}
