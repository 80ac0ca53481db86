/*
 * Stand-in for the share SDK's WeChat callback screen (com.umeng.socialize.weixin.view), which no
 * package registry serves. With no WeChat to answer, it has nothing to handle and closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
