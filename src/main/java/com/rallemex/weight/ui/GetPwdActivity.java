/*
 * Requests a password by phone number. After a non-empty number is entered, the button is hidden,
 * a spinner is shown, a countdown is started and DataRequest.GetPwd is called with mHandler and
 * the GETPWD tag. mHandler hides the spinner for every reply and toasts any error string. A result
 * code of "1" cancels the countdown and closes the screen, while any other code is only logged.
 */
package com.rallemex.weight.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallemex.weight.R;
import com.rallemex.weight.bean.GetPwdResult;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.CountDownButtonHelper;
import com.rallemex.weight.util.LogUtil;
import com.rallemex.weight.view.CircularProgress;

public class GetPwdActivity extends Activity implements View.OnClickListener{

	private RelativeLayout ll_getpwd;
	private EditText et_name;
	private Button bt_getpwd;
	private ImageView iv_back;
	private CircularProgress progress;
	/**
	 * Tags the GetPwd reply so mHandler can tell it apart from REQUEST_ERROR.
	 */
	protected static final int GETPWD = 17;
	protected static final String TAG = "GetPwdActivity";
	private TextView tv_time;
	/**
	 * Built once in findView with the button and tv_time; started on each request and cancelled on
	 * success.
	 */
	private CountDownButtonHelper countDownButtonHelper;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpwd);
		findView();
	}

	private void findView() {
		ll_getpwd = (RelativeLayout) findViewById(R.id.rl_getpwd);
		et_name = (EditText) findViewById(R.id.et_name);
		iv_back =  (ImageView) findViewById(R.id.iv_back);
		bt_getpwd = (Button) findViewById(R.id.bt_getPwd);
		tv_time = (TextView) findViewById(R.id.tv_time);
		progress = (CircularProgress) findViewById(R.id.progress);
		countDownButtonHelper = new CountDownButtonHelper(bt_getpwd, tv_time, "获取短信时间大概", 75, 1);
		bt_getpwd.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_getPwd:
			// Trimmed, so input of only spaces counts as empty and is refused with a toast.
			phone = et_name.getText().toString().trim();
			if(TextUtils.isEmpty(phone))
			{
				Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
			}else 
			{
				progress.setVisibility(View.VISIBLE);
				DataRequest.getInstance().GetPwd(phone, mHandler, GETPWD);
				//开始计时
				countDownButtonHelper.start();
				// The button is hidden so no second tap reaches it while the first request is
				// pending.
				bt_getpwd.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}
	}
	
	Handler mHandler =new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);
			switch (msg.what) {
			case GETPWD:
				GetPwdResult result = (GetPwdResult) msg.obj;
				onResult(result);
				break;
			// REQUEST_ERROR carries an error String in obj.
			case DataRequest.REQUEST_ERROR:
            	String error = (String) msg.obj;
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

		private void onResult(GetPwdResult result) {
		
			String code = result.code;
			// Any code other than "1", including null, only logs, leaving the countdown running
			// and the screen open.
			if("1".equals(code))
			{
				LogUtil.e(TAG, "获取成功");
				countDownButtonHelper.cancel();//取消倒计时
				finish();
			}else 
			{
				LogUtil.e(TAG, "获取失败");
			}
		}
	};
}
