/*
 * Holds a single compile-time constant revision number, set to 100.
 */
package com.welronia.nativemodule.gl2;

public class BuildInfo {
	
	public final static int revisionNumber = 100;
}
