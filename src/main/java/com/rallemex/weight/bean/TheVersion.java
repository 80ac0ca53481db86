/*
 * Version reply parsed by Gson; version stays null when the reply lacks it.
 */
package com.rallemex.weight.bean;

public class TheVersion {
	public String code;
	public String msg;
	public Version version;

}
