/*
 * The Application singleton holds session-wide state, including the user's role list with the
 * selected index currentPos, the login credentials and the server session id. onCreate stores the
 * instance for getInstance and sets MyExceptionHandler as the default handler for uncaught
 * exceptions on all threads.
 */
package com.rallemex.weight;

import android.app.Application;
import android.content.Context;

import com.rallemex.weight.bean.User;
import com.rallemex.weight.util.MyExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {

	public static MyApp myApp = null;
	public List<User> roleList = new ArrayList<User>(); // 当前用户所拥有的角色
	public String sessionId = null; // 服务器会话ID
	public String uid; // 用户id
	public String authkey; // 授权码
	public String pwd;	// 授权口令
	public String phone; // 绑定的手机号
	public String lastWei = "0"; // 上次测量体重, "0" when there is none
	public int currentPos = 0; 	// roleList当前的用户
	public String attach_id;
	public Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		myApp = this;

		context = getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler
				.getInstance(getApplicationContext())); // 异常捕获
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApp getInstance() {
		return myApp;
	}
}
