/*
 * Shows feedback as a chat-style list: a canned prompt first, then each successfully sent message
 * followed by a canned acknowledgement. The send button trims the input, shows the spinner and
 * posts it through DataRequest with the ADVICE tag. mHandler hides the spinner on any reply. On
 * code "1" it appends the sent text (kept in content) and the reply to infoList, then refreshes
 * the adapter. A global layout listener scrolls to the last row whenever the layout is much
 * shorter than the root view, keeping the newest entry in view while the keyboard is up.
 */
package com.rallemex.weight.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallemex.weight.MyApp;
import com.rallemex.weight.R;
import com.rallemex.weight.adapter.AdviceAdapter;
import com.rallemex.weight.bean.AdviceInfo;
import com.rallemex.weight.bean.AdviceResult;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.HorizontalActivity;
import com.rallemex.weight.view.CircularProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdviceActivity2 extends HorizontalActivity
{
	protected static final String TAG = "AdviceActivity2";
	protected static final int ADVICE = 17;
	private ListView lv;
	private ImageView iv_back;
	private Button bt_send;
	private List<AdviceInfo> infoList;
	private AdviceAdapter adapter;
	/**
	 * Last trimmed text sent; onResult reads it to build the user's row, so it must still hold the
	 * sent text when the reply arrives.
	 */
	private String content;
	private CircularProgress progress;
	private EditText et_content;
	private Context context;
	private RelativeLayout rl_advice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice2);
		// findView inflates the footer with context, so context must be set before findView runs.
		context = this;
		findView();
		init();
	}

	private void init()
	{
		infoList = new ArrayList<AdviceInfo>();
		//监听布局大小变化
		rl_advice.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						//获取根视图和布局自身的差值，得到键盘高度
						int heightDiff = rl_advice.getRootView().getHeight() - rl_advice.getHeight();
						//如果高度差大于100,默认键盘为显示状态
						if (heightDiff > 100)
						{
							//将listView移动到最后
							lv.setSelection(infoList.size() - 1);
						}
					}
				});

		//取当前系统时间
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);

		//添加提示内容
		AdviceInfo info = new AdviceInfo();
		info.time = time;
		info.content = "提出您宝贵的建议，使我们可以更快的修改";
		infoList.add(info);

		// A transparent drawable, so tapping a row shows no highlight.
		lv.setSelector(new ColorDrawable(0));
		//设置适配器
		adapter = new AdviceAdapter(context, infoList);
		lv.setAdapter(adapter);

		bt_send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				content = et_content.getText().toString().trim();
				// Blank or whitespace-only input is not sent and shows no message.
				if (!TextUtils.isEmpty(content))
				{
					progress.setVisibility(View.VISIBLE);
					DataRequest.getInstance().sendAdivce(MyApp.getInstance().uid, content, ADVICE, mHandler);
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Hidden before the switch so the spinner stops for every reply, including errors and
			// unknown what values.
			progress.setVisibility(View.GONE);
			switch (msg.what)
			{
			case ADVICE:
				AdviceResult result = (AdviceResult) msg.obj;
				onResult(result);

				break;
			// REQUEST_ERROR carries an error String in obj.
			case DataRequest.REQUEST_ERROR:
             	String error = (String) msg.obj;
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

		private void onResult(AdviceResult result)
		{
			String code = result.code;
			// Both new rows share one HH:mm timestamp, for example 14:05; codes other than "1" and
			// "0" change nothing.
			if ("1".equals(code))
			{
				//取当前系统时间
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);

				//添加用户发送的内容
				AdviceInfo info = new AdviceInfo();
				info.time = time;
				info.content = content;
				infoList.add(info);
				
				//对方回复
				AdviceInfo reply = new AdviceInfo();
				reply.time = time;
				reply.content = "我们已近收到您的建议，会尽快做出处理!!";
				infoList.add(reply);

				//刷新listView
				adapter.notifyDataSetChanged();
				// Input is cleared only after a successful send, so text from a failed send stays
				// editable.
				et_content.setText("");
			}
			else if ("0".equals(code))
			{
				Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
			}

		}
	};

	private void findView()
	{
		lv = (ListView) findViewById(R.id.lv_advice);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		View item_advice = View.inflate(context, R.layout.item_advice, null);
		lv.addFooterView(item_advice);
		rl_advice = (RelativeLayout) findViewById(R.id.rl_advice);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_send = (Button) findViewById(R.id.bt_sendadvice);
		progress = (CircularProgress) findViewById(R.id.progress);
	}
}
