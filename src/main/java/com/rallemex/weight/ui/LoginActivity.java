/*
 * Shows the login screen. On creation it asks the user to turn Bluetooth on when an adapter exists
 * but is off, then refills the phone and password fields from values saved by an earlier
 * successful login. Tapping login checks that both fields are non-empty, shows the progress view
 * and hands the request to DataRequest. DataRequest answers through mHandler with either a LOGIN
 * message carrying a LoginResult or a REQUEST_ERROR message carrying text. The handler hides the
 * progress view and, by result code, either saves the credentials and global user data and moves
 * on, or shows a toast. The phone and pwd fields are written on click and read by the handler, so
 * they hold exactly the values that were sent.
 */
package com.rallemex.weight.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.NewMainActivity;
import com.rallemex.weight.R;
import com.rallemex.weight.bean.LoginResult;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.LogUtil;
import com.rallemex.weight.util.MySharedPreferences;
import com.rallemex.weight.view.CircularProgress;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = "LoginActivity";
	private Context mContext;
	/**
	 * 登录请求
	 */
	protected static final int LOGIN = 0x11;
	private RelativeLayout ll_login;
	private Button bt_register;// 账号注册
	private EditText et_phone;// 手机号
	private EditText et_pwd;// 密码
	private Button bt_login;// 登录
	private TextView tv_getpwd;// 获取密码
	private CircularProgress progress;// 圆形进度条
	/**
	 * Copied from the inputs at click time, so onResult saves what was sent even if the user edits
	 * the fields while waiting.
	 */
	private String phone;// 手机号
	private String pwd;// 密码

	// 创建消息句柄
	Handler mHandler = new Handler() {
		// The handler is created on the main thread with the activity, so replies run where views
		// may be touched; every reply type first hides the progress view.
		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);// 隐藏进度条

			switch (msg.what) {
			case LOGIN:
				// The cast relies on DataRequest putting a LoginResult in obj for this what-code.
				LoginResult result = (LoginResult) msg.obj;
				onResult(result);
				break;

			case DataRequest.REQUEST_ERROR:
				String error = (String) msg.obj;
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

		// 登录界面
		private void onResult(LoginResult result) {
			// Codes 1 and 2 both save the credentials and uid. Code 1 also stores roleInfo as the
			// role list and opens NewMainActivity, while code 2 opens AddUserActivity. Codes -2
			// and -1 only show a toast, and any other code leaves the screen as it is.
			String code = result.code;
			if ("1".equals(code)) {
				// 缓存手机号与密码
				MySharedPreferences msp = new MySharedPreferences(
						getApplicationContext());
				msp.setInfo(msp.PHONE, phone);
				msp.setInfo(msp.PWD, pwd);
				// 保存全局变量
				MyApp.getInstance().uid = result.uid;
				MyApp.getInstance().roleList = result.roleInfo;
				LogUtil.e(TAG,"MyApp.getInstance().roleList.SIZE="+MyApp.getInstance().roleList.size());
				// 进入主界面
				Intent intent = new Intent(LoginActivity.this,
						NewMainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back does not return to it.
				finish();

			} else if ("2".equals(code)) {
				// 缓存手机号与密码
				MySharedPreferences msp = new MySharedPreferences(
						getApplicationContext());
				msp.setInfo(msp.PHONE, phone);
				msp.setInfo(msp.PWD, pwd);
				MyApp.getInstance().uid = result.uid;
				// 跳转到新加用户界面
				Intent intent = new Intent(LoginActivity.this,
						AddUserActivity.class);
				startActivity(intent);
				finish();
				
			} else if ("-2".equals(code)) {
				Toast.makeText(getApplicationContext(), "手机号密码错误",
						Toast.LENGTH_SHORT).show();
			} else if ("-1".equals(code)) {
				Toast.makeText(getApplicationContext(), "参数错误",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		//首次启动，标记为true,保存在SharedPreferences中的
		MySharedPreferences msp=new MySharedPreferences(mContext);
		// Sets the FIRST preference to true every time this screen is created.
		msp.setBoolean(msp.FIRST, true);
		// 获取屏幕高度，宽度
		DisplayMetrics metric = new DisplayMetrics();
		// Screen size and density are only logged; nothing below uses them.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		LogUtil.e(TAG,"width=" + width + " height=" + height + " densityDpi="
				+ densityDpi);

		// 获取蓝牙设备
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on devices without Bluetooth, which the branch below turns into
		// a toast.
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(mContext, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
		}else{
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Shows the system enable-Bluetooth dialog; its result comes back under
					// REQUEST_ENABLE_BT, and setup continues without waiting for it.
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			}
		}
		// findView must run before init, because init writes into the EditText fields that
		// findView looks up.
		findView();
		init();
	}

	private void init() {
		MySharedPreferences msp = new MySharedPreferences(
				getApplicationContext());
		// Values come from the last successful login (code 1 or 2); null means nothing was saved,
		// so the fields stay empty.
		String phone = msp.getInfo(msp.PHONE);
		String pwd = msp.getInfo(msp.PWD);
		if (phone != null) {
			et_phone.setText(phone);
			// Places the cursor after the refilled number, e.g. at position 11 for an 11-digit
			// phone.
			et_phone.setSelection(phone.length());
		}
		if (pwd != null) {
			et_pwd.setText(pwd);
		}
	}

	private void findView() {
		ll_login = (RelativeLayout) findViewById(R.id.rl_login);
		bt_register = (Button) findViewById(R.id.bt_register);// 账号注册
		et_phone = (EditText) findViewById(R.id.et_phone);// 手机号
		et_pwd = (EditText) findViewById(R.id.et_pwd);// 密码
		bt_login = (Button) findViewById(R.id.bt_login);// 登录
		tv_getpwd = (TextView) findViewById(R.id.tv_getpwd);// 获取密码
		progress = (CircularProgress) findViewById(R.id.progress);// 圆形进度条

		// 添加监听器
		bt_register.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		tv_getpwd.setOnClickListener(this);

	}

	private static final int REQUEST_ENABLE_BT = 1;// 开启蓝牙请求
	// 蓝牙适配器对象
	private BluetoothAdapter mBluetoothAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register:// 账号注册
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;

		case R.id.bt_login:
			// Both values are trimmed, so input of only spaces counts as empty and is refused
			// before any request is sent.
			phone = et_phone.getText().toString().trim();
			pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(getApplicationContext(), "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(getApplicationContext(), "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// Stays visible until mHandler receives any reply.
					progress.setVisibility(View.VISIBLE);
					DataRequest.getInstance().login(phone, pwd, mHandler, LOGIN);
				}
			}
			break;

		case R.id.tv_getpwd:// 获取密码
			Intent intent4 = new Intent(LoginActivity.this,
					GetPwdActivity.class);
			startActivity(intent4);
			break;

		}
	}
}
