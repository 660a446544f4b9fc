/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.cydeno.vst;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE="com.cydeno.vst.permission.C2D_MESSAGE";
  }
}
