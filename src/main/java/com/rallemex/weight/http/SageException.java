package com.rallemex.weight.http;

/**
 * 网络请求异常：getError() 给出界面上提示的文字
 */
public class SageException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String error;

	public SageException(String error) {
		super(error);
		this.error = error;
	}

	public SageException(String error, Throwable cause) {
		super(error, cause);
		this.error = error;
	}

	public String getError() {
		return error;
	}

}
