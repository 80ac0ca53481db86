/*
 * A checked exception whose message is the text shown to the user; getError returns that same
 * message.
 */
package com.rallemex.weight.http;

/**
 * 网络请求异常：getError() 给出界面上提示的文字
 */
public class SageException extends Exception {

	private static final long serialVersionUID = 1L;

	public SageException(String error) {
		super(error);
	}

	public SageException(String error, Throwable cause) {
		super(error, cause);
	}

	public String getError() {
		return getMessage();
	}

}
