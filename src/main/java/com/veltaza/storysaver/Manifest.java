/*
 * Holds a custom permission name as a constant string for code use.
 */
package com.veltaza.storysaver;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.veltaza.storysaver.permission.C2D_MESSAGE";
  }
}
