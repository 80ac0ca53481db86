/*
 * Collects a phone number and a password typed twice, checks them locally, then sends a
 * registration request through DataRequest with mHandler and REGISTER as the reply target.
 * mHandler hides the progress view and reads the result code. On code "1" it stores the returned
 * uid on MyApp, saves phone and pwd with MySharedPreferences, opens AddUserActivity and closes
 * this screen. Any other code only shows a toast. phone and pwd are fields because the handler
 * reads them after the reply arrives, so onClick must set them before the request goes out.
 */
package com.rallemex.weight.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.R;
import com.rallemex.weight.bean.RegisterResult;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.CommonUtil;
import com.rallemex.weight.util.MySharedPreferences;
import com.rallemex.weight.view.CircularProgress;

public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Passed to DataRequest as the msg.what of the reply, and matched in handleMessage.
	 */
	protected static final int REGISTER = 17;
	private ImageView iv_back;
	private EditText et_registerName;
	private EditText et_registerPwd;
	private EditText et_sureRegisterPwd;
	private Button bt_register;
	private RelativeLayout ll_register;
	private Context context;
	/**
	 * A result for this request code with RESULT_OK closes this screen in onActivityResult.
	 */
	protected static final int ADDUSER = 35;
	private CircularProgress progress;
	private String phone;
	private String pwd;
	/**
	 * Holds the confirmation entry. After validation it equals pwd, and it is the password sent to
	 * register.
	 */
	private String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findView();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADDUSER:
				finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Built as a field initializer, so it is tied to the looper of the thread that creates the
	 * activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so any reply, whatever its what, ends the waiting state.
			progress.setVisibility(View.GONE);
			switch (msg.what) {
			case REGISTER:
				RegisterResult result = (RegisterResult) msg.obj;
				onResult(result);
				break;

			default:
				break;
			}
		}

		private void onResult(RegisterResult result) {
			String code = result.code;
			// The literal comes first in equals, so a null code falls through to the generic
			// failure toast rather than throwing. "-3" is the only code with its own message,
			// which says the number is already registered.
			if ("1".equals(code)) {
				MyApp.getInstance().uid = result.uid;
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
				MySharedPreferences msp = new MySharedPreferences(getApplicationContext());
				msp.setInfo(msp.PHONE, phone);
				msp.setInfo(msp.PWD, pwd);
				Intent intent = new Intent(RegisterActivity.this, AddUserActivity.class);
				startActivity(intent);
				finish();
			} else if ("-3".equals(code)) {
				Toast.makeText(getApplicationContext(), "手机号已注册", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The confirmation field is shown the first time the password field gains focus, and nothing
	 * here hides it again.
	 */
	private void init() {
		et_registerPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_sureRegisterPwd.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void findView() {
		ll_register = (RelativeLayout) findViewById(R.id.rl_register);
		et_registerName = (EditText) findViewById(R.id.et_registername);
		et_registerPwd = (EditText) findViewById(R.id.et_registerpwd);
		et_sureRegisterPwd = (EditText) findViewById(R.id.et_sureregisterpwd);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_register = (Button) findViewById(R.id.bt_register);
		progress = (CircularProgress) findViewById(R.id.progress);
		iv_back.setOnClickListener(this);
		bt_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_register:
			// All three inputs are trimmed, so " abc123 " and "abc123" count as matching
			// passwords.
			phone = et_registerName.getText().toString().trim();
			pwd = et_registerPwd.getText().toString().trim();
			newPwd = et_sureRegisterPwd.getText().toString().trim();
			// The checks run in order and stop at the first failure, so one click shows at most
			// one toast. For example, a valid phone with pwd "12345" gives length 5 < 6, shows the
			// length toast, and sends nothing.
			if (!CommonUtil.isMobileNO(phone)) {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (pwd.trim().length() < 6) {
				Toast.makeText(getApplicationContext(), "密码长度不小于6", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newPwd)) {
				Toast.makeText(getApplicationContext(), "请再输入一次密码", Toast.LENGTH_SHORT).show();
			} else if (!pwd.equals(newPwd)) {
				Toast.makeText(getApplicationContext(), "两次输入的密码不同", Toast.LENGTH_SHORT).show();
			} else {
				// Stays visible until mHandler hides it when the reply arrives.
				progress.setVisibility(View.VISIBLE);
				DataRequest.getInstance().register(phone, newPwd, mHandler, REGISTER);
			}
			break;
		default:
			break;
		}
	}
}
