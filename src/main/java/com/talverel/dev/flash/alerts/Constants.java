/*
 * Two shared string keys, "PackageName" and "SrNo", held in mutable static fields.
 */
package com.talverel.dev.flash.alerts;

public class Constants {
	
	public static String PACKAGE_NAME="PackageName";
	public static String SR_NO="SrNo";
}
