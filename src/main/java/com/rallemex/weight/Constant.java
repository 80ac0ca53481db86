/*
 * Shared constants and static state for the app: server URLs, the folder on external storage for
 * downloaded images, a list of activities, codes for intent handling and Android-version branches,
 * and the APK download address and name.
 */
package com.rallemex.weight;

import android.app.Activity;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class Constant {

	public final static String BASE_URL = "http://www.weightapp.example/";
	
	// 服务器
	public final static String SERVER_URL = BASE_URL + "api.php/";
	/**
	 * Computed once, when the class is first loaded, from the external storage path at that
	 * moment.
	 */
	public static String sdPath = Environment.getExternalStorageDirectory().getPath()
			+ "/weight/image/"; // 下载图片临时地址
	public static final List<Activity> loginList = new ArrayList<Activity>(); // 登陆的接口集合

	public final static int KITKAT_LESS = 0; // 安卓版本低于
	public final static int KITKAT_ABOVE = 1; // 安卓版本高于
	public static final int INTENT_CROP = 0x02; // 裁剪图片
	
	public static final String downLoadApk = "http://downloads.example/Weight.apk"; // 下载apk路径
	public static final String downLoadApkName = "weight"; // apk名称
}
