/*
 * Reply of the feedback call in DataRequest.sendAdivce, parsed by Gson.
 */
package com.rallemex.weight.bean;

public class AdviceResult {
	public String code;// response code
	public String msg;// response msg
}
