/*
 * Shows weight readings from a Bluetooth scale and a monthly weight chart for the currently
 * selected role. A bound BthCommService hands over a comm thread. That thread's callback posts
 * each raw frame to mHandler, where DealWithData decodes it and updates the weight, score and BMI
 * views. A full, new frame is also uploaded through DataRequest. Upload success, month buttons and
 * role switches all request the month's records, which return as GETDATA and are redrawn by
 * onResult and drawChart. The fields year, month, mon and user are shared by all these paths and
 * together form the request key.
 */
package com.rallemex.weight.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.R;
import com.rallemex.weight.bean.RecordResult;
import com.rallemex.weight.bean.TestInfo;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.lib.BleCommThread;
import com.rallemex.weight.lib.BthCommService;
import com.rallemex.weight.lib.DataUtil;
import com.rallemex.weight.lib.IBthMsgCallback;
import com.rallemex.weight.util.CountUtil;
import com.rallemex.weight.util.LogUtil;
import com.rallemex.weight.view.DiagramView;
import com.rallemex.weight.view.WaveView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class TestFragment extends Fragment {
	private static final String TAG = "TestFragment";

	private WeightBthCallBack weightBthCallBack = null;

	/**
	 * Message what codes for mHandler; they must stay distinct because the switch in handleMessage
	 * is the only dispatch between the Bluetooth, shake and network paths.
	 */
	protected static final int SENSOR_SHAKE = 17;
	private static final int INIT_BHT_FAILE = 1;
	private static final int GETDATA = 18;
	private static final int RECRIVE_WEIGHT_DATA = 0;
	private static final int UPLOAD_WEIGHT = 50;// 上传数据

	private RelativeLayout linear;
	private WaveView waveView;
	private TextView tv_weight, tv_score, tv_status, tv_bmiVal, tv_date;
	private ImageView iv_blue, iv_coord, iv_bmi;

	/**
	 * Selected month as a two-digit string, so month 3 becomes "03". With year it builds the
	 * "year-mon" key sent to getDataMonth, and the buttons, the role receiver and the upload
	 * refresh all read and change these three fields.
	 */
	String mon;
	int year;
	int month;
	private BleCommThread bthThread;
	private Context mContext;
	private View mView;
	private Button bt_left, bt_right;
	private User user;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so frames and request
	 * results posted to it reach the views on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INIT_BHT_FAILE:
				// arg1 carries the non-zero result of bthThread.init(); only -3, -2 and -1 show a
				// toast, and any other code is dropped silently.
				switch (msg.arg1) {
				case -3:
					Toast.makeText(mContext, "该手机不支持蓝牙", Toast.LENGTH_LONG).show();
					break;

				case -2:
					Toast.makeText(mContext, "该手机系统不是4.3以上版本", Toast.LENGTH_LONG)
							.show();
					break;

				case -1:
					Toast.makeText(mContext, "该手机不支持蓝牙4.0", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
				break;

			case RECRIVE_WEIGHT_DATA:
				String data = (String) msg.obj;
				DealWithData(data);
				break;

			case SENSOR_SHAKE:// 摇动时，清空数据
				tv_status.setText("摇一摇 连接秤");
				tv_weight.setVisibility(View.GONE);
				tv_score.setVisibility(View.GONE);
				tv_bmiVal.setVisibility(View.GONE);
				iv_coord.setVisibility(View.GONE);
				waveView.changeWater(0, false);
				break;

			case GETDATA:// 请求数据
				RecordResult recordResult = (RecordResult) msg.obj;
				onResult(recordResult);
				break;
			case UPLOAD_WEIGHT:
				String code = (String) msg.obj;
				// Any code other than "1" leaves the chart untouched and sends no broadcast.
				if ("1".equals(code)) {// 上传数据成功
					Toast.makeText(mContext, "上传数据成功", Toast.LENGTH_SHORT).show();
					// 上传数据成功后，重新获取当前月份的数据
					DataRequest.getInstance().getDataMonth(user.roleid,
							year + "-" + mon, mHandler, GETDATA);

					// 当上传成功后发送广播，通知更新页面
					Intent intent = new Intent();
					intent.setAction("update");
					mContext.sendBroadcast(intent);
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Trimmed text of the last accepted frame, used to spot a repeated frame so it is not uploaded
	 * twice; the GATT connect handler resets it to empty.
	 */
	String dataResult = "";

	/**
	 * Decodes one frame of space-separated decimal byte values. Frames with fewer than three
	 * fields return before dataResult changes, so they don't affect repeat detection.
	 */
	public void DealWithData(String data) {// 处理数据
		LogUtil.e(TAG, "data==" + data);
		String WeightResultData = data.trim();
		int length = WeightResultData.length();
		LogUtil.e(TAG, "weightReuslt.lenght==" + length);
		String[] val = data.split(" ");
		if (val.length < 3) {
			return;
		}
		// Compared on the trimmed text and stored at once, so even a frame too short for scoring
		// becomes the baseline the next frame is checked against.
		boolean repeated = WeightResultData.equals(dataResult);
		dataResult = WeightResultData;
		String weightGao = Integer.toHexString(Integer.parseInt(val[1]));
		String weightDi = Integer.toHexString(Integer.parseInt(val[2]));
		LogUtil.e(TAG, "weightGao==" + weightGao + "weightDi==" + weightDi);

		if (!"255 66 16 0 0 0 0 0 0".equals(data)) {
			// 低位只有一位十六进制数时补0
			if (Integer.parseInt(weightDi, 16) < 16) {
				Log.i(TAG, "####进行了加0处理。");
				weightDi = "0" + weightDi;
			}
		}

		// Weight in tenths is the second hex digit of val[1] followed by the padded hex of val[2].
		// For example, val[1]=18 gives "12" and digit "2", and val[2]=5 gives "05", so "205" hex
		// is 517 and the reading is 51.7. Without the padding it would be "25", that is 37 and
		// 3.7. A val[1] below 16 has only one hex digit, so the whole display step is skipped.
		if (weightGao.length() >= 2) {
			String gaoDigit = weightGao.substring(1, 2);

			String weight = gaoDigit + weightDi;
			int value = Integer.parseInt(weight, 16);
			float weightValue = value / 10f;
			LogUtil.e(TAG, "weightValue2===" + weightValue);
			int unit = 2;
			if (unit == 1) {
				float weightValue3 = Float
						.parseFloat(DataUtil.kgTolb(weightValue + ""));
				tv_weight.setText(weightValue3 + "");
			} else {
				tv_weight.setText(weightValue + "");
			}

			if (weightValue > 0 && data.length() > 12) {
				if (unit == 1) {// 磅转换
					float weightValue3 = Float
							.parseFloat(DataUtil.kgTolb(weightValue + ""));
					tv_weight.setText(weightValue3 + "");
				} else {
					tv_weight.setText(weightValue + "");
				}
			}

			tv_weight.setText(weightValue + "");
			tv_weight.setVisibility(View.VISIBLE);

			// A trimmed frame of 20 or more characters counts as a full reading. Each such frame
			// computes BMI and score and uploads once; the same frame sent again is not uploaded again.
			if (length >= 20 && !repeated) {

				float bmi = CountUtil.getBmi(weightValue + "");
				int bmiIndex = CountUtil.getBmiIndex(bmi);
				float score = CountUtil.getScore(bmi + "");
				tv_score.setText("身体得分" + (int) score + "分");
				tv_score.setVisibility(View.VISIBLE);
				int waveValue = CountUtil.getValue(score + "");
				// 维波形图
				waveView.changeWater(waveValue, true);

				// BMI is cut, not rounded, to one decimal, so 22.87 becomes "22.8"; the cut text
				// is both shown and uploaded.
				String bmiIndexVal = bmi + "";
				if (bmiIndexVal.contains(".")) {
					bmiIndexVal = bmiIndexVal.substring(0,
							bmiIndexVal.indexOf(".") + 2);
				}
				tv_bmiVal.setText(bmiIndexVal);
				tv_bmiVal.setVisibility(View.VISIBLE);
				iv_coord.setVisibility(View.VISIBLE);
				CountUtil.changeIndex(tv_bmiVal, iv_coord, iv_bmi, bmiIndex);

				// The server's reply comes back to mHandler as UPLOAD_WEIGHT with its code string
				// in obj, which triggers the month refresh.
				DataRequest.getInstance().uploadWeight(user.roleid,
						weightValue + "", score + "", bmiIndexVal + "", "0",
						mHandler, UPLOAD_WEIGHT);

			}
		}

	}

	private void displayData(String data) {
		if (data != null) {
			LogUtil.e(TAG, "data==" + data);
			if (!data.trim().equals(dataResult)) {// 判断数据是否有变化,
																// 有变化的时候才置数据
				Log.e(TAG, "data==" + data);
				int length = data.length();
				char charAt = data.charAt(length - 1);
				LogUtil.e(TAG, "length==" + length + "lestIndexOf==" + charAt);
					try {
						dataResult = data.trim();
						String[] val = data.split(" ");
						String weightGao = Integer.toHexString(Integer
								.parseInt(val[1]));
						String weightDi = Integer.toHexString(Integer
								.parseInt(val[2]));
						String gaoDigit = weightGao.substring(1, 2);

						String weight = gaoDigit + weightDi;
						int value = Integer.parseInt(weight, 16);
						float weightValue = value / 10f;
						LogUtil.e(TAG, "...");
						tv_weight.setText(weightValue + "");
						tv_weight.setVisibility(View.VISIBLE);

						Log.e(TAG, "weight===" + weightValue);

						if (length == 23) {

							float bmi = CountUtil.getBmi(weightValue + "");
							int bmiIndex = CountUtil.getBmiIndex(bmi);
							float score = CountUtil.getScore(bmi + "");
							tv_score.setText("身体得分" + (int) score + "分");
							tv_score.setVisibility(View.VISIBLE);
							int waveValue = CountUtil.getValue(score + "");
							// 维波形图
							waveView.changeWater(waveValue, true);

							String bmiIndexVal = bmi + "";
							if (bmiIndexVal.contains(".")) {
								bmiIndexVal = bmiIndexVal.substring(0,
										bmiIndexVal.indexOf(".") + 2);
							}
							tv_bmiVal.setText(bmiIndexVal);
							tv_bmiVal.setVisibility(View.VISIBLE);
							iv_coord.setVisibility(View.VISIBLE);
							CountUtil.changeIndex(tv_bmiVal, iv_coord, iv_bmi,
									bmiIndex);

							DataRequest.getInstance().uploadWeight(
									user.roleid,
									weightValue + "",
									score + "",
									bmiIndexVal + "",
									"0", mHandler, UPLOAD_WEIGHT);

						}
					} catch (Exception e) {

					}
			}
		}

	}

	/**
	 * Rebuilds weiList from the month's records, parsing each weight string and converting it with
	 * CountUtil.floatToInt, then redraws. A code other than "1" or an empty list still redraws,
	 * leaving an empty chart.
	 */
	private void onResult(RecordResult recordResult) {
		weiList.clear();
		if (recordResult.code.equals("1")) {
			List<TestInfo> weightList = recordResult.weightList;
			if (weightList != null && weightList.size() > 0) {
				for (TestInfo testInfo : weightList) {
					String weight = testInfo.weight;
					float wei = Float.parseFloat(weight);
					int w = CountUtil.floatToInt(wei);
					weiList.add(w);
				}
			}
		}

		drawChart(weiList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// findView must run before init, because init writes tv_date; Bluetooth setup comes last,
		// after the first month request is sent.
		mView = inflater.inflate(R.layout.fragment_test, container, false);
		mContext = getActivity();
		findView();
		init();

		// 蓝牙
		initBlueTooth();
		return mView;
	}

	private void findView() {
		linear = (RelativeLayout) mView.findViewById(R.id.linear);// 画图曲线布局
		waveView = (WaveView) mView.findViewById(R.id.waveView);// 维波形图
		tv_weight = (TextView) mView.findViewById(R.id.tv_weight);// 重量
		tv_score = (TextView) mView.findViewById(R.id.tv_score);// 分数
		tv_status = (TextView) mView.findViewById(R.id.tv_status);// 摇一摇 连接秤
		iv_coord = (ImageView) mView.findViewById(R.id.iv_coord);
		iv_bmi = (ImageView) mView.findViewById(R.id.iv_bmi);// 指针
		tv_bmiVal = (TextView) mView.findViewById(R.id.tv_bmiVal);// bmi
		tv_date = (TextView) mView.findViewById(R.id.tv_date);
		bt_left = (Button) mView.findViewById(R.id.bt_left);
		bt_right = (Button) mView.findViewById(R.id.bt_right);
		linear = (RelativeLayout) mView.findViewById(R.id.linear);
		iv_blue = (ImageView) mView.findViewById(R.id.iv_blue);// 蓝牙

		// Steps back one month, wrapping month 1 to month 12 of the previous year, then refetches;
		// the GETDATA reply redraws the chart.
		bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (month == 1) {
					year--;
					month = 12;
				} else {
					month--;
				}
				mon = month < 10 ? "0" + month : month + "";
				tv_date.setText(year + "年" + mon + "月");
				DataRequest.getInstance().getDataMonth(user.roleid,
						year + "-" + mon, mHandler, GETDATA);
			}
		});
		// Mirror of the left button: month 12 wraps to month 1 of the next year.
		bt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (month == 12) {
					year++;
					month = 1;
				} else {
					month++;
				}
				mon = month < 10 ? "0" + month : month + "";
				tv_date.setText(year + "年" + mon + "月");
				DataRequest.getInstance().getDataMonth(user.roleid,
						year + "-" + mon, mHandler, GETDATA);
			}
		});
	}

	/**
	 * Reused for every GETDATA result; onResult clears it before refilling, so the chart never
	 * mixes two months.
	 */
	List<Integer> weiList = new ArrayList<>();
	/**
	 * Handles "rightFragment", sent when the selected role changes. It picks the user at MyApp's
	 * currentPos, resets the date to the current month and refetches. A null or empty roleList
	 * leaves the old user and month in place.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("rightFragment".equals(intent.getAction())) {// 当人物切换时
				List<User> roleList = MyApp.getInstance().roleList;
				int position = MyApp.getInstance().currentPos;

				if (roleList != null && roleList.size() > 0) {// 对应切换用户
					user = roleList.get(position);

					Calendar cal = Calendar.getInstance();// 使用日历类
					year = cal.get(Calendar.YEAR);
					month = cal.get(Calendar.MONTH) + 1;

					mon = month < 10 ? "0" + month : month + "";
					tv_date.setText(year + "年" + mon + "月");

					DataRequest.getInstance().getDataMonth(user.roleid,
							year + "-" + mon, mHandler, GETDATA);
				}

			}
		}
	};

	/**
	 * Unlike the role receiver, this expects roleList to be non-null and to hold currentPos;
	 * otherwise the get call throws while the view is being built.
	 */
	private void init() {
		List<User> roleList = MyApp.getInstance().roleList;
		int pos = MyApp.getInstance().currentPos;
		user = roleList.get(pos);
		// 默认根据pos位置获取当前人信息;

		Calendar cal = Calendar.getInstance();// 使用日历类
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;

		mon = month < 10 ? "0" + month : month + "";
		tv_date.setText(year + "年" + mon + "月");

		DataRequest.getInstance().getDataMonth(user.roleid,
				year + "-" + mon, mHandler, GETDATA);
		// 当创建后，默认自动获取这个月的体重
		int currentPos = MyApp.getInstance().currentPos;
		user = MyApp.getInstance().roleList.get(currentPos);

		// 注册广播
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("rightFragment");
		// Registered on the activity; onDestroyView unregisters it.
		getActivity().registerReceiver(receiver, inFilter);
	}

	/**
	 * Clearing the layout first keeps exactly one DiagramView in it after each redraw.
	 */
	private void drawChart(List<Integer> lists) {
		linear.removeAllViews();
		LogUtil.e(TAG, "lists==" + lists.size());
		linear.addView(new DiagramView(mContext, lists));
	}

	/**
	 * The callback must exist before bindService, because onServiceConnected hands it to the comm
	 * thread. Binding uses the application context, which onDestroy also uses to unbind, while the
	 * GATT receiver is registered on the activity.
	 */
	private void initBlueTooth() {
		weightBthCallBack = new WeightBthCallBack();
		Intent bthServiceIntent = new Intent(mContext, BthCommService.class);
		bthServiceIntent.putExtra("BizCode", 2);
		bthServiceIntent.putExtra("Models", 1);

		boolean isStartService = mContext.getApplicationContext().bindService(
				bthServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		Log.i(TAG, "isStartService = " + isStartService);
		mContext.registerReceiver(mGattUpdateReceiver,
				makeGattUpdateIntentFilter());
	}

	/**
	 * bthThread is only set once the service connects. An init result of 0 starts the thread; any
	 * other value goes to mHandler as INIT_BHT_FAILE with the code in arg1.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bthThread = ((BthCommService.MyBinder) service).getThread();
			bthThread.setBthCallBack(weightBthCallBack);

			int res = bthThread.init();
			if (res == 0) {
				bthThread.start();
			} else {
				Message msg = Message.obtain();
				msg.what = INIT_BHT_FAILE;
				msg.arg1 = res;
				mHandler.sendMessage(msg);
			}

			Log.i(TAG, "res = " + res);
		}
	};

	Timer mTimer = new Timer();

	/**
	 * OnReceive may be called off the main thread, so it only wraps the frame in a
	 * RECRIVE_WEIGHT_DATA message and DealWithData runs on mHandler's thread.
	 */
	public class WeightBthCallBack implements IBthMsgCallback {
		@Override
		public void OnReceive(String data, int BizCode, int Models) {
			Message msg = Message.obtain();
			msg.what = RECRIVE_WEIGHT_DATA;
			msg.obj = data;
			mHandler.sendMessage(msg);
			Log.e(TAG, "onReceiver===data");
		}

		@Override
		public void OnMessage(String Action) {

		}
	}

	/**
	 * On connect it clears dataResult and hides the readings, so the first frame after a reconnect
	 * counts as new even if it equals the last one and can upload again. Actions other than
	 * connect and disconnect arrive through the filter but are ignored.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				Log.i(TAG, "蓝牙连接完成！！！");
				iv_blue.setSelected(true);
				dataResult = "";
				tv_weight.setVisibility(View.GONE);
				tv_score.setVisibility(View.GONE);
				tv_bmiVal.setVisibility(View.GONE);
				iv_coord.setVisibility(View.GONE);
				waveView.changeWater(0, false);
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.i(TAG, "蓝牙断开！！！");
				iv_blue.setSelected(false);
			}
		}
	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_FINISH_SEARCH");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_BEGIN_CONNECT");
		return intentFilter;
	}

	/**
	 * Both receivers touch views, so they are removed here together with the view; mContext is the
	 * activity both were registered on.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(receiver);
		mContext.unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Unbinding must use the same application context the binding was made with, or the service
	 * connection is not found.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e(TAG, "testFragment---  onDestory");
		mTimer.cancel();
		mContext.getApplicationContext().unbindService(mServiceConnection);
	}
}
