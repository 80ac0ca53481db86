/*
 * Role profile, all strings; getUserInfo delivers these inside RoleResult.roleList.
 */
package com.rallemex.weight.bean;

public class Role {
	public String name;
	public String birthday;
	public String pic;
	public String height;
	public String sex;
}
