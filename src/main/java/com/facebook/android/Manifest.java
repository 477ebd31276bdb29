/*
 * Exposes the C2D_MESSAGE permission name as a string constant.
 */
package com.facebook.android;

public final class Manifest {
	  public static final class permission {
	    public static final String C2D_MESSAGE = "org.norravia.Norravia.permission.C2D_MESSAGE";
	  }
	}
