/*
 * Side menu fragment showing the current user's name and portrait above five menu rows. Each tap
 * reports its index and label to the host activity through SLMenuListOnItemClickListener, then
 * opens the profile, background or feedback screen, checks for updates, or asks to quit via a
 * dialog. The user shown comes from MyApp roleList at currentPos. A broadcast receiver registered
 * in onCreateView refreshes it on "userInfoActivity" or "rightFragment" until onDestroy
 * unregisters it. Update checks go through DataRequest.getVersion; the reply reaches mHandler
 * tagged VERSION and is passed as a float to UpdateManager.
 */
package com.rallemex.weight.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.rallemex.weight.bean.TheVersion;
import com.rallemex.weight.bean.User;
import com.rallemex.weight.bean.Version;
import com.rallemex.weight.http.DataRequest;
import com.rallemex.weight.util.CommonUtil;
import com.rallemex.weight.util.ImageLoader;
import com.rallemex.weight.util.LogUtil;
import com.rallemex.weight.util.UpdateManager;

import java.util.List;

public class LeftFragment extends Fragment implements View.OnClickListener
{

	private View mView;
	private RelativeLayout rl_modified, rl_change, rl_feedback, rl_update,
			rl_exit;
	private Context context;
	private Dialog dialog;
	private ImageView iv_portrait;
	private TextView tv_name;
	protected static final String TAG = "LeftFragment";
	/**
	 * what value that matches the getVersion reply in mHandler; other messages are ignored.
	 */
	protected static final int VERSION = 19;

	// 当前点击的菜单
	public interface SLMenuListOnItemClickListener
	{
		/**
		 * position is the menu index 0–4 used in onClick, and title is that menu's label.
		 */
		public void selectItem(int position, String title);
	}

	// 定义listener成员变量
	private SLMenuListOnItemClickListener mCallback;

	@Override
	public void onAttach(Activity activity)
	{
		try
		{
			// The host activity must implement the menu callback; otherwise attaching fails with a
			// ClassCastException that names the activity.
			mCallback = (SLMenuListOnItemClickListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement SLMenuListOnItemClickListener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_left, container, false);
		context = this.getActivity();
		findView();
		return mView;
	}

	private void findView()
	{
		// The dialog is built once here and reused for each exit tap; its views are looked up
		// again on every show.
		dialog = CommonUtil.getInstance().getDelDialog(context);
		rl_modified = (RelativeLayout) mView.findViewById(R.id.rl_modified);
		rl_change = (RelativeLayout) mView.findViewById(R.id.rl_change);
		rl_feedback = (RelativeLayout) mView.findViewById(R.id.rl_feedback);
		rl_update = (RelativeLayout) mView.findViewById(R.id.rl_update);
		rl_exit = (RelativeLayout) mView.findViewById(R.id.rl_exit);
		tv_name = (TextView) mView.findViewById(R.id.tv_name);
		iv_portrait = (ImageView) mView.findViewById(R.id.iv_portrait);
		// Unlike the receiver, this read has no empty check, so roleList must already hold an
		// entry at currentPos when the view is created.
		User user = MyApp.getInstance().roleList.get(MyApp.getInstance().currentPos);
		tv_name.setText(user.name);
		// Clears any background resource before ImageLoader sets the picture.
		iv_portrait.setBackgroundResource(0);
		ImageLoader imageLoader = new ImageLoader(getActivity());
		imageLoader.DisplayImage(user.pic, iv_portrait, false);
		rl_modified.setOnClickListener(this);
		rl_change.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_update.setOnClickListener(this);
		rl_exit.setOnClickListener(this);
		
		//注册广播，改变用户信息
		IntentFilter inFilter =new IntentFilter();
		inFilter.addAction("userInfoActivity");
		inFilter.addAction("rightFragment");
		// Registered on the host activity, so onDestroy must unregister it from that same
		// activity.
		getActivity().registerReceiver(receiver, inFilter);
		
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			if("userInfoActivity".equals(intent.getAction())||"rightFragment".equals(intent.getAction()))
			{
				iv_portrait.setBackgroundResource(0);
				ImageLoader imageLoader =new ImageLoader(context);
				//取用户信息
				List<User> roleList = MyApp.getInstance().roleList;
				int position = MyApp.getInstance().currentPos;
				// With a null or empty list, the views keep their old contents.
				if(roleList!=null&&roleList.size()>0)
				{
					User user = roleList.get(position);
					//用户图像
					imageLoader.DisplayImage(user.pic, iv_portrait,false);
					//用户昵称
					tv_name.setText(user.name);
				}
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rl_modified:
			Intent intent = new Intent(getActivity(),UserInfoActivity.class);
			getActivity().startActivity(intent);
			// Here the profile screen opens before the callback fires; the other rows call
			// selectItem first.
			mCallback.selectItem(0, "修改资料");
			break;
		case R.id.rl_change:
			mCallback.selectItem(1, "切换背景");
			Intent intent2 = new Intent(getActivity(),ChangeActivity.class);
			getActivity().startActivity(intent2);
			break;
		case R.id.rl_feedback:
			mCallback.selectItem(2, "意见反馈");
			Intent intent3 = new Intent(getActivity(),AdviceActivity2.class);
			getActivity().startActivity(intent3);
			break;
		case R.id.rl_update:
			mCallback.selectItem(3, "检查更新");
			Toast.makeText(getActivity(), "正在检查更新..", Toast.LENGTH_SHORT).show();
			DataRequest.getInstance().getVersion(mHandler, VERSION);
			break;
		case R.id.rl_exit:
			mCallback.selectItem(4, "退出账号");
			dialog.show();
			// Looked up after show() so the dialog's layout is in place; the button listeners are
			// replaced on each exit tap.
			TextView tv_context = (TextView) dialog.getWindow().findViewById(
					R.id.dialog_content);
			Button bt_cancle = (Button) dialog.getWindow().findViewById(
					R.id.bt_dialog_cancle);
			Button bt_ok = (Button) dialog.getWindow().findViewById(
					R.id.bt_dialog_ok);
			tv_context.setText("确定退出吗？");
			bt_cancle.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();
				}
			});
			bt_ok.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					getActivity().finish();
					// Ends the whole process, not just this activity.
					System.exit(0);
					dialog.dismiss();
				}
			});
			break;

		default:
			break;
		}
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case VERSION:
				TheVersion result = (TheVersion) msg.obj;
				onresult(result);
				break;
			default:
				break;
			}
		}

		private void onresult(TheVersion result)
		{
			String code = result.code;
			// code must not be null here; "-1" and "-2" only log, and any other code does nothing.
			if (code.equals("1"))
			{
				//获取版本号
				Version ver = result.version;
				// weight_android must be a numeric string; for example, "1.5" becomes 1.5f before
				// checkUpdate gets it, and anything else throws NumberFormatException.
				float v = Float.valueOf(ver.weight_android);
				UpdateManager manager = new UpdateManager(getActivity());
				manager.checkUpdate(v);
			} else if (code.equals("-1"))
			{
				LogUtil.e(TAG,"传入方式错误");
			}else if(code.equals("-2"))
			{
				LogUtil.e(TAG, "文件不存在");
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
}
