/*
 * Registration reply; DataRequest.register saves credentials only when code is "1".
 */
package com.rallemex.weight.bean;

public class RegisterResult {
	public String code;// response code
	public String msg;// response msg
	public String uid;// 用户ID;

}
