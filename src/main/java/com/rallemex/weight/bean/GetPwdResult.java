/*
 * Reply of DataRequest.GetPwd, parsed by Gson, including a user id and password.
 */
package com.rallemex.weight.bean;

public class GetPwdResult {
	public String code;// response code
	public String msg;// response msg
	public String user_id;// 用户ID
	public String pwd;// 密码 
}
