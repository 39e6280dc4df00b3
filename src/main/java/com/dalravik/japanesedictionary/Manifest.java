/*
 * Holds one permission name as a string constant for code to reference.
 */
package com.dalravik.japanesedictionary;

public final class Manifest {  
  public static final class permission {  
    public static final String C2D_MESSAGE="com.dalravik.japanesedictionary.permission.C2D_MESSAGE";
  }
}
