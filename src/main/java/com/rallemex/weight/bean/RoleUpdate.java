/*
 * Reply shape for a role update: code, message and returned picture string.
 */
package com.rallemex.weight.bean;

public class RoleUpdate {
	public String code;
	public String msg;
	public String pic;
}
