/*
 * Version strings per client platform, nested inside TheVersion.
 */
package com.rallemex.weight.bean;

public class Version {
	public String iphone;
	public String ipad;
	public String android;
	public String weight_android;
	public String tv;
	public String pad;

}
