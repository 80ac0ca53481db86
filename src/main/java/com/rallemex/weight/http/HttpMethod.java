/*
 * Request methods for HttpUtility calls; every call in DataRequest passes Post.
 */
package com.rallemex.weight.http;

public enum HttpMethod {

	/**
	 * the post method.
	 */
	Post,
	/**
	 * the get method.
	 */
	Get

}
