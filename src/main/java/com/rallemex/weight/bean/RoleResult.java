/*
 * Reply of DataRequest.getUserInfo, parsed by Gson into a list of Role.
 */
package com.rallemex.weight.bean;

import java.util.List;

public class RoleResult {

	public String code;
	public String msg;
	public List<Role> roleList;

}
