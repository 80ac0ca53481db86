/*
 * Login reply parsed by Gson: code, message, user id, and roles as User objects.
 */
package com.rallemex.weight.bean;

import java.util.List;

public class LoginResult {

	public String code;
	public String msg;
	public List<User> roleInfo;
	public String uid;
}
