/*
 * Gives the image folder path, with trailing slash, under CommonUtil's root path.
 */
package com.rallemex.weight.util;

/**
 * 保存原始数据
 * 
 */
public class FileManager {
	/**
	 * 得到保存图文件存放地址
	 */
	public static String getSaveFilePath() {
		return CommonUtil.getRootFilePath() +"/image/";

	}
}
