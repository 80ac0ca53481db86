/*
 * Shows a feedback form whose send button posts the typed text, with the user id from MyApp,
 * through DataRequest; the reply comes back to mHandler as a Message tagged ADVICE. onCreate
 * inflates the layout and wires the buttons in findView before init. On a result code of "1" a
 * short success toast is shown; other codes show nothing.
 */
package com.rallemex.weight.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.R;
import com.rallemex.weight.bean.AdviceResult;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.HorizontalActivity;
import com.rallemex.weight.view.CircularProgress;

/**
 * Feedback form screen. onClick closes it on back, sends the typed text on 提交 and clears it on
 * cancel.
 */
public class AdviceActivity extends HorizontalActivity implements View.OnClickListener{

	private LinearLayout ll_advice;
	private ImageView iv_back;
	private EditText et_advice;
	private Button bt_ok,bt_cancle;
	private CircularProgress progress;
	/**
	 * Message what value that ties the sendAdivce request to its reply in mHandler; any other what
	 * value is ignored.
	 */
	protected static final int ADVICE = 34;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		findView();
		init();
	}

	private void init() {
		
		
	}
	
	/**
	 * Runs on the thread that created the activity, so onResult can touch the UI; for ADVICE,
	 * msg.obj is expected to be an AdviceResult.
	 */
	Handler mHandler =new Handler(){
		
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case ADVICE://意见
				AdviceResult result = (AdviceResult) msg.obj;
				onResult(result);
				break;
			default:
				break;
			}
		}

		private void onResult(AdviceResult result) {
			String code = result.code;
			if("1".equals(code))
			{
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void findView() {
		ll_advice = (LinearLayout) findViewById(R.id.ll_advice);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_advice = (EditText) findViewById(R.id.et_advice);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_ok.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		progress = (CircularProgress) findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_ok:
			// The text is sent as typed, untrimmed and possibly empty; the reply arrives later in
			// mHandler.
			DataRequest.getInstance().sendAdivce(MyApp.getInstance().uid, et_advice.getText().toString(), ADVICE, mHandler);
			break;
		case R.id.bt_cancle:
			et_advice.setText("");
			break;
		default:
			break;
		}
	}
}
